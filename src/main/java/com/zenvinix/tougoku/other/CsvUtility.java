/*
 * Reads six CSV definition files from the folder path held in preferences and keeps each one as a
 * list of string arrays. Each line of a file becomes one array, and the header line is included.
 * The constructor builds a PrefUtility to get that folder, then fills every list through readCsv
 * in a fixed order, and the getters hand back those same lists. The int constants are zero-based
 * column indexes into the arrays. The string pattern constants are cell values that callers
 * compare against, such as the open flag checked by PrefUtility.setupFirst.
 */
package com.zenvinix.tougoku.other;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

// CSV読み込みクラス
public class CsvUtility {

	/**
	 * Static, so every CsvUtility shares it and each constructor call replaces it; readCsv reads
	 * the folder path through whichever instance was assigned last.
	 */
	private static PrefUtility mPrefUtil;

	/**
	 * File names only; readCsv joins each to the preference folder path with a slash, so a folder
	 * value of /data/x gives /data/x/Quest.csv.
	 */
	private static String QUEST_LIST_PATH = "Quest.csv";			// クエストリスト定義ファイル
	private static String QUEST_DETAIL_PATH = "QuestCondition.csv";	// クエスト詳細定義ファイル
	private static String HINT_DETAIL_PATH = "QuestHint.csv";		// クエストヒント定義ファイル
	private static String COMMODITY_LIST_PATH = "Production.csv";	// 特典定義ファイル
	private static String MAIL_PATH = "Mail.csv";					// メール内容定義ファイル
	private static String Detour_Location_PATH = "DetourLocation.csv";	// 回り道地点ファイル


	/**
	 * Each list holds every line of its file in file order, so index 0 is the header row, which
	 * callers such as setupFirst skip.
	 */
	private ArrayList<String[]> mQuestList = null;			// クエストリスト定義データ
	private ArrayList<String[]> mQuestDetail = null;		// クエスト詳細定義ファイル
	private ArrayList<String[]> mHintDetail = null;			// クエストヒント定義データ
	private ArrayList<String[]> mCommodityList = null;		// 特典定義データ
	private ArrayList<String[]> mMailDetail = null;			// メール内容定義データ
	private ArrayList<String[]> mDetourLocation = null;		// 回り道地点データ


	// クエストリストファイル 項目位置定数(0始まり)
	public static final int QL_0 = 0;
	public static final int QL_1 = 1;
	public static final int QL_2 = 2;
	public static final int QL_3 = 3;
	public static final int QL_4 = 4;
	public static final int QL_5 = 5;
	public static final int QL_6 = 6;
	public static final int QL_7 = 7;
	public static final int QL_8 = 8;
	public static final int QL_9 = 9;
	public static final int QL_10 = 10;
	public static final int QL_11 = 11;
	public static final int QL_12 = 12;
	public static final int QL_13 = 13;
	public static final int QL_14 = 14;

	// 項目位置定数(0始まり)
	public static final int DL_0 = 0;
	public static final int DL_1 = 1;
	public static final int DL_2 = 2;
	public static final int DL_3 = 3;
	public static final int DL_4 = 4;
	public static final int DL_5 = 5;
	public static final int DL_6 = 6;
	public static final int DL_7 = 7;
	public static final int DL_8 = 8;
	public static final int DL_9 = 9;
	public static final int DL_10 = 10;
	public static final int DL_11 = 11;

	// ヒントファイル 項目位置定数(0始まり)
	public static final int HD_0 = 0;
	public static final int HD_1 = 1;
	public static final int HD_2 = 2;
	public static final int HD_3 = 3;
	public static final int HD_4 = 4;
	public static final int HD_5 = 5;
	public static final int HD_6 = 6;
	public static final int HD_7 = 7;
	public static final int HD_8 = 8;
	public static final int HD_9 = 9;
	public static final int HD_10 = 10;
	public static final int HD_11 = 11;
	public static final int HD_12 = 12;
	public static final int HD_13 = 13;
	public static final int HD_14 = 14;
	public static final int HD_15 = 15;
	public static final int HD_16 = 16;
	public static final int HD_17 = 17;
	public static final int HD_18 = 18;

	// 特典マスタ定義 項目位置定数(0始まり)
	public static final int CL_0 = 0;
	public static final int CL_1 = 1;
	public static final int CL_2 = 2;
	public static final int CL_3 = 3;
	public static final int CL_4 = 4;
	public static final int CL_5 = 5;
	public static final int CL_6 = 6;
	public static final int CL_7 = 7;

	// 項目位置定数(0始まり)
	public static final int MD_0 = 0;
	public static final int MD_1 = 1;
	public static final int MD_2 = 2;
	public static final int MD_3 = 3;

