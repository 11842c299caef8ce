/*
 * Checks the message and download dialogs through Host. The first test turns GPS off so that
 * pressing start opens DispDialogActivity with the GPS-off message. It reads the dialog's private
 * SoundPool by reflection to see the sound played, and shows that a touch outside leaves it open
 * while its button closes it. The second opens DownloadDialogActivity directly, once with a
 * MESSAGE extra and once with BUTTONS false.
 */
package com.zenvinix.tougoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** J20: the message, download error and download dialogs. */
@RunWith(RobolectricTestRunner.class)
public class DialogTest {
    /**
     * JUnit builds a new test instance per method, so each test gets a fresh Host and an empty
     * stack.
     */
    private final Host host = new Host();

    @After
    public void stopServing() {
        // Runs even after a failure, so the next test can start the server on the same port.
        host.stopServing();
    }

    @Test
    public void messageDialogPlaysItsSoundAndOnlyOkCloses() throws Exception {
        OpeningActivity opening = host.serve().launch();
        host.setGps(false);
        host.click(R.id.start_button);
        DispDialogActivity dialog = (DispDialogActivity) host.top();
        assertEquals(opening.getString(R.string.Not_GpsTrue_Msg), host.text(R.id.DispDialogMessage));

        Field field = DispDialogActivity.class.getDeclaredField("sp");
        field.setAccessible(true);
        SoundPool sound = (SoundPool) field.get(dialog);
        // The shadow SoundPool never finishes loading by itself, so the load is signalled before
        // asking whether the sound was played.
        shadowOf(sound).notifyResourceLoaded(R.drawable.tougokuse, true);
        assertTrue(shadowOf(sound).wasResourcePlayed(R.drawable.tougokuse));

        // A tap at (-10, -10) lies outside the dialog window; the dialog must not start finishing.
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -10, -10, 0));
        host.settle();
        assertFalse(dialog.isFinishing());
        host.click(R.id.DispDialogButton);
        assertTrue(dialog.isDestroyed());
        assertFalse(TougokuMap.CameraIF);
    }

    @Test
    public void downloadDialogShowsItsMessageAndItsButtonUnlessHidden() throws Exception {
        OpeningActivity opening = host.serve().launch();
        opening.startActivity(new Intent(opening, DownloadDialogActivity.class).putExtra("MESSAGE", "DL"));
        host.settle();
        assertEquals("DL", host.text(R.id.DispDialogMessage));
        host.click(R.id.DownloadDialogButton);
        assertTrue(host.top() instanceof OpeningActivity);

        // Without MESSAGE this checks the button rule alone; INVISIBLE rather than GONE keeps the
        // button's space in the layout.
        opening.startActivity(new Intent(opening, DownloadDialogActivity.class).putExtra("BUTTONS", false));
        host.settle();
        assertEquals(View.INVISIBLE, host.top().findViewById(R.id.DownloadDialogButton).getVisibility());
    }
}
