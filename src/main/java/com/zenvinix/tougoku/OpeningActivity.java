/*
 * Start screen that, on each resume that is not blocked by a cancel, writes a "monitor" marker
 * file, watches it with a FileObserver and starts an HttpUtility version download. The start and
 * book buttons do nothing until the observer sees the file written and closed with "DL done !!!"
 * or "DL no need !!!". The flags doCancel, nowDownloading and isButtonEnable link onResume, the
 * observer callback and onActivityResult. An HTTP error result clears nowDownloading; a cancel
 * then either finishes the screen when no version is stored or enables the buttons and sets
 * doCancel, so onResume skips the download until onRestart clears it.
 */
package com.zenvinix.tougoku;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zenvinix.tougoku.http.HttpUtility;
import com.zenvinix.tougoku.location.LocationService;
import com.zenvinix.tougoku.other.PrefUtility;
import com.zenvinix.tougoku.other.VariousUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * オープニング画面用Activity.
 *
 * [画面仕様]<br>
 * 一覧画面へ遷移するためのボタンを一つ表示する<br>
 *
 */
public class OpeningActivity extends Activity {

	Intent intentDialog;
	/**
	 * Log表示するとき用TAG.
	 */
	private static final String TAG = "Tougoku";
	/**
	 * onActivityResult acts only on REQUESTCODE_HTTP_ERROR; results for REQUESTCODE_NO_DOWMLOAD
	 * fall through its switch with no action.
	 */
	public static final int REQUESTCODE_HTTP_ERROR = 1;
	public static final int REQUESTCODE_NO_DOWMLOAD = 2;

	/**
	 * Static; a new observer is created for each download start and set to null inside its own
	 * callback.
	 */
	private static FileObserver mObserver = null;

	/**
	 * Static context used by the listeners and the observer callback.
	 */
	private static Context mContext;

	/**エラーダイアログ表示でキャンセルボタンを押下されたか否か。(コンテンツのダウンロード処理の有無)*/
	private boolean doCancel;

	/** コンテンツダウンロード中ならばtrue */
	private boolean nowDownloading;
	/**ボタン活性・非活性フラグ*/
	private boolean isButtonEnable = false;

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");

		super.onCreate(savedInstanceState);
        setContentView(R.layout.opening_view);

        mContext = this;

        // Both flags start false, so the first onResume starts a download.
        doCancel = false;
        nowDownloading = false;

