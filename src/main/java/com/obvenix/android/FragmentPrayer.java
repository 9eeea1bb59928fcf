/*
 * Shows the three prayer texts for the day picked on the calendar, under a header with that day's
 * date. The date is the start day from AppData plus the index LibFile stored when a tile was
 * tapped, formatted "MMMM d" or, in Spanish, "d 'de' MMMM". The three titles and contents come
 * from getPrayer() entries 0..2, a call that takes no day index, and are rendered from HTML with
 * clickable links. The arrow moves the hosting ActivityMainMenu on to the reflection page, and the
 * back control returns to the intercession page.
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

public class FragmentPrayer extends Fragment {

	/**
	 * Assigned in onCreateView; it is null until the view is first created.
	 */
	private AppData appData;

	private View vMain;

	private Context context;

	/**
	 * Returns a fresh instance with no arguments bundle; all state is read from AppData and
	 * LibFile when the view is built.
	 */
	public static Fragment newInstance(Context context) {
		return new FragmentPrayer();
	}

	public void onStart() {
		super.onStart();

		// Report the screen view to Analytics
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		// Sets the Analytics screen name before sending, so this view is reported as "Prayer".
		easyTracker.set("&cd", "Prayer");
		easyTracker.send(MapBuilder.createAppView().build());
	}

	public void onStop() {
		super.onStop();

		// Stop the analytics tracking
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Fetched before the typeface calls below, which read its fonts.
		appData = AppData.getInstance(getActivity());
		Log.v("9DOL", "onCreateView Prayer");
		vMain = inflater.inflate(R.layout.frg_prayer, null);

		((TextView) vMain.findViewById(R.id.tvLabelContentHeader)).setTypeface(appData.fontNeueUl);
		((TextView) vMain.findViewById(R.id.tvDate)).setTypeface(appData.fontNeueUl);
		((TextView) vMain.findViewById(R.id.tvPrayer1Title)).setTypeface(appData.fontNeueLt);
		((TextView) vMain.findViewById(R.id.tvPrayer1Content)).setTypeface(appData.fontNeueLt);
		((TextView) vMain.findViewById(R.id.tvPrayer2Title)).setTypeface(appData.fontNeueLt);
		((TextView) vMain.findViewById(R.id.tvPrayer2Content)).setTypeface(appData.fontNeueLt);
		((TextView) vMain.findViewById(R.id.tvPrayer3Title)).setTypeface(appData.fontNeueLt);
		((TextView) vMain.findViewById(R.id.tvPrayer3Content)).setTypeface(appData.fontNeueLt);
		((TextView) vMain.findViewById(R.id.tvPrayerNext)).setTypeface(appData.fontNeueLt);

		context = vMain.getContext();

		// Runs after the fonts are applied and before the view is returned, so text and listeners
		// are in place when the fragment is shown.
		init();
		return vMain;
	}

	private void init() {
		vMain.findViewById(R.id.ivPrayerNext).setOnClickListener(lstNext);
		vMain.findViewById(R.id.llPrayerPrev).setOnClickListener(lstPrev);
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM d");
		SimpleDateFormat sdfEs = new SimpleDateFormat("d 'de' MMMM");
		String strTemp;
		// Example: start day 28 February of a non-leap year and nDay 3 gives 3 March, shown as
		// "March 3", or "3 de marzo" in Spanish.
		int nDay = LibFile.getInstance(getActivity()).getSelectedDate();
		// nDay is a day offset, 0..8 when set from the menu, counted in calendar days.
		GregorianCalendar calDay = new GregorianCalendar();
		calDay.setTime(appData.getPrayerStartday());
		calDay.add(GregorianCalendar.DAY_OF_MONTH, nDay);
		long prayerday = calDay.getTimeInMillis();
		strTemp = sdf.format(new java.sql.Date(prayerday));
		// Uppercases the first character and lowercases the rest, so "MARCH 3" becomes "March 3";
		// the digits are unaffected.
		strTemp = strTemp.substring(0, 1).toUpperCase() + strTemp.substring(1).toLowerCase();
		// Settings for the spanish language
		if (Locale.getDefault().getLanguage().equals("es")) {
			strTemp = sdfEs.format(new java.sql.Date(prayerday));
		}
		((TextView) vMain.findViewById(R.id.tvDate)).setText(strTemp);

		((TextView) vMain.findViewById(R.id.tvPrayer1Title)).setText(Html.fromHtml(appData.getPrayer()[0].getTitle()));
		((TextView) vMain.findViewById(R.id.tvPrayer1Title)).setMovementMethod(LinkMovementMethod.getInstance());
		((TextView) vMain.findViewById(R.id.tvPrayer1Content)).setText(Html.fromHtml(appData.getPrayer()[0].getContent()));
		((TextView) vMain.findViewById(R.id.tvPrayer1Content)).setMovementMethod(LinkMovementMethod.getInstance());

		((TextView) vMain.findViewById(R.id.tvPrayer2Title)).setText(Html.fromHtml(appData.getPrayer()[1].getTitle()));
		((TextView) vMain.findViewById(R.id.tvPrayer2Title)).setMovementMethod(LinkMovementMethod.getInstance());
		((TextView) vMain.findViewById(R.id.tvPrayer2Content)).setText(Html.fromHtml(appData.getPrayer()[1].getContent()));
		((TextView) vMain.findViewById(R.id.tvPrayer2Content)).setMovementMethod(LinkMovementMethod.getInstance());

		((TextView) vMain.findViewById(R.id.tvPrayer3Title)).setText(Html.fromHtml(appData.getPrayer()[2].getTitle()));
		((TextView) vMain.findViewById(R.id.tvPrayer3Title)).setMovementMethod(LinkMovementMethod.getInstance());
		((TextView) vMain.findViewById(R.id.tvPrayer3Content)).setText(Html.fromHtml(appData.getPrayer()[2].getContent()));
		((TextView) vMain.findViewById(R.id.tvPrayer3Content)).setMovementMethod(LinkMovementMethod.getInstance());

	}

	/**
	 * Pages run intercession, prayer, reflection, act of reparation; this screen's forward step is
	 * the reflection page.
	 */
	private OnClickListener lstNext = new OnClickListener() {

		public void onClick(View v) {
			((ActivityMainMenu) getActivity()).setPrayerPage(AppConstants.REFLECTION);
		}
	};
	/**
	 * One step back in the same page sequence, to the intercession page.
	 */
	private OnClickListener lstPrev = new OnClickListener() {

		public void onClick(View v) {
			((ActivityMainMenu) getActivity()).setPrayerPage(AppConstants.INTERCESSION);
		}
	};

}
