/*
 * Runs the opening screen under Robolectric through a Host, with or without the local content
 * server behind it. Each test checks what the download stored through PrefUtility, the files in
 * the content folder and the monitor file. It then checks which screen each button or key brings
 * to the top. Serving stops after every test, so a test has a server only when it calls serve
 * itself. TemporaryFolder gives copyContent a fresh root per test, so tests that alter the served
 * files leave the shared content folder as it is.
 */
package com.zenvinix.tougoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zenvinix.tougoku.other.PrefUtility;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import contentserver.ContentServer;

/** J2-J6: download, download errors, start button, back key, play rules, help and book. */
@RunWith(RobolectricTestRunner.class)
public class OpeningTest {
    /**
     * JUnit creates this folder before each test and deletes it afterwards. copyContent fills its
     * root, so it can run once per test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own Host and no
     * host state carries over from the last test.
     */
    private final Host host = new Host();

    @After
    public void stopServing() {
        // Runs even when a test fails, so no server keeps answering requests into the next test.
        host.stopServing();
    }

    @Test
    public void firstStartDownloadsAndSetsUpLaterStartDownloadsNothing() throws Exception {
        // serve() returns the same host, so the launch downloads from a running server. The
        // assertions below read what that first download stored.
        OpeningActivity opening = host.serve().launch();
        PrefUtility pu = new PrefUtility(opening);
        assertEquals("20261201", pu.getVersion());
        File folder = new File(pu.getFolderPath());
        assertTrue(new File(folder, "QuestHint.csv").isFile());
        assertTrue(new File(folder, "user_agreement_version").isFile());
        // After setup only quest 1 and its first hint are open. The stored flags show this before
        // any play.
        assertTrue(pu.isQuestReleased("1"));
        assertFalse(pu.isQuestReleased("2"));
        assertTrue(pu.isHintReleased("1", "1"));
        assertFalse(pu.isHintReleased("1", "2"));

        host.click(R.id.start_button);
        assertTrue(host.find(QuestListActivity.class) != null);

        // The download never creates this file, so it is still there only if the later start
        // leaves the folder untouched.
        File marker = new File(folder, "kept");
        assertTrue(marker.createNewFile());
        // The server is still serving here, so the relaunch can reach it. The monitor file records
        // that this start fetched nothing.
        host.leave();
        host.launch();
        assertEquals("DL no need !!!", Host.read(new File(opening.getFilesDir(), "monitor")));
        assertTrue(marker.isFile());
    }

    @Test
    public void downloadErrorRetriesOrCancels() throws Exception {
        // No serve() call, so the download can't reach a server and the HTTP error dialog comes up
        // over the opening screen.
        OpeningActivity opening = host.launch();
        assertTrue(host.top() instanceof HttpErrorDispDialogActivity);
        assertEquals(opening.getString(R.string.msg_network_error),
                ((TextView) host.top().findViewById(R.id.DispDialogMessage)).getText().toString());

        // Serving only now makes the retry the first request that can succeed.
        host.serve();
        host.click(R.id.HttpRetryButton);
        // Waits for the retried download before the start button is pressed, so the click doesn't
        // land while the content is still being fetched.
        host.awaitDownload();
        assertEquals("20261201", new PrefUtility(opening).getVersion());
        host.click(R.id.start_button);
        assertTrue(host.top() instanceof OtherScreenActivity);
    }

    @Test
    public void cancelWithoutContentShowsLaunchErrorThatClosesTheApp() {
        // No content is stored and no server answers, so cancelling leaves nothing to show. The
        // launch error alert must close the opening activity.
        OpeningActivity opening = host.launch();
        host.click(R.id.HttpCancelButton);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The destroyed state is checked only after settle, so any work the click queued has run
        // first.
        host.settle();
        assertTrue(opening.isDestroyed());
    }

    @Test
    public void cancelWithStoredContentEnablesTheButtons() throws Exception {
        // The first launch stores content. Stopping the server and leaving makes the relaunch fail
        // its download while the earlier files stay on disk.
        host.serve().launch();
        host.stopServing();
        host.leave();
        OpeningActivity opening = host.launch();
        assertTrue(host.top() instanceof HttpErrorDispDialogActivity);
        host.click(R.id.HttpCancelButton);
        // With stored content, the cancel keeps the opening screen open, unlike the case without
        // content above.
        assertFalse(opening.isFinishing());
        host.click(R.id.book_button);
        assertTrue(host.top() instanceof BookActivity);

        // Backing out of the error dialog is a cancel too: no second download starts.
        host.leave();
        opening = host.launch();
        File monitor = new File(opening.getFilesDir(), "monitor");
        // The monitor file is removed, so the test can tell whether anything writes it again. If
        // backing out started a download, the file would reappear.
        assertTrue(monitor.delete());
        host.back();
        assertTrue(host.top() == opening);
        assertFalse(monitor.exists());
        host.click(R.id.book_button);
        assertTrue(host.top() instanceof BookActivity);
    }

