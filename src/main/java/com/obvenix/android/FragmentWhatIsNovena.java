/*
 * Shows the novena explanation held by appData, rendered from HTML with links that respond to
 * taps, under a header in the app's fonts. The lifecycle follows the other content screens.
 * appData is active from creation to destruction, SCREEN_NOVENA is stored as the current screen,
 * and every onStart sends an analytics screen view that onStop closes.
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

/**
 * Shows the novena text from the config, as HTML with working links.
 */
public class FragmentWhatIsNovena extends FragmentBase {

    public static FragmentWhatIsNovena newInstance() {
        return new FragmentWhatIsNovena();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.activity_novena, null);
        initData();
        appData.setActive(true);
        initUi();
        libFile.setCurrentScreen(AppData.SCREEN_NOVENA);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
        // This is the name the analytics reports group the screen under, independent of the class
        // and layout names.
        easyTracker.set("&cd", "What is Novena");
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
     * Html.fromHtml turns the markup into spans. LinkMovementMethod is what makes URL spans react
     * to taps; without it the links would be drawn but would do nothing. tvContent is looked up
     * three times, and each lookup returns the same view.
     */
    private void initUi() {
        ((TextView) view.findViewById(R.id.tvLabelHeader)).setTypeface(appData.fontNeueUl);
        ((TextView) view.findViewById(R.id.tvContent)).setTypeface(appData.fontNeueLt);
        ((TextView) view.findViewById(R.id.tvContent)).setText(Html.fromHtml(appData.getNovena()));
        ((TextView) view.findViewById(R.id.tvContent)).setMovementMethod(LinkMovementMethod.getInstance());
    }
}
