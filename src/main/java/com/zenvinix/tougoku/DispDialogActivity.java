/*
 * Shows the MESSAGE extra in a dialog layout and plays a short sound effect from a resource when
 * the screen opens. The button clears TougokuMap.CameraIF and finishes, and onDestroy releases the
 * sound pool.
 */
package com.zenvinix.tougoku;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvinix.tougoku.other.PrefUtility;
import com.zenvinix.tougoku.other.VariousUtility;

/**
 * メッセージ表示ダイアログ
 *
 */
public class DispDialogActivity extends Activity {
	
	String SoundPath;			// サウンドファイルのフルパス
	private SoundPool sp = null;	// サウンドプール 音楽再生　つかいまわす
	int seID = -1;				// サウンドID
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PrefUtility pu = new PrefUtility(getApplicationContext());
		SoundPath = pu.getFolderPath() + "/" + "tougokuse.ogg";

		// サウンドを鳴らす
		sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		// The listener is set before load() so the completion callback cannot be missed; it plays
		// the id kept in seID.
		sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
			    // Status 0 means the sample loaded. For any other status it waits one second,
			    // tries to play once more and ignores any exception.
			    if(status == 0){
			        // 正常にロード完了
			        sp.play(seID, 0.7f, 0.7f, 1, 0, 1f);
			    } else {
			        // ロード失敗時
			        try {
			            Thread.sleep(1000) ;
			            sp.play(seID, 0.7f, 0.7f, 1, 0, 1f);
			        } catch (Exception e) {
			        }
			    }
			}
		});
		// load() returns the id that the listener plays; the pool plays one stream at a time, as
		// set in its constructor.
		seID = sp.load(getApplicationContext(), R.drawable.tougokuse, 1);


		

		//メイン画面を設定
		setContentView(R.layout.disp_dialog_view);
		
		String message = getIntent().getStringExtra("MESSAGE");
		
		TextView textView = (TextView) findViewById(R.id.DispDialogMessage);
		// The multi-line flag lets line breaks in the message show.
		textView.setRawInputType( InputType.TYPE_TEXT_FLAG_MULTI_LINE ); 
		textView.setText(message);
		
		//ボタンを動的に変更し、クリックイベントを登録
	    Button button = (Button) findViewById(R.id.DispDialogButton);
	    button.setOnClickListener(new View.OnClickListener() //ボタンがクリックされたら
        {
            public void onClick(View v)
            {
            	// Only this button clears TougokuMap.CameraIF; leaving by the back key finishes
            	// without clearing it.
            	TougokuMap.CameraIF = false;
            	DispDialogActivity.this.finish();
            }
        });
	}
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // 開放処理
	    sp.release();
	    
	    VariousUtility vu = new VariousUtility();
	    vu.unbindDrawables(findViewById(R.id.DispDialogRoot));
	    
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming every touch the views leave unhandled bypasses Activity's default handling,
		// which can finish a dialog-style window on an outside touch.
		return true;
	}

}
