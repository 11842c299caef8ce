/*
 * Computes a compass heading from the accelerometer and magnetic field sensors and turns the map
 * camera to it when the heading moves more than 15 degrees while map follow is on.
 * startLocationOrientation registers this listener for each matching sensor; onSensorChanged keeps
 * the latest reading of each, builds a rotation matrix, remaps it, reads the azimuth and converts
 * it to whole degrees from 0 to 359. The context, sensor manager, sensor flags, current heading
 * and baseline heading are static, so they are shared by every instance the service creates.
 */
package com.zenvinix.tougoku.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.zenvinix.tougoku.QuestDetailActivity;
import com.zenvinix.tougoku.TougokuMap;

import java.util.List;

public class LocationOrientation implements SensorEventListener
{
	/**
	 * 16 floats is the 4x4 matrix form that getRotationMatrix, remapCoordinateSystem and
	 * getOrientation accept.
	 */
	private static final int MATRIX_SIZE = 16;
	// 処理対象
	private static Context mContext = null;
	/**
	 * Set by startLocationOrientation and used by stopLocationOrientation, so start must run
	 * before stop can unregister anything.
	 */
	public static SensorManager mSensorManager;
	float[] inR = new float[MATRIX_SIZE];
	float[] outR = new float[MATRIX_SIZE];
	float[] I = new float[MATRIX_SIZE];
	/**
	 * getOrientation fills this with azimuth, pitch and roll in radians; only index 0 is used.
	 */
	float[] orientationValues = new float[3];

	// 地磁気センサと加速度センサーがあるか無いかを保存
	public static boolean mIsMagSensor = false;
	/**
	 * Each flag is set only when a sensor of that type was registered, and stop unregisters only
	 * when at least one is set, then clears both.
	 */
	public static boolean mIsAccSensor = false;

	/**
	 * Hold the latest magnetic and accelerometer readings; each event updates only its own array,
	 * so the matrix always pairs the newest of each.
	 */
	float[] magneticValues = new float[3];
	float[] accelerometerValues = new float[3];

	// 求められた角度を保存する
	public static float morientation;
	/**
	 * Baseline heading for the 15-degree test; 0 means no baseline, so the next reading becomes
	 * the baseline, and a real heading of exactly 0 is treated the same way.
	 */
	private static float oldOrientation = 0;

	/**
	 * The context goes into a static field, so every instance uses the context of the one created
	 * last.
	 */
	public LocationOrientation(LocationService context)
	{
		// 自分を保管しておく
		mContext = context;
	}

	public void startLocationOrientation()
	{

		// Managerを取得する
		mSensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);

		Log.v("SSEsensor", String.valueOf(mSensorManager));

		// 登録してあるセンサーを取得
		List<Sensor> sensors = mSensorManager
				.getSensorList(Sensor.TYPE_ALL);
		// Each sensor of a matching type is registered, so a device listing two magnetic sensors
		// feeds events from both.
		for (Sensor sensor : sensors)
		{
			// 方位センサーの確認 センサーがあった場合は登録してフラグをたてる
			if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
			{
				// The last argument is a sampling period in microseconds: 1000 * 10000 is
				// 10,000,000 µs, a hint of one event per 10 seconds.
				mSensorManager.registerListener(this, sensor,
						1000 * 10000);
				mIsMagSensor = true;
			}

			// 加速度センサーの確認 センサーがあった場合は登録してフラグをたてる
			if (sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			{
				mSensorManager.registerListener(this, sensor,
						1000 * 10000);
				mIsAccSensor = true;
			}

		}

	}

	public void stopLocationOrientation()
	{
		if (mIsMagSensor | mIsAccSensor)
		{
			mSensorManager.unregisterListener(this);
			mIsMagSensor = false;
			mIsAccSensor = false;
		}
	}

	/** センサーリスナー 必須EVENT 中は何もしない */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	@Override
	public void onSensorChanged(SensorEvent eve)
	{
		// 変化したセンサーの値を保持する
		if (eve.accuracy != 0)
		{
			// Reached only when accuracy is not 0, the unreliable status, so unreliable events
			// change neither stored reading.
			switch (eve.sensor.getType())
			{
			case Sensor.TYPE_ACCELEROMETER:
			{
				// Cloned because the event's values array belongs to the framework and may be
				// reused for later events.
				accelerometerValues = eve.values.clone();
				break;
			}

			case Sensor.TYPE_MAGNETIC_FIELD:
			{
				magneticValues = eve.values.clone();
				break;
			}
			}

			if ((accelerometerValues != null) && (magneticValues != null))
			{

				SensorManager.getRotationMatrix(inR, I, accelerometerValues,
						magneticValues);
				// axisspecifyer
				SensorManager.remapCoordinateSystem(inR,
						SensorManager.AXIS_X,
						SensorManager.AXIS_Z, outR);
				// Azimuth comes out in radians in the range −π to π and is measured in the
				// remapped axes.
				SensorManager.getOrientation(outR, orientationValues);

				try
				{
					morientation = radianToDegree(orientationValues[0]);
					// Folds negative headings into 0–359: −0.5 rad gives floor(−28.6) = −29, and
					// 360 − 29 = 331.
					if (morientation < 0)
					{
						morientation = 360 + morientation;
					}
				} catch (Exception e)
				{
					morientation = 0;
				}

				if (oldOrientation == 0)
				{
					oldOrientation = morientation;
				}
				// 15度を超える変化 AND mDoFollowがtrueの時のみ処理
				int ti = (int) oldOrientation - (int) morientation;
				// Changes of 15 degrees or less in either direction leave the camera alone and
				// keep the current baseline.
				if ((ti < -15) | (ti > 15))
				{
					if (QuestDetailActivity.tougokumap != null
							& TougokuMap.mDoFollow)
					{
						TougokuMap.CameraIF = false;

						if (QuestDetailActivity.tougokumap != null)
						{
							// set the new camera angle
							CameraPosition.Builder cameraBuilder = new CameraPosition.Builder(
									QuestDetailActivity.tougokumap
											.getCameraPosition());
							// Only the bearing changes; target, zoom and tilt are copied from the
							// map's current camera position.
							cameraBuilder.bearing(morientation);
							CameraPosition cameraPosition = cameraBuilder
									.build();
							CameraUpdate cameraUpdate = CameraUpdateFactory
									.newCameraPosition(cameraPosition);
							QuestDetailActivity.tougokumap
									.animateCamera(cameraUpdate);

							// Clearing the baseline makes the next reading the new reference, so
							// the camera turns again only after a further change of more than 15
							// degrees.
							oldOrientation = 0;
						}
					}
				}

			}
		}

	}

	/** 弧度法 を 度数法 に変換する */
	int radianToDegree(float rad)
	{
		// Floors rather than rounds: 1.0 rad is 57.3° and gives 57, and −0.5 rad gives −29.
		return (int) Math.floor(Math.toDegrees(rad));
	}

}
