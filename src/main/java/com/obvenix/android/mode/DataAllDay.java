package com.obvenix.android.mode;

public class DataAllDay {

	private DataPrayerDay[] prayerdata;
	
	public DataAllDay()
	{
		this.prayerdata = new DataPrayerDay[9];
	}
	
	/**
	 * Valid days are 0 to 8. Any other index returns null, and so does a slot never set.
	 */
	public DataPrayerDay getPrayerDay(int day)
	{
		if(day>=0 && day<9)
			return this.prayerdata[day];
		else
			return null;
	}
	
	public void setPrayerDay(int day, DataPrayerDay data)
	{
		this.prayerdata[day] = data;
	}
	
}
