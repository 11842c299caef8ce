/*
 * Shows either the play-rule page or the user-agreement page in a WebView and wires the buttons
 * for that mode, chosen by the SCREEN_TYPE extra. Both pages are HTML files in the folder
 * PrefUtility reports, named by string resources. Agreeing stores the agreed flag and the version
 * from QuestListActivity.readVersion, then returns RESULT_AGREED to the caller. Disagreeing only
 * finishes, so the caller gets RESULT_CANCELED.
 */
package com.zenvinix.tougoku;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zenvinix.tougoku.other.PrefUtility;

/**
 * 遊びかた・利用規約画面用Activity.
 *
 * [画面仕様]<br>
 * SCREEN_TYPE 0: 遊びかたのページと閉じるボタンを表示する<br>
 * SCREEN_TYPE 1: 利用規約のページと同意・同意しないボタンを表示する。
 * 同意すると同意した版を保存し、結果コード1で閉じる<br>
 */
public class OtherScreenActivity extends Activity {

	/** 利用規約に同意したときの結果コード */
	public static final int RESULT_AGREED = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_screen_view);

		final PrefUtility pu = new PrefUtility(getApplicationContext());
		WebView wv = (WebView) findViewById(R.id.OtherScreenWebView);

		// Any value other than 1, including a missing extra (default 0), shows the play rules.
		boolean agreement = getIntent().getIntExtra("SCREEN_TYPE", 0) == 1;
		setTitle(agreement ? R.string.title_user_agreement : R.string.title_play_rule);
		wv.loadUrl("file://" + pu.getFolderPath() + "/"
				+ getString(agreement ? R.string.file_user_agreement : R.string.file_play_rule));
		// Only one button set stays visible: agreement mode hides the lone close button, play-rule
		// mode hides the agree/disagree layout.
		findViewById(agreement ? R.id.other_close_button : R.id.AgreementLayout).setVisibility(View.GONE);

		findViewById(R.id.agree_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pu.setUserAgreed(true);
				pu.setUserAgreementVersion(QuestListActivity.readVersion(OtherScreenActivity.this,
						getString(R.string.user_agreement_file_version)));
				setResult(RESULT_AGREED);
				finish();
			}
		});
		// Disagree and close share this listener; finishing without setResult leaves
		// RESULT_CANCELED.
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(R.id.disagree_button).setOnClickListener(close);
		findViewById(R.id.other_close_button).setOnClickListener(close);
	}
}
