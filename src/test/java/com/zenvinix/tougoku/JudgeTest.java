/*
 * Exercises quest judging end to end through Host. Each test begins on a fresh run that agreed to
 * the terms, opened quest 1 from the list and showed its first hint. It then moves the simulated
 * GPS, types keywords or scans codes. It checks the message dialog, the screen that follows and
 * the flags PrefUtility stores. message() closes each dialog and returns its text, so a test reads
 * the judgement and carries on.
 */
package com.zenvinix.tougoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.maps.model.Marker;
import com.zenvinix.tougoku.other.PrefUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** J10-J15: hint detail, keyword, QR code and GPS judging, item get and quest clear. */
@RunWith(RobolectricTestRunner.class)
public class JudgeTest {
    private final Host host = new Host();
    /**
     * Reads the same preferences the app writes, so assertions see judgements at once and tests
     * can preset flags.
     */
    private PrefUtility pu;
    /**
     * The content folder, used to build expected file paths and URIs.
     */
    private String folder;

    /** From the start: agree, open quest 1 and its first hint. */
    @Before
    public void openFirstHint() throws Exception {
        // Leaves QuestListActivity on top with the content server running until @After stops it.
        QuestListActivity list = host.questList();
        pu = new PrefUtility(list);
        folder = pu.getFolderPath();
        // Row 0 is quest 1.
        host.clickRow(R.id.QuestListView, 0);
        host.click(R.id.HintButton1);
    }

    @After
    public void stopServing() {
        host.stopServing();
    }

    private String string(int id) {
        return host.app.getString(id);
    }

    /** Closes the message dialog on top and returns its text. */
    private String message() {
        // Fails early when no dialog came up instead of clicking a missing button.
        assertTrue(host.top() instanceof DispDialogActivity);
        String message = host.text(R.id.DispDialogMessage);
        host.click(R.id.DispDialogButton);
        return message;
    }

    /** Gets quest 1's first two items by keyword at their places and releases hint 3 by its code. */
    private void collectQuestOneItems() {
        // MIRROR needs the player near 36.41. The move to 36.42 then opens hint 2 by GPS, and its
        // dialog is closed unread. SWORD gives item 2 and HINT13 releases hint 3.
        host.moveTo(36.4100, 139.0600);
        host.click(R.id.KeywordButton);
        host.type("MIRROR");
        message();
        // close_button returns from the item screen to quest detail, where the hint buttons are.
        host.click(R.id.close_button);
        host.moveTo(36.4200, 139.0600);
        message();
        host.click(R.id.HintButton2);
        host.click(R.id.KeywordButton);
        host.type("SWORD");
        message();
        host.click(R.id.close_button);
        host.click(R.id.HintButton3);
        host.click(R.id.KeywordButton);
        host.type("HINT13");
        message();
    }

    @Test
    public void hintDetailShowsItsAreaAndOpensKeywordAndCamera() {
        assertEquals("No.1 ヒント1", host.text(R.id.title_text));
        assertEquals("古墳の入口を探そう。", host.text(R.id.HintDetailExplain));
        // The first child of the hint's area is a link whose first URLSpan points to the area page
        // on the local content server.
        TextView link = (TextView) ((ViewGroup) host.top().findViewById(R.id.HintDetailArea)).getChildAt(0);
        URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
        assertEquals("http://localhost:8731/Quest2Info.html", spans[0].getURL());

        host.click(R.id.KeywordButton);
        assertTrue(host.top() instanceof KeywordActivity);
        assertEquals("No.1 ヒント1", host.text(R.id.title_text));
        assertEquals("1", host.top().getIntent().getStringExtra("QUEST_NO"));
        host.click(R.id.keyword_close_button);

        host.click(R.id.CameraButton);
        assertTrue(host.top() instanceof QrCodeActivity);
        assertEquals(Host.SCAN, host.external.get(host.external.size() - 1).getAction());
        // A cancelled scan must leave the hint detail on top, with nothing judged.
        host.scan(null);
        assertTrue(host.top() instanceof HintDetailActivity);

        // Hint 2 is released straight in preferences to reach its detail without playing; back
        // first returns to quest detail.
        pu.setHintReleased("1", "2", true);
        host.back();
        host.click(R.id.HintButton2);
        TextView geo = (TextView) ((ViewGroup) host.top().findViewById(R.id.HintDetailArea)).getChildAt(0);
        // The text puts longitude before latitude, while the geo: URI below lists latitude first:
        // 36.4200,139.0600.
        assertEquals("経度 : 139.0600 , 緯度 : 36.4200", geo.getText().toString());
        spans = ((Spanned) geo.getText()).getSpans(0, geo.length(), URLSpan.class);
        assertEquals("geo:36.4200,139.0600?q=36.4200,139.0600", spans[0].getURL());
    }

