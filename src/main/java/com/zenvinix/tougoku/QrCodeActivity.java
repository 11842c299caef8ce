/*
 * Has no screen of its own: onCreate at once asks the barcode scanner app for a scan.
 * onActivityResult stores the scanned text in preferences, runs the QR judgement and finishes.
 * Cancelled or empty answers skip straight to finish.
 */
package com.zenvinix.tougoku;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenvinix.tougoku.other.JudgeUtility;
import com.zenvinix.tougoku.other.PrefUtility;

/**
 * QRコード読み取り画面用Activity.
 *
 * [画面仕様]<br>
 * バーコードスキャナアプリに読み取りを依頼し、読み取った文字列で判定処理を行って閉じる<br>
 */
public class QrCodeActivity extends Activity {

	/** スキャナアプリ呼び出しのリクエストコード */
	private static final int REQUESTCODE_SCAN = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUESTCODE_SCAN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUESTCODE_SCAN && resultCode == RESULT_OK && data != null) {
			PrefUtility pu = new PrefUtility(getApplicationContext());
			// Saved before the judge runs; JudgeUtility gets only the activity and the judge type,
			// not the text.
			pu.setQrCode(data.getStringExtra("SCAN_RESULT"));

			JudgeUtility ju = new JudgeUtility(this);
			ju.isChangedJudge(JudgeUtility.JUDGE_QR, true);
		}
		finish();
	}
}
