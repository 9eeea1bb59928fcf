/*
 * Single shared store of the app's persisted state: a SharedPreferences file of small values and a
 * private file holding the last server response. Each setter writes one key and commits it at
 * once, so the value is on disk before the call returns. Per-day flags use keys built from the day
 * index. resetReadFlags clears the slot, the email and those flags once, guarded by its own
 * boolean key.
 */
package com.obvenix.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obvenix.android.AppConstants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.Date;

public class LibFile {

	
	SharedPreferences settings;
	Context context;
	private static LibFile instance;
	
	
	/**
	 * Kept for the life of the process with the context from the first call. Contexts passed in
	 * later calls are ignored.
	 */
	public static LibFile getInstance(Context context)
	{
		if(instance==null)
			instance = new LibFile(context);
		
		return instance;
	}
	
	private LibFile(Context context)
	{
		this.context=context;
		// A missing key reads as the default each getter passes, for example 0 for the server
		// time.
		this.settings = context.getSharedPreferences("OBVENIX.PREF", Context.MODE_PRIVATE);
	}
	
	
	public void storeEmail(String email)
	{
		this.settings.edit().putString("signup_email", email).commit();
	}
	public String getEmail()
	{
		return this.settings.getString("signup_email", "");
	}
	
	/**
	 * Adds secs to the stored epoch seconds, read-modify-write under the instance lock. When no
	 * time is stored it starts from 0, so one 600-second tick before any response stores 600.
	 */
	public synchronized void updateServerTime(long secs)
	{
		long newTime = settings.getLong("server_time", 0);
		newTime+=secs;
		Log.v("9DOL", "Server time udpated: "+new Date(newTime*1000).toLocaleString());
		settings.edit().putLong("server_time", newTime).commit();
	}
	
	public void setServerTime(long epochsecs)
	{
		Log.v("9DOL", "Server time set: "+new Date(epochsecs*1000).toLocaleString());
		settings.edit().putLong("server_time", epochsecs).commit();
	}
	
	public long getServerTime()
	{
		return settings.getLong("server_time", 0);
	}
	
	/**
	 * The default of 0 matches none of the SCREEN_ constants in AppData, which start at 1.
	 */
	public void setCurrentScreen(int screennumber)
	{
		settings.edit().putInt("current_screen", screennumber).commit();
	}
	
	public int getCurrentScreen()
	{
		return settings.getInt("current_screen", 0);
	}
	public void setPrayerSelect(int index)
	{
		Log.v("9DOL", "Save time: "+index);
		settings.edit().putInt("time_index", index).commit();
	}
	
	/**
	 * The half-hour slot of the prayer time, 0..47. Returns -1 when unset, which AppData treats as
	 * "no slot chosen".
	 */
	public int getPrayerSelect()
	{
		return settings.getInt("time_index", -1);
	}
	
	public void setSelectedDate(int index)
	{
		Log.v("9DOL", "Save time: "+index);
		settings.edit().putInt("date_selected", index).commit();
	}
	
	public int getSelectedDate()
	{
		return settings.getInt("date_selected", 0);
	}
	
	/**
	 * One key per day: day 3 gives "notif_delivered_3".
	 */
	public void setNotificationStatus(int nthday, boolean status)
	{
		settings.edit().putBoolean("notif_delivered_"+nthday, status).commit();
	}
	public boolean getNotificationStatus(int nthday)
	{
		return settings.getBoolean("notif_delivered_"+nthday, false);
	}
	
	
	/**
	 * The key holds the type and then the day: type 2 on day 0 is "social_share_2_0".
	 * resetReadFlags clears types 1 to 3.
	 */
	public void setSocialShareStatus(int nthday, int type, boolean status)
	{
		settings.edit().putBoolean("social_share_"+type+"_"+nthday, status).commit();
	}
	public boolean getSocialShareStatus(int nthday, int type)
	{
		return settings.getBoolean("social_share_"+type+"_"+nthday, false);
	}

	public void setDayFinishStatus(int nthday, boolean status)
	{
		settings.edit().putBoolean("finish_day_"+nthday, status).commit();
	}
	public boolean getDayFinishStatus(int nthday)
	{
		return settings.getBoolean("finish_day_"+nthday, false);
	}
	
	public void storeServerResponse(String data) throws Exception
	{	
		// MODE_PRIVATE replaces the whole file. Text is written in the default charset.
		OutputStreamWriter out = new OutputStreamWriter(context.openFileOutput("app.dat",Context.MODE_PRIVATE));
		out.write(data);
		out.close();
	}
	
	/**
	 * Reads with the default charset, line by line, and joins the lines with no separator, so line
	 * breaks are dropped. A missing file makes openFileInput throw FileNotFoundException, which
	 * restoreConfigFromFile catches.
	 */
	public String getStoredServerResponse() throws Exception
	{
		String ret = "";
		
		InputStream inputStream = context.openFileInput("app.dat");
		
		if ( inputStream != null ) {
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String receiveString = "";
			StringBuilder stringBuilder = new StringBuilder();
			
			while ( (receiveString = bufferedReader.readLine()) != null ) {
				stringBuilder.append(receiveString);
			}
			
			inputStream.close();
			ret = stringBuilder.toString();
		}
		
		return ret;
	}
	
	/**
	 * One-time reset, run while "v4" is absent or true. It then sets "v4" false, so later calls
	 * change nothing. It clears the time slot to -1 (none chosen), the email, and flags for days 0
	 * to 8.
	 */
	public void resetReadFlags()
	{
		if(this.settings.getBoolean("v4", true))
		{
			this.setPrayerSelect(-1);
			this.storeEmail("");
			for(int i=0;i<AppConstants.NUM_OF_DAYS;i++)
			{
				this.setNotificationStatus(i, false);
				this.setDayFinishStatus(i, false);
				this.setSocialShareStatus(i, 1, false);
				this.setSocialShareStatus(i, 2, false);
				this.setSocialShareStatus(i, 3, false);
			}
		}
		// Written on every call, including when the key is already false.
		this.settings.edit().putBoolean("v4", false).commit();
	}
	
}
