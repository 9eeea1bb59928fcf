/*
 * Moves the server time stored in LibFile forward by 600 seconds on each broadcast, so that clock
 * advances between server responses. Any error is only printed.
 */
package com.obvenix.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReceiverServertimeTick extends BroadcastReceiver
{
    
    
    @Override 
    public void onReceive(Context context, Intent intent)
    { 
        Log.v("9DOL","ReceiverServertimeTick-onReceive");
        
        try
    	{
	        LibFile.getInstance(context).updateServerTime(600);
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        
    } 
}
