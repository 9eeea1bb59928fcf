/*
 * Shows the reflection text for the day picked on the calendar, with that day's date as the
 * header. The text is taken from getPrayerData() at the selected index that LibFile stored, and
 * the date is the start day from AppData plus that many calendar days, formatted as on the prayer
 * screen. The arrow moves the hosting ActivityMainMenu on to the act of reparation page, and the
 * back control returns to the prayer page.
 */
package com.obvenix.android;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.obvenix.android.mode.AppData;
import com.obvenix.android.util.LibFile;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

public class FragmentReflection extends Fragment {

	private AppData appData;

	private View vMain;

	private Context context;

	/**
	 * Returns a fresh instance with no arguments bundle; everything shown is read when the view is
	 * built.
	 */
	public static Fragment newInstance(Context context) {
		return new FragmentReflection();
	}

	public void onStart() {
		super.onStart();

		// Report the screen view to Analytics
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.set("&cd", "Reflection");
		easyTracker.send(MapBuilder.createAppView().build());
	}

	public void onStop() {
		super.onStop();

		// Stop the analytics tracking
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Fetched first, because the fonts and init below both read from it.
		appData = AppData.getInstance(getActivity());
		Log.v("9DOL", "onCreateView Reflection");
		vMain = inflater.inflate(R.layout.frg_reflection, null);

		((TextView) vMain.findViewById(R.id.tvLabelContentHeader)).setTypeface(appData.fontNeueUl);
		((TextView) vMain.findViewById(R.id.tvDate)).setTypeface(appData.fontNeueUl);
		((TextView) vMain.findViewById(R.id.tvContent)).setTypeface(appData.fontNeueLt);
		((TextView) vMain.findViewById(R.id.tvRefNext)).setTypeface(appData.fontNeueLt);

		context = vMain.getContext();

		init();
		return vMain;
	}

	private void init() {
		vMain.findViewById(R.id.ivRefNext).setOnClickListener(lstNext);
		vMain.findViewById(R.id.llReflectionPrev).setOnClickListener(lstPrev);
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM d");
		SimpleDateFormat sdfEs = new SimpleDateFormat("d 'de' MMMM");
		// nDay indexes getPrayerData() directly, so it must lie within that array; an index
		// outside it throws ArrayIndexOutOfBoundsException before the date header is set.
		int nDay = LibFile.getInstance(getActivity()).getSelectedDate();
		((TextView) vMain.findViewById(R.id.tvContent)).setText(Html.fromHtml(appData.getPrayerData()[nDay].getReflection()));
		((TextView) vMain.findViewById(R.id.tvContent)).setMovementMethod(LinkMovementMethod.getInstance());
		String strTemp;
		// Same date arithmetic as the menu: nDay calendar days after the start day.
		GregorianCalendar calDay = new GregorianCalendar();
		calDay.setTime(appData.getPrayerStartday());
		calDay.add(GregorianCalendar.DAY_OF_MONTH, nDay);
		long prayerday = calDay.getTimeInMillis();
		strTemp = sdf.format(new java.sql.Date(prayerday));
		// Capitalises the month, e.g. "march 3" becomes "March 3".
		strTemp = strTemp.substring(0, 1).toUpperCase() + strTemp.substring(1).toLowerCase();
		// Settings for the spanish language
		if (Locale.getDefault().getLanguage().equals("es")) {
			// Spanish uses the day-first pattern, e.g. "3 de marzo".
			strTemp = sdfEs.format(new java.sql.Date(prayerday));
		}
		((TextView) vMain.findViewById(R.id.tvDate)).setText(strTemp);

	}

	/**
	 * The forward step after the reflection is the act of reparation page.
	 */
	private OnClickListener lstNext = new OnClickListener() {
		public void onClick(View v) {
			((ActivityMainMenu) getActivity()).setPrayerPage(AppConstants.ACT_OF_REPARATION);
		}
	};

	/**
	 * The back step returns to the prayer page.
	 */
	private OnClickListener lstPrev = new OnClickListener() {

		public void onClick(View v) {
			((ActivityMainMenu) getActivity()).setPrayerPage(AppConstants.PRAYER);
		}
	};

}
