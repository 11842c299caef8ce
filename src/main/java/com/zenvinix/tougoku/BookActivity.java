/*
 * Shows a grid of collected entries in two modes held in DisplayFlag: 0 lists quests as characters
 * and 1 lists items built from hint rows and then location rows. onResume rebuilds mBookList from
 * CSV rows and preference unlock flags and installs a fresh BookAdapter. The two mode buttons
 * change DisplayFlag and call onResume directly to rebuild the grid. Each Book stores a key in
 * questNo: the plain quest number, "H<quest>-<hint>" or "L<location>", and both the click handler
 * and the adapter parse it to recheck unlock state. Tapping an unlocked entry opens
 * QuestClearActivity or ItemGetActivity.
 */
package com.zenvinix.tougoku;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvinix.tougoku.other.CsvUtility;
import com.zenvinix.tougoku.other.PrefUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//BookActivity
//キャラクター

public class BookActivity extends LocationBaseActivity {

    private GridView mGridView;
    private ArrayList<Book> mBookList = new ArrayList<Book>();
    private static Book book;
    private static TextView zukanText;
    private static TextView itemText;
    /**
     * ChkString and stringNo are scratch fields written by both the click handler and
     * BookAdapter.getView while they parse item keys.
     */
    String ChkString;
    int stringNo;
    private static String mQuestNo;
    private static String mHintNo;
    private static int mHintIndex;
    /**
     * 0 selects the quest grid and 1 the item grid; any other value builds an empty list.
     */
    int DisplayFlag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.book_view);

        Window w = this.getWindow();
        w.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.quest_view_titlebar);

        mGridView = (GridView) findViewById(R.id.BookGridView);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PrefUtility pu = new PrefUtility(view.getContext());
                CsvUtility cu = new CsvUtility(view.getContext());
                // The hint table is reloaded on every tap so the hint row can be looked up for
                // ItemGetActivity.
                final ArrayList<String[]> hd = cu.getHintDetail();


                String questNo = mBookList.get(position).questNo;
                // In quest mode only conquered quests react to a tap; the key is parsed to an int,
                // so a non-numeric quest number would throw.
                if (DisplayFlag == 0) {
                    if (pu.isQuestConquested(questNo)) {
                        Context mContext = parent.getContext();
                        Intent intent = new Intent(mContext, QuestClearActivity.class);
                        intent.putExtra("QUEST_INDEX", Integer.parseInt(questNo));
                        intent.putExtra("PRE_ACTIVITY", "BookActivity");
                        mContext.startActivity(intent);
                    }
                } else if (DisplayFlag == 1) {
                    ChkString = questNo.substring(0, 1);
                    Context mContext = parent.getContext();
                    if (ChkString.equals("H")) {
                        // Example: for "H12-3", indexOf("-") is 3, so the quest number is
                        // substring(1, 3) = "12" and the hint number is "3".
                        stringNo = questNo.indexOf("-");
                        mQuestNo = questNo.substring(1, stringNo);
                        mHintNo = questNo.substring(stringNo + 1);
                        if (pu.getItemReleased(mQuestNo, mHintNo)) {
                            // Linear search from row 1 for the row whose columns 0 and 1 match. If
                            // none matches, the index ends at hd.size() and is still passed on.
                            mHintIndex = 1;
                            while (mHintIndex < hd.size()) {
                                if (hd.get(mHintIndex)[0].equals(mQuestNo) && hd.get(mHintIndex)[1].equals(mHintNo)) {
                                    break;
                                }
                                mHintIndex++;
                            }
                            //宝取ったよダイアログ出す
                            Intent intent = new Intent(mContext, ItemGetActivity.class);
                            intent.putExtra("PRE_ACTIVITY", "BookActivity");
                            // QUEST_INDEX is sent as a String here, while quest mode sends an int
                            // under the same key.
                            intent.putExtra("QUEST_INDEX", mQuestNo);
                            intent.putExtra("HINT_INDEX", mHintIndex);
                            intent.putExtra("ITEM_GET_FLAG", 1);
                            mContext.startActivity(intent);
                        }
                    } else if (ChkString.equals("L")) {
                        // Example: "L7" is read as location 7 for both the unlock check and the
                        // extra.
                        if (pu.getDLocationItemReleased(Integer.valueOf(questNo.substring(1)))) {
                            //宝取ったよダイアログ出す
                            Intent intent = new Intent(mContext, ItemGetActivity.class);
                            intent.putExtra("PRE_ACTIVITY", "BookActivity");
                            intent.putExtra("DLOCATION_INDEX", Integer.valueOf(questNo.substring(1)));
                            intent.putExtra("ITEM_GET_FLAG", 2);
                            mContext.startActivity(intent);
                        }
                    }
                }

            }
        });

        TextView tv = (TextView) findViewById(R.id.title_text);
        tv.setText(getString(R.string.title_activity_book));

        zukanText = (TextView)findViewById(R.id.ZukanText);
        zukanText.setText("キャラクター");

        itemText = (TextView)findViewById(R.id.ItemText);
        itemText.setText("アイテム");

        ImageButton bookButton = (ImageButton) findViewById(R.id.common_button);
        ImageButton locaButton = (ImageButton) findViewById(R.id.common_dlocation_button);
        bookButton.setVisibility(View.INVISIBLE);
        locaButton.setVisibility(View.INVISIBLE);

        ImageButton backButton = (ImageButton) findViewById(R.id.common_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton ZukanButton = (ImageButton) findViewById(R.id.imageBtnZukan);
        ZukanButton.setImageResource(R.drawable.keyword);
        ZukanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling onResume here rebuilds mBookList and the adapter for the newly chosen
                // mode without leaving the screen.
                DisplayFlag = 0;
                onResume();
            }
        });

        ImageButton ItemButton = (ImageButton) findViewById(R.id.imageBtnItem);
        ItemButton.setImageResource(R.drawable.keyword);
        ItemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayFlag = 1;
                onResume();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        CsvUtility cu = new CsvUtility(this.getApplicationContext());
        PrefUtility pu = new PrefUtility(this.getApplicationContext());
        ArrayList<String[]> ql = cu.getQuestList();
        ArrayList<String[]> hd = cu.getHintDetail();
        ArrayList<String[]> dl = cu.getDeLocation();
        // The list is cleared first, so switching modes or resuming again never appends
        // duplicates.
        mBookList.clear();
        if (DisplayFlag == 0) {
            // Rows are read from index 1 on. Quest rows use column 0 for the number, 4 for the
            // image file and 1 for the name; unconquered quests keep a null image and "？".
            for (int i = 1; i < ql.size(); i++) {
                book = new Book();
                String[] columes = ql.get(i);
                String questNo = columes[0];
                book.questNo = questNo;
                if (pu.isQuestConquested(questNo)) {
                    String imgPath = pu.getFolderPath() + "/" + columes[4];
                    File imgFile = new File(imgPath);
                    book.imageName = imgFile.getAbsolutePath();
                    book.questName = columes[1];
                } else {
                    book.imageName = null;
                    book.questName = "？";
                }
                mBookList.add(book);
            }
        } else if (DisplayFlag == 1) {
            for (int i = 1; i < hd.size(); i++) {
                book = new Book();
                String[] columes = hd.get(i);
                String questNo = columes[0];
                String hintNo = columes[1];
                book.questNo = "H" + questNo + "-" + hintNo;

                // Hint rows with an empty column 15 have no item and get no grid cell. Column 15
                // is the image file and 16 the item name.
                if (hd.get(i)[15].length() != 0) {
                    if(pu.getItemReleased(questNo,hintNo)) {
                        String imgPath = pu.getFolderPath() + "/" + columes[15];
                        File imgFile = new File(imgPath);
                        book.imageName = imgFile.getAbsolutePath();
                        book.questName = columes[16];
                    } else {
                        book.imageName = null;
                        book.questName = "？";
                    }
                    mBookList.add(book);
                }
            }
            // Location items come after all hint items and use column 8 for the image and 9 for
            // the name. An empty image column skips the row.
            for (int i = 1; i < dl.size(); i++) {
                book = new Book();
                String[] columes = dl.get(i);
                String LocationNo = columes[0];
                book.questNo = "L" + LocationNo;

                if (columes[8].length() != 0) {
                    if(pu.getDLocationItemReleased(Integer.valueOf(LocationNo))) {
                        String imgPath = pu.getFolderPath() + "/" + columes[8];
                        File imgFile = new File(imgPath);
                        book.imageName = imgFile.getAbsolutePath();
                        book.questName = columes[9];
                    } else {
                        book.imageName = null;
                        book.questName = "？";
                    }
                    mBookList.add(book);
                }
            }
        }

        // A new adapter is set on each rebuild. getView inflates book_list_view itself, so the
        // resource id passed here is not what lays out the cells.
        BookActivity.BookAdapter bookAdapter = new BookActivity.BookAdapter(this, R.id.BookItemLinearLayout, mBookList);
        mGridView.setAdapter(bookAdapter);
    }

    /**
     * imageName holds an absolute file path for unlocked entries and null for locked ones; questNo
     * holds the key format described for the grid.
     */
    private class Book {
        private String imageName = "";
        private String questName = "";
        private String questNo = "";
    }

    private class BookAdapter extends ArrayAdapter<Book> {
        public BookAdapter(Context context, int resource, List<Book> objects) {
            super(context, resource, objects);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused and only inflated when the grid supplies none.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.book_list_view, null);
            }
            Book book = getItem(position);

            // Unlock state is rechecked against preferences for each cell rather than trusting the
            // Book fields. A locked entry gets the bundled question-mark image; an unlocked one
            // decodes its file, and BitmapFactory.decodeFile returns null when the file is missing
            // or unreadable, leaving the image empty.
            PrefUtility pu = new PrefUtility(convertView.getContext());
            Bitmap bitMap = null;
            if (DisplayFlag == 0) {
                if (pu.isQuestConquested(book.questNo)) {
                    bitMap = BitmapFactory.decodeFile(book.imageName);
                } else {
                    bitMap = BitmapFactory.decodeResource(getResources(), R.drawable.question_mark);
                }
            } else if (DisplayFlag == 1) {
                ChkString = book.questNo.substring(0, 1);
                if (ChkString.equals("H")) {
                    // The "H" key is split at the dash as in the click handler, so "H12-3" checks
                    // quest "12", hint "3".
                    stringNo = book.questNo.indexOf("-");
                    if (pu.getItemReleased(book.questNo.substring(1, stringNo), book.questNo.substring(stringNo + 1))) {
                        bitMap = BitmapFactory.decodeFile(book.imageName);
                    } else {
                        bitMap = BitmapFactory.decodeResource(getResources(), R.drawable.question_mark);
                    }
                } else if (ChkString.equals("L")) {
                    if (pu.getDLocationItemReleased(Integer.valueOf(book.questNo.substring(1)))) {
                        bitMap = BitmapFactory.decodeFile(book.imageName);
                    } else {
                        bitMap = BitmapFactory.decodeResource(getResources(), R.drawable.question_mark);
                    }
                }
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.BookItemImageView);
            TextView questNameTextView = (TextView) convertView.findViewById(R.id.BookItemQuestNameTextView);
            TextView questNoTextView = (TextView) convertView.findViewById(R.id.BookItemQuestNoTextView);
            imageView.setImageBitmap(bitMap);
            questNameTextView.setText(book.questName);
            // Only quest mode writes the "No." label; item keys such as "H12-3" are never shown.
            if (DisplayFlag == 0) {
                questNoTextView.setText("No." + book.questNo);
            }
            return convertView;
        }
    }
}
