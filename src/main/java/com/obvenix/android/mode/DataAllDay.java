/*
 * Holds one DataPrayerDay for each novena day in a fixed array of NUM_OF_DAYS slots, each null
 * until it is set.
 */
package com.obvenix.android.mode;

import com.obvenix.android.AppConstants;

public class DataAllDay {

	private DataPrayerDay[] prayerdata;
	
	public DataAllDay()
	{
		this.prayerdata = new DataPrayerDay[AppConstants.NUM_OF_DAYS];
	}
	
	/**
	 * Returns null for an index outside 0 to NUM_OF_DAYS-1, and also for a slot that was never
	 * set.
	 */
	public DataPrayerDay getPrayerDay(int day)
	{
		if(day>=0 && day<AppConstants.NUM_OF_DAYS)
			return this.prayerdata[day];
		else
			return null;
	}
	
	/**
	 * The index is not checked here, so an out-of-range day throws ArrayIndexOutOfBoundsException.
	 */
	public void setPrayerDay(int day, DataPrayerDay data)
	{
		this.prayerdata[day] = data;
	}
	
}
