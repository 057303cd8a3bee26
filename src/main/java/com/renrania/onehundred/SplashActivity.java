/*
 * Splash screen that loads a `SplashAD` into the container and moves to `TaskActivity` once the ad
 * is dismissed or fails. Listener callbacks update the skip countdown and hide the placeholder
 * image. `canJump`, set in `onResume` and cleared in `onPause`, makes a dismissal that happens
 * while paused wait until the screen is resumed.
 */
package com.renrania.onehundred;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrania.onehundred.util.Logger;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends Activity implements SplashADListener {

	private static final String SKIP_TEXT_FORMAT = "点击跳过 %d";
	
	private SplashAD splashAd;
	private ViewGroup adContainer;
	private TextView skipView;
	private ImageView splashHolder;
	
	/**
	 * True while resumed. `jumpToTask` navigates only when it is already true; otherwise it sets
	 * it, and `onResume` completes the jump.
	 */
	public boolean canJump = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        
        adContainer = (ViewGroup)this.findViewById(R.id.splash_container);
        skipView = (TextView)findViewById(R.id.skip_view);
	    splashHolder = (ImageView)findViewById(R.id.splash_holder);

		// A fetch delay of 0 is passed straight to `SplashAD`.
		fetchSplashAd(this, adContainer, skipView, "YOUR_APP_ID", "YOUR_SPLASH_POS_ID", this, 0);
	}
	
	private void fetchSplashAd(Activity activity, ViewGroup adContainer,View skipContainer,
	      String appId, String posId, SplashADListener adListener, int fetchDelay) {   
		splashAd = new SplashAD(activity, adContainer, skipContainer, appId, posId, adListener, fetchDelay);
	}
	

	@Override
	public void onADPresent() {
		Logger.d("AD_", "SplashADPresent");
		MobclickAgent.onEvent(this, "eventShowAds");
		splashHolder.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onADClicked() {
		Logger.d("AD_", "SplashADClicked");
	}

	@Override
	public void onADTick(long millisUntilFinished) {
		Logger.d("AD_", "SplashADTick "+ millisUntilFinished + "ms");
		// Rounds to whole seconds: 4600 ms shows 5 and 4400 ms shows 4.
		skipView.setText(String.format(SKIP_TEXT_FORMAT,
				Math.round(millisUntilFinished / 1000f)));
	}

	@Override
	public void onADDismissed() {
		Logger.d("AD_", "SplashADDismissed");
		jumpToTask();
	}

	/**
	 * 拉取广告失败
	 */
	@Override
	public void onNoAD(int eCode) {
		Logger.d("AD_", "LoadSplashADFail, eCode=" + eCode);
		// No ad goes straight to the next screen without checking `canJump`.
		Intent intent = new Intent(this, TaskActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Trace: a dismissal while resumed finds `canJump` true and navigates. A dismissal while
	 * paused finds it false and sets it, so the next `onResume` sees true and navigates.
	 */
	private void jumpToTask() {
		if(canJump) {
			Intent intent = new Intent(this, TaskActivity.class);
			startActivity(intent);
			finish();
		}else{
			canJump = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		canJump = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if(canJump){
			jumpToTask();
		}
		canJump = true;
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home key events are consumed here, so the splash cannot be left with those
		// keys.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
