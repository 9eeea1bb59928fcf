/*
 * Settings screen for choosing a daily prayer reminder time from a 48-step, half-hour wheel, with
 * buttons to share by mail and to open an external page. onCreateView inflates the layout, marks
 * appData active and calls initUi, which restores the wheel from libFile's stored index and wires
 * every listener. Each wheel change updates the time label, stores the index in currentSelected
 * and restarts a 7-second Timer. When the timer fires, setAlarmTime parses the label, hands the
 * time to appData, reschedules the alarm through Util and saves the index. Tapping the time row
 * shows or hides the wheel, tracked in tToggleTime, and Done hides it.
 */
package com.obvenix.android;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.obvenix.android.mode.AppData;
import com.obvenix.android.util.LibFile;
import com.obvenix.android.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

import net.simonvt.numberpicker.NumberPicker;

public class FragmentSetting extends FragmentBase {
	private Timer tSetTime;
	/**
	 * True while the number picker is shown; the time row click flips it and the Done button
	 * clears it.
	 */
	private boolean tToggleTime = false;

	/**
	 * Indexed by picker value: entry i is i*30 minutes after midnight, e.g. 17 is 8:30 am, and the
	 * 48 entries match the picker range 0 to 47; setAlarmTime parses them with the h:mm a pattern.
	 */
	final String[] strArTimeNums = { "12:00 am", "12:30 am", "01:00 am",
			"01:30 am", "02:00 am", "02:30 am", "03:00 am", "03:30 am",
			"04:00 am", "04:30 am", "05:00 am", "05:30 am", "06:00 am",
			"06:30 am", "07:00 am", "07:30 am", "08:00 am", "08:30 am",
			"09:00 am", "09:30 am", "10:00 am", "10:30 am", "11:00 am",
			"11:30 am", "12:00 pm", "12:30 pm", "01:00 pm", "01:30 pm",
			"02:00 pm", "02:30 pm", "03:00 pm", "03:30 pm", "04:00 pm",
			"04:30 pm", "05:00 pm", "5:30 pm", "06:00 pm", "06:30 pm",
			"07:00 pm", "07:30 pm", "08:00 pm", "08:30 pm", "09:00 pm",
			"09:30 pm", "10:00 pm", "10:30 pm", "11:00 pm", "11:30 pm" };
	private boolean isFirst = false;
	/**
	 * Last index picked on the wheel; the delayed timer task reads it when it fires, so the value
	 * chosen last is the one saved.
	 */
	private int currentSelected = 0;

