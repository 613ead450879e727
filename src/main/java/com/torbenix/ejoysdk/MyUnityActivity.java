/*
 * Base activity that hosts a UnityPlayer view and forwards lifecycle, configuration, focus, key
 * and motion events to it. mUnityPlayer stays null until initUnityPlayer runs, and every
 * forwarding method checks for null, so before that the activity behaves like a plain Activity.
 */
package com.torbenix.ejoysdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

public class MyUnityActivity extends Activity
{
	protected UnityPlayer mUnityPlayer;

	protected void onCreate(Bundle paramBundle)
	{
		// Window features must be requested before any content is added, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(paramBundle);
		getWindow().setFormat(PixelFormat.RGBX_8888);
	}
	protected void initUnityPlayer(){
		this.mUnityPlayer = new UnityPlayer(this);
		setContentView(this.mUnityPlayer);
		try {
			// Blocks the calling thread for 50 ms between attaching the player view and giving it
			// focus.
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		this.mUnityPlayer.requestFocus();
		// Reports focus to the player directly instead of waiting for onWindowFocusChanged.
		this.mUnityPlayer.windowFocusChanged(true);
	}
	protected void onDestroy()
	{
		if (this.mUnityPlayer != null) {
			// The player is shut down before the base teardown runs.
			this.mUnityPlayer.quit();
		}
		super.onDestroy();
	}

	protected void onPause()
	{
		super.onPause();
		if (this.mUnityPlayer != null) {
			this.mUnityPlayer.pause();
		}
	}

	protected void onResume()
	{
		super.onResume();
		if (this.mUnityPlayer != null) {
			this.mUnityPlayer.resume();
		}
	}

	public void onConfigurationChanged(Configuration paramConfiguration)
	{
		super.onConfigurationChanged(paramConfiguration);
		if (this.mUnityPlayer != null) {
			this.mUnityPlayer.configurationChanged(paramConfiguration);
		}
	}

	public void onWindowFocusChanged(boolean paramBoolean)
	{
		super.onWindowFocusChanged(paramBoolean);
		if (this.mUnityPlayer != null) {
			this.mUnityPlayer.windowFocusChanged(paramBoolean);
		}
	}

	public boolean dispatchKeyEvent(KeyEvent paramKeyEvent)
	{
		// Only ACTION_MULTIPLE key events are injected here; ordinary presses take normal dispatch
		// and reach onKeyDown or onKeyUp, which inject them.
		if ((paramKeyEvent.getAction() == KeyEvent.ACTION_MULTIPLE) && (this.mUnityPlayer != null)) {
			return this.mUnityPlayer.injectEvent(paramKeyEvent);
		}
		return super.dispatchKeyEvent(paramKeyEvent);
	}

	public boolean onKeyUp(int paramInt, KeyEvent paramKeyEvent)
	{
		if (this.mUnityPlayer != null) {
			return this.mUnityPlayer.injectEvent(paramKeyEvent);
		}
		return super.onKeyUp(paramInt, paramKeyEvent);
	}

	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
	{
		if (this.mUnityPlayer != null) {
			return this.mUnityPlayer.injectEvent(paramKeyEvent);
		}
		return super.onKeyDown(paramInt, paramKeyEvent);
	}

	public boolean onTouchEvent(MotionEvent paramMotionEvent)
	{
		if (this.mUnityPlayer != null) {
			return this.mUnityPlayer.injectEvent(paramMotionEvent);
		}
		return super.onTouchEvent(paramMotionEvent);
	}

	public boolean onGenericMotionEvent(MotionEvent paramMotionEvent)
	{
		if (this.mUnityPlayer != null) {
			return this.mUnityPlayer.injectEvent(paramMotionEvent);
		}
		return super.onGenericMotionEvent(paramMotionEvent);
	}
}
