/*
 * Client-side helper that switches the location service on and off and takes in the positions it
 * sends back. invertAction checks whether the service is running: if so it runs the geo check and
 * unbinds; otherwise it checks mock location and the GPS setting, shows a dialog when one fails,
 * and binds only when the app is in the foreground. After the asynchronous connection,
 * onServiceConnected registers the callback, and from then on each position is stored in
 * preferences and triggers the geo check. Each instance owns its own connection and callback, so
 * unbindService must be called on the instance that bound.
 */
package com.zenvinix.tougoku.location;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zenvinix.tougoku.DispDialogActivity;
import com.zenvinix.tougoku.R;
import com.zenvinix.tougoku.other.JudgeUtility;
import com.zenvinix.tougoku.other.PrefUtility;

import java.util.List;
import java.util.Map;

/**
 * ロケーション関連機能
 */
public class LocationUtility
{

	// ログ出力用
	protected static final String TAG = "LocationUtility";
	// GPSサービスクラス名
	private static final String GPS_SERVICE_CLASS_NAME = "com.zenvinix.tougoku.location.LocationService";

	private Context mContext;

	/**
	 * Non-null only between onServiceConnected and a disconnect; while it is null, unbindService
	 * does nothing.
	 */
	private ILocationService mILocationService;

	public LocationUtility(Context context)
	{
		mContext = context;
	}

