/*
 * Walks the opening screen once from a cold start and prints what it shows. Host serves the
 * content and launches the app. For each of the four opening buttons, the test clicks it, prints
 * the screen it leads to, backs out to OpeningActivity and waits for any download. describe names
 * an activity by its class, by its title_text view or else its window title, and by the last URL
 * of the first WebView found in its view tree.
 */
package com.zenvinix.tougoku;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenvinix.tougoku.other.PrefUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host (README): with the content server stand-in serving, SplashActivity
 * is launched, the clock runs 2 s, OpeningActivity downloads the content, and the run prints what
 * the opening screen shows and where each of its buttons leads. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Host host = new Host().serve();
        try {
            OpeningActivity opening = host.launch();
            System.out.println("== " + describe(opening) + ", content version "
                    + new PrefUtility(opening).getVersion());
            for (int id : new int[] {R.id.start_button, R.id.book_button, R.id.play_rule_button, R.id.help_button}) {
                TextView button = (TextView) opening.findViewById(id);
                host.click(id);
                System.out.println("[" + button.getText() + "] -> " + describe(host.top()));
                // A button may lead through more than one screen, so back is pressed until the
                // opening screen itself is on top again.
                while (host.top() != opening) {
                    host.back();
                }
                // Waits while OpeningActivity's observer is still set, so each button is tried
                // from the same settled state.
                host.awaitDownload();
            }
        } finally {
            // Runs even when a click or cast throws, so the server's port is freed.
            host.stopServing();
        }
    }

    static String describe(Activity activity) {
        StringBuilder text = new StringBuilder(activity.getClass().getSimpleName());
        View title = activity.findViewById(R.id.title_text);
        // Only screens with the custom title have title_text; others fall back to the window
        // title.
        text.append(" \"").append(title instanceof TextView ? ((TextView) title).getText() : activity.getTitle()).append('"');
        WebView web = findWebView(activity.getWindow().getDecorView());
        if (web != null) {
            text.append(" page ").append(shadowOf(web).getLastLoadedUrl());
        }
        return text.toString();
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            // Depth-first with children in order, so the first WebView in layout order wins.
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