	public static FragmentSetting newInstance() {
		return new FragmentSetting();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.activity_settings, null);
		// initData runs before appData and libFile are used below.
		initData();
		// Paired with setActive(false) in onDestroy.
		appData.setActive(true);
		initUi();
		libFile.setCurrentScreen(AppData.SCREEN_SETTING);
		return view;
	}

	/**
	 * Reports a screen view named Setting to Google Analytics each time the fragment starts;
	 * onStop ends the matching tracker session.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Get tracker.
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());

		// Set screen name.
		easyTracker.set("&cd", "Setting");

		// Send a screen view.
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		appData.setActive(false);
	}

	@Override
	protected void initData() {
		super.initData();
	}

	private void initUi() {
		((TextView) view.findViewById(R.id.tvNovena))
				.setTypeface(appData.fontNeueUl);
		((TextView) view.findViewById(R.id.tvLabelHeader))
				.setTypeface(appData.fontNeueLt);
		((TextView) view.findViewById(R.id.tvFooterMsg))
				.setTypeface(appData.fontNeueLt);
		((TextView) view.findViewById(R.id.txtSetupTime))
				.setTypeface(appData.fontNeueLt);
		((TextView) view.findViewById(R.id.tvDone))
				.setTypeface(appData.fontNeueLt);

		NumberPicker np = (NumberPicker) view.findViewById(R.id.numberPicker);
		// Bounds 0 to 47 give one value per entry of strArTimeNums, which setDisplayedValues shows
		// in place of the raw numbers.
		np.setMaxValue(47);
		np.setMinValue(0);
		np.setFocusable(true);
		np.setFocusableInTouchMode(true);
		np.setDisplayedValues(strArTimeNums);
		np.setBackgroundColor(Color.TRANSPARENT);
		// Every scroll step restarts the save timer rather than saving at once.
		np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				((TextView) view.findViewById(R.id.txtSetupTime))
						.setText(strArTimeNums[newVal]);
				currentSelected = newVal;
				startAlarmSetTimer();
			}
		});
		Log.v("9DOL", "Selected time: " + libFile.getPrayerSelect());
		// Restores the stored index; currentSelected is set to the same index below so
		// setAlarmTime saves that index unless the user picks another.
		np.setValue(libFile.getPrayerSelect());

		((TextView) view.findViewById(R.id.txtSetupTime))
				.setText(strArTimeNums[libFile.getPrayerSelect()]);
		currentSelected = LibFile.getInstance(getActivity()).getPrayerSelect();
		view.findViewById(R.id.tvDone).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Done only acts while the picker is open; it hides the picker and itself
						// and clears the flag, leaving the save to the pending timer.
						if (tToggleTime) {
							hideTimePicker();
							view.findViewById(R.id.tvDone).setVisibility(
									View.GONE);
							tToggleTime = false;
						}
					}
				});
		view.findViewById(R.id.rlSetupTime).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view1) {
						// Each tap flips between showing the picker with Done and hiding both, and
						// the flag follows.
						if (tToggleTime) {
							hideTimePicker();
							view.findViewById(R.id.tvDone).setVisibility(
									View.GONE);
						} else {
							showTimePicker();
							view.findViewById(R.id.tvDone).setVisibility(
									View.VISIBLE);
						}
						tToggleTime = !tToggleTime;
					}
				});
		view.findViewById(R.id.ivMailTo).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openMailClients();
			}
		});
		
		view.findViewById(R.id.ivAd).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://hopeafterabortion.com"));
				startActivity(i);
			}
		});
	}
	
	private void showTimePicker() {
		view.findViewById(R.id.numberPicker).setVisibility(View.VISIBLE);
	}

	private void hideTimePicker() {
		view.findViewById(R.id.numberPicker).setVisibility(View.GONE);
	}
	/**
	 * Opens a chooser limited to mail apps by ACTION_SENDTO with a mailto URI, prefilled with a
	 * share subject and a body built from string resources, where Html.fromHtml turns the anchor
	 * into a link.
	 */
	private void openMailClients() {
		// Share intent.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { "" });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.str_mail_share));
		
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				Html.fromHtml(getString(R.string.str_mail_share) + " " + getString(R.string.str_signup_at) + " <a href='novena-site.example'>novena-site.example</a>!" + "<br/><br/>" +
						getString(R.string.str_mail_body)));

		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}

	/**
	 * Debounces saving: any earlier timer is cancelled and a fresh one runs setAlarmTime 7000 ms
	 * later, so scrolling at 0 s and again at 3 s saves once, at 10 s, with the second value.
	 */
	private void startAlarmSetTimer() {
		if (tSetTime != null) {
			tSetTime.cancel();
		}

		tSetTime = new java.util.Timer();
		// The task cancels its own Timer through this local, since tSetTime may point to a newer
		// one by then.
		final java.util.Timer timer = tSetTime;
		tSetTime.schedule(new java.util.TimerTask() {
			@Override
			public void run() {
				setAlarmTime();
				// One task per timer, so its thread ends here.
				timer.cancel();
			}
		}, 7000);
	}

	/**
	 * Runs on the Timer's background thread. Parsing yields a Date with only the time of day set
	 * on the epoch date, e.g. 08:30 am becomes 08:30 on 1 January 1970 in the default time zone.
	 */
	private void setAlarmTime() {
		// Set Alarm.
		SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
		Date prayerTime;
		try {
			prayerTime = sdf.parse(strArTimeNums[currentSelected]);
			appData.setPrayerTime(prayerTime);
			// The fragment may be detached when the timer fires, so the alarm and the saved index
			// change only while an activity is attached; appData gets the new time either way.
			if (getActivity() != null) {
				Util.setPrayerAlarm(getActivity(), false);
				LibFile.getInstance(getActivity()).setPrayerSelect(
						currentSelected);
			}
		} catch (ParseException e) {
			// On a parse failure nothing is stored or rescheduled.
			e.printStackTrace();
		}
	}
}