        //UIボタン初期配置
        Button goingButton = (Button)findViewById(R.id.start_button);
        goingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	//GPS設定状態が非許可の場合はダイアログ表示。
    			if (isButtonEnable){
		            // LOCATION_PROVIDERS_ALLOWED is a comma-separated list of providers. For
		            // "network,gps", indexOf gives 8 and the quest list opens; for "network" it
		            // gives -1 and the GPS dialog is shown.
		            String attr =  Settings.Secure.getString(
		            		getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED );
		            if( attr.indexOf("gps", 0) < 0) {
		            	Intent intentDialog = new Intent(mContext, DispDialogActivity.class);
		        		intentDialog.putExtra("MESSAGE", mContext.getString(R.string.Not_GpsTrue_Msg));
		        		intentDialog.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        		mContext.startActivity(intentDialog);
		            }else{
	                    Intent intentContents = new Intent(mContext.getApplicationContext(), QuestListActivity.class);
	                    intentContents.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                    Log.d(TAG, "play start");

	                    // Started with REQUESTCODE_NO_DOWMLOAD, so onActivityResult ignores what
	                    // the quest list returns.
	                    startActivityForResult(intentContents, REQUESTCODE_NO_DOWMLOAD);
		            }
    			}
            }
        });


        //書籍、図鑑ボタン
        Button bookButton = (Button)findViewById(R.id.book_button);
        bookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
    			if (isButtonEnable){
	                    Intent intent = new Intent(mContext.getApplicationContext(), BookActivity.class);
	                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	                    startActivity(intent);
    			}
	        }
        });

	}

	/**
	 * コンテンツファイルのダウンロード.
	 *
	 * @return なし
	 * @access private
	 */
	private void contentsFileDownload(){
		final PrefUtility pu = new PrefUtility(getApplicationContext());
		// This path is never empty, so the length check before the observer always passes.
		String path = mContext.getFilesDir() + "/monitor";

		//filesディレクトリにファイルを作ります
		try {
			// createNewFile does nothing when the file already exists; the FileOutputStream then
			// truncates it and writes the start text.
			File wfile = new File(mContext.getFilesDir(), "monitor");
			wfile.createNewFile();

			//wfileに文字を書き出します
			FileOutputStream outStream = new FileOutputStream(wfile);

			outStream.write("DL start !!!".getBytes());
			outStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (path.length() > 0) {
    		// Created after the start text is written, so that write and close is not reported.
    		mObserver = new FileObserver(path) {
    			@Override
    			public void onEvent(int event, String path) {
    				// onEvent runs on the observer's own thread, not the UI thread. The observer
    				// stops at the first CLOSE_WRITE whatever the file holds, so other text leaves
    				// isButtonEnable false and nowDownloading true.
    				if (event == CLOSE_WRITE) {
	    				String monitorStr = "";
    					mObserver.stopWatching();
    					mObserver = null;

    					//初回起動時セットアップ
    					pu.setupFirst(mContext.getApplicationContext());

    					try {
    					    FileInputStream inStream = openFileInput("monitor");
    					    // The buffer is sized by available(), so the small marker file is read
    					    // in one call.
    					    byte[] readBytes = new byte[inStream.available()];
    					    inStream.read(readBytes);
    					    inStream.close();
    						monitorStr = new String(readBytes);

    						if ("DL done !!!".equals(monitorStr)) {
    							isButtonEnable = true;
    							nowDownloading = false;
    						} else if ("DL no need !!!".equals(monitorStr)){
    							isButtonEnable = true;
    							nowDownloading = false;
    						}
						} catch (IOException e) {
							e.printStackTrace();
						}
    				}
    			}
    		};
    		mObserver.startWatching();
		}

		// The download starts only after the observer is watching, so its completion write is
		// caught.
		HttpUtility hu = new HttpUtility(this, mContext.getApplicationContext());
		hu.downloadFiles(HttpUtility.FUNC_VERSION);
		// onResume reads this flag so that a running download is not started a second time.
		nowDownloading  = true;
		Log.d(TAG, "HttpUtility downloadFiles start!!");
	}

	/**
	 * 遊びかたひょうじボタン.
	 *
	 * @param v 呼び出し元Viewオブジェクト
	 * @return なし
	 * @access public
	 */
	public void onClickPlayRule(View v) {
        Intent intFAQ = new Intent(mContext, OtherScreenActivity.class);
        intFAQ.putExtra("SCREEN_ID", 0);
        intFAQ.putExtra("SCREEN_TYPE", 0);
        intFAQ.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The result of this screen is ignored by onActivityResult.
        startActivityForResult(intFAQ, REQUESTCODE_NO_DOWMLOAD);
	}

	/**
	 * ヘルプ表示ボタン.
	 *
	 * @param v 呼び出し元Viewオブジェクト
	 * @return なし
	 * @access public
	 */
	public void onClickPlayhelp(View v){
		// AncientWebActivityを呼び出す
        Intent intentHelp = new Intent(mContext, AncientWebActivity.class);
        intentHelp.putExtra("ButtonFlag", 3);
        intentHelp.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intentHelp);
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode){
        case REQUESTCODE_HTTP_ERROR:

	        if (resultCode == RESULT_OK && data != null) {
	        	// RESULT_OKで帰ってくる
	        	// ただしHTTPエラーダイアログのリトライとキャンセルどちらの戻りかのフラグを判定
	        	HttpErrorDispDialogActivity.HTTP_ERROR_ACTION_VALUE value = (HttpErrorDispDialogActivity.HTTP_ERROR_ACTION_VALUE) data.getSerializableExtra(HttpErrorDispDialogActivity.HTTP_ERROR_ACTION);
	        	switch(value){
	        	case retry:
	        		Log.d(TAG, "再試行");
	        		// Retry only clears nowDownloading; doCancel stays false, so the onResume that
	        		// follows this result starts the download again.
	        		nowDownloading  = false;
	        		break;
	        	case cancel:
	        		Log.d(TAG, "キャンセル1");
	        		nowDownloading  = false;

	        		// 終了かどうかの分岐
	        		PrefUtility pu = new PrefUtility(getApplicationContext());
	        		// An empty stored version takes the "No Contents" path: an error dialog whose
	        		// OK or cancel finishes this activity.
	        		if(pu.getVersion().equals("")){
                    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                    	alertDialog.setTitle(getString(R.string.error));
                    	alertDialog.setMessage(getString(R.string.msg_app_launch_error)); //ダイアログのテキスト部
                    	alertDialog.setPositiveButton(
                    		"OK",
	                        new DialogInterface.OnClickListener() {
	                           public void onClick(DialogInterface dialog, int whichButton) {
	                               ((Activity)mContext).finish();
	                               doCancel = true;
	                           }
                        }
                    	);
                    	alertDialog.setOnCancelListener(
                    		new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
	                               ((Activity)mContext).finish();
	                               doCancel = true;
								}
                    		}
                    	);
                    	// onActivityResult runs before onResume, so setting doCancel here stops
                    	// the resume that follows from starting a download.
                    	doCancel = true;
                    	alertDialog.show();
                    	Log.d(TAG, "No Contents");
	        		}else{
	        			// With a stored version the buttons are enabled and no new download starts
	        			// on resume.
	        			isButtonEnable = true;
	        			doCancel = true;
	        		}
					break;
	        	}
	        }else{
	        	// RESULT_CANCELで帰ってくる
	        	// ここではキャンセルと同じ処理
	        	Log.d(TAG, "キャンセル2");
	    		// RESULT_CANCELED, or a result without data, takes the cancel path, as in the cancel
	    		// case above.
	    		nowDownloading  = false;

         		// 終了かどうかの分岐
        		PrefUtility pu = new PrefUtility(getApplicationContext());
        		if(pu.getVersion().equals("")){
                	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                	alertDialog.setTitle(getString(R.string.error));
                	alertDialog.setMessage(getString(R.string.msg_app_launch_error)); //ダイアログのテキスト部
                	alertDialog.setPositiveButton(
                		"OK",
                        new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int whichButton) {
                               ((Activity)mContext).finish();
                               doCancel = true;
                           }
                    }
                	);
                	alertDialog.setOnCancelListener(
                		new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
                               ((Activity)mContext).finish();
                               doCancel = true;
							}
						}
                	);
                	doCancel = true;
                	alertDialog.show();
                	Log.d(TAG, "No Contents");
        		}else{
        			isButtonEnable = true;
        			doCancel = true;
        		}
	        }
        	break;
        }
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
		vu.unbindDrawables(findViewById(R.id.Opening));

		// LocationService is stopped when this start screen is destroyed.
		mContext.stopService(new Intent(mContext, LocationService.class));
		System.gc();
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume(){
		// The download starts only when no cancel is recorded and none is running; the buttons are
		// disabled until the observer re-enables them.
		super.onResume();
		//ダイアログでキャンセルボタン押下の場合、コンテンツダウンロード処理を行わない
		if(doCancel == false){
			//ダウンロード中でなければダウンロード処理開始。
			if (nowDownloading == false){
				isButtonEnable = false;
				contentsFileDownload();
			}
		}
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onRestart()
	 */
	@Override
    public void onRestart(){
        super.onRestart();
        // Returning from another screen clears doCancel. onActivityResult runs after onRestart, so
        // a cancel recorded there still blocks the next resume's download.
        doCancel = false;
    }

	// 連打防止関係
	/** 連続イベント防止用 */
	private boolean willFinish;

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true only for the back key; for other keys it returns false without calling
		// super.onKeyDown.
		boolean keySupported = false;
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			keySupported = true;
			back();
			break;
		}
		return keySupported;
	}

	/**
	 * バックキー押下時の終了処理.
	 *
	 * [画面仕様]<br>
	 * 1回目の押下ではトーストを表示し、2秒以内にもう一度押下された場合にアプリを終了する<br>
	 *
	 * @return なし
	 * @access private
	 */
	private void back() {
		// A second press while willFinish is still true finishes the activity.
		if(willFinish) {
			// アクティビティの終了
			finish();
		}
		else {
			// メッセージの表示
			Toast.makeText(this, "終了するにはもう一度押してください。", Toast.LENGTH_SHORT).show();
			willFinish = true;
			// 2秒ため検知時間にするタスクハンドラの実装
			Handler layoutHandler = new Handler();
			Runnable layoutTask = new Runnable() {
				public void run() {
					willFinish = false;
				}
			};
			// After 2000 ms willFinish reverts to false, so the next press only shows the toast
			// again.
			layoutHandler.postDelayed(layoutTask, 2000);
		}
	}
}
