/*
 * Wraps the app's private "pref" SharedPreferences, storing agreement state, a generated UUID,
 * user details, GPS position, camera follow and per-quest, per-hint, per-info and per-item flags.
 * Keys for the per-item flags are built by string concatenation. Every setter writes through the
 * shared editor and commits at once. On a construction that finds no agreement and no UUID, the
 * constructor stores a new UUID and calls setupFirst. setupFirst reads the quest and hint CSVs
 * through CsvUtility to seed the flags that start open.
 */
package com.zenvinix.tougoku.other;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.UUID;

// プリファレンスクラス
public class PrefUtility {

	/**
	 * Static, so all instances share one preferences object and editor, and each constructor call
	 * reassigns them.
	 */
	private static SharedPreferences mPref;
	private static SharedPreferences.Editor mEditor;

	// コンストラクタ
	public PrefUtility(Context appContext) {
		mPref = appContext.getSharedPreferences("pref", Context.MODE_PRIVATE);
		mEditor = mPref.edit();

		// Setting the UUID before setupFirst matters. setupFirst builds a CsvUtility, which builds
		// another PrefUtility, and that nested constructor now sees a non-empty UUID and skips
		// this block instead of recursing again.
		if (!isUserAgreed() && getUuid().length() == 0) {
			// 新しいUUIDを割り振る
			UUID uuid = UUID.randomUUID();
			setUuid(uuid.toString());

			// 初回処理
			setupFirst(appContext);
		}
	}

	/*
	 * setupFirst
	 * アプリの初回起動時にプリファレンスの初期化処理をする
	 */
	public void setupFirst(Context appContext) {
		CsvUtility cu = new CsvUtility(appContext);
		ArrayList<String[]> qd = cu.getQuestDetail();
		ArrayList<String[]> hd = cu.getHintDetail();

		// クエスト詳細定義ファイル参照(先頭行は除外)
		for (int i = 1; i < qd.size(); i++) {
			/*	
			 *  0:ID
			 *  1:開通フラグ
			 */
			// クエスト開通フラグが1の場合
			if (qd.get(i)[CsvUtility.QD_1].equals(CsvUtility.QD_ARISE_PATTERN_1)) {
				// The key uses the row index, not the ID column. The fourth line of the file (i =
				// 3) with flag "1" therefore sets quest3released.
				mEditor.putBoolean("quest" + i + "released", true);
				mEditor.commit();
			}
		}

		// ヒント定義ファイル参照(先頭行は除外)
		for (int i = 1; i < hd.size(); i++) {
			/*	
			 *  0:クエストID
			 *  1:ヒントID
			 *  2:開通フラグ
			 */
			// ヒント開通フラグが1の場合
			if (hd.get(i)[CsvUtility.HD_2].equals(CsvUtility.HD_ARISE_PATTERN_1)) {
				// Here the key is built from the quest ID and hint ID cells, so cells "2" and "5"
				// give quest2hint5released.
				mEditor.putBoolean("quest" + hd.get(i)[CsvUtility.HD_0] + "hint"
						+ hd.get(i)[CsvUtility.HD_1] + "released", true);
				mEditor.commit();

				// 18列目が空の時アイテム開通フラグも立てる
				if (hd.get(i)[CsvUtility.HD_18].length() == 0) {
					mEditor.putBoolean("quest" + hd.get(i)[CsvUtility.HD_0] + "hint"
							+ hd.get(i)[CsvUtility.HD_1] + "Itemreleased", true);
					mEditor.commit();
				}
			}
		}
	}



