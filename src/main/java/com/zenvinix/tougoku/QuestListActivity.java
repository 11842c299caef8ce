/*
 * Lists every quest in the CSV quest list and opens QuestDetailActivity for rows that can be
 * selected. onCreate starts LocationService and opens the user agreement screen when the user has
 * not agreed or the stored agreement version differs from the version file. onActivityResult
 * closes the list unless agreement comes back. onResume rebuilds the ListCell rows each time so
 * release and period state stay current, and QuestAdapter binds them to row views. onDestroy stops
 * the location service and releases the file observer only when mAsyncGet is null. The public
 * static mAsyncGet also drives the title-bar spinner in the detail and clear screens.
 */
package com.zenvinix.tougoku;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.FileObserver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvinix.tougoku.http.AsyncGet;
import com.zenvinix.tougoku.location.LocationService;
import com.zenvinix.tougoku.other.CsvUtility;
import com.zenvinix.tougoku.other.PrefUtility;
import com.zenvinix.tougoku.other.VariousUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

///////////////////////////////////////////////////////////////////////////
// 概要
//  クエストリストビュー
///////////////////////////////////////////////////////////////////////////
public class QuestListActivity
	extends LocationBaseActivity
	implements MenuItem.OnMenuItemClickListener {
	// 定数
	private static final String TAG = "Tougoku";
	
	// コンテキスト
	private static Context mContext;

	// HTTPモジュール用（プログレスダイアログ制御）
	public static AsyncGet mAsyncGet = null;
	// ファイル監視
	private static FileObserver mObserver = null;
	
	/**
	 * Backing rows for the adapter, rebuilt from scratch in setListView and indexed by list
	 * position in the click listener.
	 */
	private ArrayList<ListCell> mQuestList = new ArrayList<ListCell>();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.quest_list_view);

        mContext = this;
        
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.quest_view_titlebar);
		
		// GPS取得サービス
		mContext.startService(new Intent(mContext, LocationService.class));
		
		// 利用規約の表示判断（未同意またはバージョン不一致時に表示）
		PrefUtility pu = new PrefUtility(this.getApplicationContext());
		// readVersion joins the lines of the version file named by the string resource; any
		// difference from the stored agreement version shows the agreement again.
		if( !pu.isUserAgreed() ||
				!pu.getUserAgreementVersion().equals(readVersion(this, this.getString(R.string.user_agreement_file_version)))) {
			Intent intent = new Intent(mContext, OtherScreenActivity.class);
			intent.putExtra("SCREEN_ID", 0);
			intent.putExtra("SCREEN_TYPE", 1);
			try {
				// Request code 0 is the one onActivityResult checks.
				startActivityForResult(intent, 0);
			} catch (ActivityNotFoundException e) {
	            Log.e(TAG, "ActivityNotFoundException");
			}
		}
		TextView tv = (TextView)findViewById(R.id.title_text);
		tv.setText(getString(R.string.title_quest_list));
		
		// 制作劇場ボタン
	    ImageButton mailButton = (ImageButton)findViewById(R.id.common_button);
	    mailButton.setImageResource(R.drawable.production_bar_button);
	    mailButton.setOnClickListener(new View.OnClickListener() {
		    	@Override
		    	public void onClick(View v) {
				// 商品リスト画面へ遷移
				 Intent intent = new Intent(mContext, CommodityListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			}
		});
	    
	    // 戻るボタン
	    ImageButton backButton = (ImageButton)findViewById(R.id.common_back_button);
	    backButton.setOnClickListener(new View.OnClickListener() {
		    	@Override
		    	public void onClick(View v) {
		    		finish();
		    	}
		});
		
		// 立寄地ボタン制御
	    ImageButton locaButton = ( ImageButton)findViewById(R.id.common_dlocation_button);
	    locaButton.setVisibility(View.INVISIBLE);
	    
		// カメラ追従設定を削除する
		pu.DelCameraFollow();

	} 

	@Override
	public void onResume() {
		super.onResume();
        setListView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// View配下のDrawableを解放する
		VariousUtility vu = new VariousUtility();
		vu.unbindDrawables(findViewById(R.id.QuestListRoot));
		
		// ファイル監視用オブザーバの解放（mObserverがnullでないときにファイル監視スレッドが動作しているので念入りにチェック）
		if( mAsyncGet == null ) {
			if( mObserver != null ) {
				mObserver.stopWatching();
				mObserver = null;
			}
		}
		
		// Stops the GPS service started in onCreate.
		mContext.stopService(new Intent(mContext, LocationService.class));
		
        System.gc();
	}

    @Override
    protected void onActivityResult(int requestcode,int resultcode , Intent data){
        super.onActivityResult(requestcode,resultcode,data);
        // Only request code 0 is handled. Any result other than RESULT_AGREED, including
        // RESULT_CANCELED from a back press, finishes this screen.
        if( (requestcode != 0) || (resultcode == OtherScreenActivity.RESULT_AGREED) ) return;
        this.finish();
    }
    
	// リストビューの設定
	private void setListView() {
		CsvUtility cu = new CsvUtility(this.getApplicationContext());
		ArrayList<String[]> ql = cu.getQuestList();
		PrefUtility pu = new PrefUtility(this.getApplicationContext());
		
		// Clears the stored quest number; a row tap stores a new one.
		pu.DelQuestNo();
		mQuestList.clear();
		// Row 0 of the CSV is skipped, so list position p shows CSV row p + 1; the click listener
		// relies on this and sends position + 1.
		for( int i=1 ; i < ql.size() ; i++ ) {
			ListCell questCell = new ListCell();
			String[] columes = ql.get(i);

			// quest_no
			String questNo = columes[0];
			questCell.questNo = questNo;
			// 写真パス
			String imgPath = pu.getFolderPath() + "/" + columes[8];
			questCell.questConquestImage = new File(imgPath).getAbsolutePath();
		
			// クエスト期間の判別処理(表示は 終了 / '期間表記')
			Calendar cal = Calendar.getInstance();
			Date today = new Date(cal.getTimeInMillis());
			
			String[] spanEnd = ql.get(i)[13].split("/");
			cal.set(Integer.valueOf(spanEnd[0]), Integer.valueOf(spanEnd[1]) - 1, Integer.valueOf(spanEnd[2]) );
			final Date questEnd = new Date(cal.getTimeInMillis());

			String[] spanStart = ql.get(i)[12].split("/");
			cal.set(Integer.valueOf(spanStart[0]), Integer.valueOf(spanStart[1]) - 1, Integer.valueOf(spanStart[2]) );
			final Date questStart = new Date(cal.getTimeInMillis());
			
			final int endDiff = today.compareTo(questEnd);
			final int startDiff = today.compareTo(questStart);
			
			// Shows "start ～ end" until the end day inclusive: on the end day compareTo returns 0.
			// After that the text becomes "終了".
			if( endDiff <= 0) questCell.questItemSeason = ql.get(i)[12]+" ～ "+ql.get(i)[13];
				else questCell.questItemSeason = "終了";
			
			// クエスト名
			if( pu.isQuestReleased(ql.get(i)[0]) ) {
				// A released quest shows its number padded to two digits and its name, so quest
				// "7" becomes "No.07 name". An unreleased quest shows "？" and cannot be selected.
				questCell.questItemName = "No."+ String.format("%02d", Integer.parseInt(ql.get(i)[0])) + " " +ql.get(i)[1];
				questCell.questSelect  = true;
				
			} else {			
				questCell.questItemName = "No."+ String.format("%02d", Integer.parseInt(ql.get(i)[0])) + " " + "？";
				questCell.questSelect  = false;
				
			}
			
            // A quest before its start day cannot be selected even when released; on the start day
            // startDiff is 0, so the quest stays selectable. Ended quests stay selectable if
            // released.
            if(startDiff < 0) {
            	 questCell.questSelect  = false;
			}
			mQuestList.add(questCell);
		}
		
		ListView listView = (ListView) findViewById(R.id.QuestListView);
		QuestAdapter questAdapter = new QuestAdapter(this, R.id.BookItemLinearLayout, mQuestList);
		listView.setAdapter(questAdapter);
		listView.setOnItemClickListener(listViewOnItemClickListener);
    }

	// リスト選択リスナー
	private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

			    if(mQuestList.get(position).questSelect == true){
		        PrefUtility pu = new PrefUtility( mContext.getApplicationContext() );
			    // Stores position + 1 as text, the same value passed as QUEST_INDEX.
			    pu.setQuestNo(String.valueOf(position+1));
				// クエスト詳細画面へ遷移する
			    Intent intent = new Intent(mContext, QuestDetailActivity.class);
			    intent.putExtra("QUEST_INDEX", position + 1);
			    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			    startActivity(intent);
			   }
		}
	};
	
	// リストビューセル情報
	private class ListCell {
		private String questNo = "";
		private String questConquestImage = "";
		private String questItemName = "";
		private String questItemSeason = "";
		private boolean questSelect = false;
	}
	
	// クエストリストアダプタ
	private class QuestAdapter extends ArrayAdapter<ListCell> {
		public QuestAdapter(Context context, int resource, List<ListCell> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and each view in it is set again below, so no content from
			// an earlier row stays.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.quest_list_view_sub, null);
			}
			ListCell cell = getItem(position);
			PrefUtility pu = new PrefUtility( convertView.getContext() );
			ImageView imageView = (ImageView)convertView.findViewById(R.id.QuestConquestImage);
			TextView questNameTextView = (TextView)convertView.findViewById(R.id.QuestItemName);
			TextView questSeasonTextView = (TextView)convertView.findViewById(R.id.QuestItemSeason);

			// decodeFile returns null when the file is missing or cannot be decoded, which leaves
			// the image empty.
			Bitmap bitMap = BitmapFactory.decodeFile(cell.questConquestImage);
			imageView.setImageBitmap(bitMap);
			questNameTextView.setText(cell.questItemName);
			questSeasonTextView.setText(cell.questItemSeason);
			// The conquest photo shows only for conquered quests; INVISIBLE keeps the row layout
			// the same either way.
			if( pu.isQuestConquested(cell.questNo)) {
				imageView.setVisibility(View.VISIBLE);
			} else {
				imageView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Returns false, so the menu item click is not consumed here.
		return false;
	}
    /**
     * Reads a text file under the preference folder and joins its lines with no separator. On
     * FileNotFoundException or IOException it prints the stack trace and returns whatever text was
     * read before the failure.
     */
    public static String readVersion(Context ctx , String pass ) {
        String str = "";
		try {
	        PrefUtility pu = new PrefUtility(ctx.getApplicationContext());
			String fullPath = pu.getFolderPath() + "/" + pass;
			FileInputStream in = new FileInputStream(fullPath);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));

			String strLine;
			while ((strLine = br.readLine()) != null) {
				str += strLine;
	        }
	        br.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

        return str;
    }
}
