/*
 * Shows an item earned from a hint or a location. onCreate copies the caller's indexes and a call
 * flag from the Intent into static fields, hides the title bar's map buttons and wires the back
 * and close buttons. addItemAreaLayout then reads CSV rows for that index and fills the title,
 * item name, points and image. Flag 1 reads hint-detail rows, flag 2 reads the rows from
 * getDeLocation, and flag 0 leaves the area unfilled. The static itemGetFlag turns true when the
 * screen is closed from a caller other than BookActivity; KeywordActivity.onRestart reads it to
 * close itself.
 */
package com.zenvinix.tougoku;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvinix.tougoku.other.CsvUtility;
import com.zenvinix.tougoku.other.PrefUtility;
import com.zenvinix.tougoku.other.VariousUtility;

import java.io.File;
import java.util.ArrayList;

/**
 * アイテム取得画面用Activity.
 *
 * [画面仕様] <br/>
 * 取得したアイテムの画像、アイテム名、ポイントを表示する。<br>
 * アイテム画像をクリックすると拡大表示する。<br>
 *
 * @access public
 */
public class ItemGetActivity extends LocationBaseActivity {

	/** 前画面へのクエストインデックス格納変数 */
	private static int mQuestIndex;
	/** 前画面へのヒントインデックス格納変数 */
	private static int mHintIndex;
	/** 前画面へのデットインデックス格納変数 */
	private static int mDlIndex;
	/** 前画面の判別フラグ格納変数
	 * (0=何もなし or 書籍図鑑から呼び出し 1=ヒントアクティビティ 2=デットアクティビティ) */
	private static int mItemCallFlag;
	/** Bookの前画面の判別フラグ格納変数 */
	private static String mPreActivityName;
	/** contextフィールド */
	private static Context mContext;
	/** アイテム取得フラグ. 画面生成時にfalse、閉じるボタンで画面を閉じたとき（Book画面以外から呼ばれた場合）にtrue */
	public static boolean itemGetFlag;
	/** 表示するイメージのURL格納変数 */
	private static String imageURL;

	/**
	 * These four fields are set only in cases 1 and 2 of addItemAreaLayout and stay null when the
	 * flag is 0.
	 */
	ImageView imageView;
	File imgFile;
	Bitmap myBitmap;
	String imgPath;

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature( Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.item_get_view);