	// getter
	public String getVersion() {
		return mPref.getString("version", "");
	}
	public String getUserAgreementVersion() {
		return mPref.getString("user_agreement_version", "");
	}
	public String getFolderPath() {
		return mPref.getString("folder_path", "");
	}
	public boolean isUserAgreed() {
		return mPref.getBoolean("user_agreement", false);
	}
	public String getUuid() {
		return mPref.getString("user_uuid", "");
	}
	/**
	 * Returns name, postcode, address and contact in that order, each empty when unset;
	 * setUserInfo writes the same four keys.
	 */
	public String[] getUerInfo() {
		String[] stringAry = {
				mPref.getString("user_name", ""),
				mPref.getString("user_postcode", ""),
				mPref.getString("user_address", ""),
				mPref.getString("user_contact", "")
		};
		return stringAry;
	}
	public boolean isQuestReleased(String questNo) {
		return mPref.getBoolean("quest" + questNo + "released", false);
	}
	public boolean isQuestConquested(String questNo) {
		return mPref.getBoolean("quest" + questNo + "conquested", false);
	}
	public boolean isHintReleased(String questNo, String hintNo) {
		return mPref.getBoolean("quest" + questNo + "hint" + hintNo + "released", false);
	}
	public double[] getGpsPosition() {
		// Positions are stored as strings. Unset keys give 0.0, and a stored value that is not a
		// number makes parseDouble throw NumberFormatException.
		double[] doubleAry = {
				Double.parseDouble(mPref.getString("gps_n", "0.0")),
				Double.parseDouble(mPref.getString("gps_e", "0.0"))
		};
		return doubleAry;
	}
	public String getQrCode() {
		return mPref.getString("qr_code", "");
	}
	public boolean isInfoReleased(String questNo) {
		return mPref.getBoolean("info" + questNo + "released", false);
	}
	public boolean isCommodityApplied(String commodityID) {
		return mPref.getBoolean("commodity" + commodityID + "applied", false);
	}
	public String getQuestNo() {
		return mPref.getString("SelectQuestNo", "");
	}
	public boolean getItemReleased(String questNo, String hintNo) {
		return mPref.getBoolean("quest" + questNo + "hint" + hintNo + "Itemreleased", false);
	}
	public boolean getDLocationItemReleased(int DlIndex) {
		return mPref.getBoolean("DLocationNo" + DlIndex + "Itemreleased", false);
	}
	public boolean getCameraFollow() {
		// Defaults to true, so after DelCameraFollow removes the key this returns true again.
		return mPref.getBoolean("CameraFollow", true);
	}



	// setter
	public void setVersion(String value) {
		mEditor.putString("version", value);
		// commit writes synchronously, and its boolean success result is ignored here and in every
		// other setter.
		mEditor.commit();
	}
	public void setUserAgreementVersion(String value) {
		mEditor.putString("user_agreement_version", value);
		mEditor.commit();
	}
	public void setFolderPath(String value) {
		mEditor.putString("folder_path", value);
		mEditor.commit();
	}
	public void setUserAgreed(Boolean value) {
		mEditor.putBoolean("user_agreement", value);
		mEditor.commit();
	}
	public void setUuid(String value) {
		mEditor.putString("user_uuid", value);
		mEditor.commit();
	}
	public void setUserInfo(String name, String postcode, String address, String contact) {
		mEditor.putString("user_name", name);
		mEditor.putString("user_postcode", postcode);
		mEditor.putString("user_address", address);
		mEditor.putString("user_contact", contact);
		mEditor.commit();
	}
	public void setQuestReleased(String questNo, Boolean value) {
		mEditor.putBoolean("quest" + questNo + "released", value);
		mEditor.commit();
	}
	public void setQuestConquested(String questNo, Boolean value) {
		mEditor.putBoolean("quest" + questNo + "conquested", value);
		mEditor.commit();
	}
	public void setHintReleased(String questNo, String hintNo, Boolean value) {
		mEditor.putBoolean("quest" + questNo + "hint" + hintNo + "released", value);
		mEditor.commit();
	}
	public void setGpsPosition(double latitude, double longitude) {
		// Double.toString output parses back with parseDouble in getGpsPosition, so 35.5 is stored
		// as "35.5".
		mEditor.putString("gps_n", Double.valueOf(latitude).toString());
		mEditor.putString("gps_e", Double.valueOf(longitude).toString());
		mEditor.commit();
	}
	public void setQrCode(String value) {
		mEditor.putString("qr_code", value);
		mEditor.commit();
	}
	public void setInfoReleased(String questNo, Boolean value) {
		mEditor.putBoolean("info" + questNo + "released", value);
		mEditor.commit();
	}
	public void setCommodityApplied(String commodityID, Boolean value) {
		mEditor.putBoolean("commodity" + commodityID + "applied", value);
		mEditor.commit();
	}
	public void setQuestNo(String value) {
		mEditor.putString("SelectQuestNo", value);
		mEditor.commit();
	}
	public void DelQuestNo() {
		// After removal, getQuestNo returns its empty default.
		mEditor.remove("SelectQuestNo");
		mEditor.commit();
	}
	public void DelCameraFollow() {
		mEditor.remove("CameraFollow");
		mEditor.commit();
	}
	public void setItemReleased(String questNo, String hintNo, Boolean value) {
		mEditor.putBoolean("quest" + questNo + "hint" + hintNo + "Itemreleased", value);
		mEditor.commit();
	}
	public void setDLocationItemReleased(int DlIndex, Boolean value) {
		mEditor.putBoolean("DLocationNo" + DlIndex + "Itemreleased", value);
		mEditor.commit();
	}
	public void setCameraFollow(Boolean value) {
		mEditor.putBoolean("CameraFollow", value);
		mEditor.commit();
	}




}