	/**
	 * AIDLによるサービスのバインド
	 */
	public void bindService()
	{
		// Binds by action name within this package, so the service's manifest entry must declare
		// this action in an intent filter.
		final Intent intent = new Intent(ILocationService.class.getName()); // サービスを呼び出すためのIntent
		// Limiting the intent to this package means only this app's service can match the action.
		intent.setPackage(mContext.getPackageName());
		Log.d(TAG, intent.toString());

		// BIND_AUTO_CREATE creates the service when it is not running; the binding finishes later,
		// and the callback is registered in onServiceConnected, not here.
		mContext.bindService(intent, locationServiceConn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * AIDLによるサービスのバインド解除
	 */
	public void unbindService()
	{
		try
		{
			if (mILocationService != null)
			{
				// The callback is unregistered before unbinding; the call is one-way, so it does
				// not wait for the service.
				mILocationService.unregisterCallback(callback);
				mContext.unbindService(locationServiceConn);
			}
		} catch (Exception e)
		{
			// Any failure, including an IllegalArgumentException from unbinding a connection that
			// is not registered, is only printed.
			e.printStackTrace();
		}
	}

	/**
	 * 【GPS ON/OFF】 バインドの有効化／無効化をハンドリングする
	 */
	public void invertAction()
	{
		// The decision is based on whether the service is running in the system, not on this
		// instance's binding, so a service started elsewhere counts as on.
		if (isGpsServiceRunning(GPS_SERVICE_CLASS_NAME))
		{ // GPSサービスが起動中の場合

			// 要件判定
			JudgeUtility JU = new JudgeUtility(mContext);
			// The geo check runs before unbinding, while the last stored position is still in
			// place.
			JU.isChangedJudge(JudgeUtility.JUDGE_GEO);

			this.unbindService();// バインドを解除する
		} else
		{ // GPSサービスが停止中の場合

			// GPS mockのチェック
			if (this.isMockLocationAllowed())
			{
				Intent intent = new Intent(mContext, DispDialogActivity.class);
				intent.putExtra("MESSAGE", mContext.getString(R.string.gps_mock));
				// SINGLE_TOP reuses an existing dialog activity that is already on top instead of
				// stacking a second one.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mContext.startActivity(intent);
			}
			// GPS enabledのチェック
			else if (!this.isGpsEnabled())
			{
				Intent intent = new Intent(mContext, DispDialogActivity.class);
				intent.putExtra("MESSAGE", mContext.getString(R.string.gps_disabled));
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mContext.startActivity(intent);
			} else if (this.isExistForgroundActivity()) // アプリがフォアグランドの場合のみ処理有効にする
			{
				// Binding happens only when the app is in the foreground; in the background
				// nothing is done and no dialog is shown.
				bindService(); // GPSサービスとのバインド
				// 要件判定
				JudgeUtility JU = new JudgeUtility(mContext);
				JU.isChangedJudge(JudgeUtility.JUDGE_GEO);
			}
		}
	}

	/**
	 * GPSサービスが起動中かどうかを判定する
	 * 
	 * @param className
	 * @return true:起動中 false:停止中
	 */
	private boolean isGpsServiceRunning(String className)
	{
		final ActivityManager actManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

		// Integer.MAX_VALUE as the limit asks for every running service, so the match is not cut
		// off by a short list.
		final List<RunningServiceInfo> serviceInfos = actManager.getRunningServices(Integer.MAX_VALUE);

		final int serviceNum = serviceInfos.size();
		for (int i = 0; i < serviceNum; i++)
		{
			// Compared with the fully qualified class name, so the constant must be updated if the
			// service class is renamed or moved.
			if (serviceInfos.get(i).service.getClassName().equals(className))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * モックロケーションが許可されているかの確認 (常にfalse)
	 * 
	 * @return true:許可されている
	 */
	private boolean isMockLocationAllowed()
	{
		return false;
	}

	/**
	 * GPS関連機能が使えるかの確認 (端末設定-位置情報を利用)
	 * 
	 * @return true:機能利用可能
	 */
	private boolean isGpsEnabled()
	{

		final LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is checked; network location being on does not count as enabled.
		if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			return false;
		}
		return true;
	}

	/**
	 * フォアグランドでの実行を確認する
	 * 
	 * @return true:起動中 false:停止中
	 */
	private boolean isExistForgroundActivity()
	{
		final ActivityManager am = (ActivityManager) mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		final List<RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();

		// Matches the process named after the package, which is the app's default process, and
		// only at foreground importance.
		for (final RunningAppProcessInfo info : processInfoList)
		{
			// 実行中のパッケージが同じか確認する 同じの場合はtrueを返す
			if (info.processName.equals(mContext.getApplicationContext().getPackageName()) && info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * AIDL　サービスとのコネクション
	 */
	private ServiceConnection locationServiceConn = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// Inside the service's process this is the service's stub itself; across processes it
			// is a Proxy that sends one-way transactions.
			mILocationService = ILocationService.Stub.asInterface(service);
			try
			{
				// One-way call: registration is not confirmed, and positions start arriving with
				// the next fix.
				mILocationService.registerCallback(callback);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Clearing the reference makes later unbindService calls skip unregistering and
			// unbinding.
			mILocationService = null;
			mContext.unbindService(locationServiceConn);
		}
	};

	/**
	 * コールバック
	 */
	private ILocationServiceCallback callback = new ILocationServiceCallback.Stub()
	{
		@SuppressWarnings(
		{ "unchecked", "rawtypes" })
		@Override
		public void getLocation(Map loc) throws RemoteException
		{
			// The service always sends a non-null map to getLocation, built from the fix in
			// onLocationChanged.
			Log.d(TAG, "getLocation:" + loc.toString());

			PrefUtility pu = new PrefUtility(mContext.getApplicationContext());
			// Values are the boxed Doubles the service put under these keys; both are stored
			// together as one position.
			pu.setGpsPosition((Double) loc.get("latitude"), (Double) loc.get("longitude"));

			// 要件判定
			JudgeUtility JU = new JudgeUtility(mContext);
			JU.isChangedJudge(JudgeUtility.JUDGE_GEO);
		}

		@SuppressWarnings(
		{ "rawtypes" })
		@Override
		public void getLastLocation(Map loc) throws RemoteException
		{
			// 位置情報が未取得の場合はnullが渡される
			if (loc == null)
			{
				// A null map means the service has no fix yet, so the stored position and the geo
				// check are left as they are.
				return;
			}
			PrefUtility pu = new PrefUtility(mContext.getApplicationContext());
			pu.setGpsPosition((Double) loc.get("latitude"), (Double) loc.get("longitude"));

			// 要件判定
			JudgeUtility JU = new JudgeUtility(mContext);
			JU.isChangedJudge(JudgeUtility.JUDGE_GEO);
		}
	};

}
