/*
 * Runs as an Android service that requests updates from every location provider, keeps the latest
 * fix and writes it to preferences. On each fix it sends the coordinates to each registered
 * ILocationServiceCallback, moves the map's own-position marker when a quest is open, and triggers
 * the geo requirement check. Binding returns an ILocationService stub whose calls reach the shared
 * callback list and last fix. Both start and bind restart location updates and heading tracking,
 * and onDestroy stops them.
 */
package com.zenvinix.tougoku.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.zenvinix.tougoku.QuestDetailActivity;
import com.zenvinix.tougoku.TougokuMap;
import com.zenvinix.tougoku.other.JudgeUtility;
import com.zenvinix.tougoku.other.PrefUtility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 現在地取得
 */

public class LocationService extends Service implements LocationListener
{
	private static final String TAG = "LocationService";

	/**
	 * Set to null by stopLocationService and fetched again in startLocationService, so the
	 * stop-then-start order in onStart and onBind works.
	 */
	private LocationManager mLocatiomManager;

	// 位置情報の更新タイミング
	public static long LOC_MIN_TIME = 5000;
	/**
	 * With a 5000 ms minimum time and a 0 m minimum distance, each provider may report about every
	 * 5 seconds even when the device does not move.
	 */
	public static float LOC_MIN_DISTANCE = 0;

	// 最後に取得した位置情報
	private Location lastLocation;

	// コールバック保持
	private final RemoteCallbackList<ILocationServiceCallback> callbackList = new RemoteCallbackList<ILocationServiceCallback>();

	/**
	 * Called on Binder threads when clients in other processes use the interface; it reads
	 * lastLocation and callbackList, which the location callbacks also use.
	 */
	private ILocationService.Stub bindService = new ILocationService.Stub()
	{

		/**
		 * コールバック登録
		 */
		@Override
		public void registerCallback(ILocationServiceCallback callback)
				throws RemoteException
		{
			// RemoteCallbackList keys entries by the callback's binder, so registering the same
			// callback twice keeps one entry, and entries are dropped when the client process
			// dies.
			callbackList.register(callback);
		}

		/**
		 * コールバック解除
		 */
		@Override
		public void unregisterCallback(ILocationServiceCallback callback)
				throws RemoteException
		{

		}

		/**
		 * 最新の位置情報を取得
		 */
		@Override
		public void getLastLocations(ILocationServiceCallback callback)
				throws RemoteException
		{
			// The keys "latitude" and "longitude" must match the keys the client's callback reads.
			final Map<String, Double> locationMap = new HashMap<String, Double>();
			if (lastLocation != null)
			{
				locationMap.put("latitude", lastLocation.getLatitude());
				locationMap.put("longitude", lastLocation.getLongitude());
				// The answer goes back as a separate one-way call on the client's callback, not as
				// a return value.
				callback.getLastLocation(locationMap);
			} else
			{
				// 位置情報がまだ取得できていないのでnullを渡す
				callback.getLastLocation(null);
			}
		}
	};

	@Override
	public void onCreate()
	{
		// Fetched once here; later restarts fetch it again because stopLocationService clears it.
		mLocatiomManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startID)
	{
		// Stopping first removes the existing listener registration before new requests are made,
		// so repeated starts do not stack registrations.
		stopLocationService();
		startLocationService();
		// A fresh instance each time; its sensor manager, flags and heading are static and shared
		// with earlier instances.
		LocationOrientation LO = new LocationOrientation(this);
		LO.stopLocationOrientation();
		LO.startLocationOrientation();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		stopLocationService();
		// 位置取得
		startLocationService();
		LocationOrientation LO = new LocationOrientation(this);
		LO.stopLocationOrientation();
		LO.startLocationOrientation();
		// Every client receives the same stub, so all clients share one callback list and one last
		// fix.
		return bindService;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy()
	{
		stopLocationService();
		LocationOrientation LO = new LocationOrientation(this);
		LO.stopLocationOrientation();
		super.onDestroy();
	}

	/**
	 * GPS利用
	 */
	private void startLocationService()
	{
		PrefUtility pu = new PrefUtility(getApplicationContext());
		// Needed after stopLocationService, which leaves the manager null.
		if (mLocatiomManager == null)
		{
			mLocatiomManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}

		// 全プロバイダを取得
		final List<String> allProvider = mLocatiomManager.getAllProviders();
		// 位置情報更新
		for (int i = 0; i < allProvider.size(); i++)
		{
			// 既知の位置情報を取得
			mLocatiomManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// Registers this listener with each provider, so fixes from GPS, network and other
			// providers all arrive in onLocationChanged.
			mLocatiomManager.requestLocationUpdates(allProvider.get(i),
					LOC_MIN_TIME, LOC_MIN_DISTANCE, this);
		}
		// Seeds preferences before the first update arrives: the last known GPS fix when one
		// exists, otherwise the fixed default coordinates below.
		Location firstMapSet = mLocatiomManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (firstMapSet != null)
		{
			pu.setGpsPosition(firstMapSet.getLatitude(),
					firstMapSet.getLongitude());
		} else // 既定の位置
		{
			pu.setGpsPosition(36.390668, 139.060406);
		}
	}

	private void stopLocationService()
	{
		// Removes this listener from all providers at once.
		if (mLocatiomManager != null)
			mLocatiomManager.removeUpdates(this);
		mLocatiomManager = null;
	}

	/**
	 * 位置情報更新
	 */
	@Override
	public void onLocationChanged(Location location)
	{
		// Kept so getLastLocations can answer later; it stays null until the first fix.
		lastLocation = location;

		// beginBroadcast returns the number of callbacks and must be paired with finishBroadcast
		// below; getBroadcastItem is valid only between the two.
		final int n = callbackList.beginBroadcast();

		final Map<String, Double> locationMap = new HashMap<String, Double>();

		// 緯度・経度を格納
		locationMap.put("latitude", location.getLatitude());
		locationMap.put("longitude", location.getLongitude());

		// Preferences are updated before the callbacks run, so code that reads them sees the new
		// position.
		PrefUtility pu = new PrefUtility(getApplicationContext());
		pu.setGpsPosition(location.getLatitude(), location.getLongitude());

		Log.e(TAG, "LOC:" + location.getLatitude() + ","
				+ location.getLongitude());

		// クライアントのコールバック関数
		for (int i = 0; i < n; i++)
		{
			try
			{
				// A RemoteException from one client is swallowed, so a dead client does not stop
				// the others from receiving the fix.
				callbackList.getBroadcastItem(i).getLocation(locationMap);
			} catch (RemoteException e)
			{
				// The RemoteCallbackList will take care of removing
				// the dead object for us.
			}
		}

		// 地図表示
		if ((pu.getQuestNo().length() != 0)
				& (QuestDetailActivity.tougokumap != null))
		{

			// Runs only when a quest number is stored and the quest map exists; the camera-follow
			// setting is passed to the marker update.
			TougokuMap TMA = new TougokuMap(this);

			TMA.MyLocationIconSet(location.getLatitude(),
					location.getLongitude(), pu.getCameraFollow());
		}

		// 要件判定
		JudgeUtility JU = new JudgeUtility(this);
		JU.isChangedJudge(JudgeUtility.JUDGE_GEO);

		// Closes the broadcast started above.
		callbackList.finishBroadcast();
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}
}
