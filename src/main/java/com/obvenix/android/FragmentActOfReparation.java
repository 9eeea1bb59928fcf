/*
 * Shows one day's three act-of-reparation texts, each with a checkbox, and lets the reader pick
 * one of them. onCreateView loads the shared AppData and fonts, then init wires the listeners and
 * fills the date and texts for the day offset stored in LibFile. Checking a box, or tapping its
 * text, calls setTextColor, which keeps only that box checked and highlights its text. Analytics
 * gets a screen view on start and a stop on stop. The remaining private helpers share the day's
 * text to Facebook or Pinterest, fall back to the Play Store, check for Instagram and mark share
 * buttons from stored status.
 */
package com.obvenix.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.facebook.widget.FacebookDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.obvenix.android.mode.AppData;
import com.obvenix.android.util.LibFile;
import com.pinterest.pinit.PinItButton;
import com.pinterest.pinit.PinItListener;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

public class FragmentActOfReparation extends Fragment{
	
	private Context context;
	private View vMain;
    private int nDay;
    private AppData appData;
	
	/**
	 * Returns a fresh fragment with no arguments, so all its content is loaded later in
	 * onCreateView.
	 */
	public static Fragment newInstance(Context context){
		return new FragmentActOfReparation();
	} 
	
	@Override
	public void onStart() {
		super.onStart();
		// The screen name is set on the tracker before the app-view hit is sent, so that hit
		// carries the name.
		EasyTracker tracker = EasyTracker.getInstance(getActivity());
		tracker.set("&cd", "Act Of Reparation");
		tracker.send(MapBuilder.createAppView().build());						
	}
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity()); 
	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		// AppData must be fetched before the typeface calls below, since they read its fonts.
		appData = AppData.getInstance(getActivity());
		Log.v("9DOL","onCreateView ActOfRepar");
		vMain=inflater.inflate(R.layout.frg_act_of_reparation, null);
		((TextView) vMain.findViewById(R.id.tvLabelContentHeader)).setTypeface(appData.fontNeueUl);
		((TextView) vMain.findViewById(R.id.tvLabelSubHeader)).setTypeface(appData.fontNeueLt);

		((TextView) vMain.findViewById(R.id.tvDate)).setTypeface(appData.fontNeueUl);
		((TextView) vMain.findViewById(R.id.tvActOfRepaOne)).setTypeface(appData.fontNeueLt);
		((TextView) vMain.findViewById(R.id.tvActOfRepaTwo)).setTypeface(appData.fontNeueLt);
		((TextView) vMain.findViewById(R.id.tvActOfRepaThree)).setTypeface(appData.fontNeueLt);
		((TextView) vMain.findViewById(R.id.tvActOfRepNext)).setTypeface(appData.fontNeueLt);
		context=vMain.getContext();
		// init runs only after vMain is inflated, because every lookup in it goes through vMain.
		init();
		return vMain;
	}	
	 
	private void init(){	
		// The next arrow moves the host to the article title page, so the host activity must be an
		// ActivityMainMenu or the cast throws.
		vMain.findViewById(R.id.ivActOfRepNext).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				((ActivityMainMenu)getActivity()).setPrayerPage(AppConstants.ARTICLE_TITLE);
			}
		});
		
		((CheckBox)vMain.findViewById(R.id.cbActOfRepaOne)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only checking reacts, so the setChecked(false) calls made inside setTextColor
				// fire this listener harmlessly and cannot loop.
				if(isChecked)
					setTextColor(1);	
			}
		});
		
		((CheckBox)vMain.findViewById(R.id.cbActOfRepaTwo)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					setTextColor(2);	
			}
		});
		
		((CheckBox)vMain.findViewById(R.id.cbActOfRepaThree)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					setTextColor(3);	
			}
		});
		
		// Tapping the text checks its box, which fires that box's listener; tapping again while
		// checked does nothing, so a text tap never unchecks.
		vMain.findViewById(R.id.tvActOfRepaOne).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!((CheckBox)vMain.findViewById(R.id.cbActOfRepaOne)).isChecked())
					((CheckBox)vMain.findViewById(R.id.cbActOfRepaOne)).setChecked(true);
			}
		});
		vMain.findViewById(R.id.tvActOfRepaTwo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!((CheckBox)vMain.findViewById(R.id.cbActOfRepaTwo)).isChecked() )
					((CheckBox)vMain.findViewById(R.id.cbActOfRepaTwo)).setChecked( true);
			}
		});
		vMain.findViewById(R.id.tvActOfRepaThree).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!((CheckBox)vMain.findViewById(R.id.cbActOfRepaThree)).isChecked())
					((CheckBox)vMain.findViewById(R.id.cbActOfRepaThree)).setChecked(true);
			}
		});
		
		// No locale is passed, so month names follow the device's default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM d");
		SimpleDateFormat sdfEs = new SimpleDateFormat("d 'de' MMMM");
		// The stored day is used both as a day offset from the start date and as an index into the
		// prayer data array, so it must lie within that array.
		nDay= LibFile.getInstance(getActivity()).getSelectedDate();
		// start date plus the selected number of days
		GregorianCalendar calDay = new GregorianCalendar();
		calDay.setTime(appData.getPrayerStartday());
		// The start date is moved forward by the selected day, e.g. a start of March 1 with day 2
		// gives March 3.
		calDay.add(GregorianCalendar.DAY_OF_MONTH, nDay);
		long prayerday=calDay.getTimeInMillis();
		String strTemp = sdf.format(new Date(prayerday));
        // Capitalizes only the first letter and lowercases the rest, so "MARCH 3" or "march 3"
        // becomes "March 3".
        strTemp=strTemp.substring(0, 1).toUpperCase() + strTemp.substring(1).toLowerCase();
        // For Spanish the string is replaced with the "3 de marzo" style, skipping the
        // capitalization step above.
        if(Locale.getDefault().getLanguage().equals("es")){
			 strTemp=sdfEs.format(new Date(prayerday));
        }
		((TextView)vMain.findViewById(R.id.tvDate)).setText(strTemp);		
		
		((TextView)vMain.findViewById(R.id.tvActOfRepaOne)).setText(Html.fromHtml(appData.getPrayerData()[nDay].getActofreparation()[0]));
		((TextView)vMain.findViewById(R.id.tvActOfRepaOne)).setMovementMethod(LinkMovementMethod.getInstance());
		((TextView)vMain.findViewById(R.id.tvActOfRepaTwo)).setText(Html.fromHtml(appData.getPrayerData()[nDay].getActofreparation()[1]));
		((TextView)vMain.findViewById(R.id.tvActOfRepaTwo)).setMovementMethod(LinkMovementMethod.getInstance());
		((TextView)vMain.findViewById(R.id.tvActOfRepaThree)).setText(Html.fromHtml(appData.getPrayerData()[nDay].getActofreparation()[2]));
		((TextView)vMain.findViewById(R.id.tvActOfRepaThree)).setMovementMethod(LinkMovementMethod.getInstance());
        
    }

	/**
	 * Makes the given box (1, 2 or 3) the single selection: all three texts and icons are reset,
	 * the other boxes unchecked, then the chosen text is drawn white with the checked icon. Any
	 * other value leaves all three unchecked and unhighlighted.
	 */
	private void setTextColor(int type){
		((TextView) vMain.findViewById(R.id.tvActOfRepaOne)).setTextColor(getResources().getColor(R.color.grid_selected_text_color));
		((TextView) vMain.findViewById(R.id.tvActOfRepaTwo)).setTextColor(getResources().getColor(R.color.grid_selected_text_color));
		((TextView) vMain.findViewById(R.id.tvActOfRepaThree)).setTextColor(getResources().getColor(R.color.grid_selected_text_color));
		vMain.findViewById(R.id.cbActOfRepaOne).setBackgroundResource(R.drawable.icon_check_false);
		vMain.findViewById(R.id.cbActOfRepaTwo).setBackgroundResource(R.drawable.icon_check_false);
		vMain.findViewById(R.id.cbActOfRepaThree).setBackgroundResource(R.drawable.icon_check_false);
		// Unchecking the others fires their listeners with false, which they ignore.
		if(type!=1) ((CheckBox)vMain.findViewById(R.id.cbActOfRepaOne)).setChecked(false);
		if(type!=2) ((CheckBox)vMain.findViewById(R.id.cbActOfRepaTwo)).setChecked(false);
		if(type!=3) ((CheckBox)vMain.findViewById(R.id.cbActOfRepaThree)).setChecked(false);
		
		if(type==1){
			((TextView) vMain.findViewById(R.id.tvActOfRepaOne)).setTextColor(getResources().getColor(R.color.white));
			vMain.findViewById(R.id.cbActOfRepaOne).setBackgroundResource(R.drawable.icon_check_true);
		}
		else if(type==2){
			((TextView) vMain.findViewById(R.id.tvActOfRepaTwo)).setTextColor(getResources().getColor(R.color.white));
			vMain.findViewById(R.id.cbActOfRepaTwo).setBackgroundResource(R.drawable.icon_check_true);
		}
		else if(type==3){
			((TextView) vMain.findViewById(R.id.tvActOfRepaThree)).setTextColor(getResources().getColor(R.color.white));
			vMain.findViewById(R.id.cbActOfRepaThree).setBackgroundResource(R.drawable.icon_check_true);
		}
		
	}	


    /**
     * Marks each share button selected from the status LibFile stores for the current day, using
     * channel codes 1 to 4 in button order; it relies on nDay being set by init.
     */
    private void bindSocialShareStatus(){
        vMain.findViewById(R.id.btnShareFb).setSelected(LibFile.getInstance(getActivity()).getSocialShareStatus(nDay, 1));
        vMain.findViewById(R.id.btnShareTw).setSelected(LibFile.getInstance(getActivity()).getSocialShareStatus(nDay, 2));
        vMain.findViewById(R.id.btnShareIn).setSelected(LibFile.getInstance(getActivity()).getSocialShareStatus(nDay, 3));
        vMain.findViewById(R.id.btnShareInsta).setSelected(LibFile.getInstance(getActivity()).getSocialShareStatus(nDay, 4));
    }

    /**
     * Opens the Play Store app page for the given package through the market scheme, and uses the
     * web store address when no activity can handle that scheme.
     */
    private void openPlaystoreWith(String appName) {
        try {
            this.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+ appName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName )));
        }
    }



    /**
     * Builds and shows a Facebook share dialog with the day's share text and the fixed link and
     * picture.
     */
    private void shareWithFacebook(){
        boolean dialogShown=false;
        try{
            FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(getActivity())
                    .setCaption("9 days for life")
                    .setDescription(appData.getPrayerData()[nDay].getShareText()+" \n\nJoin me in prayer for a different intention each day during 9 Days for Life. Sign up at novena.example!")
                    .setLink("http://novena.example")
                    .setPicture("http://novena.example/images/splash.png")
                    .build();
            shareDialog.present();
            // dialogShown becomes true only once present returns without throwing.
            dialogShown=true;
        }catch (Exception e){
            dialogShown=false;
        }
        // Any exception while building or presenting the dialog sends the user to the Facebook
        // app's store page instead.
        if(!dialogShown){
            openPlaystoreWith("com.facebook.katana");
        }
    }


    private void shareWithPinit(){
        // Debug mode and partner id are static settings, so they are applied before the button is
        // created.
        PinItButton.setDebugMode(true);
        PinItButton.setPartnerId("YOUR_PINTEREST_PARTNER_ID");

        PinItButton pinIt = new PinItButton(getActivity());
        pinIt.setImageUrl("http://novena.example/images/splash.png");
        pinIt.setUrl("http://novena.example");
        // The description adds the same invitation text used in the Facebook share after the day's
        // share text.
        pinIt.setDescription(appData.getPrayerData()[nDay].getShareText()+"\n\nJoin me in prayer for a different intention each day during 9 Days for Life. Sign up at novena.example!");
        // Every override only calls super, so the listener behaves like the library default.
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
        // The button is never added to a layout; performClick starts the pin flow directly.
        pinIt.performClick();
    }

    private boolean isInstagramInstalled() {
        boolean instalado = false;
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent, which is
            // caught and leaves the result false.
            getActivity().getPackageManager().getApplicationInfo("com.instagram.android", 0);
            instalado = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return instalado;
    }



}
