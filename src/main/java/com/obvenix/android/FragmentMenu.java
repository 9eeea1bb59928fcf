/*
 * Builds the novena calendar screen, a grid of nine day tiles, each labelled with the month and
 * day number that falls that many calendar days after the prayer start day held in shared app
 * data. onCreateView inflates the layout, marks app data active, applies fonts and click handlers,
 * records the menu as the current screen, then sets each tile's state by comparing its day with
 * today's local midnight. Tapping a tile asks the hosting ActivityMainMenu to load the
 * intercession page and stores the tile's index as the selected date, which the prayer and
 * reflection screens read back. onDestroy clears the active flag set at creation.
 */
package com.obvenix.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.obvenix.android.mode.AppData;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

public class FragmentMenu extends FragmentBase {

	/**
	 * The three arrays are parallel: index i in each refers to the tile, month label and day label
	 * of day i (0..8). Loops run to DAY_DRAWABLE.length and index the other two with the same i,
	 * so all three must keep the same length and order.
	 */
	private static int[] DAY_DRAWABLE = { R.id.llDate1, R.id.llDate2, R.id.llDate3, R.id.llDate4, R.id.llDate5, R.id.llDate6,
			R.id.llDate7, R.id.llDate8, R.id.llDate9 };
	private static int[] MONTH_DRAWABLE = { R.id.tvMonth1, R.id.tvMonth2, R.id.tvMonth3, R.id.tvMonth4, R.id.tvMonth5, R.id.tvMonth6,
			R.id.tvMonth7, R.id.tvMonth8, R.id.tvMonth9 };
	private static int[] DATE_DRAWABLE = { R.id.tvDate1, R.id.tvDate2, R.id.tvDate3, R.id.tvDate4, R.id.tvDate5, R.id.tvDate6,
			R.id.tvDate7, R.id.tvDate8, R.id.tvDate9 };

	public static FragmentMenu newInstance() {
		return new FragmentMenu();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with a null parent, so the container's layout parameters are not applied to the
		// root; view is the inherited field every helper below reads.
		view = inflater.inflate(R.layout.activity_menu, null);

		initData();

		// Set true here and back to false in onDestroy, so the flag covers the fragment's whole
		// lifetime.
		appData.setActive(true);
		initUi();
		libFile.setCurrentScreen(AppData.SCREEN_MENU);
		setDateEnable();

		return view;
	}

	public void onStart() {
		super.onStart();

		// Report the screen view to Analytics
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		// "&cd" is the Analytics screen-name field; it must be set before send so this app view is
		// reported as the calendar screen.
		easyTracker.set("&cd", "Novena Calendar");
		easyTracker.send(MapBuilder.createAppView().build());
	}

	public void onStop() {
		super.onStop();

		// Stop the analytics tracking
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		appData.setActive(false);

	}

	protected void initData() {
		super.initData();
	}

