/*
 * Hosts the game in a Unity-based activity and connects it to EjoySDK, Google Play billing and the
 * native libluaaux library. onCreate takes one of two paths. A duplicate instance that was brought
 * to the front is finished at once and flagged with mRepeatCreate, so most lifecycle hooks only
 * log for it. Otherwise it registers two callback routes with EjoySDK: one parks Lua work until
 * InitLua supplies a Lua state and handler, and the other delivers init results on the thread that
 * ran onCreate. The lifecycle overrides relay each event to the SDK singletons. InitLua, ClearLua
 * and the protected helpers are not called from within this class.
 */
package com.torbenix.ejoysdk;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.obvanix.sdk.channel.platform.tools.PermissionCheckUtils;
import com.obvanix.sdk.game.platform.PlatformGame;

import java.io.IOException;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class MainActivity extends MyUnityActivity{
	private static final String TAG = "EjoySDK";

	static {
		// Loads libluaaux when the class is initialised, so SetAuxAAssetManager and any other
		// native method here can be called afterwards.
		System.loadLibrary("luaaux");
	}

	/**
	 * Lua runnables posted while no Lua state is active; InitLua drains them and ClearLua discards
	 * them.
	 */
	private ArrayList<Runnable> runnableList;
	/**
	 * Native Lua state handle; 0 means none, which makes the Lua callback queue work instead of
	 * posting it.
	 */
	private long luaState = 0;
	private Handler mLuaHandler = null;
	/**
	 * Bound to the thread that ran onCreate; onDestroy sets it to null so that late init callbacks
	 * are dropped.
	 */
	private Handler mInitHandler = null;
	private AssetManager assmgr = null;
	/**
	 * True when this instance was a duplicate finished in onCreate; most lifecycle hooks then only
	 * log.
	 */
	public boolean mRepeatCreate = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog is only shown and creation continues; pressing its button ends the process.
		if (!isOnline()) {
			showNetErrorDialog();
		}
		runnableList = new ArrayList<Runnable>();

		// This flag means an existing task was brought forward, so this second instance finishes
		// immediately without initialising any SDK.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			Log.i(TAG, "onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
			mRepeatCreate = true;
			finish();
		} else {
			mInitHandler = new Handler();
			// Thread id of onCreate, compared later to decide whether an init callback can run
			// inline.
			final int tid = Process.myTid();
			EjoySDK.init(this, new LuaCallbackHandler() {
				@Override
				public void post(Runnable runnable) {
					// InitLua sets both values; until then, and again after ClearLua, work is
					// parked in runnableList.
					if (luaState != 0 && mLuaHandler != null) {
						mLuaHandler.post(runnable);
					} else {
						runnableList.add(runnable);
					}
				}
			}, new EjoySDK.OnInitCallBackHandler(){

				@Override
				public void post(Runnable runnable) {
					if (mInitHandler != null) {
						// On the same thread the runnable runs immediately; from any other thread
						// it is posted back through mInitHandler. Once onDestroy clears the
						// handler, runnables are silently dropped.
						if (tid == Process.myTid()) {
							runnable.run();
						} else {
							mInitHandler.post(runnable);
						}
					}
				}

			});
			EjoySDK.getInstance().onCreate(this);
			GooglePlayBilling.getInstance().onCreate(this);

			assmgr = getResources().getAssets();
			// Gives the native library the asset manager so native code can read APK assets.
			SetAuxAAssetManager(assmgr);
		} // end else
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (mRepeatCreate) {
			Log.i(TAG, "onStart is repeat activity!");
		}
		else {
			EjoySDK.getInstance().onStart(this);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mRepeatCreate) {
			Log.i(TAG, "onActivityResult is repeat activity!");
		}
		else {
			EjoySDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
			GooglePlayBilling.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared before anything else so that init callbacks arriving during or after teardown
		// are ignored.
		mInitHandler = null;
		super.onDestroy();
		if (mRepeatCreate) {
			Log.i(TAG, "onDestroy is repeat activity!");
		}
		else {
			EjoySDK.getInstance().onDestroy(this);
			GooglePlayBilling.getInstance().onDestroy();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (mRepeatCreate) {
			Log.i(TAG, "onRestart is repeat activity!");
		}
		// Unlike most hooks, onRestart and onNewIntent forward to EjoySDK even for a repeat
		// instance.
		EjoySDK.getInstance().onRestart(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mRepeatCreate) {
			Log.i(TAG, "AppActivity:onPause is repeat activity!");
		}
		else {
			EjoySDK.getInstance().onPause(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mRepeatCreate) {
			Log.i(TAG, "onStop is repeat activity!");
		}
		else {
			EjoySDK.getInstance().onStop(this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (mRepeatCreate) {
			Log.i(TAG, "onNewIntent is repeat activity!");
		}
		EjoySDK.getInstance().onNewIntent(this, intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mRepeatCreate) {
			Log.i("onResume", "is repeat activity!");
		}
		else
		{
			EjoySDK.getInstance().onResume(this);
		}
		
	}

	protected void InitLua(long lua_state){
    	// The state and handler are set before the queue is drained, so runnables posted during
    	// the drain go straight to mLuaHandler instead of changing the list being iterated.
    	luaState = lua_state;
    	Log.i(TAG,"java ls " + luaState);
    	// new Handler() binds to the Looper of the thread calling InitLua, so later Lua callbacks
    	// run on that thread.
    	mLuaHandler = new Handler();
    	EjoySDK.getInstance().luaInit(lua_state,false);

    	for (Runnable runnable : runnableList) {
    		// Queued runnables run synchronously here, in the order they were posted.
    		runnable.run();
		}
    	runnableList.clear();
    }
    
    protected void ClearLua(){
    	EjoySDK.getInstance().luaFree();
    	mLuaHandler = null;
    	Log.i(TAG,"Java_com_torbenix_ejoysdk_EjoySDK_luaCallback clean");
    	// Resetting to 0 makes the Lua callback queue again until the next InitLua; anything
    	// already queued is discarded below.
    	luaState = 0;
    	
    	runnableList.clear();
    }
    
    protected byte[] loadAsset (String path) 
    {
        byte[] bs = null;
        try {
            InputStream input = getAssets().open(path);
            // available() is taken as the whole asset size; readFully then fills exactly that many
            // bytes or throws.
            bs = new byte[input.available()];
            new DataInputStream(input).readFully(bs);
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException, including a missing asset, gives null.
            bs = null;
        }
        return bs;
    }
    protected String loadAssetAsString (String path) 
    {
        byte[] data = loadAsset(path);
        // A missing or unreadable asset becomes an empty string; bytes are decoded with the
        // platform default charset.
        return (data == null) ? "" : new String(data);
    }
    
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }
    public void showNetErrorDialog()
    {
    	if (!this.isFinishing())
    	{
    		AlertDialog dialog = new AlertDialog.Builder(this)
    		.setTitle("目前網路連線不穩定,請檢查網路連線並重新開啟遊戲")
    		.setPositiveButton("確定", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming ends the whole process, not just the dialog.
					System.exit(0);
					
				}})
    		.create();
    		dialog.show();
    	}
    	this.getContentResolver();
    }

    protected int getBatteryPercentage() {
        float batteryPct = -1;
        Intent batteryIntent = null;
    	{
        	IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // ACTION_BATTERY_CHANGED is sticky, so registering a null receiver returns the last
            // broadcast without subscribing to updates.
            batteryIntent = registerReceiver(null, iFilter); 

            int level = batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
            int scale = batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;

            // Example: a level of 57 on a scale of 100 gives 0.57.
            batteryPct = level / (float)scale;
    	}
    	
    	{ // round to the nearest whole percent
        	// Adding 0.5 and then flooring rounds to the nearest percent: 0.57 becomes 57.5 and
        	// then 57, while 0.576 becomes 58.1 and then 58.
        	batteryPct = batteryPct * 100.0f + 0.5f;
        	batteryPct = (float)Math.floor(batteryPct);
    	}
    	
    	return (int) batteryPct;
    }

    protected String getSysID() {
    	// Returns the four-character text "null", not a null reference.
    	return "null";
    }
    protected void SavePhoto(String jpeg_path)
    {
    	PlatformGame.getGameHandle().doSaveImageToPhotoLibrary(this, jpeg_path);
    }
    
    protected View GetRootView()
    {
    	// android.R.id.content is the frame that holds the view set by setContentView.
    	return findViewById(android.R.id.content); 
    }
    

    /**
     * Implemented in libluaaux; onCreate ignores the returned value.
     */
    private static native long SetAuxAAssetManager(AssetManager assetManager);
    
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarded so that the SDK's permission helper receives the grant results.
		PermissionCheckUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