    /** A copy of the served content, to change for one test. */
    private Path copyContent() throws Exception {
        Path content = temp.getRoot().toPath();
        // Files.walk gives each directory before its entries, so a folder is created before its
        // files are copied into it. try-with-resources closes the stream, which holds directory
        // handles open.
        try (Stream<Path> files = Files.walk(ContentServer.CONTENT.toPath())) {
            // The method reference turns the stream's iterator into an Iterable. A plain loop can
            // then call Files.copy, whose checked IOException a lambda could not throw.
            for (Path file : (Iterable<Path>) files::iterator) {
                // Rebuilds each source path under the temp root from its path relative to CONTENT,
                // e.g. CONTENT/Mail.csv becomes root/Mail.csv.
                Path copy = content.resolve(ContentServer.CONTENT.toPath().relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy);
                }
            }
        }
        return content;
    }

    @Test
    public void missingFileShowsTheErrorAndKeepsNoVersion() throws Exception {
        Path content = copyContent();
        // With one listed file missing on the server, the download fails as a whole, so no version
        // is stored even though the other files were fetched.
        Files.delete(content.resolve("Mail.csv"));
        OpeningActivity opening = host.serve(content.toFile()).launch();
        assertTrue(host.top() instanceof HttpErrorDispDialogActivity);
        assertEquals("", new PrefUtility(opening).getVersion());
    }

    @Test
    public void contentsListOfOneLineDownloadsNoFile() throws Exception {
        Path content = copyContent();
        // A contents list holding only the version line names no file to fetch, yet the download
        // still reports done and stores the version.
        Files.write(content.resolve("contents.txt"), "20261201".getBytes());
        OpeningActivity opening = host.serve(content.toFile()).launch();
        assertEquals("DL done !!!", Host.read(new File(opening.getFilesDir(), "monitor")));
        assertEquals("20261201", new PrefUtility(opening).getVersion());
    }

    @Test
    public void startButtonNeedsGps() throws Exception {
        OpeningActivity opening = host.serve().launch();
        // With GPS off, the start button opens the GPS message dialog instead of the quests.
        host.setGps(false);
        host.click(R.id.start_button);
        assertTrue(host.top() instanceof DispDialogActivity);
        assertEquals(opening.getString(R.string.Not_GpsTrue_Msg),
                ((TextView) host.top().findViewById(R.id.DispDialogMessage)).getText().toString());
        host.click(R.id.DispDialogButton);
        // awaitDownload follows each return to the opening screen, so the next click lands after
        // that screen's download has finished.
        host.awaitDownload();

        host.setGps(true);
        host.click(R.id.start_button);
        assertNotNull(host.find(QuestListActivity.class));
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() throws Exception {
        OpeningActivity opening = host.serve().launch();
        // One event object serves every press, and onKeyDown is called directly. The return value
        // shows whether the activity consumed the key.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(opening.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("終了するにはもう一度押してください。", ShadowToast.getTextOfLatestToast());
        assertFalse(opening.isFinishing());

        // Two seconds pass, so the next press counts as a first press again and only warns. The
        // press right after it falls inside the window and finishes the activity.
        host.idleFor(2000);
        opening.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(opening.isFinishing());
        opening.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(opening.isFinishing());
    }

    @Test
    public void playRuleHelpAndBookButtons() throws Exception {
        OpeningActivity opening = host.serve().launch();
        String folder = new PrefUtility(opening).getFolderPath();

        host.click(R.id.play_rule_button);
        // The describe text ends with " page " and the URL. Stripping everything up to that marker
        // leaves the file URL of the rule page in the content folder.
        assertEquals("file://" + folder + "/PlayRule.html", AppStart.describe(host.top()).replaceAll(".* page ", ""));
        host.click(R.id.other_close_button);
        assertTrue(host.top() == opening);

        host.click(R.id.help_button);
        assertTrue(host.top() instanceof AncientWebActivity);
        assertEquals("AncientWebActivity \"ヘルプ\" page file://" + folder + "/TougokuHelp.html",
                AppStart.describe(host.top()));
        host.back();
        // Same wait as above, after backing out of the help page.
        host.awaitDownload();

        host.click(R.id.book_button);
        assertTrue(host.top() instanceof BookActivity);
    }
}
