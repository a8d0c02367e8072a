/*
 * Splash screen: shows the welcome layout fullscreen in portrait, and 1 s later opens
 * HomeActivity, then Tutortial on top, and finishes itself. Leaving the screen cancels the pending
 * launch, and returning posts it again.
 */
package com.Bralatro.iMeter.sketch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.Bralatro.iMeter.sketch.util.SketchXmlTools;
import com.Bralatro.iMeter.sketch.util.Trace;

public class MainActivity extends Activity {

	SketchXmlTools tools = null;
	private Handler mHandler;
	private Runnable mBoot;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
	        Trace.i("MainActivity+++++++++++++++++开始");
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        setContentView(R.layout.welcome);

	        // 延时1s 启动引导画面
	        mHandler = new Handler();
	        mBoot = new Runnable() {
	            @Override
	            public void run() {
	                // 先开首页，引导画面盖在上面，完成后回到首页
	                MainActivity.this.startActivity(new Intent(MainActivity.this, HomeActivity.class));
	                Intent mBootIntent = new Intent(MainActivity.this, Tutortial.class);
	                MainActivity.this.startActivity(mBootIntent);
	                // Finishing removes the splash from the back stack, so Back from the home
	                // screen does not return here.
	                MainActivity.this.finish();
	            }
	        };
	        mHandler.postDelayed(mBoot, 1000);
	        
	    }

	// 用户离开欢迎画面时不再打开首页，回来时重新计时
	@Override
	protected void onStop() {
		super.onStop();
		mHandler.removeCallbacks(mBoot);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mHandler.postDelayed(mBoot, 1000);
	}

}
