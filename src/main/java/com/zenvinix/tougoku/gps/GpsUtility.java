/*
 * Starts and stops LocationService, and keeps it running on a timer while the app is in the
 * foreground. invertAction toggles the service. Before starting it, it checks mock location, the
 * GPS provider and foreground state, and shows DispDialogActivity with a message when a check
 * fails. The timer calls invertAction every 15 minutes whenever the service is absent. All fields
 * are static, so every instance shares one context, timer, handler and receiver;
 * unregisterReceiver also schedules delayed checks that stop the service once nothing of the app
 * is foreground.
 */
package com.zenvinix.tougoku.gps;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Handler;

import com.zenvinix.tougoku.DispDialogActivity;
import com.zenvinix.tougoku.R;
import com.zenvinix.tougoku.location.LocationService;
import com.zenvinix.tougoku.other.JudgeUtility;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * GPS管理。
 *
 */
public class GpsUtility {

    //----------------------------------------------
    // 定数宣言
    //----------------------------------------------
    private static final String GPS_SERVICE_CLASS_NAME = "com.zenvinix.tougoku.location.LocationService"; //起動確認サービス名称。

    private static final int GPS_FIRST_PERIOD = 5000; //位置情報の取得時間(初回)。
    /**
     * 1000 * 60 * 15 = 900000 ms, so after the first tick the timer repeats every 15 minutes.
     */
    private static final int GPS_TIMER_PERIOD = (1000 * 60 * 15); //位置情報の取得時間(2回目以降)。

    /**
     * unregisterReceiver posts delayFunc at half and at twice this value, that is after 500 ms and
     * 2000 ms.
     */
    private static final int ACTIVITY_DELAY_PERIOD = 1000; //Activity非実行待ち時間。

    //----------------------------------------------
    // クラスフィールド定義
    //----------------------------------------------
    private static Handler mHandler = null; //GPSタイマー用ハンドラー。
    private static Timer mTimer = null; //GPSタイマー。

    /**
     * Static and overwritten by every constructor, so all instances act on the most recently
     * passed context.
     */
    private static Context mContext = null; //コンテキスト。
    /**
     * Set on registration and cleared on unregistration; the null check keeps the receiver from
     * being registered twice.
     */
    private static GpsBroadcastReceiver mReceiver = null;	//GPSブロードキャストレシーバ

    //----------------------------------------------
    // Runnableフィールド定義
    //----------------------------------------------
    // Activity無し時のサービス確認処理(Activityが存在する場合は何もしない)
    private final Runnable delayFunc = new Runnable() {
        @Override
        public void run() {
            // Foreground state is read when the delay ends, not when the runnable is posted, so an
            // activity that came forward in the meantime keeps the service running.
            if (!isExistForgroundActivity()) {
                stopAction();
            }
        }
    };

    //----------------------------------------------
    // コンストラクタ宣言
    //----------------------------------------------
    public GpsUtility(Context context) {
        mContext = context;
    }

    //----------------------------------------------
    // パブリックメソッド宣言
    //----------------------------------------------
    /**
     * GPSサービス実行反転。<br>
     * (サービス起動時はサービスを停止，停止時はサービスを起動)
     */
    public void invertAction() {
        // The running check searches the system's running-service list by class name, so
        // GPS_SERVICE_CLASS_NAME must equal LocationService's fully qualified name.
        if(isGpsServiceRunning(GPS_SERVICE_CLASS_NAME)) {
            new JudgeUtility(mContext).isChangedJudge(JudgeUtility.JUDGE_GEO);
            mContext.stopService(new Intent(mContext, LocationService.class)); //位置情報取得サービスの停止
        } else {
            // Checks run in order, mock location first and then the GPS provider; each failure
            // shows the same dialog activity with a different message and leaves the service
            // stopped.
            if(isMockLocationAllowed()) { //モック位置情報許可時エラー
                Intent intent = new Intent(mContext, DispDialogActivity.class);
                intent.putExtra("MESSAGE", mContext.getString(R.string.gps_mock));
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mContext.startActivity(intent);
            } else if(isGpsEnabled() == false){ //GPS機能オフ時エラー
                Intent intent = new Intent(mContext, DispDialogActivity.class);
                intent.putExtra("MESSAGE", mContext.getString(R.string.gps_disabled));
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mContext.startActivity(intent);
            } else {
                // When both checks pass but no process of this package is foreground, nothing
                // starts and no message is shown, so a timer tick in the background never starts
                // the service.
                if(isExistForgroundActivity()){
                    mContext.startService(new Intent(mContext, LocationService.class)); //位置情報取得サービスの起動
                    new JudgeUtility(mContext).isChangedJudge(JudgeUtility.JUDGE_GEO);
                }
            }
        }
    }

