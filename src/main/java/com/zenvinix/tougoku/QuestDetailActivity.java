/*
 * Shows one quest with its map, up to three hint buttons, and buttons for ruin info and stop-off
 * locations. onCreate resets the shared static flags, reads the quest index, wires the buttons and
 * builds the map through TougokuMap. addImageButtonListener must run there before onResume,
 * because onResume's setImageButton uses the hint button fields it assigns. onResume reloads the
 * quest row, sets button states from preferences, and rebuilds the map when it is missing or when
 * QuestClearActivity or ItemGetActivity has raised a flag. Several static fields are shared with
 * other screens: tougokumap, DlocationButton, LocationFlag, SelectDLocationNo and questClearFlag
 * are public so those screens can set or read them.
 */
package com.zenvinix.tougoku;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.zenvinix.tougoku.other.CsvUtility;
import com.zenvinix.tougoku.other.PrefUtility;
import com.zenvinix.tougoku.other.VariousUtility;

import java.util.ArrayList;

///////////////////////////////////////////////////////////////////////////
// 概要
//  クエスト画面
///////////////////////////////////////////////////////////////////////////
public class QuestDetailActivity
	extends LocationBaseActivity {
	// この画面でのボタンコントロールは、静的に記述する。
	
	// クエスト情報
	private static int mQuestIndex;
	/**
	 * Column 0 of the quest row, set in onResume; each hint button sends it as QUEST_NO.
	 */
	private static String mQuestNo;
	// 自前のマップメンバ変数
	public static GoogleMap tougokumap;
	// ヒントボタン
	private static Button mHintButton1;
	private static Button mHintButton2;
	private static Button mHintButton3;
	// 遺跡情報ボタン
	private static ImageButton IsekiButton;
	//現在地ボタン
	private ImageButton MyLocationBtn ;
	
	boolean ErrorFlag;
	/**
	 * Static reference to the current instance; click listeners build their Intents from it, and
	 * the locate button passes it to TougokuMap.
	 */
	private static Context mContext = null;
	// 立寄地ボタン
	public static ImageButton DlocationButton;
	/**
	 * When true, setImageButton shows the stop-off button. It is reset to false in onCreate and by
	 * the back button.
	 */
	public static boolean LocationFlag;
	/**
	 * Sent as "SetUrlNo" with the stop-off request; reset to 0 in onCreate.
	 */
	public static int SelectDLocationNo;
	
	//クエストクリアフラグ
	public static boolean questClearFlag;
	
	LatLng maplatlng;
	
	
	String questNo;
	String wquestNo;
	String hintNo;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	
		 requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.quest_detail_view);
		 // Must be assigned before any listener can fire, since each listener builds its Intent
		 // from mContext.
		 mContext = this;
		 
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.quest_view_titlebar);

		// Static flags keep their values across activity instances, so values left by an earlier
		// visit are cleared here.
		questClearFlag = false;
		ErrorFlag = false;
		LocationFlag = false;
		SelectDLocationNo = 0;
		
	      //ダウンロード中のプログレス表示
		  if(QuestListActivity.mAsyncGet == null){
		    setProgressBarIndeterminateVisibility(false);
	    }else{
		    setProgressBarIndeterminateVisibility(true);
	   }
	    
	    Intent intent = getIntent();	
		// QuestListActivity sends list position + 1 here. The value indexes the quest list and is
		// compared with column 0 of the hint rows.
		mQuestIndex = intent.getIntExtra("QUEST_INDEX", 0);

       //戻るボタン処理
	    ImageButton backButton = (ImageButton) findViewById(R.id.common_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// 立寄地フラグをFalseに戻す
		        LocationFlag = false;	      	          
			}
		});
		IsekiButton = (ImageButton) findViewById(R.id.common_button);
		IsekiButton.setImageResource(R.drawable.info_btn);
		IsekiButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(mContext, AncientWebActivity.class);
				intent.putExtra("QUEST_INDEX", mQuestIndex);
				// ButtonFlag tells the two AncientWebActivity requests apart: 1 for this info
				// button, 2 for the stop-off button, which also sends SetUrlNo.
				intent.putExtra("ButtonFlag", 1);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			}
		});
		//立寄地ボタン処理
		DlocationButton = (ImageButton) findViewById(R.id.common_dlocation_button);
		DlocationButton.setImageResource(R.drawable.tachiyori);
		DlocationButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AncientWebActivity.class);
				intent.putExtra("QUEST_INDEX", mQuestIndex);
				intent.putExtra("ButtonFlag", 2);
				intent.putExtra("SetUrlNo", SelectDLocationNo);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
	
			}
		});
		
		// Assigns the static hint button fields that setImageButton uses in onResume.
		addImageButtonListener();
    
     // マップの設定(自前)
    	tougokumap = ((MapFragment) getFragmentManager().findFragmentById(R.id.tougokumap)).getMap();
        TougokuMap TMA = new TougokuMap(this);
         TMA.Tougokumap();
      
        MyLocationBtn = (ImageButton) this.findViewById(R.id.MyLocationButton);
		MyLocationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Locating only runs once a map has been obtained.
				if(tougokumap != null )
				{
					TougokuMap TMA = new TougokuMap(mContext);
				    TMA.MyLocationSet(); 
				}
			}
		});

	}
	
	@Override
    public void onPause() {
		super.onPause();

	}
	@Override
	public void onResume() {

		super.onResume();
		CsvUtility cu = new CsvUtility(this.getApplicationContext());
		ArrayList<String[]> ql = cu.getQuestList();
		TextView tv = (TextView)findViewById(R.id.title_text);
		tv.setText(ql.get(mQuestIndex)[1]);
		mQuestNo = ql.get(mQuestIndex)[0];
			setImageButton();
	
		// The flag is read and then cleared, so a single back press from the clear screen triggers
		// only one map rebuild.
		boolean reMapSetting = QuestClearActivity.ReMapSettingFlag;
		QuestClearActivity.ReMapSettingFlag = false;
		
     // マップの設定
		if( (tougokumap == null) | reMapSetting | ItemGetActivity.itemGetFlag) 
        {
	    	tougokumap = null;
	    	tougokumap = ((MapFragment) this.getFragmentManager().findFragmentById(R.id.tougokumap)).getMap();
	        if(tougokumap != null) {
	        	TougokuMap TMA = new TougokuMap(this);
		       	TMA.Tougokumap();
	        }
	        else finish();   
        }
        
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		VariousUtility vu = new VariousUtility();
		vu.unbindDrawables(findViewById(R.id.QuestDetailRoot));
        System.gc();
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		// questClearFlag is set by QuestClearActivity's close button, so coming back from a
		// cleared quest also closes this screen.
		if( questClearFlag ) finish();		
	}
	
	
	//////////////////////////////////////////////////////////////////////
	// 各種メソッド
	//////////////////////////////////////////////////////////////////////
	// ボタン制御コントロール

	private void setImageButton() {
		PrefUtility pu = new PrefUtility(this.getApplicationContext());
		CsvUtility cu = new CsvUtility(this.getApplicationContext());
		ArrayList<String[]> ql = cu.getQuestList();
		ArrayList<String[]> qlh = getQuestHint();
		
		int enabled = R.drawable.hint_btn;
		int unenabled = R.drawable.hint_disabled_btn;
		
		// Slot n shows the nth hint returned by getQuestHint. For example, with two hints, slots 1
		// and 2 are filled and slot 3 is hidden. A slot is enabled with the normal icon only when
		// preferences mark that hint released for this quest number; otherwise it is disabled with
		// the disabled icon.
		if( qlh.size() > 0) {
			String hintNo = qlh.get(0)[1];
			if( pu.isHintReleased(ql.get(mQuestIndex)[0], hintNo) ) {
				mHintButton1.setEnabled(true);
				mHintButton1.setCompoundDrawablesWithIntrinsicBounds(0, enabled, 0, 0);
			} else {
				mHintButton1.setEnabled(false);
				mHintButton1.setCompoundDrawablesWithIntrinsicBounds(0, unenabled, 0, 0);
			}	
			mHintButton1.setCompoundDrawablePadding(2);
			mHintButton1.setText("ヒントNo" + hintNo);	
			// The click listener reads this tag back and sends it as HINT_NO.
			mHintButton1.setTag(hintNo);
		} else {
			// Unused slots get a placeholder text but are hidden. Slots 1 and 2 are INVISIBLE and
			// keep their space, while slot 3 is GONE and takes none.
			mHintButton1.setText("ヒントNo9");
			mHintButton1.setVisibility(View.INVISIBLE);
		}
		
		if( qlh.size() > 1) {
			String hintNo = qlh.get(1)[1];
			if( pu.isHintReleased(ql.get(mQuestIndex)[0], hintNo) ) {
				mHintButton2.setEnabled(true);
				mHintButton2.setCompoundDrawablesWithIntrinsicBounds(0, enabled, 0, 0);
			} else {
				mHintButton2.setEnabled(false);
				mHintButton2.setCompoundDrawablesWithIntrinsicBounds(0, unenabled, 0, 0);
			}	
			mHintButton2.setCompoundDrawablePadding(2);
			mHintButton2.setText("ヒントNo" + hintNo);
			mHintButton2.setTag(hintNo);
		} else {
			mHintButton2.setText("ヒントNo9");
			mHintButton2.setVisibility(View.INVISIBLE);
		}
		
		if( qlh.size() > 2) {
			String hintNo = qlh.get(2)[1];
			if( pu.isHintReleased(ql.get(mQuestIndex)[0], hintNo) ) {
				mHintButton3.setEnabled(true);
				mHintButton3.setCompoundDrawablesWithIntrinsicBounds(0, enabled, 0, 0);
			} else {
				mHintButton3.setEnabled(false);
				mHintButton3.setCompoundDrawablesWithIntrinsicBounds(0, unenabled, 0, 0);
			}
			mHintButton3.setCompoundDrawablePadding(2);
			mHintButton3.setText("ヒントNo" + hintNo);	
			mHintButton3.setTag(hintNo);
		} else {
			mHintButton3.setText("ヒントNo9");
			mHintButton3.setVisibility(View.GONE);
		}
		
		// 遺跡情報のボタンの表示判定
		if( pu.isInfoReleased(ql.get(mQuestIndex)[0])) {
			IsekiButton.setVisibility(View.VISIBLE);
		} else {
			IsekiButton.setVisibility(View.INVISIBLE);
		}
		// 立寄地のボタンの表示判定
		if( LocationFlag) {
			DlocationButton.setVisibility(View.VISIBLE);
		} else {
			DlocationButton.setVisibility(View.INVISIBLE);
		}
	}
	
	
	private void addImageButtonListener() {
		mHintButton1 = (Button) findViewById(R.id.HintButton1);
		mHintButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, HintDetailActivity.class);
				intent.putExtra("QUEST_NO", mQuestNo);
				// The tag comes from setImageButton; only slots that have a hint are visible and
				// clickable.
				intent.putExtra("HINT_NO", view.getTag().toString());
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			}
		});

		mHintButton2 = (Button) findViewById(R.id.HintButton2);
		mHintButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, HintDetailActivity.class);
				intent.putExtra("QUEST_NO", mQuestNo);
				intent.putExtra("HINT_NO", view.getTag().toString());
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			}
		});

		mHintButton3 = (Button) findViewById(R.id.HintButton3);
		mHintButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, HintDetailActivity.class);
				intent.putExtra("QUEST_NO", mQuestNo);
				intent.putExtra("HINT_NO", view.getTag().toString());
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Keeps the hint CSV rows whose column 0 equals mQuestIndex as a string, in file order; for
	 * example, index 3 keeps rows whose first field is "3". The result is empty when no row
	 * matches, and setImageButton then hides all three slots.
	 */
	private ArrayList<String[]> getQuestHint() {
		CsvUtility cu = new CsvUtility(this.getApplicationContext());
		ArrayList<String[]> h = cu.getHintDetail();
		ArrayList<String[]> qlh = new ArrayList<String[]>();

		for( String[] strings : h) {
			if( strings[0].equals(String.valueOf(mQuestIndex))) {
				qlh.add(strings);
			}
		}
		return qlh;
	}
}
