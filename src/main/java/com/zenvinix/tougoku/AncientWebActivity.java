/*
 * Shows a web page in a WebView under a custom title bar and chooses what to load from the
 * "ButtonFlag" intent extra: a quest's page for flag 1, a location row's URL for flags 2 and 4, or
 * a local help page for flag 3. onCreate copies the intent extras into static fields and wires the
 * buttons, and onResume loads the page and sets the title view tv that the keyword button later
 * reads. Which of the keyword and camera buttons show depends on column 11 of the location row.
 * onResume binds the location service through LocationUtility and onPause unbinds it.
 */
package com.zenvinix.tougoku;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvinix.tougoku.location.LocationUtility;
import com.zenvinix.tougoku.other.CsvUtility;
import com.zenvinix.tougoku.other.PrefUtility;
import com.zenvinix.tougoku.other.VariousUtility;

import java.util.ArrayList;

//AncientWebActivity
//古代の建物説明画面

public class AncientWebActivity extends LocationBaseActivity {

    /**
     * Static fields keep their values across instances of this activity; onCreate overwrites the
     * context and the three indices each time it runs.
     */
    private static Context mContext;
    private static TextView tv;
    private static WebView wv;
    private static int mQuestIndex;
    private static int mDlIndex;
    private static int mbuttonFlag;
    private static ImageButton MapButton;
    private static ImageButton GPSButton;
    private static TextView keywordText;
    private static ImageButton KeywordButton;
    private static ImageButton CameraButton;
    private static TextView Camera2Text;
    private static LinearLayout buttonLayout;
    private static LinearLayout textLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.ancient_web_view);

        mContext = this;

        Window w = this.getWindow();
        w.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.quest_view_titlebar);

        // The title-bar progress indicator spins only while QuestListActivity.mAsyncGet is
        // non-null.
        if (null != QuestListActivity.mAsyncGet) {
            setProgressBarIndeterminateVisibility(true);
        } else {
            setProgressBarIndeterminateVisibility(false);
        }

        CsvUtility cu = new CsvUtility(this.getApplicationContext());
        final ArrayList<String[]> dl = cu.getDeLocation();

        Intent intent = this.getIntent();
        // Defaults when an extra is absent: quest index 0, location index -1, button flag 0, which
        // matches none of the branches in onResume.
        mQuestIndex = intent.getIntExtra("QUEST_INDEX", 0);
        mDlIndex = intent.getIntExtra("SetUrlNo", -1);
        mbuttonFlag = intent.getIntExtra("ButtonFlag", 0);

        ImageButton bookButton = (ImageButton) findViewById(R.id.common_button);
        ImageButton locaButton = (ImageButton) findViewById(R.id.common_dlocation_button);
        bookButton.setVisibility(View.INVISIBLE);
        locaButton.setVisibility(View.INVISIBLE);

        ImageButton backButton = (ImageButton) findViewById(R.id.common_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back steps through the WebView's page history first and closes the screen only
                // when there is no earlier page.
                if(wv.canGoBack())
                {
                    wv.goBack();
                } else {
                    finish();
                }
            }
        });

        Button closeButton = (Button) findViewById(R.id.hint_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // このアクティビティを終了します.
                finish();
            }
        });

        MapButton = (ImageButton) findViewById(R.id.MapButton);
        GPSButton = (ImageButton) findViewById(R.id.GPSButton);
        MapButton.setVisibility(View.GONE);
        GPSButton.setVisibility(View.GONE);
        KeywordButton = (ImageButton) findViewById(R.id.KeywordButton);
        keywordText = (TextView) findViewById(R.id.keywordText);
        Camera2Text = (TextView)findViewById(R.id.Camera2Text);
        KeywordButton.setImageResource(R.drawable.keyword);
        CameraButton = (ImageButton) findViewById(R.id.CameraButton);
        CameraButton.setImageResource(R.drawable.camera);

        // Indices 0 and -1 skip the switch and leave both buttons as laid out. Column 11 gives the
        // mode: 1 shows the keyword button only, 2 shows the camera (treasure code) button only, 3
        // shows both with labels, and other values change nothing. A non-numeric cell makes
        // Integer.valueOf throw.
        if (mDlIndex > 0) {
            switch (Integer.valueOf(dl.get(mDlIndex)[11])) {
                case 1:
                    CameraButton.setVisibility(View.GONE);
                    keywordText.setText("キーワード");
                    Camera2Text.setVisibility(View.GONE);
                    break;
                case 2:
                    KeywordButton.setVisibility(View.GONE);
                    Camera2Text.setText("トレジャーコード");
                    keywordText.setVisibility(View.GONE);
                    break;
                case 3:
                    keywordText.setText("キーワード");
                    Camera2Text.setText("トレジャーコード");
                    break;
                default:
                    break;
            }
        }

        KeywordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, KeywordActivity.class);
                // The quest number is sent as a String, and the title comes from tv, which
                // onResume has set before any click can happen.
                intent.putExtra("QUEST_NO", String.valueOf(mQuestIndex));
                Log.v("SSEstring",tv.getText().toString());
                intent.putExtra("TitleName", tv.getText().toString());
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });

        CameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, QrCodeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });

        // Flags 1, 3 and 4 hide the whole button and text rows. Flag 2 keeps them but hides the
        // close button, so back is the only exit.
        if (mbuttonFlag == 1 | mbuttonFlag == 3 | mbuttonFlag == 4) {
            buttonLayout = (LinearLayout) findViewById(R.id.ButtonLayout);
            textLayout = (LinearLayout) findViewById(R.id.TextLayout);
            buttonLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.GONE);
        } else if (mbuttonFlag == 2) {
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * 　一時停止時.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the bindService call in onResume.
        LocationUtility mLocationUtility = new LocationUtility(mContext);
        mLocationUtility.unbindService();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A set itemGetFlag means the screen closes as soon as it returns to the front; the flag
        // is cleared first so it fires only once.
        if (ItemGetActivity.itemGetFlag) {
            ItemGetActivity.itemGetFlag = false;
            this.finish();
        } else {
            CsvUtility cu = new CsvUtility(this.getApplicationContext());
            ArrayList<String[]> ql = cu.getQuestList();

            PrefUtility pu = new PrefUtility(this.getApplicationContext());

            ArrayList<String[]> dl = cu.getDeLocation();

            wv = (WebView) findViewById(R.id.AncientWebView);
            wv.getSettings().setDefaultTextEncodingName("UTF-8");

            if (mbuttonFlag == 1) {
                // URLかローカルファイルかの判定
                if (ql.get(mQuestIndex)[3].substring(0, 4).equals("http")) {

                    wv.loadUrl(ql.get(mQuestIndex)[3]);
                } else {
                    wv.loadUrl("file://" + pu.getFolderPath() + "/" + ql.get(mQuestIndex)[3]);
                }
                tv = (TextView) findViewById(R.id.title_text);
                tv.setText(String.format("%s", ql.get(mQuestIndex)[1]));
            } else if (mbuttonFlag == 2 | mbuttonFlag == 4) {
                // Flags 2 and 4 take the URL from column 6 and the title from column 1 of the
                // location row picked by mDlIndex.
                wv.loadUrl(dl.get(mDlIndex)[6]);
                tv = (TextView) findViewById(R.id.title_text);
                tv.setText(String.format("%s", dl.get(mDlIndex)[1]));
            } else if (mbuttonFlag == 3) {
                // The help page is a fixed file name in the same data folder used for quest pages.
                wv.loadUrl("file://" + pu.getFolderPath() + "/TougokuHelp.html");
                tv = (TextView) findViewById(R.id.title_text);
                tv.setText("ヘルプ");
            }

            LocationUtility mLocationUtility = new LocationUtility(mContext);
            mLocationUtility.bindService();

            WebSettings webSettings = wv.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // A plain WebViewClient makes links open inside this WebView instead of handing them
            // to an external browser, which is what the back button's history stepping relies on.
            wv.setWebViewClient(new WebViewClient());

        }

    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // False: the WebView loads the URL itself.
        return false;
    }

    /**
     * 各種開放.
     */
    @Override
    public void onDestroy() {
        // Unbinds drawables under the root view and then requests garbage collection, so screen
        // images can be freed once the activity is gone.
        super.onDestroy();
        VariousUtility  vu = new VariousUtility();
        vu.unbindDrawables(findViewById(R.id.AncientWebRoot));
        System.gc();
    }
}
