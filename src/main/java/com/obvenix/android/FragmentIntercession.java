/*
 * Shows the selected day's intercession as HTML with tappable links, under a date heading worked
 * out from the prayer start day plus the day index. A next arrow switches the host
 * ActivityMainMenu to the prayer page. onCreateView loads AppData and sets the fonts, then init
 * fills the text and the date. onStart and onStop report the screen to analytics.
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
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.obvenix.android.mode.AppData;
import com.obvenix.android.util.LibFile;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

public class FragmentIntercession extends Fragment {

	private View		vMain;
	private AppData		appData;
	private Context		context;

	public static Fragment newInstance(final Context context) {
		return new FragmentIntercession();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker tracker = EasyTracker.getInstance(getActivity());
		// Names the screen "Intercession" before sending the app-view hit, so the hit is recorded
		// under that name.
		tracker.set("&cd", "Intercession");
		// Send a screen view.
		tracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		// Reports the host activity as stopped to the tracker each time this fragment stops.
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// AppData is fetched first because the typeface calls below read its fonts.
		appData = AppData.getInstance(getActivity());
		Log.v("9DOL", "onCreateView Intercession");
		vMain = inflater.inflate(R.layout.frg_intercession, null);
		((TextView) vMain.findViewById(R.id.tvLabelContentHeader)).setTypeface(appData.fontNeueUl);
		((TextView) vMain.findViewById(R.id.tvDate)).setTypeface(appData.fontNeueUl);
		((TextView) vMain.findViewById(R.id.tvContent)).setTypeface(appData.fontNeueLt);
		((TextView) vMain.findViewById(R.id.tvIntercessionNext)).setTypeface(appData.fontNeueLt);

		context = vMain.getContext();
		init();
		return vMain;
	}

	private void init() {
		// Tapping the next arrow asks the host, which must be an ActivityMainMenu, to show the
		// PRAYER page.
		vMain.findViewById(R.id.ivIntercessionNext).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ActivityMainMenu) getActivity()).setPrayerPage(AppConstants.PRAYER);
			}
		});
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM d");
		SimpleDateFormat sdfEs = new SimpleDateFormat("d 'de' MMMM");
		long nDate;
		// The stored day index must be a valid index into getPrayerData().
		int nDay = LibFile.getInstance(getActivity()).getSelectedDate();
		((TextView) vMain.findViewById(R.id.tvContent)).setText(Html.fromHtml(appData.getPrayerData()[nDay].getIntercession()));
		((TextView) vMain.findViewById(R.id.tvContent)).setMovementMethod(LinkMovementMethod.getInstance());

		// Offset in calendar days, so a clock change within the period keeps the date.
		GregorianCalendar calDay = new GregorianCalendar();
		calDay.setTime(appData.getPrayerStartday());
		calDay.add(GregorianCalendar.DAY_OF_MONTH, nDay);
		nDate = calDay.getTimeInMillis();

		// Dates not in Spanish get their first letter upper-cased and the rest lower-cased, so
		// "janvier 5" becomes "Janvier 5". Spanish replaces that with the day-first form, such as
		// "5 de enero", left uncapitalized.
		String strTemp = sdf.format(new Date(nDate));
		strTemp = strTemp.substring(0, 1).toUpperCase() + strTemp.substring(1).toLowerCase();
		if (Locale.getDefault().getLanguage().equals("es"))
			strTemp = sdfEs.format(new Date(nDate));
		((TextView) vMain.findViewById(R.id.tvDate)).setText(strTemp);
	}
}