        // タイトルバーのレイアウト設定
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.quest_view_titlebar);

        // Static context that the image click listener uses to build the ImageViewActivity Intent.
        mContext = this;

        // The title-bar progress indicator follows whether QuestListActivity still holds a
        // download task.
        if(QuestListActivity.mAsyncGet == null) {
            //ダウンロードAsyncタスックのprogressBarを消す
            setProgressBarIndeterminateVisibility(false);
        }else {
            //ダウンロードAsyncタスクを実行中はprogressBarを動かす
        	setProgressBarIndeterminateVisibility(true);
        }

		Intent intent = getIntent();
		// Each missing int extra defaults to 0, so a missing ITEM_GET_FLAG takes the case-0 path
		// and fills nothing; PRE_ACTIVITY has no default and is null when absent.
		mQuestIndex = intent.getIntExtra("QUEST_INDEX", 0);
		mHintIndex = intent.getIntExtra("HINT_INDEX", 0);
		mPreActivityName = intent.getStringExtra("PRE_ACTIVITY");
		mItemCallFlag = intent.getIntExtra("ITEM_GET_FLAG", 0);
		mDlIndex = intent.getIntExtra("DLOCATION_INDEX", 0);

		//地図ボタン非表示
		ImageButton bookButton = (ImageButton)findViewById(R.id.common_button);
		ImageButton locaButton = (ImageButton)findViewById(R.id.common_dlocation_button);
		bookButton.setVisibility(View.INVISIBLE);
		locaButton.setVisibility(View.INVISIBLE);

        //戻るボタン
        ImageButton backButton = (ImageButton)findViewById(R.id.common_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            	// Unlike the close button, back also sets QuestClearActivity's static
            	// ReMapSettingFlag.
            	QuestClearActivity.ReMapSettingFlag = true;
            }
        });

        //閉じるボタン
        Button closeButton = (Button)findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Called from BookActivity, the screen only finishes; from any other caller it
            	// also raises itemGetFlag, so a screen such as KeywordActivity finishes itself
            	// when it restarts.
            	if(mPreActivityName.equals("BookActivity")){
            		finish();
            	}else{
                	finish();
                	itemGetFlag = true;
            	}
            }
        });

        addItemAreaLayout();

        // Reset after the layout is built, because the static field keeps true from an earlier
        // instance of this screen.
        itemGetFlag = false; // とりあえずfalseをセットしておく
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume(){
		super.onResume();
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		// リソース開放。
		VariousUtility vu = new VariousUtility();
		vu.unbindDrawables(findViewById(R.id.ItemGetRoot));
		System.gc();
	}

	/**
	 * 画面レイアウト生成.
	 *
	 * @return なし
	 * @access private
	 */
	private void addItemAreaLayout(){

        // Both the hint rows and the location rows are loaded whichever case runs.
        CsvUtility cu = new CsvUtility(getApplicationContext());
        ArrayList<String[]> hd = cu.getHintDetail();
        ArrayList<String[]> dl = cu.getDeLocation();
        PrefUtility pu = new PrefUtility(getApplicationContext());

		ImageView IV = (ImageView) findViewById(R.id.ItemGetArea);
		TextView textViewItemName = (TextView) findViewById(R.id.GetItemName);
		TextView textViewpoint = (TextView) findViewById(R.id.ItemGetPoint);
		TextView tv = (TextView) findViewById(R.id.title_text);
		// Column use per case: hint rows give title parts [0] and [1], image file [15], name [16]
		// and points [17]; location rows give title [1], image [8], name [9] and points [10]. For
		// example, a hint row whose [1] is "3" gets the title [0] + "ヒントNo3", and a points column
		// of "50" shows "50pt".
		switch(mItemCallFlag) {
		case 0:
			// 書籍から直接呼び出しの場合。
			break;
		case 1:
			// ヒントを達成した場合
			tv.setText(hd.get(mHintIndex)[0] + "ヒントNo" + hd.get(mHintIndex)[1]);
	        imageView = new ImageView(mContext);

	        // イメージパスの読み込み
	        imgPath = pu.getFolderPath() + "/" + hd.get(mHintIndex)[15];
	        imgFile = new File(imgPath);
	        textViewItemName.setText(hd.get(mHintIndex)[16]);
	        textViewpoint.setText(hd.get(mHintIndex)[17] + "pt");
			break;
		case 2:
			// デットを取得した場合
			tv.setText(dl.get(mDlIndex)[1]);
	        imageView = new ImageView(mContext);

	        // イメージパスの読み込み
	        imgPath = pu.getFolderPath() + "/" + dl.get(mDlIndex)[8];
	        imgFile = new File(imgPath);
	        textViewItemName.setText(dl.get(mDlIndex)[9]);
	        textViewpoint.setText(dl.get(mDlIndex)[10] + "pt");
			break;
		}

		//各画像エリアごとにオンクリック処理を施す
		if(mItemCallFlag != 0){
			// BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
			// so IV then shows no image.
			myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			imageView.setImageBitmap(myBitmap);

			//コンテンツ画像をクリックした場合は拡大表示する
			imageURL = imgPath;
			IV.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {

					Intent intentImage = new Intent(mContext,ImageViewActivity.class);
					intentImage.putExtra("IMAGE_URL", imageURL);
					// Opens the enlarged image without a transition animation.
					intentImage.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intentImage);

				}

			});

			IV.setImageBitmap(myBitmap);
		}

	}

}
