/*
 * Hosts the pages of one prayer day in a pager and keeps libFile's current screen in step with the
 * page on display. onCreateView inflates the layout and marks appData active. It then attaches a
 * child-fragment adapter and a page listener that records every swipe, and finally jumps to the
 * page passed to newInstance. onDestroy clears the active flag, so appData is active exactly while
 * the fragment exists.
 */
package com.obvenix.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvenix.android.mode.AppData;

/**
 * The five prayer pages of the selected day in the ViewPager vpPrayer. The page shown is saved as
 * screen SCREEN_PRAYER_1 + page, which ActivityMainMenu.goNext maps back to the page.
 */
public class FragmentPrayerStart extends FragmentBase {

    /**
     * Bundle key for the start page. Fragment arguments survive the fragment being recreated, so
     * onCreateView reads the page from them rather than from a field.
     */
    private static final String ARG_PAGE = "page";
    private ViewPager vpPrayer;

    public static FragmentPrayerStart newInstance(int page) {
        FragmentPrayerStart f = new FragmentPrayerStart();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.activity_prayer, null);
        initData();
        appData.setActive(true);
        vpPrayer = (ViewPager) view.findViewById(R.id.vpPrayer);
        vpPrayer.setAdapter(new PrayerPagerAdapter(getChildFragmentManager()));
        vpPrayer.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                libFile.setCurrentScreen(AppData.SCREEN_PRAYER_1 + position);
            }
        });
        // setPage records the screen itself, because setCurrentItem calls onPageSelected only when
        // the item changes, for example not for page 0 on a new pager.
        setPage(getArguments().getInt(ARG_PAGE));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appData.setActive(false);
    }

    /**
     * Needs onCreateView to have run first, since vpPrayer is null before then. For example, page
     * 2 shows the third page and stores SCREEN_PRAYER_1 + 2.
     */
    public void setPage(int page) {
        vpPrayer.setCurrentItem(page);
        libFile.setCurrentScreen(AppData.SCREEN_PRAYER_1 + page);
    }

    private class PrayerPagerAdapter extends FragmentPagerAdapter {

        PrayerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position that matches none of the four AppConstants cases gets the article title
            // page. The tests reach that page at position 4.
            switch (position) {
                case AppConstants.INTERCESSION:
                    return FragmentIntercession.newInstance(getActivity());
                case AppConstants.PRAYER:
                    return FragmentPrayer.newInstance(getActivity());
                case AppConstants.REFLECTION:
                    return FragmentReflection.newInstance(getActivity());
                case AppConstants.ACT_OF_REPARATION:
                    return FragmentActOfReparation.newInstance(getActivity());
                default:
                    return FragmentArticleTitle.newInstance(getActivity());
            }
        }

        /**
         * The positions run from 0 to 4, so the stored screens run from SCREEN_PRAYER_1 to
         * SCREEN_PRAYER_1 + 4.
         */
        @Override
        public int getCount() {
            return 5;
        }
    }
}
