/*
 * Tests the book, the commodity list and the prize application by mail, all on content served to
 * the opening screen. Before each test, start writes progress straight into PrefUtility instead of
 * playing it. Rows are read by asking each list's adapter for a fresh view, so cells are checked
 * without layout or scrolling. The point totals and the open book cells follow from the flags set
 * in start. The mail test decrypts the files the app writes to external storage with a fixed AES
 * key, then checks the line it sends and the intent handed to the mail chooser.
 */
package com.zenvinix.tougoku;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenvinix.tougoku.other.PrefUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** J16 book, J17 commodity list and points, J18 prize application by mail. */
@RunWith(RobolectricTestRunner.class)
public class PrizeTest {
    /**
     * JUnit makes a new instance per test method, so each test has its own host and server.
     */
    private final Host host = new Host();
    /**
     * Set in start over the opening activity. Tests read and change progress through it and rely
     * on the screens seeing the same stored values.
     */
    private PrefUtility pu;

    /** From the start, with quest 1 cleared, the first item and the first detour item held. */
    @Before
    public void start() throws Exception {
        OpeningActivity opening = host.serve().launch();
        pu = new PrefUtility(opening);
        // Quest 1 cleared, item 1 of quest 1 held, and detour item 1 held. Every open cell and
        // point total below depends on these three flags.
        pu.setQuestConquested("1", true);
        pu.setItemReleased("1", "1", true);
        pu.setDLocationItemReleased(1, true);
    }

    @After
    public void stopServing() {
        host.stopServing();
    }