	private void initUi() {
		((TextView) view.findViewById(R.id.tvNovena)).setTypeface(appData.fontNeueUl);
		((TextView) view.findViewById(R.id.tvOverLbl)).setTypeface(appData.fontNeueLt);
		((TextView) view.findViewById(R.id.tvNumPrayingLbl)).setTypeface(appData.fontNeueLt);
		((TextView) view.findViewById(R.id.tvPrayingLbl)).setTypeface(appData.fontNeueLt);

		((TextView) view.findViewById(R.id.tvMonth1)).setTypeface(appData.fontNeueLt);
		((TextView) view.findViewById(R.id.tvDate1)).setTypeface(appData.fontNeueLt);

		((TextView) view.findViewById(R.id.tvMonth2)).setTypeface(appData.fontNeueLt);
		((TextView) view.findViewById(R.id.tvDate2)).setTypeface(appData.fontNeueLt);
		((TextView) view.findViewById(R.id.tvMonth3)).setTypeface(appData.fontNeueLt);
		((TextView) view.findViewById(R.id.tvDate3)).setTypeface(appData.fontNeueLt);
		((TextView) view.findViewById(R.id.tvMonth4)).setTypeface(appData.fontNeueLt);
		((TextView) view.findViewById(R.id.tvDate4)).setTypeface(appData.fontNeueLt);
		((TextView) view.findViewById(R.id.tvMonth5)).setTypeface(appData.fontNeueLt);
		((TextView) view.findViewById(R.id.tvDate5)).setTypeface(appData.fontNeueLt);
		((TextView) view.findViewById(R.id.tvMonth6)).setTypeface(appData.fontNeueLt);
		((TextView) view.findViewById(R.id.tvDate6)).setTypeface(appData.fontNeueLt);
		((TextView) view.findViewById(R.id.tvMonth7)).setTypeface(appData.fontNeueLt);
		((TextView) view.findViewById(R.id.tvDate7)).setTypeface(appData.fontNeueLt);
		((TextView) view.findViewById(R.id.tvMonth8)).setTypeface(appData.fontNeueLt);
		((TextView) view.findViewById(R.id.tvDate8)).setTypeface(appData.fontNeueLt);
		((TextView) view.findViewById(R.id.tvMonth9)).setTypeface(appData.fontNeueLt);
		((TextView) view.findViewById(R.id.tvDate9)).setTypeface(appData.fontNeueLt);

		((TextView) view.findViewById(R.id.tvFooterMsg)).setTypeface(appData.fontNeueLt);
		// The cast assumes the host is ActivityMainMenu; any other host throws ClassCastException
		// on the first tap.
		view.findViewById(R.id.rlNext).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				((ActivityMainMenu) getActivity()).loadWhatIsNovena();

			}
		});

		for (int i = 0; i < DAY_DRAWABLE.length; i++) {
			// The index is stored as a String tag ("0".."8") so the single shared listener can
			// tell which day was tapped by parsing it back.
			view.findViewById(DAY_DRAWABLE[i]).setTag("" + i);
			view.findViewById(DAY_DRAWABLE[i]).setOnClickListener(lstDateClick);
		}

		((TextView) view.findViewById(R.id.tvNumPrayingLbl)).setText(appData.getUserPraying());

	}

	/**
	 * One listener serves all nine tiles and tells them apart only by their tag, so a tile without
	 * a numeric tag would throw NumberFormatException here.
	 */
	private OnClickListener lstDateClick = new OnClickListener() {
		public void onClick(View v) {
			((ActivityMainMenu) getActivity()).loadPrayer(AppConstants.INTERCESSION);

			Log.v("9DOL", "Selected day: " + v.getTag().toString());

			// This stored index is what the prayer and reflection screens later read with
			// getSelectedDate to compute their date and pick their text.
			libFile.setSelectedDate(Integer.parseInt(v.getTag().toString()));

		}
	};

	/**
	 * Past days and today are enabled and highlighted while unfinished; later days are disabled
	 * and cleared. Example: start day 1 March, today 4 March gives tiles 0..2 in the past branch,
	 * tile 3 in the today branch and tiles 4..8 disabled.
	 */
	private void setDateEnable() {
		Log.v("9DOL", "setDateEnable: ");

		GregorianCalendar calToday = new GregorianCalendar();
		// Truncating today to local midnight gives sysTime something to compare prayer days
		// against; the equality branch only matches when the start day's own time of day is also
		// midnight.
		calToday.set(GregorianCalendar.MILLISECOND, 0);
		calToday.set(GregorianCalendar.SECOND, 0);
		calToday.set(GregorianCalendar.MINUTE, 0);
		calToday.set(GregorianCalendar.HOUR_OF_DAY, 0);

		long sysTime = calToday.getTimeInMillis();
		Log.v("9DOL", "System Day: " + new java.sql.Date(sysTime).toLocaleString());

		long prayerday = 0;
		SimpleDateFormat sdfMonth = new SimpleDateFormat("MMMM");
		SimpleDateFormat sdfMonthEs = new SimpleDateFormat("'de' MMMM");
		SimpleDateFormat sdfDay = new SimpleDateFormat("d");
		String strTemp;

		for (int i = 0; i < DAY_DRAWABLE.length; i++) {
			// Calendar days, so each day starts at its own local midnight across a clock change.
			GregorianCalendar calDay = new GregorianCalendar();
			calDay.setTime(appData.getPrayerStartday());
			calDay.add(GregorianCalendar.DAY_OF_MONTH, i);
			prayerday = calDay.getTimeInMillis();

			// The past and today branches apply the same rule: enabled, and selected only while
			// getDayFinishStatus(i) reports the day unfinished.
			if (prayerday < sysTime) {
				setEnabled(DAY_DRAWABLE[i], true);
				if (!libFile.getDayFinishStatus(i)) {
					view.findViewById(DAY_DRAWABLE[i]).setSelected(true);
				} else {
					view.findViewById(DAY_DRAWABLE[i]).setSelected(false);
				}
			} else if (prayerday == sysTime) {
				setEnabled(DAY_DRAWABLE[i], true);

				if (!libFile.getDayFinishStatus(i)) {
					view.findViewById(DAY_DRAWABLE[i]).setSelected(true);
				} else {
					view.findViewById(DAY_DRAWABLE[i]).setSelected(false);
				}
			} else {
				// The highlight is cleared before disabling so a future tile never stays marked
				// from an earlier state.
				view.findViewById(DAY_DRAWABLE[i]).setSelected(false);
				setEnabled(DAY_DRAWABLE[i], false);
			}

			strTemp = sdfMonth.format(new java.sql.Date(prayerday));
			// Capitalises the first letter and lowercases the rest, so "MARCH" or "march" both
			// become "March".
			strTemp = strTemp.substring(0, 1).toUpperCase() + strTemp.substring(1).toLowerCase();
			// Settings for the spanish language
			if (Locale.getDefault().getLanguage().equals("es")) {
				// For Spanish the capitalised name is replaced by the "'de' MMMM" pattern in the
				// default locale, e.g. "de marzo".
				strTemp = sdfMonthEs.format(new java.sql.Date(prayerday));
			}
			((TextView) view.findViewById(MONTH_DRAWABLE[i])).setText(strTemp);

			((TextView) view.findViewById(DATE_DRAWABLE[i])).setText(sdfDay.format(new java.sql.Date(prayerday)));
		}

	}

	/**
	 * Shows a dialog that cannot be dismissed by back or outside touch: "Setting" opens the system
	 * date settings and then finishes the host activity, "Exit" only finishes it.
	 */
	private void showSettingMsg(String title, String msg) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

		dialogBuilder.setPositiveButton("Setting", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The settings screen is started first, then the host activity is finished on the
				// next line.
				startActivityForResult(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS), 1);
				getActivity().finish();
			}
		});

		dialogBuilder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				getActivity().finish();
			}
		});

		dialogBuilder.setTitle(title);
		dialogBuilder.setMessage(msg);
		dialogBuilder.setCancelable(false);

		dialogBuilder.show();
	}

	/**
	 * Applies the state to the tile layout and its direct children only; deeper descendants keep
	 * their state. The cast assumes each tile id refers to a LinearLayout.
	 */
	private void setEnabled(int layoutid, boolean state) {
		LinearLayout layout = (LinearLayout) view.findViewById(layoutid);
		layout.setEnabled(state);
		for (int i = 0; i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			child.setEnabled(state);
		}
	}

}
