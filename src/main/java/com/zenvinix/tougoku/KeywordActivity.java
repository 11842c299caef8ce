/*
 * Lets the user type a keyword and submit it. The decide button stores the text with
 * PrefUtility.setQrCode and then calls JudgeUtility.isChangedJudge with JUDGE_QR, so a typed
 * keyword is judged on the QR path. The title comes from the "TitleName" extra read in onCreate
 * and is applied in onResume. On restart the screen finishes itself if
 * QuestDetailActivity.questClearFlag or ItemGetActivity.itemGetFlag is set.
 */
package com.zenvinix.tougoku;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvinix.tougoku.other.JudgeUtility;
import com.zenvinix.tougoku.other.PrefUtility;
import com.zenvinix.tougoku.other.VariousUtility;

/**
 * キーワードエリア画面用Activity.
 *
 * [画面仕様]<br>
 * 説明文、入力フォーム、決定ボタンと閉じるボタンを表示する。<br>
 * <br>
 * ・テキストボックス<br>
 * テキストボックスはキーを入力するためのもの<br>
 * <br>
 * ・決定ボタン<br>
 * 決定ボタンはテキストボックスに入力中の文字を保存し、判定処理を行う。<br>
 * ・閉じるボタン<br>
 * 閉じるボタンを押すとこの画面はfinish()でなくなる。<br>
 *
 * @access public
 */
public class KeywordActivity extends LocationBaseActivity {

	/**
	 * Read only when the decide button is pressed.
	 */
	private EditText mEditText;
	/**
	 * Static context used by the decide listener to build PrefUtility and JudgeUtility.
	 */
	private static Context mContext;
	/** 前画面からのクエストナンバーを保存する変数 */
	private static String mQuestNo;
	/**
	 * Null when the caller passes no "TitleName" extra; onResume then sets a null title.
	 */
	private static String mTitleName;

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature( Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.keyword_view);

        mContext = this;

        // タイトルバーのレイアウト設定
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.quest_view_titlebar);

        if(QuestListActivity.mAsyncGet == null) {
            //ダウンロードAsyncタスクのprogressBarを消す
            setProgressBarIndeterminateVisibility(false);
        }else {
            //ダウンロードAsyncタスクを実行中はprogressBarを動かす
        	setProgressBarIndeterminateVisibility(true);
        }

		Intent intent = getIntent();
		mQuestNo = intent.getStringExtra("QUEST_NO");
		mTitleName = intent.getStringExtra("TitleName");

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
            }
        });

		TextView textView = (TextView) findViewById(R.id.KeywordExplain);
		// The explanation comes from a string resource, not from the Intent.
		textView.setText(getString(R.string.keyword_explain));

		Button closeButton = (Button) findViewById(R.id.keyword_close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

        mEditText = (EditText)findViewById(R.id.edittext);

        Button decideButton = (Button) findViewById(R.id.decide_button);
        decideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is taken exactly as typed, with no trimming.
				String str = mEditText.getText().toString();
				PrefUtility pu = new PrefUtility(mContext.getApplicationContext());
				// The typed text is stored through setQrCode and then judged as a QR code. An empty
				// field is stored as an empty string, because no check is made here.
				pu.setQrCode(str);

				JudgeUtility ju = new JudgeUtility(mContext);
				// The judge is called only after the text has been stored with setQrCode.
				ju.isChangedJudge(JudgeUtility.JUDGE_QR, true);
			}
		});
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume(){
		super.onResume();

       //タイトルに前画面から渡されたタイトル名を表示
        TextView tv = (TextView) findViewById(R.id.title_text);
        // Applied on every resume from the static field filled in onCreate.
        tv.setText(mTitleName);
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onRestart()
	 */
	@Override
    public void onRestart(){
        super.onRestart();

        // Either static flag ends this screen on return; neither flag is reset here.
        if(QuestDetailActivity.questClearFlag) {
            finish();
        }else if(ItemGetActivity.itemGetFlag) {
            finish();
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
		// Unbinds the drawables under the keyword screen's root view after the superclass
		// teardown.
		vu.unbindDrawables(findViewById(R.id.KeywordRoot));
		System.gc();
	}

}
