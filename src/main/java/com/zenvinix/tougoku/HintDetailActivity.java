/*
 * Shows one hint of a quest from the hint CSV, chosen by the QUEST_NO and HINT_NO extras. onResume
 * finds the matching row, shows its text, and rebuilds the hint area by the row's type: linked
 * text, a coordinate line linking to a geo URI, or a tappable image. Buttons open the keyword and
 * treasure code screens; the map and GPS buttons are wired but hidden. State lives in static
 * fields shared by the lifecycle methods and listeners, and the screen closes itself on restart
 * once a quest clear or item get flag has been set elsewhere.
 */
package com.zenvinix.tougoku;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvinix.tougoku.other.CsvUtility;
import com.zenvinix.tougoku.other.JudgeUtility;
import com.zenvinix.tougoku.other.PrefUtility;
import com.zenvinix.tougoku.other.VariousUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HintDetailActivity extends LocationBaseActivity{

	/* 画面で使用する情報 */
	private static Context mContext 		= null;
	/**
	 * CSV row of the shown hint. It is set in onResume and read by addHintAreaLayout, so it must
	 * be set first.
	 */
	private static int mHintIndex			= 0;
	private static String mQuestNo			= null;
	private static String mHintNo			= null;
	/**
	 * The title view is kept so the keyword button can pass the title text when clicked.
	 */
	private static TextView tv				= null;
	private static ImageButton CameraButton	= null;
	private static ImageButton KeywordButton= null;
	private static ImageButton MapButton	= null;
	private static ImageButton GPSButton	= null;
	private static TextView keywordText     = null;
	private static TextView Camera2Text     = null;
	/**
	 * Path of the last loaded hint image; the image click listener reads it at click time.
	 */
	private static String imageURL          = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Requested before setContentView, which the window requires.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		//ヒント詳細画面を設定
		setContentView(R.layout.hint_detail_view);
		
		mContext = this;
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.quest_view_titlebar);

		if(QuestListActivity.mAsyncGet == null){
            setProgressBarIndeterminateVisibility(false);
        }else{
            setProgressBarIndeterminateVisibility(true);
        }
		
		//ヒントボタンから送られてきた情報を受け取る
		Intent intent = getIntent();
		//クエストNoを受け取る
		mQuestNo = intent.getStringExtra("QUEST_NO");
		
		//ヒントNoを受け取る
		mHintNo = intent.getStringExtra("HINT_NO");
		
		//タイトルバーにクエストNoとヒントNoを表記
		tv = (TextView)findViewById(R.id.title_text);
		// A quest "3" with hint "2" gives the title "No.3 ヒント2".
		tv.setText(String.format("No.%s ヒント%s", mQuestNo, mHintNo));
		
        //共通ボタンは非表示にする
        ImageButton bookButton = (ImageButton)findViewById(R.id.common_button);
        ImageButton locaButton = (ImageButton)findViewById(R.id.common_dlocation_button);
        
        bookButton.setVisibility(View.INVISIBLE);
        locaButton.setVisibility(View.INVISIBLE);
        
        //戻るボタンのリスナーを定義
        ImageButton backButton = (ImageButton)findViewById(R.id.common_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HintDetailActivity.this.finish();
            }
        });
        // Runs after the title view is stored, because the keyword listener reads tv.
        addbuttonset();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		CsvUtility cu = new CsvUtility(getApplicationContext());
		
		// ヒント情報を読み込む
		ArrayList<String[]> hd = cu.getHintDetail();

		// ヒントのインデックスを取得する
		int hdIdx = 1;
		
		// Linear search from row 1 for the row with this quest and hint number. With no match,
		// hdIdx ends at hd.size() and the get below throws IndexOutOfBoundsException.
		while(hdIdx < hd.size()) {
			if(hd.get(hdIdx)[0].equals(mQuestNo) && hd.get(hdIdx)[1].equals(mHintNo)) {
				break;
			}
			++hdIdx;
		}
		
		mHintIndex = hdIdx;
		
		//ヒントの説明文を表示
		
		TextView textView = (TextView)findViewById(R.id.HintDetailExplain);
		
		textView.setText(hd.get(mHintIndex)[9]);
		
		// Must follow the index search; the area is rebuilt on every resume.
		addHintAreaLayout();
	}
	
	@Override
	public void onRestart(){
		super.onRestart();
		// Flags set by other activities. If either is true when this screen comes back, it closes
		// instead of showing again.
		if(QuestDetailActivity.questClearFlag){
			HintDetailActivity.this.finish();
		}else if(ItemGetActivity.itemGetFlag){
			HintDetailActivity.this.finish();
		}
	}

    @Override
    public void onDestroy() {
        super.onDestroy();

        //Drawableの解放
        VariousUtility vu = new VariousUtility();
        vu.unbindDrawables(findViewById(R.id.HintDetailRoot));

        System.gc();
    }
	
    //ヒントエリア画像のレイアウト
	private void addHintAreaLayout(){
		CsvUtility cu = new CsvUtility(getApplicationContext());
		ArrayList<String[]> hd = cu.getHintDetail();
		PrefUtility pu = new PrefUtility(getApplicationContext());


		LinearLayout hintArea = (LinearLayout)findViewById(R.id.HintDetailArea);
		
		// Clearing first keeps repeated resumes from stacking views.
		hintArea.removeAllViews();
    	hintArea.setGravity(Gravity.CENTER);

		// Column 8 selects the content type; a value other than "1", "2" or "3" leaves the area
		// empty.
		if(hd.get(mHintIndex)[8].equals("1")){
			//リンク付きテキスト
			TextView textView = new TextView(mContext);
			textView.setText(hd.get(mHintIndex)[10]);
			textView.setTextSize(20);

			//URLリンクを自動認識させるルールを指定する
			Linkify.addLinks(textView, Linkify.WEB_URLS);
			hintArea.addView(textView);
		}else if(hd.get(mHintIndex)[8].equals("2")){
			//位置情報
			String lon = hd.get(mHintIndex)[11];
			String lat = hd.get(mHintIndex)[12];
			//緯度・経度をセット
			String def = "経度 : " + lon + " , 緯度 : " + lat ;
			// The displayed text is used as the pattern, so the whole coordinate line becomes one
			// link. A dot in a coordinate matches any character, which still includes itself.
			Pattern pattern = Pattern.compile(def);

			// With column 11 (longitude) "2.5" and column 12 (latitude) "1.5", this gives
			// "geo:1.5,2.5?q=1.5,2.5": a geo URI takes latitude first.
			final String strUrl = "geo:" + lat + "," + lon + "?q=" + lat + "," + lon;

			TextView textView = new TextView(mContext);
			textView.setText(def);
			textView.setTextSize(20);

			// Every match is replaced by strUrl, which already starts with the scheme argument, so
			// Linkify adds no prefix.
			Linkify.TransformFilter mTransform = new Linkify.TransformFilter() {
				@Override
				public String transformUrl(Matcher match, String url) {

					return strUrl;
				}
			};

			Linkify.addLinks(textView, pattern, strUrl, null, mTransform);

			hintArea.addView(textView);

		}else if(hd.get(mHintIndex)[8].equals("3")){
			//画像
			ImageView imageView = new ImageView(mContext);
			// イメージファイル文字列生成
			String imgPath = pu.getFolderPath() + "/" + hd.get(mHintIndex)[13];
			// イメージファイル読み取り
			File imgFile = new  File(imgPath);
			// decodeFile returns null if the file is missing or cannot be decoded, which leaves
			// the ImageView blank.
			Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			imageView.setImageBitmap(myBitmap);
			// Because this is stored statically, a click opens whatever path was set here last.
			imageURL = imgPath;
			//リスナー登録
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		            Intent intent = new Intent( mContext, ImageViewActivity.class );
		            intent.putExtra("IMAGE_URL",imageURL);
		            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		            startActivity(intent);
				}
				
			});
			//画像を表示
			hintArea.addView(imageView);
		}

		Log.v("TEST", String.valueOf(mHintIndex));
		Log.v("TEST", String.valueOf(hd.size()));

		// Runs for every hint type. When a next row exists, it belongs to the quest number stored
		// in preferences, and columns 6 and 18 of this row are both empty, the button and text
		// rows are hidden.
		if((mHintIndex + 1) < hd.size()){
			if(pu.getQuestNo().equals(hd.get(mHintIndex + 1)[0])){
				if((hd.get(mHintIndex)[6].length() == 0) & (hd.get(mHintIndex)[18].length() == 0)){
					LinearLayout b = (LinearLayout)findViewById(R.id.HButtonLayout);
					LinearLayout t = (LinearLayout)findViewById(R.id.HTextLayout);
					b.setVisibility(View.GONE);
					t.setVisibility(View.GONE);
				}
			}
		}
	}
