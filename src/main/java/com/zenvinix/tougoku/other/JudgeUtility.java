/*
 * Decides what the player has just unlocked, using either the stored GPS position or the last
 * scanned QR code. It checks the quest list, quest detail, hint and drop-in location tables from
 * CsvUtility against progress flags read and written through PrefUtility. isChangedJudge walks
 * those tables in a fixed order, updates the flags, may start the quest clear, item get or dialog
 * screens, and picks one message through a priority chain at the end. The two point methods add up
 * points for conquered quests, obtained items and drop-in items; the second also subtracts the
 * cost of applied commodities. Every table loop skips row 0, and questSpanCheck uses a quest
 * number directly as its row index in the quest list.
 */
package com.zenvinix.tougoku.other;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.zenvinix.tougoku.DispDialogActivity;
import com.zenvinix.tougoku.ItemGetActivity;
import com.zenvinix.tougoku.QuestClearActivity;
import com.zenvinix.tougoku.QuestDetailActivity;
import com.zenvinix.tougoku.R;
import com.zenvinix.tougoku.TougokuMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class JudgeUtility {
	/**
	 * 検出種別定数定義。
	 */
	public static final String JUDGE_GEO = "1";	
	public static final String JUDGE_QR = "2";
	/**
	 * Static, so each new instance replaces the context used by every instance, including one
	 * whose judgement is still running.
	 */
	public static Context mContext = null;
	/**
	 * Starts true and is only ever set to false, in the item QR branch; once cleared it stays
	 * false for the life of this instance, so later calls also pick the judge_something_iconmsg
	 * text.
	 */
	private boolean CsvNullChkFlag = true;
	public JudgeUtility(Context context) {
		mContext = context;
	}
	/**
	 * 取得済み判定処理
	 * @param judgeKind 取得済み判定をどの種別（位置・QR）で行うか
	 */
	public void isChangedJudge(String judgeKind){
		// Non-manual form: a GPS check that finds nothing shows no message.
		isChangedJudge(judgeKind, false);
	}
	/**
	 * 取得済み判定処理
	 * @param judgeKind 取得済み判定をどの種別（位置・QR）で行うか
	 */
	public void isChangedJudge(String judgeKind, boolean manual){
		// お知らせ指針の追加
		StringBuffer sb = new StringBuffer("");
		StringBuffer iconmsg = new StringBuffer("");
		StringBuffer itemgetmsg = new StringBuffer("");
		StringBuffer Locationmsg = new StringBuffer("");
	
		// Stays null unless a branch or the final priority chain assigns it; a null or empty msg
		// means no dialog is shown.
		String msg = null;
		
		// 判定フラグ
		boolean conquested = false;
		boolean alreadyReleased = false;
		boolean alreadyConquested = false;
		boolean isUnReleased = false;
		boolean isExpired = false;
		
		// 達成出来ないフラグ追加
		int NotClearCount = 0;
		boolean notclrea = false;
		
		boolean notArea = false;
		
		PrefUtility pu = new PrefUtility(mContext.getApplicationContext());
		CsvUtility cu = new CsvUtility(mContext.getApplicationContext());
		ArrayList<String[]> ql = cu.getQuestList();
		ArrayList<String[]> qd = cu.getQuestDetail();
		ArrayList<String[]> hd = cu.getHintDetail();

		ArrayList<String[]> dl = cu.getDeLocation();

		boolean find = false;
	
		if (judgeKind.equals(JUDGE_GEO)) {
			// 判定種別が位置情報の場合
			double[] gpsPoints = pu.getGpsPosition();

			Log.d("JUDGE", "JUDGE:" + gpsPoints[0] + "," + gpsPoints[1]);
				
			// Row 0 is skipped; each remaining row is one quest, with its number in column 0.
			for (int questIndex = 1; questIndex < ql.size(); questIndex++) {
				String questNo = ql.get(questIndex)[0];
				String[] questDetail = getQuestDetailByQuestNo(questNo, qd);	

				// Quest release by location only applies inside the quest's date span and only
				// while the quest is still locked. questDetail is indexed without a null check, so
				// every quest list row needs a matching quest detail row.
				if (questSpanCheck(questNo)	&& !pu.isQuestReleased(questNo)) {
						if (questDetail[1].equals("2")) {
							try {
								float[] results = new float[1];
								double[] basePoints = {Double.valueOf(questDetail[2]), Double.valueOf(questDetail[3])};
								// distanceBetween writes the distance in metres into results[0],
								// while the radius column is in kilometres, so it is multiplied by
								// 1000. Example: a radius of "0.5" gives 500 m, so a point 420 m
								// away is inside.
								Location.distanceBetween(gpsPoints[0], gpsPoints[1], basePoints[0], basePoints[1], results);
								if (results[0] < (Float.valueOf(questDetail[4]) * 1000.0)) {
					
									pu.setQuestReleased(questNo, true);
									// お知らせ指針の追加
									sb.append("クエストNo." + questNo + "\n");
								    find = true;
								}
							} catch(Exception e) {
							}				
						}				
				}
				
				// Second step for a quest that is already released: when quest list column 3 is
				// not empty, the location in columns 9 to 11 can release its extra information
				// once.
				if(! (ql.get(questIndex)[3].length() == 0 ) && pu.isQuestReleased(questNo) && !pu.isInfoReleased(questNo)){
					try {
						float[] results = new float[1];
						double[] basePoints = { Double.valueOf(ql.get(questIndex)[9]), Double.valueOf(ql.get(questIndex)[10])};
						Location.distanceBetween(gpsPoints[0], gpsPoints[1], basePoints[0], basePoints[1], results);
						// Besides being in range, the quest must be the one currently selected in
						// PrefUtility.
						if (results[0] < (Float.valueOf(ql.get(questIndex)[11]) * 1000.0) && pu.getQuestNo().equals(questNo)) {
							// 当該クエストの未入手アイテム数を数える
							for (int wquestIndex = 1; wquestIndex < hd.size(); wquestIndex++) {
								String wquestNo = hd.get(wquestIndex)[0];
								String whintNo = hd.get(wquestIndex)[1];
								
								boolean itemTFflag = questNo.equals(wquestNo);
								
								boolean itemWflag = pu.getItemReleased(questNo, whintNo);
								
								// Counts hint rows of this quest whose item is not yet obtained.
								// The non-short-circuit & evaluates both flags on every row.
								if(!itemWflag & itemTFflag){
									NotClearCount++;
								}
									
							}
							
							// At most one missing item is allowed. Example: a quest with three
							// hint rows and two items obtained gives a count of 1, so the info is
							// released; with one item obtained the count is 2 and nothing happens.
							if(NotClearCount <= 1){
								pu.setInfoReleased(questNo, true);
								sb.append("クエストNo." + questNo +"の遺跡情報\n");
								find = true;
							}
						}
					}catch(Exception e){
					}
					
				}


			}
			// Hints are released by location only for released quests, and only for hint rows of
			// type "2" (column 2).
			for (int hintIndex = 1; hintIndex < hd.size(); hintIndex++) {
				// QRと同様に次ヒントが未入手でも位置さえ一致していれば入手判定を行う
				String questNo = hd.get(hintIndex)[0];
				String hintNo = hd.get(hintIndex)[1];
				if (pu.isQuestReleased(questNo) && !pu.isHintReleased(questNo, hintNo)) {
					if (hd.get(hintIndex)[2].equals("2")) {
						try {
							float[] results = new float[1];
							double[] basePoints = { Double.valueOf(hd.get(hintIndex)[3]),
											Double.valueOf(hd.get(hintIndex)[4]) };
							Location.distanceBetween(gpsPoints[0], gpsPoints[1], basePoints[0], basePoints[1], results);
							if (results[0] < (Float.valueOf(hd.get(hintIndex)[5]) * 1000.0)) {
								// クエストナンバーの一致も比較する
								if(pu.getQuestNo().equals(questNo)){
									
									// Reads whether the previous hint's item was obtained. For
									// hint 1 this asks for hint "0", but the hintNo == 1 test
									// below lets hint 1 through either way.
									boolean itemflag = pu.getItemReleased(questNo, String.valueOf(Integer.parseInt(hintNo) - 1));

									// 前ヒントが取得済み、かつ当該ヒントが未入手の位置に移動してきた場合
									if ((Integer.parseInt(hintNo) == 1) | itemflag) {

										// A hint is released only when it is hint 1 or the
										// previous item is already held, so hints open in order.
										pu.setHintReleased(questNo, hintNo, true);
										// お知らせ指針の追加
										sb.append("クエストNo." + questNo + "のヒント" + hintNo + "\n");

										// アイテムなしの場合はここでアイテムを取得したことにする
										if(hd.get(hintIndex)[18].length()==0){	
											// An empty item QR column (18) means the hint has no
											// item, so the item counts as obtained at the same
											// moment as the hint.
											pu.setItemReleased(questNo, hintNo, true);
										
											// ここでアイコンセットを行う
											if(hd.size()!=hintIndex+1){
												// Guards against reading past the last row: the next
												// row is only inspected when one exists, and it must
												// belong to the selected quest.
												boolean Mflag = pu.getQuestNo().equals(hd.get(hintIndex+1)[0]);
												
												
												if((!(hd.get(hintIndex+1)[14].length()==0))  & Mflag ){
													
													// A non-empty column 14 on the next hint row
													// triggers the map icon setup for that row's index.
													TougokuMap TMA = new TougokuMap(mContext);	
													TMA.MidstreamIconSet(hintIndex + 1);											
												}
											}
										}
									
									}
						
									// Set once the position is in range of a hint of the selected
									// quest, even when the previous item is missing and nothing is
									// released, and the break then ends the hint scan.
									find = true;
									break;
								}
							}
						} catch (Exception e) {
						}

					}
				}
			}
			
			// 立ち寄り情報の位置情報把握
			if(!find&(pu.getQuestNo().length()!=0) ){
				
				// Runs only when no quest or hint matched and a quest is selected; it finds the
				// first drop-in location whose radius contains the current position.
				for (int DlIndex = 1; DlIndex < dl.size();DlIndex++){
					try {
						float[] results = new float[1];
						double[] basePoints = { Double.valueOf(dl.get(DlIndex)[2]),
										Double.valueOf(dl.get(DlIndex)[3]) };
						
						Location.distanceBetween(gpsPoints[0], gpsPoints[1], basePoints[0], basePoints[1], results);

						if (results[0] < (Float.valueOf(dl.get(DlIndex)[4]) * 1000.0)) {
					
							// SelectDLocationNo remembers the last place reported, so standing at
							// the same place again adds no new message.
							if(QuestDetailActivity.SelectDLocationNo != DlIndex){
								Locationmsg.append("立寄り場所「"+dl.get(DlIndex)[1]+"」\n");
								QuestDetailActivity.SelectDLocationNo = DlIndex;
							}
							// LocationFlag ends true only when a place matches. Rows before the
							// match set it false, and the break keeps the true value.
							QuestDetailActivity.LocationFlag = true;
							break;
						}else{
							QuestDetailActivity.LocationFlag = false;
						}
					}catch(Exception e){
					}
				}
			}

			
			// Only a manual check reports that nothing changed; automatic GPS checks stay silent.
			if (!find && manual) {
				msg = mContext.getString(R.string.judge_no_changed_GPS);
			}
		}else if (judgeKind.equals(JUDGE_QR)) {
			// 判定種別がＱＲコードの場合
			
			double[] gpsPoints = pu.getGpsPosition();
	
			Log.d("JUDGE", "JUDGE:" + gpsPoints[0] + "," + gpsPoints[1]);
	
			// 読み込んだＱＲをチェックする。
			String qrCode = pu.getQrCode();
			
			int questIndex;
			// questIndex is declared outside the loop because the item QR branch later passes it
			// in an intent, and there it holds the value this loop ended with.
			for (questIndex = 1; questIndex < ql.size(); questIndex++) {
				String questNo = ql.get(questIndex)[0];

				// ここの判定は ql ＝ quest_list.csv　から行う
				if (qrCode.equals(ql.get(questIndex)[5])) {
					// クエスト攻略の条件としてQRコードにヒットしたとして取扱う。
					if ( pu.isQuestConquested(questNo)){
						// A conquered quest takes precedence over every other state for this QR
						// code.
						alreadyConquested = true;
					} else if (pu.isQuestReleased(questNo)) {
						// The quest clear QR (quest list column 5) only counts inside the quest's
						// date span and within the radius in columns 9 to 11.
						if (questSpanCheck(questNo)) {
							try {
								float[] results = new float[1];
								double[] basePoints = { Double.valueOf(ql.get(questIndex)[9]),
												Double.valueOf(ql.get(questIndex)[10]) };
								Location.distanceBetween(gpsPoints[0], gpsPoints[1], basePoints[0], basePoints[1], results);
								if (results[0] < (Float.valueOf(ql.get(questIndex)[11]) * 1000.0)) {
									// クエストナンバーの一致も比較する
									if(pu.getQuestNo().equals(questNo)){
										
										// 当該クエストの未入手アイテム数を数える
										for (int wquestIndex = 1; wquestIndex < hd.size(); wquestIndex++) {
											String wquestNo = hd.get(wquestIndex)[0];
											String whintNo = hd.get(wquestIndex)[1];
											
											boolean itemTFflag = questNo.equals(wquestNo);
											
											boolean itemWflag = pu.getItemReleased(questNo, whintNo);
											
											if(!itemWflag & itemTFflag){
												NotClearCount++;
											}
												
										}
										
										// The quest is cleared only with at most one item still
										// missing. Every item of the quest is then marked
										// obtained, and the clear screen gets the quest's row
										// index.
										if(NotClearCount <= 1){
											pu.setQuestConquested(questNo, true);
											
											// Questクリア時に紐づいたHint情報を全て所持とする
											for(int i = 1; i < hd.size(); i++){
												// Marks each hint row of this quest as having its
												// item, so the point totals include them after a
												// clear.
												if(questNo.equals(hd.get(i)[0])){
													
													if(!pu.getItemReleased(questNo, hd.get(i)[1])){
														pu.setItemReleased(questNo, hd.get(i)[1], true);
													}
												}
											}
											// conquested makes the final chain skip all messages
											// and instead re-check quests that are unlocked by
											// other quests.
											conquested = true;
											// クエスト攻略画面表示
											Intent intent = new Intent(mContext, QuestClearActivity.class);
											intent.putExtra("PRE_ACTIVITY", "QuestListActivity");
											intent.putExtra("QUEST_INDEX", questIndex);
											mContext.startActivity(intent);
										}else{
											notclrea = true;
										}
									}
								}else{									
									// Out of range: picks the area message unless a
									// higher-priority flag is set.
									notArea = true;
								}
							} catch(Exception e) {
							}
						} else {
							// 締切を過ぎた
							isExpired = true;
						}
					} else {
						// 未配信であった
						isUnReleased = true;
					}
					// A match on the clear QR ends the quest scan whatever its outcome, so later
					// tables are not checked for this code.
					find = true;
					break;
				}
				// The same loop also checks the quest release QR in quest detail column 5, but
				// only for detail rows of type "3".
				String[] questDetail = getQuestDetailByQuestNo(questNo, qd);
				// questDetail is indexed directly here too, so every quest list row needs a
				// matching detail row.
				if (qrCode.equals(questDetail[5]) && questDetail[1].equals("3")) {
					if (pu.isQuestReleased(questNo)) {
						alreadyReleased = true;
					} else {
						if (questSpanCheck(questNo)) {
							try {
								float[] results = new float[1];
								double[] basePoints = { Double.valueOf(questDetail[2]),
												Double.valueOf(questDetail[3]) };
								Location.distanceBetween(gpsPoints[0], gpsPoints[1], basePoints[0], basePoints[1], results);
								
								if (results[0] < (Float.valueOf(questDetail[4]) * 1000.0)) {
									pu.setQuestReleased(questNo, true);
									// お知らせ指針の追加
									sb.append("クエストNo." + questNo + "\n");
								}else{									
									notArea = true;
								}
							} catch(Exception e) {
							}
						} else {
							// 締切を過ぎた
							isExpired = true;
						}
					}
					find = true;
					break;
				}
			}
			// Each later table is searched only when no earlier one matched, giving the order:
			// quest codes, hint codes, item codes, drop-in codes.
			if (!find) {
				for (int hintIndex = 1; hintIndex < hd.size(); hintIndex++) {
					// Hint QR codes are in hint column 6 and only apply to hint rows of type "3".
					if (qrCode.equals(hd.get(hintIndex)[6]) && hd.get(hintIndex)[2].equals("3")) {
						String questNo = hd.get(hintIndex)[0];
						String hintNo = hd.get(hintIndex)[1];

							if (pu.isHintReleased(questNo, hintNo)) {
							alreadyReleased = true;
						} else {
							if (questSpanCheck(questNo)) {
								if(pu.isQuestReleased(questNo)) {
									// Same ordering rule as in the GPS branch: hint 1, or a hint
									// whose previous item is held.
									boolean itemflag = pu.getItemReleased(questNo, String.valueOf(Integer.parseInt(hintNo) - 1));

									// 前ヒントが取得済み、かつ当該ヒントが未入手の場合
									if ((Integer.parseInt(hintNo) == 1) | itemflag) {
										pu.setHintReleased(questNo, hintNo, true);
										// お知らせ指針の追加
										sb.append("クエストNo." + questNo + "のヒント" + hintNo + "\n");

										// アイテムなしの場合はここでアイテムを取得したことにする
										if(hd.get(hintIndex)[18].length()==0){
											pu.setItemReleased(questNo, hintNo, true);
										
											// ここでアイコンセットを行う
											if(hd.size()!=hintIndex+1){
												
												boolean itemWflag = pu.getQuestNo().equals(hd.get(hintIndex+1)[0]);
												
												if( (!(hd.get(hintIndex+1)[14].length()==0))  & itemWflag){
													
													TougokuMap TMA = new TougokuMap(mContext);
												
													TMA.MidstreamIconSet(hintIndex + 1);
												}
											}
										}
									}
								}else{
									// A released hint requires a released quest; otherwise the
									// unreleased message is chosen.
									isUnReleased = true;
									find = true;
									break;
								}
							} else {
								// 締切を過ぎた
								isExpired = true;
								find = true;
								break;
							}
						}
						find = true;
						break;
					}
				}				
			}
			
			// Item codes are matched against hint column 18, the same column whose emptiness means
			// the hint has no item.
			if(!find){
				// アイテム取得、発行のため
				for (int hintIndex = 1; hintIndex < hd.size(); hintIndex++) {
					if (qrCode.equals(hd.get(hintIndex)[18])) {
						String questNo = hd.get(hintIndex)[0];
						String hintNo = hd.get(hintIndex)[1];


						// An item already obtained gives the already-released message and ends the
						// scan.
						if (pu.getItemReleased(questNo, hintNo)) {
							alreadyReleased = true;
						} else {
							
							if (questSpanCheck(questNo)) {
								// 位置情報が範囲内かの確認をとる
								try {
									float[] results = new float[1];
									double[] basePoints = { Double.valueOf(hd.get(hintIndex)[3]),
													Double.valueOf(hd.get(hintIndex)[4]) };
									Location.distanceBetween(gpsPoints[0], gpsPoints[1], basePoints[0], basePoints[1], results);
																	
									if (results[0] < (Float.valueOf(hd.get(hintIndex)[5]) * 1000.0)) {
										
										// The item must be the first of its quest or follow an
										// obtained item, and its quest must be the one selected.
										boolean itemflag = pu.getItemReleased(questNo, String.valueOf(Integer.parseInt(hintNo) - 1));
									

										// 前ヒントが取得済み、かつ当該ヒントが未入手の場合
										if(( (Integer.parseInt(hintNo) == 1) | itemflag) & pu.getQuestNo().equals(questNo)){
											// 現在注目中のQuestがこいつかの確認を取っている
											// 次のヒントが同じクエストに存在するかの確認
											if(!(hd.size()==hintIndex+1 || !pu.getQuestNo().equals(hd.get(hintIndex+1)[0]))){
													// The item is marked obtained here only when a next
													// hint row exists and belongs to the selected quest.
													pu.setItemReleased(questNo, hintNo, true);
																								
													// 名称が取得されているのか、画像名が取得されているのかの確認をとる
													if(hd.get(hintIndex+1)[3].length()!=0){
														
														// Any of columns 3, 4 or 14 set on the next hint row
														// clears the flag, which selects the
														// next-destination message text.
														CsvNullChkFlag = false;	
													}else if(hd.get(hintIndex+1)[4].length()!=0){
														
														CsvNullChkFlag = false;																															
													}else if(hd.get(hintIndex+1)[14].length()!=0){
														
														CsvNullChkFlag = false;	
														
													}
													if(CsvNullChkFlag){
													
														iconmsg.append("クエストNo." + questNo+"ヒントNo"+hintNo +"\n");
												
													}else{
														
														iconmsg.append("次に向かう場所が\n");
													}
											}

											// アイテム取得画面へ
											Intent intent = new Intent(mContext, ItemGetActivity.class);
											intent.putExtra("PRE_ACTIVITY", "QuestDetailtActivity");
											// questIndex is the value the quest loop ended with;
											// since that loop found no match, it equals ql.size().
											intent.putExtra("QUEST_INDEX", questIndex);
											intent.putExtra("HINT_INDEX", hintIndex);
											// 用途情報フラグの準備
											intent.putExtra("ITEM_GET_FLAG", 1);
											mContext.startActivity(intent);

											// The icon for the next row is set after the item
											// screen has been started, whether or not the item
											// flag was written above.
											TougokuMap TMA = new TougokuMap(mContext);
											TMA.MidstreamIconSet(hintIndex + 1);
									
										}
									} else {
										// An item code scanned out of range sets notArea and stops
										// the scan.
										notArea = true;
										find = true;
										break;
									}
								    // Inside the try, any processed match ends the loop. If
								    // parsing throws, the same find and break after the try still
								    // end it.
								    find = true;
									break;
								} catch(Exception e) {
								}
							} else {
								// 締切を過ぎた
								isExpired = true;
								find = true;
								break;
							}
						}
						// Reached when the item was already held or the try failed; either way
						// this code is treated as found.
						find = true;
						break;
					}
				}				
			}
			//立ち寄り情報
			if(!find){
				
				// Drop-in codes are in column 5 of the location table, and their obtained state is
				// stored under the row index.
				for(int DlIndex = 1;DlIndex < dl.size();DlIndex++){
					if(qrCode.equals(dl.get(DlIndex)[5])){
						if(pu.getDLocationItemReleased(DlIndex)){
							alreadyReleased = true;
						}else{
							try {
								float[] results = new float[1];
								double[] basePoints = { Double.valueOf(dl.get(DlIndex)[2]),
												Double.valueOf(dl.get(DlIndex)[3]) };
								Location.distanceBetween(gpsPoints[0], gpsPoints[1], basePoints[0], basePoints[1], results);
								// Drop-in items have no date span check, only the radius in column
								// 4.
								if (results[0] < (Float.valueOf(dl.get(DlIndex)[4]) * 1000.0)) {
									pu.setDLocationItemReleased(DlIndex, true);
									itemgetmsg.append("立寄り場所「"+dl.get(DlIndex)[1]+"」\n");

									// アイテム取得画面へ
									Intent intent = new Intent(mContext, ItemGetActivity.class);
									intent.putExtra("PRE_ACTIVITY","QuestDetailtActivity");
									intent.putExtra("DLOCATION_INDEX", DlIndex);
									// 用途情報フラグの準備
									intent.putExtra("ITEM_GET_FLAG", 2);
									mContext.startActivity(intent);
									
								}else{									
									notArea = true;
									find = true;
									break;
								}
							}catch(Exception e){
							}
						}
						find = true;
						break;
					}					
				}
			}
			
			// A QR code matching no table shows the no-change message, whether or not the call is
			// manual.
			if (!find) {
				msg = mContext.getString(R.string.judge_no_changed_QR);
			}
		}
		// After a clear, each locked, in-span quest of detail type "4" is released once every
		// quest number listed in column 6, separated by "/", is conquered.
		if (conquested) {
			// 個別に攻略状態を更新
		  for(int questIndex = 1;questIndex<ql.size();questIndex++){
		    String questNo = ql.get(questIndex)[0];
		    if(!pu.isQuestReleased(questNo) && questSpanCheck(questNo)){
		      String[] questDetail = getQuestDetailByQuestNo(questNo, qd);
		      // Example: column 6 "3/5" is released only when both quests 3 and 5 are conquered.
		      if(questDetail[1].equals("4")){
		        String line = questDetail[6];
		        String[] cols = line.split("/");
		        // 条件のクエストがすべてクリア済みであればクエストを解放する。
		        boolean allConquested = true;
					  for (String col : cols) {
		          if (!pu.isQuestConquested(col)){
		        	  allConquested = false;
		        	  break;
		          }
		        }
		        if(allConquested){
		          pu.setQuestReleased(questNo, true);
		          // お知らせ指針の追加
		          sb.append("クエストNo." + questNo + "\n");
		        }
		        
		      } 
		    }
		  }
		}else if (alreadyReleased) {
			// The chain is ordered: the first true condition decides the message and the rest are
			// ignored.
			msg = mContext.getString(R.string.qr_already_released);
		} else if (alreadyConquested) {
				msg = mContext.getString(R.string.ques_already_clear);
		} else if (isUnReleased) {
				msg = mContext.getString(R.string.ques_un_released);
		} else if (isExpired) {
				msg = mContext.getString(R.string.ques_expired);
		// お知らせ指針の追加
		} else if (sb.length() != 0) {
			// Release notices collected in sb take precedence over icon, area and drop-in
			// messages.
			msg = sb.append(mContext.getString(R.string.judge_something_arized)).toString();
		} else if (iconmsg.length() != 0& !CsvNullChkFlag) {
			msg = iconmsg.append(mContext.getString(R.string.judge_something_iconmsg)).toString();
		} else if (iconmsg.length() != 0 & CsvNullChkFlag) {
			msg = iconmsg.append(mContext.getString(R.string.judge_something_iconmsg2)).toString();
		} else if (notclrea) {
			msg = mContext.getString(R.string.judge_QuestClear_msg);
		} else if(notArea) {
			msg = mContext.getString(R.string.judeg_Area_msg);
		} else if (itemgetmsg.length() != 0) {
			msg = itemgetmsg.append(mContext.getString(R.string.judge_something_iconmsg2)).toString();
		} else if(Locationmsg.length() != 0){
			msg = Locationmsg.append(mContext.getString(R.string.judge_something_arized)).toString();
		}
		
		// judgeKind is tested again because only the GPS path adds FLAG_ACTIVITY_NEW_TASK.
		if (msg != null && msg.length() > 0) {
			Intent intent = new Intent(mContext, DispDialogActivity.class);
			intent.putExtra("MESSAGE", msg);
			// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
			// that is not an Activity.
			if (judgeKind.equals(JUDGE_GEO)) {
				// ＧＰＳ判定の場合はintentにFLAG_ACTIVITY_NEW_TASKを設定する。
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			mContext.startActivity(intent);
		}
	
	}

	/**
	 * ゲット済みポイントの集計処理
	 */
	public int calculateGotPoints() {
		// Reads the tables fresh on each call, so the total always reflects the current stored
		// flags.
		PrefUtility pu = new PrefUtility(mContext.getApplicationContext());
		CsvUtility cu = new CsvUtility(mContext.getApplicationContext());
		ArrayList<String[]> ql = cu.getQuestList();
		
		ArrayList<String[]> dl = cu.getDeLocation();
		ArrayList<String[]> hd = cu.getHintDetail();
		
		int sum = 0;
		
		
		for (int questIndex = 1; questIndex < ql.size(); questIndex++) {
			
			String questNo = ql.get(questIndex)[0];
			
		    boolean questConquested = pu.isQuestConquested(questNo);			
		    
		    // A blank point column (7) adds nothing; a non-numeric value throws from
		    // Integer.valueOf.
		    if ( (!(ql.get(questIndex)[7].length() == 0 ) ) &  questConquested){
		    	sum = sum + Integer.valueOf(ql.get(questIndex)[7]);
			}
		}
		for(int LocationIndex = 1;LocationIndex < dl.size();LocationIndex++){
			
			// Drop-in flags are looked up by the number in column 0 here, while isChangedJudge
			// stores them by row index, so the two agree only when each number equals its row
			// index.
			int dlocaNo = Integer.valueOf(dl.get(LocationIndex)[0]);
			
			boolean DlocaFlag = pu.getDLocationItemReleased(dlocaNo);

			// Drop-in points come from column 10. Example: flags set for places worth "10" and
			// "25" add 35.
			if( (!(dl.get(LocationIndex)[10].length()==0)) & DlocaFlag ){
				
				sum = sum +  Integer.valueOf(dl.get(LocationIndex)[10]);	
			}				
		}
		
		for (int hintIndex = 1; hintIndex < hd.size(); hintIndex++) {
			
			String questNo = hd.get(hintIndex)[0];
			String hintNo = hd.get(hintIndex)[1];

			boolean ItemFlag = pu.getItemReleased(questNo, hintNo);
			// Hint points (column 17) count once the hint's item is obtained, including items
			// marked obtained by a quest clear.
			if( !(hd.get(hintIndex)[17].length()==0) & ItemFlag  ){		
				sum = sum + Integer.valueOf(hd.get(hintIndex)[17]);
			}

		}
		// The sum is a plain int, so no cap or overflow check is applied.
		return sum;
	}
	
	/**
	 * ゲット済みポイントから申請済みポイントを差し引いた集計処理
	 */
	public int calculateGotPointsSubApplied() {
		// Repeats the calculateGotPoints total, then subtracts the costs of applied commodities.
		PrefUtility pu = new PrefUtility(mContext.getApplicationContext());
		CsvUtility cu = new CsvUtility(mContext.getApplicationContext());
		ArrayList<String[]> ql = cu.getQuestList();
		ArrayList<String[]> cl = cu.getCommodityList();
		
		ArrayList<String[]> dl = cu.getDeLocation();
		ArrayList<String[]> hd = cu.getHintDetail();
		
		int sumGot = 0;
		
		for (int questIndex = 1; questIndex < ql.size(); questIndex++) {
			String questNo = ql.get(questIndex)[0];
			
			// A blank point column adds nothing, as in calculateGotPoints.
			if (ql.get(questIndex)[7].length() > 0 && pu.isQuestConquested(questNo)) {
				sumGot = sumGot + Integer.valueOf(ql.get(questIndex)[7]);
			}
		}
		
		for(int LocationIndex = 1;LocationIndex < dl.size();LocationIndex++){
			int dlocaNo = Integer.valueOf(dl.get(LocationIndex)[0]);

			
			// Uses the same column 0 lookup for drop-in flags as calculateGotPoints.
			if(dl.get(LocationIndex)[10].length() > 0 && pu.getDLocationItemReleased(dlocaNo)){
				sumGot = sumGot + Integer.valueOf(dl.get(LocationIndex)[10]);
			}
			
			
			
		}
		
		
		for (int hintIndex = 1; hintIndex < hd.size(); hintIndex++) {
			
			String questNo = hd.get(hintIndex)[0];
			String hintNo = hd.get(hintIndex)[1];

			boolean ItemFlag = pu.getItemReleased(questNo, hintNo);
			// Same hint point rule as calculateGotPoints.
			if( !(hd.get(hintIndex)[17].length()==0) & ItemFlag  ){
				sumGot = sumGot + Integer.valueOf(hd.get(hintIndex)[17]);
			}

		}
		
		int sumApplied = 0;
		
		// Commodity rows are counted by the ID in column 0, and their cost comes from column 5.
		for (int commodityIndex = 1; commodityIndex < cl.size(); commodityIndex++) {
			String commodityID = cl.get(commodityIndex)[0];
			
			if (pu.isCommodityApplied(commodityID)) {
				// Column 5 is parsed without a blank check, so every applied commodity needs a
				// numeric cost.
				sumApplied = sumApplied + Integer.valueOf(cl.get(commodityIndex)[5]);
			}
		}

		// Can be negative when applied costs exceed the points gained. Example: 120 gained and 150
		// applied returns -30.
		return sumGot - sumApplied;
	}

	/**
	 * クエストの期間内（開始日以降かつ終了日以前）かをチェックするメソッド。
	 * クエストNoが同じデータがquest_list.csv内に一件のみ保在する事が前提となる。
	 * @param questNo
	 * @return true：チェックOK、false：期間外
	 */
	private boolean questSpanCheck(String questNo) {
		// The quest number is used as the row index into the quest list, so quest N must sit in
		// row N.
		int k = Integer.parseInt(questNo);
		CsvUtility cu = new CsvUtility(mContext.getApplicationContext());
		ArrayList<String[]> ql = cu.getQuestList();

		// cal.set below changes only the year, month and day, so the end and start dates keep the
		// current time of day, and the comparison works per calendar day.
		Calendar cal = Calendar.getInstance();
		Date today = new Date(cal.getTimeInMillis());
		String[] spanEnd = ql.get(k)[13].split("/");
		// Dates in the table are year/month/day with a 1-based month; Calendar months are 0-based,
		// so month 3 becomes index 2.
		cal.set(Integer.valueOf(spanEnd[0]), Integer.valueOf(spanEnd[1]) - 1, Integer.valueOf(spanEnd[2]));
		Date questEnd = new Date(cal.getTimeInMillis());

		String[] spanStart = ql.get(k)[12].split("/");
		cal.set(Integer.valueOf(spanStart[0]), Integer.valueOf(spanStart[1]) - 1, Integer.valueOf(spanStart[2]));
		Date questStart = new Date(cal.getTimeInMillis());

		// On the end day both dates carry the same time of day, so compareTo gives 0 and that day
		// still counts; the start day works the same way, making the span inclusive at both ends.
		int endDiff = today.compareTo(questEnd);
		int startDiff = today.compareTo(questStart);
		if ((endDiff <= 0) && (startDiff >= 0)){
			return true;
		}
		return false;
	}

	/**
	 * クエストNoでクエスト詳細一覧（quest-detail.csv）を検索する。
	 * @param questNo クエストNo
	 * @param questDetail クエスト詳細一覧
	 * @return 該当する行、見つからない場合はnull
	 */
	private String[] getQuestDetailByQuestNo(String questNo, ArrayList<String[]> questDetail) {
		// Returns the first row whose column 0 equals questNo, so with duplicate rows only the
		// first is used.
		for (String[] qd : questDetail) {
			if (qd[0].equals(questNo)) {
				return qd;
			}
		}
		// Returning null means no detail row exists for this quest number.
		return null;
	}
 
}
