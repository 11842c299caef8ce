/*
 * Re-runs the JudgeUtility geo check whenever the broadcast that GpsUtility.registerReceiver
 * subscribes to arrives.
 */
package com.zenvinix.tougoku.gps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenvinix.tougoku.other.JudgeUtility;

/**
 * GPSブロードキャストレシーバ。
 *
 */
public class GpsBroadcastReceiver extends BroadcastReceiver {

	//----------------------------------------------
	// オーバーライドメソッド
	//----------------------------------------------

	/**
	 * GPSレシーバ受信時処理(メインスレッド)。
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// A fresh JudgeUtility is built from the receiving context on every delivery, so the
		// receiver keeps no state between broadcasts.
		new JudgeUtility(context).isChangedJudge(JudgeUtility.JUDGE_GEO);
	}

}