    @Test
    public void keywordGetsAnItemThatCloseReturnsPastHintAndKeyword() {
        // Moving to 36.41 puts the player in item 1's area, so MIRROR counts there.
        host.moveTo(36.4100, 139.0600);
        host.click(R.id.KeywordButton);
        host.type("MIRROR");
        assertEquals("次に向かう場所が\n" + string(R.string.judge_something_iconmsg), message());
        assertTrue(host.top() instanceof ItemGetActivity);
        assertEquals("1ヒントNo1", host.text(R.id.title_text));
        assertEquals("古い鏡", host.text(R.id.GetItemName));
        assertEquals("10pt", host.text(R.id.ItemGetPoint));
        assertTrue(pu.getItemReleased("1", "1"));
        // The newest marker sits at 36.42, the place hint 2 shows.
        List<Marker> markers = QuestDetailActivity.tougokumap.getMarkers();
        assertEquals(36.4200, markers.get(markers.size() - 1).getPosition().latitude, 1e-9);

        host.click(R.id.ItemGetArea);
        // Only the intent is checked: the image path is item11.png inside the content folder.
        assertEquals(folder + "/item11.png", host.top().getIntent().getStringExtra("IMAGE_URL"));
        host.back();
        host.click(R.id.close_button);
        assertTrue(host.top() instanceof QuestDetailActivity);

        host.click(R.id.HintButton1);
        host.click(R.id.KeywordButton);
        host.type("MIRROR");
        // A second MIRROR is reported as already released instead of being judged again.
        assertEquals(string(R.string.qr_already_released), message());
    }

    @Test
    public void keywordClearsTheQuestAndReleasesTheQuestsThatWaitedForIt() throws Exception {
        collectQuestOneItems();
        // Backs out of the item, keyword and hint screens to quest detail before moving.
        while (!(host.top() instanceof QuestDetailActivity)) {
            host.back();
        }
        // With both items held, reaching 36.40 opens quest 1's site information.
        host.moveTo(36.4000, 139.0600);
        assertEquals("クエストNo.1の遺跡情報\n" + string(R.string.judge_something_arized), message());
        host.click(R.id.HintButton1);
        host.click(R.id.KeywordButton);
        // CLEAR1 clears quest 1 and releases quest 4, which waited for it.
        host.type("CLEAR1");
        assertTrue(host.top() instanceof QuestClearActivity);
        assertTrue(pu.isQuestConquested("1"));
        assertTrue(pu.isQuestReleased("4"));
        assertEquals("古墳の謎", host.text(R.id.title_text));
        assertEquals("50pt", host.text(R.id.QuestItemPoint));
        String video = shadowOf((VideoView) host.top().findViewById(R.id.QuestClearVideo)).getVideoURIString();
        // The provider's authority followed by the absolute file path, which VideoProvider opens
        // as a file.
        assertEquals("content://com.zenvinix.tougoku.other.VideoProvider" + folder + "/clear1.mp4", video);
        // Opening through the content resolver must reach the same file: the descriptor's size
        // equals the file's length.
        try (ParcelFileDescriptor file = host.app.getContentResolver().openFileDescriptor(Uri.parse(video), "r")) {
            assertEquals(new File(folder, "clear1.mp4").length(), file.getStatSize());
        }

        // Closing the clear screen returns to the quest list, not to quest detail.
        host.click(R.id.close_button);
        assertTrue(host.top() instanceof QuestListActivity);
        host.clickRow(R.id.QuestListView, 0);
        host.click(R.id.HintButton1);
        host.click(R.id.KeywordButton);
        host.type("CLEAR1");
        // Clearing again is refused with the already-cleared message.
        assertEquals(string(R.string.ques_already_clear), message());
    }

    @Test
    public void qrCodeIsJudgedLikeAKeyword() {
        host.moveTo(36.4100, 139.0600);
        host.click(R.id.CameraButton);
        // The scanned text is judged like typed MIRROR: item 1 is released and its screen shown.
        host.scan("MIRROR");
        message();
        assertTrue(host.top() instanceof ItemGetActivity);
        assertTrue(pu.getItemReleased("1", "1"));
    }

