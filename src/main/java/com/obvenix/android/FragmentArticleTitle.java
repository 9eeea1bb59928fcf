/*
 * Shows one day's article screen: a date heading worked out from the prayer start day plus the
 * selected day index, an HTML header and body taken from that day's article title, four share
 * buttons and a finish button. onCreateView loads the shared AppData, then initUi fills the views
 * and wires the click handlers. The selected day index, read from LibFile, picks the entry in the
 * prayer data and keys the share and finish flags stored through LibFile. Each share tap launches
 * a target app, records that slot as shared for the day and refreshes the buttons' selected states
 * from storage.
 */
package com.obvenix.android;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import com.obvenix.android.util.Util;
import com.pinterest.pinit.PinItButton;
import com.pinterest.pinit.PinItListener;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

public class FragmentArticleTitle extends Fragment {

	private View vMain;

	/**
	 * Day index read once in initUi; the share handlers and bindSocialShareStatus use it, while
	 * the finish handler reads the stored value again.
	 */
	private int							nDay;
	private AppData						appData;
	private Context						context;
	/**
	 * Set only inside the join-now dialog button, just before that page is opened.
	 */
	private String						urlJoinNow;

	/**
	 * Returns a new fragment with no arguments set; the passed context is not kept.
	 */
	public static Fragment newInstance(final Context context) {
		return new FragmentArticleTitle();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.v("9DOL", "onCreateView Article Title");
		vMain = inflater.inflate(R.layout.fragment_article_title, null);
		// initData has to run before initUi, because initUi reads fonts and prayer data from
		// appData.
		initData();
		context = vMain.getContext();
		initUi();

		return vMain;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Names the current screen on the tracker, so the app-view hit sent next is recorded under
		// "Article Title".
		EasyTracker tracker = EasyTracker.getInstance(getActivity());
		tracker.set("&cd", "Article Title");
		// Send a screen view.
		tracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		// Reports the host activity as stopped to the tracker each time this fragment stops.
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	private void initData() {
		appData = AppData.getInstance(getActivity());
	}

	private void initUi() {
		((TextView) vMain.findViewById(R.id.tvDate)).setTypeface(appData.fontNeueUl);
		((TextView) vMain.findViewById(R.id.tvLabelContentHeader)).setTypeface(appData.fontNeueUl);
		((TextView) vMain.findViewById(R.id.tvShareLbl)).setTypeface(appData.fontNeueLt);
		((TextView) vMain.findViewById(R.id.btnFinish)).setTypeface(appData.fontNeueLt);
		((TextView) vMain.findViewById(R.id.tvTitle)).setTypeface(appData.fontNeueLt);
		((TextView) vMain.findViewById(R.id.tvContent)).setTypeface(appData.fontNeueLt);

		SimpleDateFormat sdf = new SimpleDateFormat("MMMM d");
		SimpleDateFormat sdfEs = new SimpleDateFormat("d 'de' MMMM");
		long nDate;
		// The stored selected day must be a valid index into getPrayerData(), which is read below
		// with it.
		nDay = LibFile.getInstance(getActivity()).getSelectedDate();
		// Day offset from the prayer start day, in calendar days.
		GregorianCalendar calDay = new GregorianCalendar();
		calDay.setTime(appData.getPrayerStartday());
		// Adds nDay calendar days to the start day: a start of March 1 with nDay 2 gives March 3.
		calDay.add(GregorianCalendar.DAY_OF_MONTH, nDay);
		nDate = calDay.getTimeInMillis();

		String strTemp = sdf.format(new Date(nDate));
		// Upper-cases the first letter and lower-cases the rest, so a locale that gives "janvier
		// 5" shows "Janvier 5".
		strTemp = strTemp.substring(0, 1).toUpperCase() + strTemp.substring(1).toLowerCase();
		// Spanish replaces that result with the day-first pattern, such as "3 de marzo", which
		// skips the capitalization step.
		if (Locale.getDefault().getLanguage().equals("es")) {
			strTemp = sdfEs.format(new Date(nDate));
		}


		((TextView) vMain.findViewById(R.id.tvDate)).setText(strTemp);
		// Part 0 before the "~" is the header and part 1 the body. A title like "~Body" gives an
		// empty header, which hides the header view. The title needs some text after its first
		// "~", because split drops trailing empty strings and part 1 is read unconditionally.
		String[] articleparts = appData.getPrayerData()[nDay].getArticleTitle().split("~");

		// LinkMovementMethod makes links inside the HTML header and body tappable.
		if (!articleparts[0].trim().isEmpty()) {
			((TextView) vMain.findViewById(R.id.tvLabelContentHeader)).setText(Html.fromHtml(articleparts[0].trim()));
			((TextView) vMain.findViewById(R.id.tvLabelContentHeader)).setMovementMethod(LinkMovementMethod.getInstance());
		} else
			vMain.findViewById(R.id.tvLabelContentHeader).setVisibility(View.GONE);


		((TextView) vMain.findViewById(R.id.tvContent)).setText(Html.fromHtml(articleparts[1].trim()));
		((TextView) vMain.findViewById(R.id.tvContent)).setMovementMethod(LinkMovementMethod.getInstance());

		// Each share handler marks its slot as shared right after launching, whether or not the
		// user completes the share, and then refreshes the button states.
		vMain.findViewById(R.id.btnShareInsta).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareWithInstagram();

				LibFile.getInstance(getActivity()).setSocialShareStatus(nDay, 4, true);
				bindSocialShareStatus();
			}
		});
		vMain.findViewById(R.id.btnShareIn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The e-mail share attaches the day's image, copied out by Util.copyAssets, as a
				// file URI. It adds the day's share text plus a sign-up line, then offers a
				// chooser of mail apps.
				String imagePath = Util.copyAssets(getActivity(), nDay);
				Log.v("9DOL", "Pick Splash Image: " + imagePath);
				Uri uri = Uri.parse("file://" + imagePath);

				Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("mailto:"));
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "" });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.str_mail_share));

				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(appData.getPrayerData()[nDay].getShareText() + "<br/><br/>"
						+ getString(R.string.str_mail_share) + " " + getString(R.string.str_signup_at) + " <a href='novena-site.example'>novena-site.example</a>!"));

				emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);

				startActivity(Intent.createChooser(emailIntent, "Send mail..."));

				LibFile.getInstance(getActivity()).setSocialShareStatus(nDay, 3, true);
				bindSocialShareStatus();
			}
		});
		vMain.findViewById(R.id.btnShareTw).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareWithTwitter();

				LibFile.getInstance(getActivity()).setSocialShareStatus(nDay, 2, true);
				bindSocialShareStatus();
			}
		});
		vMain.findViewById(R.id.btnShareFb).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareWithFacebook();

				LibFile.getInstance(getActivity()).setSocialShareStatus(nDay, 1, true);
				bindSocialShareStatus();
			}
		});
		vMain.findViewById(R.id.btnFinish).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This local shadows the nDay field with the value now stored.
				int nDay = LibFile.getInstance(getActivity()).getSelectedDate();

				// Day 0 and day 8 show a pop-up whose buttons both lead back to the main menu; any
				// other day goes back to the main menu directly.
				if (nDay == 0)
					showShareMsg("", getString(R.string.str_day_one_pop_up));
				else if (nDay == 8)
					showShareMsg("", getString(R.string.str_day_last_pop_up));
				else
					((ActivityMainMenu) getActivity()).loadMainMenu();

				// The day is marked finished straight away, because showing the dialog doesn't
				// block. The flag is set whichever dialog button is tapped later.
				LibFile.getInstance(getActivity()).setDayFinishStatus(nDay, true);
			}
		});
		// Sets the buttons' selected states from the stored flags when the view is built.
		bindSocialShareStatus();
	}

	// Share slots: 1 = Facebook, 2 = Twitter, 3 = e-mail, 4 = Instagram
	private void bindSocialShareStatus() {
		vMain.findViewById(R.id.btnShareFb).setSelected(LibFile.getInstance(getActivity()).getSocialShareStatus(nDay, 1));
		vMain.findViewById(R.id.btnShareTw).setSelected(LibFile.getInstance(getActivity()).getSocialShareStatus(nDay, 2));
		vMain.findViewById(R.id.btnShareIn).setSelected(LibFile.getInstance(getActivity()).getSocialShareStatus(nDay, 3));
		vMain.findViewById(R.id.btnShareInsta).setSelected(LibFile.getInstance(getActivity()).getSocialShareStatus(nDay, 4));
	}

	private void openPlaystoreWith(String appName) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
		}
	}

	/**
	 * Sends the day's image and share text to the Facebook app only. Any exception, such as the
	 * app not being installed or the image copy failing, leaves activityAvailable false, and the
	 * user is sent to the app's store page.
	 */
	private void shareWithFacebook() {
		boolean activityAvailable = false;
		try {
			String imagePath = Util.copyAssets(getActivity(), nDay);
			Log.v("9DOL", "Pick Splash Image: " + imagePath);
			Uri uri = Uri.parse("file://" + imagePath);
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("image/*");
			i.setPackage("com.facebook.katana");
			i.putExtra(Intent.EXTRA_TEXT, appData.getPrayerData()[nDay].getShareText() + " novena-site.example");
			i.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(i);
			activityAvailable = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!activityAvailable)
			openPlaystoreWith("com.facebook.katana");
	}

	/**
	 * Same flow as shareWithFacebook, aimed at the Instagram package.
	 */
	private void shareWithInstagram() {
		boolean activityAvailable = false;
		try {
			String imagePath = Util.copyAssets(getActivity(), nDay);
			Log.v("9DOL", "Pick Splash Image: " + imagePath);
			Uri uri = Uri.parse("file://" + imagePath);
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("image/*");
			i.setPackage("com.instagram.android");
			i.putExtra(Intent.EXTRA_TEXT, appData.getPrayerData()[nDay].getShareText() + " novena-site.example");
			i.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(i);
			activityAvailable = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!activityAvailable)
			openPlaystoreWith("com.instagram.android");
	}

	/**
	 * Same flow as shareWithFacebook, aimed at the Twitter package, with the type set to
	 * text/plain.
	 */
	private void shareWithTwitter() {
		boolean activityAvailable = false;
		try {
			String imagePath = Util.copyAssets(getActivity(), nDay);
			Log.v("9DOL", "Pick Splash Image: " + imagePath);
			Uri uri = Uri.parse("file://" + imagePath);
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.setPackage("com.twitter.android");
			i.putExtra(Intent.EXTRA_TEXT, appData.getPrayerData()[nDay].getShareText() + " novena-site.example");
			i.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(i);
			activityAvailable = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!activityAvailable)
			openPlaystoreWith("com.twitter.android");
	}

	private void shareWithPinit() {
		PinItButton.setDebugMode(true);
		PinItButton.setPartnerId("YOUR_PINTEREST_PARTNER_ID");

		PinItButton pinIt = new PinItButton(getActivity());
		pinIt.setImageUrl("http://images.example/splash.png");
		pinIt.setUrl("http://novena-site.example");
		pinIt.setDescription(appData.getPrayerData()[nDay].getShareText()
				+ "\n\nJoin me in prayer for a different intention each day during 9 Days for Life. Sign up at novena-site.example!");

		pinIt.setListener(new PinItListener() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onComplete(boolean completed) {
				super.onComplete(completed);
			}

			@Override
			public void onException(Exception e) {
				super.onException(e);
			}
		});

		pinIt.performClick();
	}

	/**
	 * Because the dialog can't be cancelled, the user has to pick a button, and both buttons
	 * return to the main menu.
	 */
	private void showShareMsg(final String title, final String msg) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setPositiveButton(getString(R.string.str_join_now), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Join now picks the Spanish or the English page by the default language, loads
				// the main menu, then opens the page in a viewer.
				if (Locale.getDefault().getLanguage().equals("es"))
					urlJoinNow =  "http://www.parish-office.example/reza";
				else
					urlJoinNow =  "http://www.parish-office.example/beliefs-and-teachings/how-we-teach/new-evangelization/year-of-faith/call-to-prayer.cfm";
				((ActivityMainMenu) getActivity()).loadMainMenu();
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlJoinNow));
				startActivity(i);
			}
		});
		dialogBuilder.setNegativeButton(getString(R.string.str_no_thank), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				((ActivityMainMenu) getActivity()).loadMainMenu();
			}
		});
		dialogBuilder.setTitle(title);
		dialogBuilder.setMessage(msg);
		dialogBuilder.setCancelable(false);
		dialogBuilder.show();
	}
}