    /**
     * Builds a new cell with no recycled view, so it reflects the adapter's current data rather
     * than an earlier laid-out view. listId must belong to the top activity.
     */
    private View cell(int listId, int position) {
        AdapterView<?> list = (AdapterView<?>) host.top().findViewById(listId);
        return ((ListAdapter) list.getAdapter()).getView(position, null, list);
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    private static int color(View cell, int id) {
        // Samples the centre pixel, which requires the image's drawable to be a BitmapDrawable.
        // The mask drops alpha, so e.g. 0xFF8D6E63 compares as 0x8D6E63.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) cell.findViewById(id)).getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFFFFF;
    }

    @Test
    public void bookShowsCharactersAndItemsAndOpensTheHeldOnes() {
        host.click(R.id.book_button);
        // Cell 0 is quest 1, cleared in start, so it shows its name, number and the open colour.
        // Cell 1 is a quest not cleared and shows the placeholder name and the locked colour.
        View cleared = cell(R.id.BookGridView, 0);
        assertEquals("古墳の謎", text(cleared, R.id.BookItemQuestNameTextView));
        assertEquals("No.1", text(cleared, R.id.BookItemQuestNoTextView));
        assertEquals(0x8D6E63, color(cleared, R.id.BookItemImageView));
        View locked = cell(R.id.BookGridView, 1);
        assertEquals("？", text(locked, R.id.BookItemQuestNameTextView));
        assertEquals(0x78909C, color(locked, R.id.BookItemImageView));

        // A tap on the locked cell opens nothing and leaves the book on top.
        host.clickRow(R.id.BookGridView, 1);
        assertTrue(host.top() instanceof BookActivity);
        host.clickRow(R.id.BookGridView, 0);
        assertEquals("50pt", host.text(R.id.QuestItemPoint));
        host.click(R.id.close_button);
        assertTrue(host.top() instanceof BookActivity);
        // Opening a quest from the book leaves QuestDetailActivity's static clear flag false.
        assertFalse(QuestDetailActivity.questClearFlag);

        // imageBtnItem switches the grid to items. Held items show their names and the rest the
        // placeholder. Cell 0 is the held hint item and cell 3 the held detour item, each opening
        // its own detail.
        host.click(R.id.imageBtnItem);
        assertEquals(5, ((AdapterView<?>) host.top().findViewById(R.id.BookGridView)).getAdapter().getCount());
        assertEquals("古い鏡", text(cell(R.id.BookGridView, 0), R.id.BookItemQuestNameTextView));
        assertEquals("？", text(cell(R.id.BookGridView, 1), R.id.BookItemQuestNameTextView));
        assertEquals("門の札", text(cell(R.id.BookGridView, 3), R.id.BookItemQuestNameTextView));
        host.clickRow(R.id.BookGridView, 0);
        assertEquals("1ヒントNo1", host.text(R.id.title_text));
        assertEquals("10pt", host.text(R.id.ItemGetPoint));
        host.click(R.id.close_button);
        host.clickRow(R.id.BookGridView, 3);
        assertEquals("旧家の門", host.text(R.id.title_text));
        assertEquals("門の札", host.text(R.id.GetItemName));
        host.click(R.id.close_button);
        // Item 4 isn't held, so its tap opens nothing.
        host.clickRow(R.id.BookGridView, 4);
        assertTrue(host.top() instanceof BookActivity);
    }

    @Test
    public void commodityListCountsPointsAndEnablesAffordableOpenPrizes() throws Exception {
        // Commodity 1 is marked applied in advance, so its row is disabled and carries the
        // mail-sent image.
        pu.setCommodityApplied("1", true);
        host.click(R.id.start_button);
        host.click(R.id.agree_button);
        host.click(R.id.common_button);
        // blankPointColumnsCountNothing empties the quest and detour point columns and gets 10.
        // This total keeps those columns and is taken with commodity 1 already applied.
        assertEquals("ポイント：65", host.text(R.id.PointSum));
        AdapterView<?> list = (AdapterView<?>) host.top().findViewById(R.id.CommoditylistView);
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        assertFalse(adapter.isEnabled(0));
        assertNotNull(((ImageView) cell(R.id.CommoditylistView, 0).findViewById(R.id.MailSendImage)).getDrawable());
        assertTrue(adapter.isEnabled(1));
        assertEquals("Lv2 缶バッジ", text(cell(R.id.CommoditylistView, 1), R.id.CommodityItemLine1));
        assertFalse(adapter.isEnabled(2));
        assertFalse(adapter.isEnabled(3));
        // Disabled rows draw their text in light grey. The mask drops alpha before comparing.
        View greyed = cell(R.id.CommoditylistView, 3);
        assertEquals(0xC8C8C8, ((TextView) greyed.findViewById(R.id.CommodityItemLine1)).getCurrentTextColor() & 0xFFFFFF);
        // A greyed row view that the list recycles for a selectable row shows it in black again.
        View recycled = adapter.getView(1, greyed, list);
        assertEquals(Color.BLACK, ((TextView) recycled.findViewById(R.id.CommodityItemLine3)).getCurrentTextColor());

        // A tap on a disabled row leaves the list on top. The enabled row 1 opens the mail form,
        // with commodity id "2" passed as an extra.
        host.clickRow(R.id.CommoditylistView, 2);
        assertTrue(host.top() instanceof CommodityListActivity);
        host.clickRow(R.id.CommoditylistView, 1);
        assertTrue(host.top() instanceof SendMailActivity);
        assertEquals("2", host.top().getIntent().getStringExtra("COMMODITY_ID"));
    }

    @Test
    public void blankPointColumnsCountNothing() throws Exception {
        // Host.replace edits the downloaded CSVs in place, emptying the points column of the quest
        // row and of the detour row. Blank columns must count as zero rather than break the sum,
        // leaving 10, the points the book shows for the held item.
        Host.replace(new File(pu.getFolderPath(), "Quest.csv"), ",50,conquest", ",,conquest");
        Host.replace(new File(pu.getFolderPath(), "DetourLocation.csv"), ",15,3", ",,3");
        host.click(R.id.start_button);
        host.click(R.id.agree_button);
        host.click(R.id.common_button);
        assertEquals("ポイント：10", host.text(R.id.PointSum));
    }

    @Test
    public void sendMailWritesTheEncryptedApplicationAndOpensTheMailChooser() throws Exception {
        // Stored user data prefills the form. The address is then changed to hold a comma and a
        // line break, which the sent line can't carry as they are.
        pu.setUserInfo("山田", "371-0000", "前橋市", "027-000-0000");
        host.click(R.id.start_button);
        host.click(R.id.agree_button);
        host.click(R.id.common_button);
        host.clickRow(R.id.CommoditylistView, 1);
        assertEquals("山田", host.text(R.id.edit_name));
        assertEquals("前橋市", host.text(R.id.edit_address));
        ((EditText) host.top().findViewById(R.id.edit_address)).setText("前橋市,大手町\n1-1");

        // Sending writes apply.dat and apply.iv into one new folder under external files. In a
        // fresh test it is the only folder there.
        host.click(R.id.btn_enter);
        File[] folders = host.app.getExternalFilesDir(null).listFiles();
        assertEquals(1, folders.length);
        byte[] iv = Files.readAllBytes(new File(folders[0], "apply.iv").toPath());
        // AES/CBC/PKCS5Padding with the fixed test key and the IV stored beside the data recovers
        // the application line as UTF-8.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv));
        String line = new String(cipher.doFinal(Files.readAllBytes(new File(folders[0], "apply.dat").toPath())),
                StandardCharsets.UTF_8);
        // The line is comma-separated, so the address's comma is written as a Japanese comma and
        // the line break is dropped. The id P-002 matches commodity 2.
        assertEquals("P-002," + pu.getUuid() + ",山田,371-0000,前橋市、大手町1-1,027-000-0000,0", line);
        assertTrue(pu.isCommodityApplied("2"));
        // The stored user info keeps the address exactly as typed. Only the sent line is altered.
        assertEquals("前橋市,大手町\n1-1", pu.getUerInfo()[2]);

        // host.external collects intents that leave the app. The last one is the chooser, which
        // wraps the send intent in EXTRA_INTENT.
        Intent chooser = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertArrayEquals(new String[] {"apply@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Tougoku Lv2応募", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("応募特典：缶バッジ"));
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Both files are attached as file URIs in order, data first, then IV.
        assertEquals(Uri.fromFile(new File(folders[0], "apply.dat")), files.get(0));
        assertEquals(Uri.fromFile(new File(folders[0], "apply.iv")), files.get(1));
    }

    @Test
    public void sendMailWithoutExternalStorageOnlyShowsTheMessage() throws Exception {
        host.click(R.id.start_button);
        host.click(R.id.agree_button);
        host.click(R.id.common_button);
        host.clickRow(R.id.CommoditylistView, 1);
        // Storage is unmounted only after the form is open, so the check happens at send time. The
        // message shows, nothing is marked applied, and no file is written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        host.click(R.id.btn_enter);
        assertEquals(host.app.getString(R.string.ext_file_dir_disabled), host.text(R.id.DispDialogMessage));
        assertFalse(pu.isCommodityApplied("2"));
        assertEquals(0, host.app.getExternalFilesDir(null).listFiles().length);
    }
}
