/*
 * Draws the quest map on the GoogleMap held statically by QuestDetailActivity and tracks whether
 * the camera follows the device. Tougokumap clears the map, places the device icon and centres the
 * camera, adds detour icons from DL_Location rows and hint or checkpoint icons for the current
 * quest, then installs a click listener that opens AncientWebActivity for a detour icon. Icons are
 * image files under the preferences folder path, added through one shared static MarkerOptions.
 * onCameraChange compares each camera move with the stored GPS position and saves the follow
 * choice; CameraIF lets a move made by this class skip that check once.
 */
package com.zenvinix.tougoku;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zenvinix.tougoku.location.LocationOrientation;
import com.zenvinix.tougoku.other.CsvUtility;
import com.zenvinix.tougoku.other.PrefUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class TougokuMap extends LocationBaseActivity
							   implements GoogleMap.OnCameraChangeListener
{
	/**
	 * Static, so every instance and the click listener use the context from the most recent
	 * constructor call.
	 */
	private static Context mContext = null;
	private static final String javaname = "LocationOrientation";
	public static boolean mDoFollow = true;
	/**
	 * One-shot switch: code that moves the camera itself sets it false, and the next
	 * onCameraChange only sets it back to true instead of recomputing mDoFollow.
	 */
	public static boolean CameraIF = true;
   
	private String questNo;//関所番号
	private String wquestNo;//転回点　関所番号
	private String hintNo;//ヒント番号
	private String imageURL;
	private Bitmap myBitmap;
	private File imgFile;
	private LatLng maplatlng;
	private LatLng location;
	/**
	 * Shared by every instance; each add sets position and icon on it just before addMarker, and
	 * MidstreamIconSet needs it created by an earlier Tougokumap call.
	 */
	private static MarkerOptions tmo;
	private static Marker myLocationMarker;
	/**
	 * Set only to true, in Tougokumap, so once the quest is cleared it stays true for later
	 * rebuilds by this instance.
	 */
	private boolean QClearMapIconSetFlg = false;									// 関所クリア後の地図アイコン表示フラグ
	private boolean ErrorFlag = false;										// 画像ファイル読み込みエラーフラグ
	/** The DL_Location number of each detour marker, by marker id. */
	private HashMap<String, Integer> dlNoByMarkerId = new HashMap<String, Integer>();

    public TougokuMap(Context context) 
    {
    	// A String never equals a Context, so the context is always stored.
    	if(!javaname.equals(context))
    	{
    		mContext = context;
    	}
    }

	public void Tougokumap()
	{
        if(QuestDetailActivity.tougokumap != null)
        {		 

        	QuestDetailActivity.tougokumap.clear();
        	// The cleared markers' ids no longer exist, so the id lookup is emptied along with
        	// them.
        	dlNoByMarkerId.clear();
            
        	final PrefUtility pu = new PrefUtility(mContext.getApplicationContext());
            final CsvUtility cu = new CsvUtility(mContext.getApplicationContext());									// インスタンス作成				
	        final ArrayList<String[]> dl1 = cu.getDeLocation();
	        final ArrayList<String[]> hd = cu.getHintDetail();
	        final ArrayList<String[]> ql = cu.getQuestList();
            questNo = pu.getQuestNo();
            
            QuestDetailActivity.tougokumap.setMyLocationEnabled(false);
            
            QuestDetailActivity.tougokumap.setOnCameraChangeListener(this);
            
           	QuestDetailActivity.tougokumap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
           	
            tmo = new MarkerOptions();
            
            // GPS座標を変数に格納
            double[] d = pu.getGpsPosition();

            // d[0] is latitude and d[1] longitude. The device icon is placed first, so
            // MyLocationIconSet below can move it.
            FirstMyLocationSet(d[0], d[1], pu);

        	LocationSetting(dl1, pu);
        	
        	// クエストクリア後は該当の地点アイコンのみ表示するようにする
            if(pu.isQuestConquested(questNo) == true)
            {
            	QClearMapIconSetFlg = true;
            }
        	
            SelectQuestIconSet(ql, hd, pu);
            
            // follow is true, so the camera also moves onto the device position.
            MyLocationIconSet(d[0], d[1], true);
            
            Markertouch();
        }    
	}
	
	// 初期の自分のアイコンセット
	 private void FirstMyLocationSet(double latitude, double longitude, PrefUtility PUset)
	 {
        maplatlng = new LatLng(latitude, longitude);
        
        // アイコン画像を読み込んで表示
    	imageURL = PUset.getFolderPath() + "/" +"MyIcon.png";
		imgFile = new File(imageURL);
	    myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
	              
	    tmo.position(maplatlng);
	    tmo.icon(BitmapDescriptorFactory.fromBitmap(myBitmap));												 
	    myLocationMarker = QuestDetailActivity.tougokumap.addMarker(tmo);
	      
	    CameraPosition cameraPos = new CameraPosition.Builder()
	    .target(maplatlng).zoom(14).bearing(LocationOrientation.morientation).build();
        // Set false just before moveCamera so the camera change this move causes is not read as
        // the camera leaving the device.
        CameraIF = false;
        QuestDetailActivity.tougokumap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPos));
	 }

	// 全地点設定
	 private void LocationSetting(ArrayList<String[]> dl1, PrefUtility PUset)
	 {
		
		// 該当クエストの全アイコンを地図に表示する
		for(int y = 1; y < dl1.size(); y++)
        {
	        try
	        {
	            // Column 7 is the icon file name, and rows without one get no marker. Columns 2
	            // and 3 are latitude and longitude, and column 0 is the DL number stored under the
	            // new marker's id. A row whose numbers do not parse is skipped by the empty catch.
	            if(!(dl1.get(y)[7].length() == 0))
	            {
	                // 表示座標をセット
	        	    double latitude = Double.parseDouble(dl1.get(y)[2]);
	        	    double longitude =  Double.parseDouble(dl1.get(y)[3]); 			
	              
	        	    maplatlng = new LatLng(latitude, longitude);
	                
	                // アイコン画像を読み込んで表示
                	imageURL = PUset.getFolderPath() + "/" + dl1.get(y)[7];
                	imgFile = new File(imageURL);
	        	    myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
	              
	        	    tmo.position(maplatlng);
	        	    tmo.icon(BitmapDescriptorFactory.fromBitmap(myBitmap));												 
	        	    dlNoByMarkerId.put(QuestDetailActivity.tougokumap.addMarker(tmo).getId(), Integer.parseInt(dl1.get(y)[0]));
	            }
	        }

	        catch (Exception e)
	        {
	        }
        }
	 }
	 
	// 関所のみアイコンセット
	 private void SelectQuestIconSet(ArrayList<String[]> ql, ArrayList<String[]> hd, PrefUtility PUset)
	 {
		 // Row 0 is skipped. Rows whose column 0 matches the current quest number are this quest's
		 // hints, and column 1 holds their hint number.
		 for(int x = 1; x < hd.size(); x++)
        {	
        	//一致する関所番号があったら
       	    if(questNo.equals(hd.get(x)[0]))
            {
       	    	//ヒント番号の取得
       		    hintNo = hd.get(x)[1];
       		    
                //該当ヒント番号が１か（クエストの初回の関所アイコン表示）
       	        if(hintNo.equals("1") | PUset.getItemReleased(questNo, hintNo) |
       	        		PUset.getItemReleased(questNo, String.valueOf(Integer.parseInt(hintNo) - 1)))
                {
                    ErrorFlag = false;
                    // wquestNo is the next row's quest number, or 0 after the last row, so a value
                    // different from questNo marks this row as the quest's last hint.
                    if(hd.size() == x+1)
                    {
                        wquestNo = "0";
                    }
                    else
                    {
                        //次のクエスト番号が取れる
                        wquestNo = hd.get(x+1)[0];
                    }
                    
                    // クエスト間の転回点以外の該当関所番号
                    if(!(questNo.equals(wquestNo)) && QClearMapIconSetFlg)
                    {
	                    try
	                	{
                            // 表示座標をセット 転回点そのもの
                            double latitude =  Double.parseDouble(ql.get(Integer.parseInt(questNo))[9]); 
                            double longitude =  Double.parseDouble(ql.get(Integer.parseInt(questNo))[10]); 
                          
                            maplatlng = new LatLng(latitude, longitude);
                           
                        	if(ql.get(Integer.parseInt(questNo))[14].length() > 0)
                            		imageURL = PUset.getFolderPath() + "/" + ql.get(Integer.parseInt(questNo))[14];
                        	else
                        		ErrorFlag = true;
	                	}
	                	catch (Exception e)
                    	{
                            ErrorFlag = true;
                    	}
                	}
	                // 次のクエストの関所アイコン以外の表示
	                else 
            	    {
	                	try
	                	{
	                        // 表示座標をセット
	                		double latitude =  Double.parseDouble(hd.get(x)[3]); 
	                        double longitude =  Double.parseDouble(hd.get(x)[4]); 			
	                        
	                        maplatlng = new LatLng(latitude, longitude);
	                        
	                        // アイコン画像を読み込んで表示
	                        if(hd.get(x)[14].length() > 0)
	                        	imageURL = PUset.getFolderPath() + "/" + hd.get(x)[14];
                        	else
                        		ErrorFlag = true;
	                	}
	                	catch (Exception e)
                    	{
	                		ErrorFlag = true;
                    	}
                     }
                    
                    // A failed row adds no icon; ErrorFlag is cleared again for the next row.
                    if(!ErrorFlag)
                    {
                        try
            	        {
                            // The local imgFile and myBitmap shadow the fields, which keep their
                            // values from earlier icons.
                            File imgFile = new File(imageURL);
		            	    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
         
		            	    tmo.position(maplatlng);
		            	    tmo.icon(BitmapDescriptorFactory.fromBitmap(myBitmap));												 
		            	    QuestDetailActivity.tougokumap.addMarker(tmo);
            	        }
                    	catch (Exception e)
                    	{
                    	}
                    }
                }
            }
        }
	 }
	 
	 // アイコンにタッチ時のイベントセット
	 public void Markertouch()
	 {
		 /* アイコン押下時 */
		 QuestDetailActivity.tougokumap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() 
		 { 
           // Returning true below consumes the click, so the map does not run its default marker
           // behaviour.
           public boolean onMarkerClick(Marker marker)  
           { 
             String mid = marker.getId();
             final CsvUtility cu = new CsvUtility(mContext.getApplicationContext());		// インスタンス作成		
             final ArrayList<String[]> dl0 = cu.getDeLocation();			// URL情報を取得(DL_Location.csv)  		
             
            // A marker whose id is m0 opens nothing.
            if(!(mid.equals("m0")))
			{	
		        for(int y = 1; y < dl0.size(); y++)
		        {
			        try
			        { 
                        // A detour marker's id gives its DL_Location number, which is compared with
                        // column 0 of each row; a match opens AncientWebActivity with that SetUrlNo.
                        // Other markers have none, and the null unboxing is caught below.
                        int setmid = dlNoByMarkerId.get(mid);
                        if(setmid == Integer.parseInt(dl0.get(y)[0]))
                        {
                        	int mDlIndex = Integer.parseInt(dl0.get(y)[0]);
                        	
                        	Intent intent = new Intent(mContext, AncientWebActivity.class);			// Activityのクラスを指定する
            				intent.putExtra("SetUrlNo", mDlIndex);
            				intent.putExtra("ButtonFlag", 4);
            				// NEW_TASK lets startActivity succeed when mContext is not an
            				// Activity.
            				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            				mContext.startActivity(intent);
                        }
			        }
                    catch (Exception e)
                    {
                    }
		        }
			}
            
            return true;
           } 
        });
	 }
	 
	// 地図中心位置変更時のイベントセット
	 @Override
	  // カメラ位置の変更中にコールされる
	  public void onCameraChange(CameraPosition position) 
	 {
		  // False means this class moved the camera, so the event is skipped and the flag rearmed.
		  if(TougokuMap.CameraIF == true)
		  {
		      if(QuestDetailActivity.tougokumap != null)
		      {
			      final PrefUtility pu = new PrefUtility(mContext.getApplicationContext());
			      // GPS座標を変数に格納
			      final double[] d = pu.getGpsPosition();
			      
			      location = new LatLng(d[0], d[1]);
			      
				  if (location != null)
				  {
					  // autofllow該当可否の確認
					  // 端末の座標と地図中心の座標との差分がしきい値以内ならfollow=true
					  double deltalat = Math.abs(d[0] - position.target.latitude);
					  double deltalon = Math.abs(d[1] - position.target.longitude);
						
					  // Follows only if the target is within 0.000005 degrees of the stored
					  // position on both axes: a device at 10.000000 with a target at 10.000004
					  // gives 0.000004, inside; a target at 10.00001 gives 0.00001, outside.
					  if(deltalat <= 0.000005 && deltalon <= 0.000005)
					  {
						  mDoFollow = true;
					  }
					  else
					  {
						  mDoFollow = false;
					  }
				        
					  Log.v("mDoFollow", String.valueOf(mDoFollow));
			
					  // 一旦全部消す
					  pu.DelCameraFollow();
					
					  // カメラが追従状態かそうでないかをPrefに追加
					  pu.setCameraFollow(mDoFollow);
					  
					  TougokuMap.CameraIF = true;
				  }
		      }
		  }
		  else
		  {
			  TougokuMap.CameraIF = true;
		  }
	  }
	 
    // 端末の位置へカメラを移動
    public void MyLocationSet()
    {
		final PrefUtility pu = new PrefUtility(mContext.getApplicationContext());
        // GPS座標を変数に格納
        double[] d = pu.getGpsPosition();
  
        location = new LatLng(d[0], d[1]);
              
	    if (location != null)
        {
               
	    	CameraIF = false;
            //現在地フラグがtrue(AnimateCameraで移動)
            //※ここで移動すると同時に、現在地更新ーアイコン移動ーカメラの位置更新のためonCameraChangeが発火してまうため、発火フラグでfalseに変更する
        	QuestDetailActivity.tougokumap.animateCamera(CameraUpdateFactory.newLatLng(
        			new LatLng(d[0],d[1])));
            
        }
	        
        // Follow is forced on and saved, whatever its previous state.
        mDoFollow = true;
        
	    // 一旦全部消す
	    pu.DelCameraFollow();
	        
	    // カメラが追従状態かそうでないかをPrefに追加
	    pu.setCameraFollow(mDoFollow);
        
    }

    // 端末の位置アイコンセット
    public void MyLocationIconSet(double latitude, double longitude, boolean follow)
    {
    	// LocationFlagがfalseならDlocationボタンを非表示にする
    	if((QuestDetailActivity.LocationFlag == false) & (QuestDetailActivity.DlocationButton != null ))
        {
    		QuestDetailActivity.DlocationButton.setVisibility(View.INVISIBLE);
             QuestDetailActivity.SelectDLocationNo = 0;
        }
    	
    	// 表示座標をセット
        maplatlng = new LatLng(latitude, longitude);

        // Without a device marker, the whole map is rebuilt instead of one marker being moved.
        if (myLocationMarker != null)
        {
        	myLocationMarker.setPosition(maplatlng);
        
        	// With follow false, only the icon moves and the camera stays where it is.
        	if ((QuestDetailActivity.tougokumap != null) & follow)
        	{
        		QuestDetailActivity.tougokumap.moveCamera(CameraUpdateFactory.newLatLng(maplatlng));
        	}
        }
        else
        {
        	tmo = null;
        	// Tougokumap calls this method again only after FirstMyLocationSet has set
        	// myLocationMarker, so the rebuild recurses one level. It does nothing while
        	// tougokumap is null.
        	Tougokumap();
        }
    }
   
    // クエスト途中の新アイコンセット
    public void MidstreamIconSet(int wIndex)
    {
    	// Adds one hint icon for row wIndex, placed from columns 3 and 4 with the icon from column
    	// 7. Parse and index errors are not caught here and reach the caller.
    	if(QuestDetailActivity.tougokumap != null)
    	{
	        final PrefUtility pu = new PrefUtility(mContext.getApplicationContext());
	        final CsvUtility cu = new CsvUtility(mContext.getApplicationContext());									// インスタンス作成
	        final ArrayList<String[]> hd = cu.getHintDetail();
	            
	        // 表示座標をセット
	        double latitude =  Double.parseDouble(hd.get(wIndex)[3]); 
	        double longitude =  Double.parseDouble(hd.get(wIndex)[4]); 			
	            
	        maplatlng = new LatLng(latitude, longitude);
	               
	        // アイコン画像を読み込んで表示
	        imageURL =  pu.getFolderPath() + "/" + hd.get(wIndex)[7];
	    	imgFile = new File(imageURL);
	    	myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
	    	              
	    	tmo.position(maplatlng);
	    	tmo.icon(BitmapDescriptorFactory.fromBitmap(myBitmap));												 
	    	QuestDetailActivity.tougokumap.addMarker(tmo);
    	}
    }
}