	// パターン定数
	public static final String HD_PATTERN_1 = "1";
	public static final String HD_PATTERN_2 = "2";
	public static final String HD_PATTERN_3 = "3";
	public static final String HD_ARISE_PATTERN_1 = "1";
	public static final String HD_ARISE_PATTERN_2 = "2";
	public static final String HD_ARISE_PATTERN_3 = "3";
	public static final String HD_ARISE_PATTERN_4 = "4";

	public static final String QD_ARISE_PATTERN_1 = "1";
	public static final String QD_ARISE_PATTERN_2 = "2";
	public static final String QD_ARISE_PATTERN_3 = "3";
	public static final String QD_ARISE_PATTERN_4 = "4";


	// 項目位置定数(0始まり)
	public static final int QD_0 = 0;
	public static final int QD_1 = 1;
	public static final int QD_2 = 2;
	public static final int QD_3 = 3;
	public static final int QD_4 = 4;
	public static final int QD_5 = 5;
	public static final int QD_6 = 6;


	/**
	 * Loads all six lists on construction. The PrefUtility must be built first because readCsv
	 * takes the folder path from it. Each list is created here and then filled from its file.
	 */
	public CsvUtility(Context appContext) {
		mPrefUtil = new PrefUtility(appContext);

		// クエストリストCSVを読み込む
		if (mQuestList == null || (mQuestList != null && mQuestList.size() == 0)) {
			mQuestList = new ArrayList<String[]>();
			readCsv(appContext, QUEST_LIST_PATH, mQuestList);
		}

		// クエスト詳細定義CSVを読み込む
		if (mQuestDetail == null || (mQuestDetail != null && mQuestDetail.size() == 0)) {
			mQuestDetail = new ArrayList<String[]>();
			readCsv(appContext, QUEST_DETAIL_PATH, mQuestDetail);
		}

		// クエストヒント定義CSVを読み込む
		if (mHintDetail == null || (mHintDetail != null && mHintDetail.size() == 0)) {
			mHintDetail = new ArrayList<String[]>();
			readCsv(appContext, HINT_DETAIL_PATH, mHintDetail);
		}

		// 特典リストCSVを読み込む
		if (mCommodityList == null || (mCommodityList != null && mCommodityList.size() == 0)) {
			mCommodityList = new ArrayList<String[]>();
			readCsv(appContext, COMMODITY_LIST_PATH, mCommodityList);
		}

		// メールリストCSVを読み込む
		if (mMailDetail == null || (mMailDetail != null && mMailDetail.size() == 0)) {
			mMailDetail = new ArrayList<String[]>();
			readCsv(appContext, MAIL_PATH, mMailDetail);
		}

		// 回り道地点リストCSVを読み込む
		if (mDetourLocation == null || (mDetourLocation != null && mDetourLocation.size() == 0)) {
			mDetourLocation = new ArrayList<String[]>();
			readCsv(appContext, Detour_Location_PATH, mDetourLocation);
		}

	}

	/* 
	 * readCSV
	 * ファイルパスからCSVデータを読み込みArrayListに追加する
	 */
	private void readCsv(Context ctx, String pass, ArrayList<String[]> list) {
		// A missing file prints the stack trace and passes no exception on, so the list stays
		// empty rather than null. Lines read before an IOException stay in the list.
		try {
			FileInputStream in = new FileInputStream(mPrefUtil.getFolderPath() + "/" + pass);
			// Decoded with the platform default charset, since no charset is given to
			// InputStreamReader.
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			while (true) {
				String line = br.readLine();
				if (line == null) {
					break;
				} else {
					// 一旦全てString分割
					String[] cols = line.split(",", -1);
					// The -1 limit keeps trailing empty fields, so "5,1," gives three cells
					// ["5","1",""] and fixed column indexes stay valid. Quotes get no special
					// handling, so a field containing a comma splits into two cells.
					list.add(cols);
				}
			}
			br.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/*
	 * getQuestList
	 * クエストリスト定義ファイルデータ取得
	 */
	public ArrayList<String[]> getQuestList() {
		// Returns the live list, not a copy, so a change made by one caller is seen by every other
		// caller of this instance.
		return mQuestList;
	}


	/*
	 * getQuestDetail
	 * クエスト詳細定義ファイルデータ取得
	 */
	public ArrayList<String[]> getQuestDetail() {
		return mQuestDetail;
	}


	/*
	 * getHintDetail
	 * クエストヒント定義ファイルデータ取得
	 */
	public ArrayList<String[]> getHintDetail() {
		return mHintDetail;
	}


	/*
	 * getCommodityList
	 * 特典定義ファイルデータ取得
	 */
	public ArrayList<String[]> getCommodityList() {
		return mCommodityList;
	}

	/*
	 * getMailDetail
	 * メール内容定義ファイルデータ取得
	 */
	public ArrayList<String[]> getMailDetail() {
		return mMailDetail;
	}

	/*
	 * getDeLocation
	 * 回り道地点ファイルデータ取得
	 */
	public ArrayList<String[]> getDeLocation() {
		return mDetourLocation;
	}



}
