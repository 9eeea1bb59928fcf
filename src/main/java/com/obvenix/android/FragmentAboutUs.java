/*
 * Shows the About screen: fonts and texts come from AppData, and the intro is rendered as HTML
 * with tappable links. From view creation until destroy it keeps appData flagged active, and it
 * records its screen code in LibFile. Each start reports an app view under the name About Us to
 * EasyTracker.
 */
package com.obvenix.android;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.obvenix.android.mode.AppData;

public class FragmentAboutUs extends FragmentBase {

    /**
     * Takes no arguments, so no Bundle is set; ActivityMainMenu.loadAboutUs makes a new instance
     * on every load.
     */
    public static FragmentAboutUs newInstance() {
        return new FragmentAboutUs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_about_us, null);
        // appData is first used only after initData runs, by setActive and then by initUi.
        initData();
        appData.setActive(true);
        initUi();
        // ActivityMainMenu.goNext maps this code back to this screen, so the app reopens here.
        libFile.setCurrentScreen(AppData.SCREEN_ABOUT_US);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
        // "&cd" is the screen-name field; set on the tracker, it tags this app view and later hits
        // with About Us until another screen sets it again.
        easyTracker.set("&cd", "About Us");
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
        // Pairs with setActive(true) in onCreateView, so the flag stays set for the fragment's
        // whole life after view creation.
        appData.setActive(false);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    /**
     * Only the intro is parsed as HTML and made clickable through LinkMovementMethod; the label
     * and body text are shown exactly as AppData returns them.
     */
    private void initUi() {
        ((TextView) view.findViewById(R.id.tvHeaderAboutUs)).setTypeface(appData.fontNeueUl);

        ((TextView) view.findViewById(R.id.tvAboutContent)).setTypeface(appData.fontNeueLt);
        ((TextView) view.findViewById(R.id.tvAbout2Title)).setTypeface(appData.fontNeueLt);
        ((TextView) view.findViewById(R.id.tvAbout2Content)).setTypeface(appData.fontNeueLt);

        ((TextView) view.findViewById(R.id.tvAboutContent)).setText(Html.fromHtml(appData.getAboutusIntro()));
        ((TextView) view.findViewById(R.id.tvAboutContent)).setMovementMethod(LinkMovementMethod.getInstance());

        ((TextView) view.findViewById(R.id.tvAbout2Title)).setText(appData.getAboutusLabel());
        ((TextView) view.findViewById(R.id.tvAbout2Content)).setText(appData.getAboutusText());
    }
}