//############################################################################
//############################## ボタン設定のメソッド ###############################
	
	private void addbuttonset(){
		//キーワードボタンを取得
		KeywordButton = (ImageButton)findViewById(R.id.KeywordButton);

		// ボタン画像を設定
		KeywordButton.setImageResource(R.drawable.keyword);

		// リスナー登録
		KeywordButton.setOnClickListener( new View.OnClickListener() {
		    @Override
		    public void onClick( View view ) {
		        
		        // The title is read at click time from the stored title view.
		        Intent intent = new Intent( mContext, KeywordActivity.class );
		        intent.putExtra("QUEST_NO",mQuestNo);
		        intent.putExtra("TitleName",tv.getText().toString());
		        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		        startActivity( intent );
				
		    }
		} );
		
		
		CameraButton = (ImageButton)findViewById(R.id.CameraButton);
		
		// ボタン画像を設定
		CameraButton.setImageResource(R.drawable.camera);

		// リスナー登録
		CameraButton.setOnClickListener( new View.OnClickListener() {
		    @Override
		    public void onClick( View view ) {
		        
		        Intent intent = new Intent( mContext, QrCodeActivity.class );
		        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		        startActivity( intent );
				
		    }
		} );
		
		MapButton = (ImageButton)findViewById(R.id.MapButton);
		
		// ボタン画像を設定
		MapButton.setImageResource(R.drawable.google_maps_button);

		// リスナー登録
		MapButton.setOnClickListener( new View.OnClickListener() {
		    @Override
		    public void onClick( View view ) {
					Intent intent = new Intent();
					
					intent.setAction(Intent.ACTION_VIEW) ;
					// Names the Maps activity explicitly, so the intent is aimed at that app only.
					intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity") ;
					
		            PrefUtility pu = new PrefUtility(mContext);
		            // Position elements 0 and 1 go in as the two geo coordinates, at zoom level
		            // 15.
		            intent.setData(Uri.parse("geo:" + pu.getGpsPosition()[0] + "," + pu.getGpsPosition()[1] + "?z=15")) ;
					
		            startActivity(intent);
		    }
		} );
		// Hidden right after setup; its listener only runs if the button is made visible again.
		MapButton.setVisibility(View.GONE);
		
		GPSButton = (ImageButton)findViewById(R.id.GPSButton);
		
		// ボタン画像を設定
		GPSButton.setImageResource(R.drawable.riflescope);

		// リスナー登録
		GPSButton.setOnClickListener( new View.OnClickListener() {
		    @Override
		    public void onClick( View view ) {
		        	JudgeUtility ju = new JudgeUtility(mContext);
		        	// Passes JUDGE_GEO and true to JudgeUtility.isChangedJudge; the result is not
		        	// used. The button is hidden below, like the map button.
		        	ju.isChangedJudge(JudgeUtility.JUDGE_GEO, true);
		    }
		} );
		GPSButton.setVisibility(View.GONE);
		// Labels under the two visible buttons: keyword, and treasure code for the camera button.
		keywordText=(TextView)findViewById(R.id.keywordText);
        keywordText.setText("キーワード");
        Camera2Text=(TextView)findViewById(R.id.Camera2Text);
        Camera2Text.setText("トレジャーコード");
	}
}
