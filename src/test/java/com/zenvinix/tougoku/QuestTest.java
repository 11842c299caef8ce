/*
 * Walks from the opening screen through the agreement, the quest list and a quest's detail map to
 * the web and image screens, with Host serving content and driving the screens. Progress is set
 * straight through PrefUtility, and screens are refreshed by calling onResume by hand, so each
 * test adds only the flags it needs to freshly downloaded content. The map checks use the
 * GoogleMap held in a static field of QuestDetailActivity: marker positions, camera follow and
 * marker taps. The web checks read the shadow WebView's last loaded URL and its history.
 */
package com.zenvinix.tougoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.zenvinix.tougoku.other.PrefUtility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

/** J7 agreement, J8 quest list, J9 quest detail and map, J19 web pages, J21 image view. */
@RunWith(RobolectricTestRunner.class)
public class QuestTest {
    /**
     * JUnit builds a new instance per test, so each test starts from a fresh host.
     */
    private final Host host = new Host();

    @After
    public void stopServing() {
        host.stopServing();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void agreementGatesTheQuestList() throws Exception {
        OpeningActivity opening = host.serve().launch();
        // With no stored agreement, the start button shows the agreement screen. Disagreeing
        // returns without opening the quest list.
        host.click(R.id.start_button);
        assertTrue(host.top() instanceof OtherScreenActivity);
        host.click(R.id.disagree_button);
        assertNull(host.find(QuestListActivity.class));
        // Back on the opening screen, the test waits for its download before the next click.
        host.awaitDownload();

        host.click(R.id.start_button);
        host.click(R.id.agree_button);
        assertTrue(host.top() instanceof QuestListActivity);
        PrefUtility pu = new PrefUtility(opening);
        assertTrue(pu.isUserAgreed());
        // Agreeing stores the flag and the agreement version. The version matches the downloaded
        // user_agreement_version file, as the last step of this test relies on.
        assertEquals("1.0", pu.getUserAgreementVersion());

        host.back();
        host.awaitDownload();
        host.click(R.id.start_button);
        assertTrue(host.top() instanceof QuestListActivity);

        host.back();
        host.awaitDownload();
        // Raising the version in the stored file makes the stored agreement stale, so the start
        // button asks again instead of opening the list.
        try (FileWriter writer = new FileWriter(new File(pu.getFolderPath(), "user_agreement_version"))) {
            writer.write("2.0");
        }
        host.click(R.id.start_button);
        assertTrue(host.top() instanceof OtherScreenActivity);
    }

    @Test
    public void questListShowsReleasedQuestsAndOpensTheSelectableOnes() throws Exception {
        // Opening the list brings up the location service. The end of this test checks that
        // leaving the list stops it.
        QuestListActivity list = host.questList();
        assertNotNull(host.locationService);
        new PrefUtility(list).setQuestConquested("1", true);
        // onResume is called by hand so the list rereads the conquest flag just set.
        list.onResume();
        ListView listView = (ListView) list.findViewById(R.id.QuestListView);
        ListAdapter adapter = listView.getAdapter();
        View first = adapter.getView(0, null, listView);
        assertEquals("No.01 古墳の謎", text(first, R.id.QuestItemName));
        assertEquals("2026/1/1 ～ 2099/12/31", text(first, R.id.QuestItemSeason));
        assertEquals(View.VISIBLE, first.findViewById(R.id.QuestConquestImage).getVisibility());
        View second = adapter.getView(1, null, listView);
        // Quest 2 isn't released, so the row shows the placeholder name and the conquest image
        // stays hidden. Row 4's season has passed and shows the ended label.
        assertEquals("No.02 ？", text(second, R.id.QuestItemName));
        assertEquals(View.INVISIBLE, second.findViewById(R.id.QuestConquestImage).getVisibility());
        assertEquals("終了", text(adapter.getView(4, null, listView), R.id.QuestItemSeason));

        // The unreleased row opens nothing. Row 0 opens quest 1's detail.
        host.clickRow(R.id.QuestListView, 1);
        assertTrue(host.top() instanceof QuestListActivity);
        host.clickRow(R.id.QuestListView, 0);
        assertTrue(host.top() instanceof QuestDetailActivity);
        // QUEST_INDEX is the quest number, one more than the row. The same number is stored as the
        // current quest.
        assertEquals(1, host.top().getIntent().getIntExtra("QUEST_INDEX", 0));
        assertEquals("1", new PrefUtility(list).getQuestNo());

        host.back();
        host.click(R.id.common_button);
        assertTrue(host.top() instanceof CommodityListActivity);
        host.back();
        host.back();
        // The last back leaves the list for the opening screen, and the location service is gone
        // by then.
        assertNull(host.locationService);
    }

    @Test
    public void questDetailShowsHintsButtonsAndMap() throws Exception {
        QuestListActivity list = host.questList();
        PrefUtility pu = new PrefUtility(list);
        host.clickRow(R.id.QuestListView, 0);
        QuestDetailActivity detail = (QuestDetailActivity) host.top();
        assertEquals("古墳の謎", host.text(R.id.title_text));
        Button hint1 = (Button) detail.findViewById(R.id.HintButton1);
        // Only hint 1 is open after setup. The info and detour buttons stay hidden until their
        // flags are set later in this test.
        Button hint2 = (Button) detail.findViewById(R.id.HintButton2);
        assertEquals("ヒントNo1", hint1.getText().toString());
        assertTrue(hint1.isEnabled());
        assertEquals("ヒントNo2", hint2.getText().toString());
        assertFalse(hint2.isEnabled());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.common_button).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.common_dlocation_button).getVisibility());

        GoogleMap map = QuestDetailActivity.tougokumap;
        List<Marker> markers = map.getMarkers();
        // Four markers: marker 0 sits at the position stored in PrefUtility, and the rest come
        // from the content CSVs in the order the detail adds them.
        assertEquals(4, markers.size());
        double[] position = pu.getGpsPosition();
        assertEquals(position[0], markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(36.3950, markers.get(1).getPosition().latitude, 1e-9);
        assertEquals(139.0800, markers.get(2).getPosition().longitude, 1e-9);
        assertEquals(36.4100, markers.get(3).getPosition().latitude, 1e-9);

        // Following is off at this point. MyLocationButton moves the camera back to the stored
        // position and turns following on.
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(
                new com.google.android.gms.maps.model.LatLng(35, 139)));
        assertFalse(pu.getCameraFollow());
        host.click(R.id.MyLocationButton);
        assertEquals(position[0], map.getCameraPosition().target.latitude, 1e-9);
        assertTrue(pu.getCameraFollow());

        host.click(R.id.HintButton1);
        assertEquals("No.1 ヒント1", host.text(R.id.title_text));
        host.back();

        // Tapping the detour marker opens that detour's page from the server with its button row
        // hidden.
        map.tapMarker(markers.get(2));
        host.settle();
        assertTrue(host.top() instanceof AncientWebActivity);
        assertEquals("AncientWebActivity \"古い井戸\" page http://localhost:8731/Detour2.html",
                AppStart.describe(host.top()));
        assertEquals(View.GONE, host.top().findViewById(R.id.ButtonLayout).getVisibility());
        host.back();

        // Moving to a detour point shows the arrival dialog naming it. Closing the dialog reveals
        // the detour button, which opens detour 1's page by its number.
        host.moveTo(36.3950, 139.0700);
        assertEquals("立寄り場所「旧家の門」\n" + list.getString(R.string.judge_something_arized),
                host.text(R.id.DispDialogMessage));
        host.click(R.id.DispDialogButton);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.common_dlocation_button).getVisibility());
        host.click(R.id.common_dlocation_button);
        AncientWebActivity web = (AncientWebActivity) host.top();
        assertEquals(1, web.getIntent().getIntExtra("SetUrlNo", 0));
        assertEquals("http://localhost:8731/Detour1.html", shadowOf((WebView) web.findViewById(R.id.AncientWebView)).getLastLoadedUrl());
        host.back();

        // Releasing quest 1's info and resuming by hand reveals the info button. It opens the info
        // page from the content folder.
        pu.setInfoReleased("1", true);
        detail.onResume();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.common_button).getVisibility());
        host.click(R.id.common_button);
        assertEquals("AncientWebActivity \"古墳の謎\" page file://" + pu.getFolderPath() + "/Quest1Info.html",
                AppStart.describe(host.top()));
    }

    @Test
    public void rowsWithoutAnIconLeaveTheOtherMarkersWhole() throws Exception {
        QuestListActivity list = host.questList();
        PrefUtility pu = new PrefUtility(list);
        // Empties the icon column of one hint row and of detour 1's row. All four markers must
        // still be placed, and taps on the others must still work.
        Host.replace(new File(pu.getFolderPath(), "QuestHint.csv"), "hint_icon.png,item12.png", ",item12.png");
        Host.replace(new File(pu.getFolderPath(), "DetourLocation.csv"), "Detour1.html,detour_icon.png", "Detour1.html,");
        pu.setItemReleased("1", "1", true);
        pu.setItemReleased("1", "2", true);
        host.clickRow(R.id.QuestListView, 0);

        // With both items of quest 1 released, the markers differ from the detail test above: the
        // fourth sits at latitude 36.43, and the second is the detour showing Detour2.html.
        List<Marker> markers = QuestDetailActivity.tougokumap.getMarkers();
        assertEquals(4, markers.size());
        assertEquals(36.4300, markers.get(3).getPosition().latitude, 1e-9);
        QuestDetailActivity.tougokumap.tapMarker(markers.get(1));
        host.settle();
        assertEquals("AncientWebActivity \"古い井戸\" page http://localhost:8731/Detour2.html",
                AppStart.describe(host.top()));
    }

    @Test
    public void webPagesFollowTheirFlagAndBackStepsThroughHistory() throws Exception {
        QuestListActivity list = host.questList();
        PrefUtility pu = new PrefUtility(list);
        // Quest 2 and its info are opened and the list is refreshed, so row 1 opens. Its info page
        // loads from the server URL.
        pu.setInfoReleased("2", true);
        pu.setQuestReleased("2", true);
        list.onResume();
        host.clickRow(R.id.QuestListView, 1);
        host.click(R.id.common_button);
        AncientWebActivity web = (AncientWebActivity) host.top();
        WebView view = (WebView) web.findViewById(R.id.AncientWebView);
        assertEquals("http://localhost:8731/Quest2Info.html", shadowOf(view).getLastLoadedUrl());

        // The page and a link followed from it, as the WebView's history holds them.
        shadowOf(view).pushEntryToHistory("http://localhost:8731/Quest2Info.html");
        shadowOf(view).pushEntryToHistory("http://localhost:8731/Detour1.html");
        // While the history can step back, the back button calls goBack once. With no earlier
        // entry left, the second press closes the activity.
        host.click(R.id.common_back_button);
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(web.isFinishing());
        host.click(R.id.common_back_button);
        assertTrue(web.isDestroyed());

        // ButtonFlag 2 shows the keyword and camera buttons and hides the hint close button.
        // SetUrlNo picks detour 1 here and detour 2 below, where the camera button is gone.
        Intent detour = new Intent(list, AncientWebActivity.class).putExtra("ButtonFlag", 2).putExtra("SetUrlNo", 1);
        list.startActivity(detour);
        host.settle();
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.KeywordButton).getVisibility());
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.CameraButton).getVisibility());
        assertEquals("トレジャーコード", host.text(R.id.Camera2Text));
        assertEquals(View.GONE, host.top().findViewById(R.id.hint_close_button).getVisibility());
        // The keyword button opens a screen titled with detour 1's name.
        host.click(R.id.KeywordButton);
        assertEquals("旧家の門", host.text(R.id.title_text));
        host.back();
        host.back();

        list.startActivity(new Intent(detour).putExtra("SetUrlNo", 2));
        host.settle();
        assertEquals(View.GONE, host.top().findViewById(R.id.CameraButton).getVisibility());
        assertEquals("キーワード", host.text(R.id.keywordText));
    }

    @Test
    public void imageViewShowsTheHintImage() throws Exception {
        QuestListActivity list = host.questList();
        // Hint 3 of quest 1 is opened so its button works. The first child of the hint area is the
        // image, whose tap opens the image screen with the file path in IMAGE_URL.
        new PrefUtility(list).setHintReleased("1", "3", true);
        host.clickRow(R.id.QuestListView, 0);
        host.click(R.id.HintButton3);
        View image = ((android.view.ViewGroup) host.top().findViewById(R.id.HintDetailArea)).getChildAt(0);
        image.performClick();
        host.settle();
        assertTrue(host.top() instanceof ImageViewActivity);
        assertEquals(new PrefUtility(list).getFolderPath() + "/hint13.png", host.top().getIntent().getStringExtra("IMAGE_URL"));
        BitmapDrawable shown = (BitmapDrawable) ((android.widget.ImageView) host.top().findViewById(R.id.ImageViewImage)).getDrawable();
        // The shown bitmap's width confirms that the image was decoded into the view.
        assertEquals(96, shown.getBitmap().getWidth());
    }
}
