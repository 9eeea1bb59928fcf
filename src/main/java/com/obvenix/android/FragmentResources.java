/*
 * Shows a page of links; tapping a row hands its address to whichever app handles ACTION_VIEW.
 * onCreateView inflates the layout, marks appData active, wires the rows and records
 * SCREEN_RESOURCE as the current screen. onStart reports a screen view to analytics and onStop
 * closes the tracker's activity session. onDestroy clears the active flag.
 */
package com.obvenix.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.obvenix.android.mode.AppData;

/**
 * Additional resources: each row opens its web page.
 */
public class FragmentResources extends FragmentBase {

    /**
     * Parallel arrays: row i opens PAGES[i].
     */
    private static final int[] ROWS = { R.id.tvGoTo1, R.id.tvGoTo2, R.id.tvGoTo3, R.id.tvGoTo4, R.id.tvGoTo5 };
    /**
     * initUi reads this array by ROWS' index, so it must have at least as many entries as ROWS.
     */
    private static final String[] PAGES = {
            "http://www.parish-office.example/call-to-prayer",
            "http://www.parish-office.example/respect-life-program",
            "http://www.parish-office.example/pro-life-secretariat",
            "http://www.parish-office.example/people-of-life-newsletter",
            "http://www.parish-office.example/novena-in-english" };

    public static FragmentResources newInstance() {
        return new FragmentResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_resources, null);
        initData();
        appData.setActive(true);
        initUi();
        libFile.setCurrentScreen(AppData.SCREEN_RESOURCE);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
        // "&cd" holds the analytics screen name. It is set before send so that the app view goes
        // out under this name.
        easyTracker.set("&cd", "Resources");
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

    /**
     * The header and the rows get separate typefaces from appData, which must already be set up by
     * initData.
     */
    private void initUi() {
        ((TextView) view.findViewById(R.id.tvAdditionalInfo)).setTypeface(appData.fontNeueUl);
        for (int i = 0; i < ROWS.length; i++) {
            // Copied into a final local so that each anonymous listener keeps its own address and
            // not the loop counter.
            final String page = PAGES[i];
            TextView row = (TextView) view.findViewById(ROWS[i]);
            row.setTypeface(appData.fontNeueLt);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page)));
                }
            });
        }
    }
}
