/*
 * Application subclass that starts silent crash reporting through its annotation and obtains the
 * shared AppData when the process starts.
 */
package com.obvenix.android;

import android.app.Application;
import android.util.Log;

import com.obvenix.android.mode.AppData;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "",
formUri = "http://crash-reports.example/acrasubmit/submit.php", mode = ReportingInteractionMode.SILENT)

public class OSApplication extends Application {

	private final static String logTag = "PushSample";

	private AppData appData;

	@Override
	public void onCreate() {
		super.onCreate();
		// Starts crash reporting with this class's annotation, before anything else can fail.
		ACRA.init(this);
		// Obtains AppData with the Application as context and keeps the reference for the life of
		// the process.
		appData = AppData.getInstance(this);
		
		Log.v("9DOL", "OSApplication - onCreate");
	}
}
