/*
 * Shows the MESSAGE extra with a single button. The BUTTONS extra, true when absent, decides
 * whether the button closes the screen or is hidden. When the button is hidden, this screen offers
 * no close control of its own.
 */
package com.zenvinix.tougoku;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvinix.tougoku.other.VariousUtility;

/**
 * ダウンロードダイアログ表示Activity
 * 
 *
 */
public class DownloadDialogActivity extends Activity {
	
	/**
	 * onCreate時の処理
	 *
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		//スーパークラスの処理を呼び出す
		super.onCreate(savedInstanceState);
		
		//ダウンロード画面を設定
		setContentView(R.layout.download_view);
		
		//オプション
		final boolean oneButtn = true;
		//メッセージ文章を取得
		Intent intent = getIntent();
		String message = intent.getStringExtra("MESSAGE");
		
		//メッセージを設定
		TextView textView = (TextView)findViewById(R.id.DispDialogMessage);

		//改行フラグを有効にする
		textView.setRawInputType( InputType.TYPE_TEXT_FLAG_MULTI_LINE ); 
		//メッセージを挿入
		textView.setText(message);
		
		//動的なボタンを設定
		final Button button = (Button)findViewById(R.id.DownloadDialogButton);
		
		// The constant only supplies the default, so an intent without BUTTONS still gets a
		// working button.
		if(intent.getBooleanExtra("BUTTONS",oneButtn)){
			//リスナー登録
			button.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					DownloadDialogActivity.this.finish();
				}
			});
		} else {
			// INVISIBLE keeps the button's space in the layout, unlike GONE.
			button.setVisibility(Button.INVISIBLE);
		}
	}
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    
	    //ビューの解放
	    VariousUtility vu = new VariousUtility();
	    vu.unbindDrawables(findViewById(R.id.DownloadDialogRoot));
	    
	    System.gc();
	}
}
