/*
 * Lists the commodity rows read through CsvUtility and lets the user pick one to apply for, which
 * opens SendMailActivity with that row's fields. CSV row 0 is never listed, so list position p
 * stands for CSV row p + 1, both when rows are built and when a click is resolved. A row is
 * enabled only if it is not yet applied, the point total reaches its required points, and today
 * lies in its period. The list is rebuilt on every onResume, so returning from SendMailActivity
 * shows fresh points and applied marks.
 */
package com.zenvinix.tougoku;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenvinix.tougoku.other.CsvUtility;
import com.zenvinix.tougoku.other.JudgeUtility;
import com.zenvinix.tougoku.other.PrefUtility;
import com.zenvinix.tougoku.other.VariousUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class CommodityListActivity extends LocationBaseActivity implements MenuItem.OnMenuItemClickListener {
	
	//ログタグ
	private static final String TAG = "Tougoku";
	
	/**
	 * Static so the item click listener and commoditySpanCheck can reach the activity; it is set
	 * in onCreate.
	 */
	private static Context mContext = null;

    /**
     * List position of the last clicked row, set just before the intent is built.
     */
    private int mPosition;
	
	
//############################################################################
//##################### オーバーライドメソッドここから ########################

	/* 画面生成時の処理（商品一覧画面） */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// A window feature must be requested before setContentView adds content, so this call has
		// to stay ahead of it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.commodity_list_view);

		mContext = CommodityListActivity.this;

        // The custom title layout can only be set after setContentView, once the feature requested
        // above is in place.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.quest_view_titlebar);

        // The title bar spinner runs while QuestListActivity still holds its background task.
        if(QuestListActivity.mAsyncGet == null){
            setProgressBarIndeterminateVisibility(false);
        }else{
            setProgressBarIndeterminateVisibility(true);
        }

        //タイトルバーに画面名を表記
        TextView tv = (TextView)findViewById(R.id.title_text);
        tv.setText(getString(R.string.title_commodity_list));

        //共通ボタンは非表示にする
        ImageButton bookButton = (ImageButton)findViewById(R.id.common_button);
        ImageButton locaButton = (ImageButton)findViewById(R.id.common_dlocation_button);

        bookButton.setVisibility(View.INVISIBLE);
        locaButton.setVisibility(View.INVISIBLE);

        //戻るボタンのリスナーを定義
        ImageButton backButton = (ImageButton)findViewById(R.id.common_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommodityListActivity.this.finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding here rather than in onCreate picks up points and applied states changed by
        // other screens.
        setListView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //Drawableの解放
        VariousUtility vu = new VariousUtility();
        vu.unbindDrawables(findViewById(R.id.CommoditylistRoot));

        System.gc();
    }
    
    private void setListView(){
    	JudgeUtility ju = new JudgeUtility(this);
    	
    	CsvUtility cu = new CsvUtility(getApplicationContext());

    	ArrayList<String []> cl = cu.getCommodityList();
    	
    	PrefUtility pu = new PrefUtility(getApplicationContext());
    	
    	// This one total drives both the header text and every row's point threshold below.
    	int sum = ju.calculateGotPointsSubApplied();
    	
    	
    	TextView tv = (TextView)findViewById(R.id.PointSum);
        tv.setText("ポイント：" + sum);
    	
    	int bufferPoint = 0;
    	
    	for(int i = 1 ; i < cl.size() ; i++){
    		
    		if((bufferPoint <= Integer.valueOf(cl.get(i)[5])) && Integer.valueOf(cl.get(i)[5]) <= sum){
    			bufferPoint = Integer.valueOf(cl.get(i)[5]);
    		}
    	}
    	
    	ArrayList<HashMap<String, Object>> CommodityListItem = new ArrayList<HashMap<String, Object>>();
    	
    	for(int i = 1 ; i < cl.size() ; i++){
    		
    		HashMap<String, Object> map = new HashMap<String, Object>();
    		
    		// Columns used: 0 id, 1 level, 2 name, 3 code, 5 required points, and 6 and 7 the
    		// start and end of the period as year/month/day.
    		map.put("CommodityItemLine1", "Lv" + cl.get(i)[1] + " " + cl.get(i)[2]);
    		map.put("CommodityItemLine2", "　応募条件　ポイント" + cl.get(i)[5] + "以上 ");
    		map.put("CommodityItemLine3", "　期間　"+cl.get(i)[6]+"～"+cl.get(i)[7]);
    		
    		// An applied row stays disabled and shows the mail mark. Other rows need the total to
    		// reach the threshold: with 50 required, a total of 50 enables the row and 49 does
    		// not.
    		if(pu.isCommodityApplied(cl.get(i)[0])){
    			map.put("Selectable", false);
    			map.put("Appliedable", true);
    			map.put("MailSendImage",R.drawable.mail_mark);
    		}else{
    			if(sum >= Integer.valueOf(cl.get(i)[5])){
	    			map.put("Selectable", true);
	    		}else{
	    			map.put("Selectable", false);
	    		}
    			
	    		map.put("Appliedable", false);
	    		
	    	}
    		
    		// Runs after the point rules and can only disable a row. The loop index is passed
    		// because it is the CSV row index that the check reads.
    		if(!commoditySpanCheck(Integer.toString(i))){
    			map.put("Selectable", false);
    		}
    		
    		CommodityListItem.add(map);
    	}
    	
    	
    	SimpleAdapter listItemAdapter = new SimpleAdapter(this,CommodityListItem,R.layout.commodity_list_view_sub,
				new String[] {"CommodityItemLine1","CommodityItemLine2","MailSendImage","CommodityItemLine3"},
				new int[] { R.id.CommodityItemLine1,R.id.CommodityItemLine2,R.id.MailSendImage,R.id.CommodityItemLine3 }) {
    		@Override
    		public boolean isEnabled(int position) {
    			// Disabled rows get no click events, so the listener only sees rows that passed
    			// all three checks.
    			if(CommodityListItem.get(position).get("Selectable").equals(false)){
    				return false; 
    			}else{
    				return true;
    			}
    			
    		};
    		@Override
    		public View getView(int position, View convertView , ViewGroup parent){

    		    View view = super.getView(position, convertView, parent);
    		    
    			TextView tv1 = (TextView)view.findViewById(R.id.CommodityItemLine1);
    			TextView tv2 = (TextView)view.findViewById(R.id.CommodityItemLine2);
    			TextView tv3 = (TextView)view.findViewById(R.id.CommodityItemLine3);
    			// Non-selectable rows are greyed out after the base adapter binds the text; a
    			// recycled row gets the layout's black back when it is selectable.
    			if(CommodityListItem.get(position).get("Selectable").equals(false)){
    			    tv1.setTextColor(Color.rgb(200, 200, 200));
    			    tv2.setTextColor(Color.rgb(200, 200, 200));
    			    tv3.setTextColor(Color.rgb(200, 200, 200));
    			}else{
    			    tv1.setTextColor(Color.BLACK);
    			    tv2.setTextColor(Color.BLACK);
    			    tv3.setTextColor(Color.BLACK);
    			}
    			
    		    return view;
    		}
    	};
    	
    	ListView listView = (ListView)findViewById(R.id.CommoditylistView);
    	
    	listView.setAdapter(listItemAdapter);
    	listView.setOnItemClickListener(listViewOnItemClickListener);
    }
    
    private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            
            try {
                
                // Position 0 maps to CSV row 1 because row 0 is skipped when the list is built.
                mPosition = position;

                // The CSV is read again here, so its row order must match the order the list was
                // built from.
                CsvUtility cu = new CsvUtility(mContext.getApplicationContext());
                
                ArrayList<String[]> cl = cu.getCommodityList();
                
                Intent intent = new Intent( mContext, SendMailActivity.class );
                intent.putExtra("COMMODITY_LEVEL",cl.get(mPosition + 1)[1]);
                intent.putExtra("COMMODITY_CODE",cl.get(mPosition + 1)[3]);
                intent.putExtra("COMMODITY_ID",cl.get(mPosition + 1)[0]);
                intent.putExtra("COMMODITY_NAME", cl.get(mPosition + 1)[2]);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                mContext.startActivity( intent );

            } catch ( ActivityNotFoundException e ) {
                // Only a missing target activity is caught and logged; other exceptions are not
                // caught here.
                Log.e(TAG, "ActivityNotFoundException");
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean result = true;
        switch (item.getItemId()) {
            // The action bar home item closes the screen like the back button; other items go to
            // the base class.
            case android.R.id.home:
                this.finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    // メニューのクリック処理
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning false leaves menu clicks unconsumed, so other handling can still run.
        return false;
    }
    /**
     * Returns true when today falls within the row's period. Both the start and end days are
     * inclusive. rowIndex is a CSV row index.
     */
    private boolean commoditySpanCheck(String rowIndex){
    	
    	boolean result = false;
    	
    	int num = Integer.parseInt(rowIndex);
    	
    	CsvUtility cu = new CsvUtility(mContext.getApplicationContext());
        
        ArrayList<String[]> cl = cu.getCommodityList();
        
        // cal starts at the current moment, and set() below changes only year, month and day, so
        // start and end keep now's time of day. On the last day, end therefore equals now and
        // compareTo returns 0, which is what makes both ends inclusive.
        Calendar cal = Calendar.getInstance();
        
        Date now = new Date(cal.getTimeInMillis());
        
        String [] e = cl.get(num)[7].split("/");
        
        // Calendar months count from 0, so a month written as 4 in the CSV becomes 3 here.
        cal.set(Integer.valueOf(e[0]), Integer.valueOf(e[1]) - 1, Integer.valueOf(e[2]));
        
        Date end = new Date(cal.getTimeInMillis());
        
        String [] s = cl.get(num)[6].split("/");
        
        cal.set(Integer.valueOf(s[0]), Integer.valueOf(s[1]) - 1, Integer.valueOf(s[2]));
        
        Date start = new Date(cal.getTimeInMillis());
        
        int e_now = now.compareTo(end);
        
        int s_now = now.compareTo(start);

        // now must be on or after start and on or before end. A date column that is not three
        // slash-separated numbers throws NumberFormatException or ArrayIndexOutOfBoundsException
        // before this point.
        if(e_now <= 0 && s_now >= 0){
        	result = true;
        }else{
        	result = false;
        }
        
        return result;
    }
}