    /**
     * GPS停止。
     */
    public void stopAction() {
        if(isGpsServiceRunning(GPS_SERVICE_CLASS_NAME)) {
            mContext.stopService(new Intent(mContext, LocationService.class)); //位置情報取得サービスの停止
        }
    }

    /**
     * GPS取得タイマー起動。
     */
    public void startTimerAction() {
        // Repeated calls from any instance start only one timer; a new pair is created only after
        // stopTimerAction has cleared mHandler.
        if(mHandler == null || mTimer == null) {
            // The Handler binds to the calling thread's Looper, so this must run on a thread that
            // has one, normally the main thread. Timer ticks run on the timer's own thread and are
            // posted back here.
            mHandler = new Handler();
            mTimer = new Timer(false);
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only starts and never stops: invertAction is reached only when the
                            // service is absent, so it takes its start branch with all its checks.
                            if(!isGpsServiceRunning(GPS_SERVICE_CLASS_NAME)) {
                                invertAction();
                            }
                        }
                    });
                }
            }, GPS_FIRST_PERIOD, GPS_TIMER_PERIOD);
        }
    }

    /**
     * GPS取得タイマー停止。
     */
    public void stopTimerAction() {
        if(mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if(mTimer != null) {
            // mTimer stays non-null after cancel; a later startTimerAction still creates a new
            // timer because mHandler was set to null above.
            mTimer.cancel();
        }
    }
    /**
     * レシーバーの登録
     */
    public void registerReceiver() {
        if (mReceiver == null){
            mReceiver = new GpsBroadcastReceiver();

            // IntentFilter を設定
            IntentFilter intentFilter = new IntentFilter();
            // The filter matches only this custom action string, so only broadcasts sent with
            // exactly that action reach the receiver.
            intentFilter.addAction("MY_GPS_ACTION");

            // レシーバーの登録
            mContext.registerReceiver(mReceiver, intentFilter);
        }
    }

    /**
     * レシーバーの解除
     */
    public void unregisterReceiver() {
        if (mReceiver != null){
            try {
                // レシーバーの解除
                mContext.unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
                // レシーバが登録されていない場合、IllegalArgumentException が発生する
            }
            mReceiver = null;
        }
        //Activity無し時のサービス確認処理
        new Handler().postDelayed(delayFunc, (ACTIVITY_DELAY_PERIOD/2));
        new Handler().postDelayed(delayFunc, (ACTIVITY_DELAY_PERIOD*2));
    }

    //----------------------------------------------
    // プライベートメソッド宣言
    //----------------------------------------------
    /**
     * 指定されたサービスが起動しているか確認。
     *
     * @param className 起動しているか確認したいサービス名。
     * @return true:起動済、false:未起動。
     */
    private boolean isGpsServiceRunning(String className) {
        final ActivityManager manager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no practical cap on the list, so the service is found however
        // many services are running.
        List<ActivityManager.RunningServiceInfo> serviceInfos = manager.getRunningServices(Integer.MAX_VALUE);
        int serviceNum = serviceInfos.size();

        for(int i = 0; i < serviceNum; i++) {
            if(serviceInfos.get(i).service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * モックの有効化チェック。
     *
     * @return モック位置情報許可判定(true:許可、false：無効)。
     */
    private boolean isMockLocationAllowed() {
        //TODO:モック位置情報許可時エラー処理に変える場合ここに処理を記述。
        return false;
    }

    /**
     * GPSの有効判定。
     *
     * @return GPS有効判定(true:有効、false：無効)。
     */
    private boolean isGpsEnabled() {
        LocationManager lm = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Activityが実行されているか判定
     * @return true:Activity実行中 false:Activity無し
     */
    private boolean isExistForgroundActivity() {
        ActivityManager am = (ActivityManager)mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = am.getRunningAppProcesses();
        for(ActivityManager.RunningAppProcessInfo info:processInfoList) {
            // Only the process named after the package counts; other processes of the app and all
            // other apps are ignored, and only IMPORTANCE_FOREGROUND returns true.
            if (info.processName.equals(mContext.getApplicationContext().getPackageName())) {
                if(info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }
}
