/*
 * Decides where the app starts and loads its configuration first. onCreate resets read flags, lets
 * a "start_screen" extra override the stored current screen, and then does one of two things: if
 * launched from a notification while AppData is active, it moves straight on; otherwise it fetches
 * the config from the server. A good reply is fed to AppData and also saved for offline use. A
 * network or JSON failure falls back to the config restored from file, and if that also fails, an
 * error alert's OK closes the screen. gotoNext resets the prayer alarm and routes on the stored
 * screen to SignupActivity or ActivityMainMenu.
 */
package com.obvenix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.obvenix.android.mode.AppData;
import com.obvenix.android.util.AsyncTaskResult;
import com.obvenix.android.util.LibFile;
import com.obvenix.android.util.LibHttp;
import com.obvenix.android.util.Util;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity{
	private AppData appData;
	private boolean finishOnOk = false;
	private boolean isFromNotif=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("9DOL", "SplashActivity - onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		
		appData = AppData.getInstance(getApplicationContext());
		LibFile.getInstance(getApplicationContext()).resetReadFlags();
		// -1 marks a missing extra; when the extra is present, it overrides the stored screen
		// before any routing reads it.
		if(getIntent().getIntExtra("start_screen", -1)!=-1){
			Log.v("9DOL", "MN - START SCREEN");
		    LibFile.getInstance(this).setCurrentScreen(getIntent().getIntExtra("start_screen", -1));
		}

        if(getIntent().getBooleanExtra("from_notification", false)){
            // The active flag is set in SignupActivity.onCreate and cleared in its onDestroy;
            // while it is set, the config fetch is skipped.
            if(appData.isActive()){
                Log.v("9DOL", "MN - FROM NOTIFICATION");
                gotoNext(true);
            }else{
                //forcefully start
                Log.v("9DOL", "MN - CALL");
                AsyncHttpGetConfig asyncTask = new AsyncHttpGetConfig();
                // doInBackground ignores its parameter; the empty string only fills the varargs.
                asyncTask.execute(new String[]{""});
            }
        }else{
            Log.v("9DOL", "MN - CALL");
            AsyncHttpGetConfig asyncTask = new AsyncHttpGetConfig();
            asyncTask.execute(new String[]{""});
        }
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set(Fields.SCREEN_NAME, "Splash");
		easyTracker.send(MapBuilder.createAppView().build());
		
	}
	
	@Override
	public void onStop() {
	   super.onStop();
	   EasyTracker.getInstance(this).activityStop(this);
	}
		
	private void startGotoTimer(){
		Timer t = new Timer();
		// TimerTask runs on the timer's own thread, so gotoNext is posted back to the UI thread,
		// where starting activities and finishing must happen.
		t.schedule(new TimerTask(){
			@Override
			public void run() {
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						gotoNext(true);
					}
				});
			}
			
		}, AppConstants.TIMER_SPLASH);
	}
	
	
	private void gotoNext(boolean animation){
		Util.setPrayerAlarm(getApplicationContext(), false);
		Intent i;
		Log.v("9DOL", "SCREEN  : "+ LibFile.getInstance(getApplicationContext()).getCurrentScreen());
		// Signup and any unlisted value go to SignupActivity; each listed post-signup screen goes
		// to ActivityMainMenu.
		switch(LibFile.getInstance(getApplicationContext()).getCurrentScreen()){
            case AppData.SCREEN_SIGNUP:
                i = new Intent (SplashActivity.this, SignupActivity.class);
                break;
            case AppData.SCREEN_SETUP:
            case AppData.SCREEN_MENU:
            case AppData.SCREEN_NOVENA:
            case AppData.SCREEN_PRAYER_1:
            case AppData.SCREEN_PRAYER_2:
            case AppData.SCREEN_PRAYER_3:
            case AppData.SCREEN_PRAYER_4:
            case AppData.SCREEN_PRAYER_5:
            case AppData.SCREEN_SETTING:
            case AppData.SCREEN_RESOURCE:
            case AppData.SCREEN_ABOUT_US:
                i = new Intent (SplashActivity.this, ActivityMainMenu.class);
                // NEW_TASK together with CLEAR_TASK starts the main menu in a fresh task with the
                // old activities cleared.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                break;
            default:
                i = new Intent (SplashActivity.this, SignupActivity.class);
    	}

		startActivity(i);
		if(animation)
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		finish();
	}
	
	private void startInOffline(){
    	// With no reachable server, the app can still run from a config saved on disk; it stops
    	// only when that restore fails.
    	if(appData.restoreConfigFromFile()){
    		//working offline
    		gotoNext(true);
    	}else{
    		//can not work offline neither
    		finishOnOk = true;
            showOKAlertMsg("Error", "Message: Please make sure your device is connected with internet");
    	}
    }
	
	private void showOKAlertMsg(String title, String msg){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		dialog.dismiss();
        		if(finishOnOk)
        			finish();
        	}
        });
		dialogBuilder.setTitle(title);
		dialogBuilder.setMessage(msg);
		dialogBuilder.show();
	}
	
	/**
	 * The dialog is not cancelable, so the user must choose: "Setting" opens the system date
	 * settings, "Exit" closes the screen, and both finish the splash.
	 */
	private void showSettingMsg(String title, String msg){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setPositiveButton("Setting", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		dialog.dismiss();
        		Intent i = new Intent(Settings.ACTION_DATE_SETTINGS);
        		startActivityForResult(i, 1);
        		finish();
        	}
        });
		dialogBuilder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		dialog.dismiss();
        		finish();
        	}
        });
		dialogBuilder.setTitle(title);
		dialogBuilder.setMessage(msg);
		dialogBuilder.setCancelable(false);
		dialogBuilder.show();
	}
	
	private class AsyncHttpGetConfig extends AsyncTask<String,Void,AsyncTaskResult<Object>>{

		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected AsyncTaskResult<Object> doInBackground(String... params) {
			AsyncTaskResult<Object> result;
			try{
				LibHttp libHttp = new LibHttp();
				result = new AsyncTaskResult<Object>(libHttp.getAppData());
			}catch(Exception err){
				result = new AsyncTaskResult<Object>(err);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(AsyncTaskResult<Object> result) {
			// Any exception from getAppData counts as offline.
			if(result.getError()!=null){
				//offline
				result.getError().printStackTrace();
				startInOffline();
			}else{
				//online
				try{
					String resStr = result.getResult().toString();
					// A reply that is not valid JSON throws JSONException and takes the same
					// offline fallback as a network error.
					JSONObject root = new JSONObject(resStr);
					try{
						// If AppData rejects the parsed config, the app does not fall back to
						// offline data; it shows the error and closes on OK.
						appData.initAppConfig(root);
						//offline data
						try{
		                    // The reply is saved only after AppData accepts it, so a rejected
		                    // config is never stored for offline use; a failure to save is only
		                    // printed and does not block startup.
		                    LibFile.getInstance(getApplicationContext()).storeServerResponse(resStr);
		                }catch(Exception er){
		                    er.printStackTrace();
		                }
						//goto next screen
						gotoNext(true);
					}catch(Exception err){
						finishOnOk = true;
						showOKAlertMsg("Error", "Message: "+err.getMessage());
					}
					
				}catch(JSONException err){
					//JSON parsing failed
					//use local data
					err.printStackTrace();
					startInOffline();
				}
			}
		}
		
	}
}
