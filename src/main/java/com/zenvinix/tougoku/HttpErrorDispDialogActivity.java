/*
 * Shows the error text from the "MESSAGE" extra and returns the user's choice to the activity that
 * started it for a result. Each of the two buttons puts a retry or cancel value under
 * HTTP_ERROR_ACTION, sets RESULT_OK and finishes. OpeningActivity reads that value back with
 * getSerializableExtra for REQUESTCODE_HTTP_ERROR. Leaving without pressing a button sets no
 * result here, so the caller gets RESULT_CANCELED with no data.
 */
package com.zenvinix.tougoku;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.zenvinix.tougoku.other.VariousUtility;

/**
 * Httpからコンテンツ取得時にエラーで呼び出されるダイアログ.
 * 
 * @access public
 */
public class HttpErrorDispDialogActivity extends Activity{
	/** デバック用タグ */
	protected static final String TAG = "HttpErrorDispDialogActivity";
	
	/**
	 * Extra key for the returned action; the enum value travels in the Intent as a Serializable.
	 */
	public static final String HTTP_ERROR_ACTION = "HTTP_ERROR_ACTION";
	/**
	 * The two answers the dialog can return; the receiver switches on these constants by name.
	 */
	public enum HTTP_ERROR_ACTION_VALUE { retry, cancel }
	
	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);

        setContentView(R.layout.http_error_dialog_view);

        Intent intent = getIntent();
        String message = intent.getStringExtra("MESSAGE");
        TextView textView = (TextView)findViewById(R.id.DispDialogMessage);
        textView.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        textView.setText(message);

        Button retryBtn = (Button)findViewById(R.id.HttpRetryButton);
        retryBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG, "Retry Clicked");
				Intent intent = new Intent();
				intent.putExtra(HTTP_ERROR_ACTION, HTTP_ERROR_ACTION_VALUE.retry);
				// Both buttons report RESULT_OK, so only the extra tells retry from cancel.
				setResult(RESULT_OK, intent);
				finish();
			}
		});

        Button cancelBtn = (Button)findViewById(R.id.HttpCancelButton);
        cancelBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG, "Cancel Clicked");
				Intent intent = new Intent();
				intent.putExtra(HTTP_ERROR_ACTION, HTTP_ERROR_ACTION_VALUE.cancel);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause(){
		Log.d(TAG, "onPause");
		super.onPause();
		System.gc();
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume(){
		Log.d(TAG, "onResume");
		super.onResume();
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy(){
		Log.d(TAG, "onDestroy");
		super.onDestroy();
		// リソース開放。
		VariousUtility vu = new VariousUtility();
		// Unbinds the drawables under the dialog's root view after the superclass teardown.
		vu.unbindDrawables(findViewById(R.id.DispDialogRoot));
		System.gc();
	}
	
}
