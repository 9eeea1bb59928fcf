/*
 * Static helpers for an Android app: dp and pixel conversion from screen density, factories for
 * configured fade, slide and layout animations, an HTML page that shows one image at full width,
 * height-animated expand and collapse of views, a check of the device clock against server time,
 * scheduling of per-day prayer notification alarms plus a repeating server-time refresh, and
 * copying a localized asset image into external cache. The class holds no state; server time,
 * per-day notification flags, the prayer start day and the prayer time come from the LibFile and
 * AppData singletons. expand and collapse need the view's R.string.forTagId tag to hold the full
 * height in pixels as an integer string before they are called.
 */
package com.obvenix.android.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.obvenix.android.AppConstants;
import com.obvenix.android.R;
import com.obvenix.android.mode.AppData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class Util {

	// Used to convert pixel to dp
	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// The scale is densityDpi / 160, so on a 480 dpi screen the factor is 3 and 90 px becomes
		// 30 dp.
		return px / (metrics.densityDpi / 160f);
	}

	// Used to convert dp to pixel
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Inverse of convertPixelsToDp: at 480 dpi, 30 dp becomes 90 px.
		return dp * (metrics.densityDpi / 160f);
	}

	// Static functions returns animations forfading out
	public static Animation createAnimFadeOut(final int duration,
			Animation.AnimationListener animlistener) {
		// Start fade out
		final Animation animFadeOut = new AlphaAnimation(1, 0);
		// The accelerate interpolator makes the fade start slowly and speed up toward full
		// transparency.
		animFadeOut.setInterpolator(new AccelerateInterpolator());
		animFadeOut.setDuration(duration);
		animFadeOut.setAnimationListener(animlistener);

		return animFadeOut;
	}

	// Static functions returns animations for fading in
	public static Animation createAnimFadeIn(final int duration,
			Animation.AnimationListener animlistener) {
		// Start fade in
		final Animation animFadeIn = new AlphaAnimation(0, 1);
		// Fade in uses the same accelerate curve as fade out, so the view stays faint early and
		// brightens quickly at the end.
		animFadeIn.setInterpolator(new AccelerateInterpolator());
		animFadeIn.setDuration(duration);
		animFadeIn.setAnimationListener(animlistener);

		return animFadeIn;
	}

	public static Animation createAnimTranslateWithDecelerate(Context c,
			final int duration, final int startOffset,
			final float FromXDelta, final float ToXDelta, final float FromYDelta,
			final float ToYDelta,Animation.AnimationListener animlistener) {
		// The four-float constructor takes absolute pixel offsets from the view's laid-out
		// position, not fractions of its size.
		final Animation animMenuTranslate = new TranslateAnimation(FromXDelta, ToXDelta,
				FromYDelta, ToYDelta);
		animMenuTranslate.setInterpolator(AnimationUtils.loadInterpolator(c,

		android.R.anim.decelerate_interpolator));
		animMenuTranslate.setDuration(duration);
		// The start offset delays the motion by that many milliseconds after startAnimation is
		// called, which lets several such animations be staggered.
		animMenuTranslate.setStartOffset(startOffset);
		
		animMenuTranslate.setAnimationListener(animlistener);

		return animMenuTranslate;
	}
	
	public static Animation createAniminFromLeft(final int duration) {

		// RELATIVE_TO_PARENT with -1.0 starts the view one full parent width to the left, and it
		// slides to its normal position with no vertical movement.
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);

		inFromLeft.setDuration(duration);
		inFromLeft.setInterpolator(new DecelerateInterpolator());
		return inFromLeft;

	}
	
	public static Animation createAnimOutToRight(final int duration) {

		// Moves the view from its normal position to one parent width to the right, the outgoing
		// half of a slide that pairs with createAniminFromLeft.
		Animation outToRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);

		outToRight.setDuration(duration);
		outToRight.setInterpolator(new DecelerateInterpolator());
		return outToRight;

	}

	public  static LayoutAnimationController createAnimRandomFade(final int duration, final float delay) {
		// Start fade in
		final Animation animFadeIn = new AlphaAnimation(0, 1);
		animFadeIn.setInterpolator(new AccelerateInterpolator());
		animFadeIn.setDuration(duration);

		// The controller applies the fade to each child of the ViewGroup it is set on, instead of
		// to one view.
		LayoutAnimationController animRandomFade = new LayoutAnimationController(
				animFadeIn);
		// The delay is a fraction of the child animation's duration, so duration 400 with delay
		// 0.5 starts successive children 200 ms apart, in random order.
		animRandomFade.setDelay(delay);
		animRandomFade.setOrder(LayoutAnimationController.ORDER_RANDOM);

		return animRandomFade;
	}

	public static String getHtmlForImage(String path) {
		// The path is inserted into the src attribute as given; width 100% with height auto scales
		// the image to the view width and keeps its aspect ratio, and user-scalable=no disables
		// zoom.
		String htmlData = "<!DOCTYPE html>"
				+ "<html>"
				+ "<head>"
				+ "<meta charset=\"UTF-16\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
				+ "<style type=\"text/css\">" + "body {margin: 0;"
				+ "background-color: #ffffff;" + "}" + "img {width: 100%;" +
				"height: auto;" + "display: block;}</style></head>" + "<body>"
				+ "<img src=\"" + path + "\" " + "/></body></html>";

		return htmlData;

	}

	public static void expand(View v) {
		Log.v("9DOL", "expand() called");
		v.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The target height comes from the view tag; a missing tag throws NullPointerException and
		// a non-integer tag throws NumberFormatException.
		final int targetHeight = Integer.parseInt(v.getTag(R.string.forTagId)
				.toString());
		Log.v("9DOL", "getHeight - " + v.getHeight());
		Log.v("9DOL", "getMeasuredHeight - " + v.getMeasuredHeight());
		Log.v("9DOL",
				"targetHeight in dp : "
						+ convertPixelsToDp(targetHeight, v.getContext()));

		// Setting height to 0 before making the view visible keeps it from showing at full height
		// for one frame before the animation starts.
		v.getLayoutParams().height = 0;
		v.setVisibility(View.VISIBLE);
		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				Log.v("9DOL", "view height 1 " + interpolatedTime);
				Log.v("9DOL", "view height 2 "
						+ (int) (targetHeight * interpolatedTime));
				// At the final frame the exact target is used so that truncating targetHeight *
				// interpolatedTime to int cannot leave the view a pixel short.
				v.getLayoutParams().height = interpolatedTime == 1 ? targetHeight
						: (int) (targetHeight * interpolatedTime);
				v.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				// Returning true tells the framework that this animation changes the view's
				// bounds, so the layout changes made each frame are not treated as a pure
				// transform.
				return true;
			}
		};

		// 1dp/ms
		long duration = (int) (targetHeight / v.getContext().getResources()
				.getDisplayMetrics().density);
		Log.v("9DOL", "view height 3 " + duration);
		Log.v("9DOL",
				"view height 4 "
						+ v.getContext().getResources().getDisplayMetrics().density);
		// The height in pixels divided by density is the height in dp, giving 1 ms per dp: 300 px
		// at density 2.0 lasts 150 ms.
		a.setDuration(duration);
		Log.v("9DOL", "duration: " + duration);
		v.startAnimation(a);
	}

	public static void collapse(View v) {
		Log.v("9DOL", "collapse() called");
		final int initialHeight = Integer.parseInt(v.getTag(R.string.forTagId)
				.toString());
		Log.v("9DOL", "initialHeight: " + initialHeight);

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				// On the last frame the view is hidden with GONE instead of getting height 0, so
				// its layout height keeps the last in-between value; expand resets it to 0 before
				// it runs again.
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					v.getLayoutParams().height = initialHeight
							- (int) (initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		// 1dp/ms
		long duration = (int) (initialHeight / v.getContext().getResources()
				.getDisplayMetrics().density);
		a.setDuration(duration);
		Log.v("9DOL", "duration: " + duration);
		v.startAnimation(a);
	}
	
	public static boolean checkTimeSync(Context context) {
		
		// Local time is reduced to seconds because the server time is compared and printed as
		// seconds since the epoch.
		long sysTime = (new GregorianCalendar().getTimeInMillis())/1000;
		long svrTime = (LibFile.getInstance(context).getServerTime());
		Log.v("9DOL", "Timecheck - Local: " + (new Date(sysTime*1000)).toLocaleString());
		Log.v("9DOL", "Timecheck - Server: " + (new Date(svrTime*1000)).toLocaleString());
		
		// The clocks count as in sync only when they differ by strictly less than TIME_TOLERANCE
		// seconds: local 1000 and server 1030 with a tolerance of 60 gives 30, which passes.
		if (Math.abs(sysTime - svrTime) < AppConstants.TIME_TOLERANCE)
			return true;
		else
			return false;
	}

	public static void setPrayerAlarm(Context context,boolean calledFromService) {
		
		AlarmManager alarmManager = (AlarmManager) context
		.getSystemService(Context.ALARM_SERVICE);
		
		// Kept in milliseconds, unlike checkTimeSync, because it is compared with Calendar alarm
		// times.
		long sysTime = (new GregorianCalendar().getTimeInMillis());
		
		for (int i = 0; i < AppConstants.NUM_OF_DAYS; i++) {
			
			// set Alarm Intent & pIntent
			Intent iNotification = new Intent(context,
					ReceiverAlarmPushNotif.class);
			iNotification.putExtra("prayer_day", i);
			// Using the day index as the request code keeps each day's PendingIntent distinct, so
			// the days do not replace one another, and FLAG_UPDATE_CURRENT refreshes the
			// prayer_day extra.
			PendingIntent mAlarm = PendingIntent.getBroadcast(context, i,
					iNotification, PendingIntent.FLAG_UPDATE_CURRENT);
	
			// The alarm time is the start day plus i calendar days, at the prayer hour and minute
			// of that day's local clock.
			GregorianCalendar calAlarm = new GregorianCalendar();
			calAlarm.setTime(AppData.getInstance(context).getPrayerStartday());
			calAlarm.add(GregorianCalendar.DAY_OF_MONTH, i);
			calAlarm.set(GregorianCalendar.HOUR_OF_DAY, AppData.getInstance(context).getPrayerTime().getHours());
			calAlarm.set(GregorianCalendar.MINUTE, AppData.getInstance(context).getPrayerTime().getMinutes());
			long alarmTime = calAlarm.getTimeInMillis();
	
			//alarm not set in case of flag true or already passed prior to the current system time
			if(!LibFile.getInstance(context).getNotificationStatus(i)) {
				
				if (alarmTime < sysTime) {
					Log.v("9DOL" , "Alerm Not Time - Alarm time is less than System: " + (new Date(alarmTime)).toLocaleString());
					if(calledFromService) {
						// When called from the service, a past alarm is still set; AlarmManager
						// delivers an alarm whose time has already passed right away.
						alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, mAlarm);
						Log.v("9DOL" , "Alerm Time From Service: " + (new Date(alarmTime)).toLocaleString());
					}
					else {
						GregorianCalendar cal1 = new GregorianCalendar();
						cal1.setTimeInMillis(alarmTime);
				
						GregorianCalendar cal2 = new GregorianCalendar();
						cal2.setTimeInMillis(sysTime);
				
						// Only alarms on an earlier calendar day than today are flagged, by an
						// earlier year or an earlier day of year; a missed alarm from earlier
						// today leaves its flag unchanged. For example, an alarm on day 100
						// checked on day 102 is flagged.
						if (cal1.get(GregorianCalendar.YEAR) < cal2.get(GregorianCalendar.YEAR) || cal1.get(GregorianCalendar.DAY_OF_YEAR) < cal2
						.get(GregorianCalendar.DAY_OF_YEAR)) {
							Log.v("9DOL" , "Alerm Not Time - Set Flag False: " + (new Date(alarmTime)).toLocaleString());
							// Setting the flag makes later calls skip this day through the check
							// above.
							LibFile.getInstance(context).setNotificationStatus(i, true);
						}
					}
				}
				else {
					alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, mAlarm);
					Log.v("9DOL", "Alerm Time: " + (new Date(alarmTime)).toLocaleString());
				}
			}
			else {
				Log.v("9DOL", "Alerm Not Time - Flag False: " + (new Date(alarmTime)).toLocaleString());
			}
		}
		
		// start a alarm to update server time every 10mins
		PendingIntent mServerTimetick = PendingIntent.getBroadcast(context, AppConstants.REQ_SERVERTIME_UPDATE,
				new Intent(context, ReceiverServertimeTick.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		Log.v("9DOL", "Util.setAlarm Server Time Update Alarm Set");
		// The fixed request code makes every call replace the same repeating alarm instead of
		// adding another; it first fires one SERVICE_TIME_PERIOD from now and then repeats at that
		// interval.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, (new GregorianCalendar()
				.getTimeInMillis() + AppConstants.SERVICE_TIME_PERIOD),
				AppConstants.SERVICE_TIME_PERIOD, mServerTimetick);

	}

	// Util class to copy the image to cache dir
	public static String copyAssets(Context c,int index) {

		AssetManager assetManager = c.getAssets();
		InputStream in = null;
		OutputStream out = null;
		File outFile = null;
		try {
			
			String folder_main = "Eng";
			// Spanish locales use the Sp image set, and every other language falls back to Eng.
			if(Locale.getDefault().getLanguage().equals("es")){
				folder_main = "Sp";
			}
			// Callers pass a zero-based day, while the asset and output names are one-based: index
			// 0 reads ...Day1-Eng.png and writes Day-1.png.
			index = index + 1;
			Log.v("9DOL" , "INDEX : " + index);
			in = assetManager.open("images/Intentions-Post-Day" + index + "-" + folder_main + ".png");
			// Each call overwrites the same Day-N.png in external cache, so repeated shares of one
			// day reuse a single file.
			outFile = new File(c.getExternalCacheDir(), "Day-" + index + ".png");
			Log.v("9DOL", "Share Image: " + outFile.getAbsolutePath());
			out = new FileOutputStream(outFile);
			byte[] buffer = new byte[1024];
			int read;
			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			in = null;
			out.flush();
			out.close();
			out = null;

		} catch (IOException e) {
			Log.e("tag", "Failed to copy asset file: splash.png", e);
			// Either stream may still be open when the copy fails part way.
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException closeFailed) {
			}
			// Returning null signals a failed copy, so callers must check for it before using the
			// result as a path.
			return null;
		}
		return outFile.getAbsolutePath();
		
	}
}
