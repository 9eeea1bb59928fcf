/*
 * Holds the app's shared state in a single instance: the nine days of content, the prayer list,
 * the about-us text, the server time and the prayer time. getInstance builds the instance once,
 * loads the stored server response through LibFile and parses it with initAppConfig, then loads
 * two typefaces from assets. initAppConfig checks each key before using it and throws on the first
 * one that is absent. Fields set from earlier keys keep their new values when that happens, and
 * inited is not set. The prayer time comes from the stored half-hour slot when one exists;
 * otherwise it comes from the server default, which is then saved as the slot.
 */
package com.obvenix.android.mode;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.obvenix.android.AppConstants;
import com.obvenix.android.util.LibFile;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppData
{
	/**
	 * Screen ids run from 1 to 12. ReceiverAlarmPushNotif passes SCREEN_MENU as its start screen.
	 */
	public static final int SCREEN_SIGNUP	=	1;
	public static final int SCREEN_SETUP	=	2;
	public static final int SCREEN_MENU		=	3;
	public static final int SCREEN_NOVENA	=	4;
	public static final int SCREEN_PRAYER_1	=	5;
	public static final int SCREEN_PRAYER_2	=	6;
	public static final int SCREEN_PRAYER_3	=	7;
	public static final int SCREEN_PRAYER_4	=	8;
	public static final int SCREEN_PRAYER_5	=	9;
	public static final int SCREEN_SETTING  =  10;
	public static final int SCREEN_RESOURCE =  11;
	public static final int SCREEN_ABOUT_US =  12;
	
	
	

	/**
	 * The context from the first getInstance call, kept for the life of the instance and used for
	 * assets and LibFile.
	 */
	private Context context;
	private static AppData instance = null;
	private int currentScreen;
	private String email;
	private DataPrayerDay[] prayerData;
	private DataPrayer[] prayer;
	private boolean isActive;
	/**
	 * Kept as the server's string. It is "0" until a config has been parsed.
	 */
	private String userPraying="0";
	private String novena="";
	private String aboutusIntro="";
	private String aboutusLabel="";
	private String aboutusText="";
	/**
	 * Becomes true only at the end of a complete initAppConfig run. No method here clears it
	 * except setInited.
	 */
	private boolean inited;
	/**
	 * serverTime is the timestamp of the last parsed response. prayerTime holds only a time of
	 * day: it comes from a time-only parse, so its date part is 1 Jan 1970 in local time.
	 */
	private Date serverTime;
	private Date prayerTime;
	private Date prayerStartday;
	public Typeface fontNeueUl;
	public Typeface fontNeueLt;
	
	
	/**
	 * Later calls ignore their context argument and return the first instance.
	 * restoreConfigFromFile swallows any load failure, so the instance can come back with its
	 * default values, and inited is then false.
	 */
	public static AppData getInstance(Context context)
	{
		if(instance==null)
		{
			instance=new AppData(context);
			instance.restoreConfigFromFile();
			instance.initFont();
		}
		return instance;
	}
	
	/**
	 * Loads two typefaces from the app's assets into the public font fields.
	 */
	public void initFont()
	{
		this.fontNeueUl = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLTPro-UltLt.otf");
		this.fontNeueLt = Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaNeueLTPro-Lt.otf");
	}
	
	/**
	 * Returns false, with nothing logged, when the stored file is absent, is not JSON, or lacks a
	 * key that initAppConfig requires. True means the whole config was parsed.
	 */
	public boolean restoreConfigFromFile()
	{
		boolean isOK=false;
		
		try
		{
			String appConf = LibFile.getInstance(context).getStoredServerResponse();
			JSONObject jsonOb = new JSONObject(appConf);
			
			this.initAppConfig(jsonOb);
			
			isOK=true;
		}
		catch(Exception e)
		{
		}
		
		return isOK;
	}
	
	/**
	 * Parses one server response into this object and records its timestamp in LibFile. A value of
	 * the wrong JSON type also throws, from the org.json getter.
	 */
	public void initAppConfig(JSONObject json) throws Exception
	{
		String data;
		
		if(!json.has("novena"))
			throw new Exception("novena not found !");
		
		data = json.getString("novena");
		this.setNovena(data);
		
		if(!json.has("userspraying"))
			throw new Exception("userspraying not found !");
		
		data = json.getString("userspraying");
		this.setUserPraying(data);
		
		if(!json.has("aboutus-intro"))
			throw new Exception("aboutus-intro not found !");
		data = json.getString("aboutus-intro");
		this.setAboutusIntro(data);
		
		if(!json.has("aboutus-label"))
			throw new Exception("aboutus-label not found !");
		data = json.getString("aboutus-label");
		this.setAboutusLabel(data);
		
		if(!json.has("aboutus-text"))
			throw new Exception("aboutus-text not found !");
		data = json.getString("aboutus-text");
		this.setAboutusText(data);
		
		if(!json.has("servertimestamp"))
			throw new Exception("servertimestamp not found !");
		// servertimestamp is in epoch seconds and is multiplied by 1000 for Date, so 1000 becomes
		// 1000000 ms.
		this.serverTime=new Date(json.getLong("servertimestamp")*1000);
		// The stored time only moves forward. When the response is older, LibFile keeps its own
		// value, which ReceiverServertimeTick advances.
		if(LibFile.getInstance(context).getServerTime()<json.getLong("servertimestamp"))
			LibFile.getInstance(context).setServerTime(json.getLong("servertimestamp"));
		Log.v("9DOL", "Server time: "+new Date(json.getLong("servertimestamp")*1000).toLocaleString());
		
		if(!json.has("prayerstartdate"))
			throw new Exception("prayerstartdate not found !");
		data = json.getString("prayerstartdate");
		// The start date has no time part, so it parses to local midnight of that day in the
		// device's time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		this.setPrayerStartday(sdf.parse(data));
		Log.v("9DOL", "Prayer start day: "+sdf.parse(data).toLocaleString());
		
		
		if(!json.has("prayerdefaulttime"))
			throw new Exception("prayerdefaulttime not found !");
		data = json.getString("prayerdefaulttime");
		// A stored slot overrides the server default. getPrayerSelect returns -1 when unset, so the
		// default branch runs on a first start.
		if(LibFile.getInstance(context).getPrayerSelect()!=-1)
		{
			// The stored value is a half-hour slot (0..47), as the setup and settings screens store
			// it, parsed as minutes after midnight. For example, 15 gives 07:30 on 1 Jan 1970 local
			// time.
			SimpleDateFormat sdftime = new SimpleDateFormat("m");
			this.prayerTime=sdftime.parse(String.valueOf(LibFile.getInstance(context).getPrayerSelect()*30));
		}
		else
		{
		
			sdf = new SimpleDateFormat("HH:mm");
			this.prayerTime=sdf.parse(data);
			// Saved as its half-hour slot: "20:30" is stored as 41, so the next restore yields 20:30.
			LibFile.getInstance(context).setPrayerSelect(this.prayerTime.getHours()*2+this.prayerTime.getMinutes()/30);
		}
		Log.v("9DOL", "Prayer start Time: "+prayerTime.toLocaleString());
		
		
		if(!json.has("intercession"))
			throw new Exception("intercession not found !");
		// All six arrays are fetched before any day is built, so a missing array throws before
		// prayerData is replaced.
		JSONArray jsonArInter = json.getJSONArray("intercession");
		
		if(!json.has("prayer"))
			throw new Exception("prayer not found !");
		JSONArray jsonArPrayer = json.getJSONArray("prayer");
		
		if(!json.has("reflection"))
			throw new Exception("reflection not found !");
		JSONArray jsonArReflec = json.getJSONArray("reflection");
		
		if(!json.has("articleoftitle"))
			throw new Exception("articleoftitle not found !");
		JSONArray jsonArArticle = json.getJSONArray("articleoftitle");
		
		
		if(!json.has("actofreparation"))
			throw new Exception("actofreparation not found !");
		JSONArray jsonArAor = json.getJSONArray("actofreparation");
		
		if(!json.has("sharetext"))
			throw new Exception("sharetext not found !");
		JSONArray jsonArShare = json.getJSONArray("sharetext");
		
		DataPrayerDay prayerDayData;
		
		// Exactly nine days, indexed 0 to 8 in every per-day array. A shorter array is reported
		// with the first day it lacks.
		prayerData=new DataPrayerDay[AppConstants.NUM_OF_DAYS];
		for(int i=0;i<AppConstants.NUM_OF_DAYS;i++)
		{
			prayerData[i] = new DataPrayerDay();
			prayerDayData=prayerData[i];
			if(jsonArInter.length() <= i)
				throw new Exception("day "+(i+1)+" prayer not found !");
			prayerDayData.setIntercession(jsonArInter.getString(i));
			
			if(jsonArReflec.length() <= i)
				throw new Exception("day "+(i+1)+" reflection not found !");
			prayerDayData.setReflection(jsonArReflec.getString(i));
			
			if(jsonArArticle.length() <= i)
				throw new Exception("day "+(i+1)+" articleoftitle not found !");
			prayerDayData.setArticleTitle(jsonArArticle.getString(i));
			
			if(jsonArAor.length() <= i)
				throw new Exception("day "+(i+1)+" actofreparation not found !");
			// Each day's act-of-reparation entry is itself an array. Only its first three strings
			// are kept, any further ones are ignored, and fewer than three throws.
			JSONArray jsonArAorOpts = jsonArAor.getJSONArray(i);
			String[] actOptions = new String[3]; 
			prayerDayData.setActofreparation(actOptions);
			for(int j=0;j<3;j++)
			{
				if(jsonArAorOpts.length() <= j)
					throw new Exception("day "+(i+1)+" option "+(j+1)+" actofreparation not found !");
				actOptions[j] = jsonArAorOpts.getString(j);
			}
			
			if(jsonArShare.length() <= i)
				throw new Exception("day "+(i+1)+" sharetext not found !");
			prayerDayData.setShareText(jsonArShare.getString(i));
			
		}
		
		DataPrayer prayerObj;
		JSONObject jsonPrayer;
		// Each prayer is an object with a title and content. Only the first NUM_OF_PRAYERS entries
		// are read.
		prayer = new DataPrayer[AppConstants.NUM_OF_PRAYERS];
		for(int i=0;i<AppConstants.NUM_OF_PRAYERS;i++)
		{	
			if(jsonArPrayer.length() <= i)
				throw new Exception("number "+(i+1)+" prayer not found !");
			
			jsonPrayer = jsonArPrayer.getJSONObject(i);
			if(!jsonPrayer.has("title"))
				throw new Exception("number "+(i+1)+" prayer title not found !");
			if(!jsonPrayer.has("content"))
				throw new Exception("number "+(i+1)+" prayer content not found !");
			
			prayerObj = new DataPrayer();
			prayerObj.setTitle(jsonPrayer.getString("title"));
			prayerObj.setContent(jsonPrayer.getString("content"));
			
			prayer[i] = prayerObj;
			
		}
		// Reached only when every check above has passed.
		this.inited=true;
		
	}
	
	
	/**
	 * Private, so the only way to get an instance is getInstance.
	 */
	private AppData(Context context)
	{
		this.context = context;
	}
	
	
	public Date getPrayerTime() {
		return prayerTime;
	}

	/**
	 * Changes the time in memory only. The slot stored in LibFile is left unchanged.
	 */
	public void setPrayerTime(Date prayerTime) {
		Log.v("9DOL", "Set prayer Time: "+prayerTime.toLocaleString());
		this.prayerTime = prayerTime;
	}

	public Date getPrayerStartday() {
		return prayerStartday;
	}

	public void setPrayerStartday(Date prayerStartday) {
		this.prayerStartday = prayerStartday;
	}

	public Date getServerTime() {
		return serverTime;
	}

	public void setServerTime(Date serverTime) {
		this.serverTime = serverTime;
	}

	/**
	 * Returns the internal array itself, so callers share it and can change it.
	 */
	public DataPrayerDay[] getPrayerData() {
		return prayerData;
	}

	public void setPrayerData(DataPrayerDay[] data) {
		this.prayerData = data;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	public void setCurrentScreen(int currentScreen) {
		this.currentScreen = currentScreen;
	}

	public DataPrayer[] getPrayer() {
		return prayer;
	}

	public void setPrayer(DataPrayer[] prayer) {
		this.prayer = prayer;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public String getUserPraying() {
		return userPraying;
	}

	public void setUserPraying(String userPraying) {
		this.userPraying = userPraying;
	}

	public String getNovena() {
		return novena;
	}

	public void setNovena(String novena) {
		this.novena = novena;
	}

	public boolean isInited() {
		return inited;
	}

	public void setInited(boolean inited) {
		this.inited = inited;
	}

	public String getAboutusIntro() {
		return aboutusIntro;
	}

	public void setAboutusIntro(String aboutusIntro) {
		this.aboutusIntro = aboutusIntro;
	}

	public String getAboutusLabel() {
		return aboutusLabel;
	}

	public void setAboutusLabel(String aboutusLabel) {
		this.aboutusLabel = aboutusLabel;
	}

	public String getAboutusText() {
		return aboutusText;
	}

	public void setAboutusText(String aboutusText) {
		this.aboutusText = aboutusText;
	}
	
	
}
