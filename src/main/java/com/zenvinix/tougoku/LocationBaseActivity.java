package com.zenvinix.tougoku;

import android.app.Activity;

/**
 * 位置情報を扱う画面の基底Activity.
 */
public class LocationBaseActivity extends Activity {
}
