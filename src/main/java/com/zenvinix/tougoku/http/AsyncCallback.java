package com.zenvinix.tougoku.http;

import java.io.ByteArrayOutputStream;

/**
 * 非同期処理管理。
 *
 */
public interface AsyncCallback {

	//----------------------------------------------
	// パブリックメソッド宣言
	//----------------------------------------------
	// 前処理
	void onPreExecute();
	
	// ダウンロード中
	void onProgressUpdate(int percent);
	
	// 後処理
	void onPostExecute(ByteArrayOutputStream result);
	
	// キャンセル
	void onCancelled();
}
