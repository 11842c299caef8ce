/*
 * Plays a quest's clear video and shows its title and points. onCreate reads the quest index and
 * the caller name from the launching Intent, hides the book and location buttons, and wires the
 * back and close buttons and the video listeners. onResume then looks up the quest row in the CSV
 * quest list and fills in the title, the point text and the video source. Both buttons talk to
 * QuestDetailActivity through static flags: the back button sets ReMapSettingFlag so that screen
 * rebuilds its map, and a close not coming from BookActivity sets questClearFlag so that screen
 * finishes when it is restarted.
 */
package com.zenvinix.tougoku;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenvinix.tougoku.other.CsvUtility;
import com.zenvinix.tougoku.other.PrefUtility;
import com.zenvinix.tougoku.other.VariousUtility;

import java.util.ArrayList;

///////////////////////////////////////////////////////////////////////////
// 概要
//  クエストクリアビュー
///////////////////////////////////////////////////////////////////////////
public class QuestClearActivity
	extends LocationBaseActivity {
    /**
     * Set by the back button; QuestDetailActivity.onResume reads it, resets it to false and then
     * rebuilds its map.
     */
    static public boolean ReMapSettingFlag = false;
	// OnError()用定義
	private static final int MEDIA_ERROR_MALFORMED = -1007; // 仕様非準拠のエラー

	// クエスト情報
	private static int mQuestIndex;
	// 前呼び出しもと判別用
	private static String mPreActivityName;
	// ビデオ再生View
	private VideoView videoView; 

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.quest_clear_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.quest_view_titlebar);
		
      //ダウンロード中のプログレス表示
		Intent intent = getIntent();	
		  // The title-bar spinner is shown only while QuestListActivity holds a download object in
		  // mAsyncGet.
		  if(QuestListActivity.mAsyncGet == null){
			  setProgressBarIndeterminateVisibility(false);
	    }else{
	    	setProgressBarIndeterminateVisibility(true);		
		}
		// Defaults to 0 when the extra is absent; onResume uses it as a row index into the CSV
		// quest list.
		mQuestIndex = intent.getIntExtra("QUEST_INDEX", 0);
		mPreActivityName = intent.getStringExtra("PRE_ACTIVITY");
		
		ImageButton bookButton = (ImageButton)findViewById(R.id.common_button);
		ImageButton locaButton = ( ImageButton)findViewById(R.id.common_dlocation_button);
		
		bookButton.setVisibility(View.INVISIBLE);		
		locaButton.setVisibility(View.INVISIBLE);
		
		//　戻るボタン
	    ImageButton backButton = (ImageButton)findViewById(R.id.common_back_button);
	    backButton.setOnClickListener(new View.OnClickListener() {
	        	@Override
				public void onClick(View v) {
	        		finish();
	        		ReMapSettingFlag = true;

	        	}
	        });
		// 閉じるボタン
	    Button closeButton = (Button)findViewById(R.id.close_button);
	    closeButton.setOnClickListener(new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
    			// Any caller name other than "BookActivity" is treated as the quest screen.
    			if( mPreActivityName.equals( "BookActivity" )) {
	        		// ブックからの呼び出しはそのまま終了
        			finish();
    			} else {
        			// クエスト画面からの呼び出しはクリアフラグを立てて終了
        			finish();
        	        // QuestDetailActivity.onRestart checks this flag and finishes, so closing here
        	        // also leaves the quest screen; its onCreate resets the flag to false.
        	        QuestDetailActivity.questClearFlag = true;
        		}
        	}
        });
	    videoView =(VideoView) findViewById(R.id.QuestClearVideo);
	    videoView.setOnPreparedListener( new MediaPlayer.OnPreparedListener(){
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Starts playback as soon as the source set in onResume is prepared, so the video
				// plays without user action.
				mp.start(); 
			}
	    });
	    
	    // エラーリスナの設定
	    videoView.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener(){
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true marks a malformed-media error as handled, so VideoView does not
				// show its own error dialog; any other extra returns false and keeps the default
				// handling.
				return  (extra == MEDIA_ERROR_MALFORMED)? true : false;
			}
        });
	}

	@Override
	public void onResume() {
		super.onResume();
		CsvUtility cu = new CsvUtility(this.getApplicationContext());
		ArrayList<String[]> ql = cu.getQuestList();
		PrefUtility pu = new PrefUtility(this.getApplicationContext());
		
		TextView tv = (TextView)findViewById(R.id.title_text);
		// In the quest row, column 1 is the title, column 6 is the video file name under the
		// preference folder and column 7 is the point value.
		tv.setText(ql.get(mQuestIndex)[1]);
		
        // ビデオの設定
		String srcPath = pu.getFolderPath() + "/" + ql.get(mQuestIndex)[6];
		videoView.setVideoURI(Uri.parse("content://com.zenvinix.tougoku.other.VideoProvider" + srcPath));
		
		TextView textViewpoint =(TextView)findViewById(R.id.QuestItemPoint);
		textViewpoint.setText(ql.get(mQuestIndex)[7]+"pt");
		
  }
	@Override
	public void onDestroy() {
		super.onDestroy();
		VariousUtility vu = new VariousUtility();
		// Drawables under the root view are released before garbage collection is requested.
		vu.unbindDrawables(findViewById(R.id.QuestClearRoot));
        System.gc();
		
	}
}
