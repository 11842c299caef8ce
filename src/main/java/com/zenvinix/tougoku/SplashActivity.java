/*
 * Shows the splash layout without a title bar for 2000 ms, then starts OpeningActivity and
 * finishes itself so the splash does not stay on the back stack. onCreate posts the delayed start
 * to a Handler and onDestroy removes it, so leaving the splash early cancels the pending jump.
 */
package com.zenvinix.tougoku;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class SplashActivity extends Activity 
{
    private Handler displayMainActivityHandler = new Handler();
    private Runnable displayMainActivityCallback = new Runnable()
    {
        public void run()
        {
        	Intent i = new Intent(getApplication(),
                                  OpeningActivity.class);
        	                   
            startActivity(i);

            // Splash画面終了
            finish();
        }
    };     

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
	    super.onCreate(savedInstanceState);

    	// タイトルバーを非表示にする
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);

    	// Splash画面の表示
	    setContentView(R.layout.splash);	

	    // 2000ミリ秒後に次画面へ遷移
	    displayMainActivityHandler.postDelayed(displayMainActivityCallback, 2000); 
    }
    
    @Override
    protected void onDestroy()
    {     
        super.onDestroy();
        
        // 2000ミリ秒以内で遷移した場合、破棄する
        if(displayMainActivityHandler != null)
        {
            displayMainActivityHandler.removeCallbacks(displayMainActivityCallback);           
        }
    }

}