    @Test
    public void gpsReleasesQuestsInfoAndHintsAndMovesThePlayer() {
        // Leaves the hint detail for quest detail, whose map markers are checked below.
        host.back();
        host.moveTo(36.3800, 139.0600);
        // The stored position has latitude first; 36.38 prints as "36.38".
        assertEquals("36.38", String.valueOf(pu.getGpsPosition()[0]));
        // Marker 0 is the player and follows each new position.
        Marker player = QuestDetailActivity.tougokumap.getMarkers().get(0);
        assertEquals(139.06, player.getPosition().longitude, 1e-9);
        assertEquals("クエストNo.2\n" + string(R.string.judge_something_arized), message());
        assertTrue(pu.isQuestReleased("2"));

        // At 36.42 hint 2 stays closed while item 1 is missing; after item 1 is set, a move 0.0001
        // further north releases it.
        host.moveTo(36.4200, 139.0600);
        assertFalse(pu.isHintReleased("1", "2"));
        pu.setItemReleased("1", "1", true);
        host.moveTo(36.4201, 139.0600);
        assertEquals("クエストNo.1のヒント2\n" + string(R.string.judge_something_arized), message());
        assertTrue(pu.isHintReleased("1", "2"));

        // Site info likewise waits for item 2: refused at 36.40, then opened by the next move once
        // item 2 is set.
        host.moveTo(36.4000, 139.0600);
        assertFalse(pu.isInfoReleased("1"));
        pu.setItemReleased("1", "2", true);
        host.moveTo(36.4001, 139.0600);
        message();
        assertTrue(pu.isInfoReleased("1"));
        // The common button shows once the site info is released.
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.common_button).getVisibility());
    }

    @Test
    public void detourItemByKeyword() {
        // The move to 36.395, 139.07 first brings up a dialog, closed unread, before GATE is
        // typed.
        host.moveTo(36.3950, 139.0700);
        message();
        host.click(R.id.KeywordButton);
        host.type("GATE");
        assertEquals("立寄り場所「旧家の門」\n" + string(R.string.judge_something_iconmsg2), message());
        assertEquals("旧家の門", host.text(R.id.title_text));
        assertEquals("門の札", host.text(R.id.GetItemName));
        assertEquals("15pt", host.text(R.id.ItemGetPoint));
        // Stop-off items are stored by number, not by quest and hint.
        assertTrue(pu.getDLocationItemReleased(1));
    }

    @Test
    public void codesThatChangeNothingSayWhy() {
        // All codes go into the same keyword screen, since message() only closes the dialog. With
        // no GPS position yet, CLEAR2 hits an unreleased quest, CLEAR5 an expired one, OPEN3 and
        // MIRROR fall outside their areas, and NOTHING matches no code.
        host.click(R.id.KeywordButton);
        host.type("CLEAR2");
        assertEquals(string(R.string.ques_un_released), message());
        host.type("CLEAR5");
        assertEquals(string(R.string.ques_expired), message());
        host.type("OPEN3");
        assertEquals(string(R.string.judeg_Area_msg), message());
        host.type("MIRROR");
        assertEquals(string(R.string.judeg_Area_msg), message());
        host.type("NOTHING");
        assertEquals(string(R.string.judge_no_changed_QR), message());
    }

    @Test
    public void itemsNeedThePreviousItemAndTheSelectedQuest() {
        // SWORD at item 2's place fails silently while item 1 is missing: the keyword screen stays
        // and nothing is stored.
        host.moveTo(36.4200, 139.0600);
        host.click(R.id.KeywordButton);
        host.type("SWORD");
        assertTrue(host.top() instanceof KeywordActivity);
        assertFalse(pu.getItemReleased("1", "2"));

        // With quest 2 selected, quest 1's MIRROR fails even at its own place.
        pu.setQuestNo("2");
        host.moveTo(36.4100, 139.0600);
        host.type("MIRROR");
        assertTrue(host.top() instanceof KeywordActivity);
        assertFalse(pu.getItemReleased("1", "1"));
    }

    @Test
    public void codeReleasesAQuestInItsArea() {
        // At 36.37 the player is in quest 3's area, so OPEN3 releases it; repeating the code is
        // reported as already released.
        host.moveTo(36.3700, 139.0600);
        host.click(R.id.KeywordButton);
        host.type("OPEN3");
        assertEquals("クエストNo.3\n" + string(R.string.judge_something_arized), message());
        assertTrue(pu.isQuestReleased("3"));
        host.type("OPEN3");
        assertEquals(string(R.string.qr_already_released), message());
    }
}
