/*
 * Hosts the app's main screens as fragments swapped into one container, with a side drawer for
 * quick navigation. On creation it builds the drawer rows, then reopens the screen code LibFile
 * holds, falling back to the menu for unlisted codes, and only then wires the views. Each load
 * method pairs a fragment replace with a background image and a back-button visibility that suit
 * the screen it shows. Drawer taps close the drawer at once and swap the fragment on a timer
 * shortly after; back from any screen but the menu returns to a fresh menu.
 */
package com.obvenix.android;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvenix.android.mode.AppData;
import com.obvenix.android.mode.DrawerItem;
import com.obvenix.android.util.LibFile;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityMainMenu extends FragmentActivity {
    private AppData appData;
    private DrawerLayout drawerLayout;
    private ListView lvDrawerItems;
    private LinearLayout llDrawer;
    private ArrayList<DrawerItem> alDrawerList;
    private CustomDrawerAdapter adapter;
    private boolean loadFirstTime = true;
    /**
     * Each frg field holds the most recently created instance of its screen; of these, only
     * frgPrayer is read again, by setPrayerPage.
     */
    private FragmentMenu frgMenu;
    private FragmentSetup frgSetup;
    private FragmentPrayerStart frgPrayer;
    private FragmentWhatIsNovena frgNovena;
    private FragmentSetting frgSetting;
    private FragmentAboutUs frgAbout;
    private FragmentResources frgRes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(AppConstants.DEBUG_TAG, "ActivityMainMenu - onCreate");
        // Must stay before setContentView; requesting a window feature after content has been
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main_menu);

        // initData must come first: it creates alDrawerList, which loadDrawerItem fills, and sets
        // appData, which initUi reads for the header font; initUi then hands the already filled
        // list to the adapter.
        initData();

        loadDrawerItem();
        // goNext needs only the container laid out by setContentView, so it can commit the opening
        // fragment before the drawer and buttons are wired.
        goNext();
        initUi();
    }

    @Override
    public void onBackPressed() {
        // Back on the menu closes the activity; anywhere else it returns to the menu. No transaction here is added to a back stack, so
        // there is nothing to pop.
        if (LibFile.getInstance(getApplicationContext()).getCurrentScreen() == AppData.SCREEN_MENU) {
            finish();
        } else {
            goBack();
        }
    }

    private void initData() {
        appData = AppData.getInstance(getApplicationContext());
        alDrawerList = new ArrayList<DrawerItem>();
    }

    private void initUi() {
        ((TextView) findViewById(R.id.tvHeaderMsg)).setTypeface(appData.fontNeueLt);
        lvDrawerItems = (ListView) findViewById(R.id.lvDrawerItems);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        adapter = new CustomDrawerAdapter(this, R.layout.item_drawer, alDrawerList);
        lvDrawerItems.setAdapter(adapter);
        lvDrawerItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                loadFragments(position);
            }
        });

        findViewById(R.id.ivDrawer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(lvDrawerItems);
            }
        });

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    /**
     * Builds a new FragmentMenu on each call and slides it in with the reverse pair of the forward
     * loads (right in, left out); loadMainMenu shows the same screen without animation.
     */
    public void goBack() {
        frgMenu = FragmentMenu.newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
        ft.replace(R.id.llContainer, frgMenu);
        ft.commit();
        ((ImageView) findViewById(R.id.imageView1)).setImageDrawable(getResources().getDrawable(R.drawable.bg_menu));
        findViewById(R.id.ivBack).setVisibility(View.GONE);
    }

    /**
     * position is the drawer row index: 1 setting, 2 resources, 3 what-is-novena, 4 about; rows 0
     * and 5 match no load, so tapping them only closes the drawer.
     */
    private void loadFragments(final int position) {
        final Timer timer = new Timer();
        TimerTask aTask = new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The screen may have been turned or closed within the delay.
                        if (getSupportFragmentManager().isDestroyed())
                            return;
                        switch (position) {
                            case 1:
                                loadSetting();
                                break;
                            case 2:
                                loadResource();
                                break;
                            case 3:
                                loadWhatIsNovena();
                                break;
                            case 4:
                                loadAboutUs();
                                break;
                            case 5:
                                break;
                        }
                    }
                });
                // One task per timer, so its thread ends here.
                timer.cancel();

            }
        };
        // The swap runs 300 ms later, after closeDrawer below has already started. The activity
        // may have been left by then, so the load methods it calls allow the state loss.
        timer.schedule(aTask, 300);
        // The tapped row is checked and scrolled to at once, while the fragment swap still waits
        // on the timer.
        lvDrawerItems.setItemChecked(position, true);
        lvDrawerItems.setSelection(position);
        drawerLayout.closeDrawer(lvDrawerItems);
        drawerLayout.setSelected(true);
    }

    /**
     * Plain switch to a fresh menu with no animation, used by goNext for the opening screen and as
     * its fallback.
     */
    public void loadMainMenu() {
        frgMenu = FragmentMenu.newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.llContainer, frgMenu);
        ft.commit();
        ((ImageView) findViewById(R.id.imageView1)).setImageDrawable(getResources().getDrawable(R.drawable.bg_menu));
        findViewById(R.id.ivBack).setVisibility(View.GONE);
    }

    /**
     * Called only from goNext; unlike the other non-menu loads it hides the back button.
     */
    private void loadSetup() {
        frgSetup = FragmentSetup.newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
        ft.replace(R.id.llContainer, frgSetup);
        ft.commit();
        ((ImageView) findViewById(R.id.imageView1)).setImageDrawable(getResources().getDrawable(R.drawable.bg_whatisnovena));
        findViewById(R.id.ivBack).setVisibility(View.GONE);
    }

    /**
     * Setting, resources, about and what-is-novena commit allowing state loss; the menu, setup and
     * prayer loads use plain commit, which is only allowed before the activity saves its state.
     */
    private void loadSetting() {
        frgSetting = FragmentSetting.newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
        ft.replace(R.id.llContainer, frgSetting);
        ft.commitAllowingStateLoss();
        ((ImageView) findViewById(R.id.imageView1)).setImageDrawable(getResources().getDrawable(R.drawable.bg_whatisnovena));
        findViewById(R.id.ivBack).setVisibility(View.VISIBLE);
    }

    private void loadResource() {
        frgRes = FragmentResources.newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
        ft.replace(R.id.llContainer, frgRes);
        ft.commitAllowingStateLoss();
        ((ImageView) findViewById(R.id.imageView1)).setImageDrawable(getResources().getDrawable(R.drawable.bg_whatisnovena));
        findViewById(R.id.ivBack).setVisibility(View.VISIBLE);
    }

    private void loadAboutUs() {
        frgAbout = FragmentAboutUs.newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
        ft.replace(R.id.llContainer, frgAbout);
        ft.commitAllowingStateLoss();
        ((ImageView) findViewById(R.id.imageView1)).setImageDrawable(getResources().getDrawable(R.drawable.bg_singin));
        findViewById(R.id.ivBack).setVisibility(View.VISIBLE);
    }

    public void loadWhatIsNovena() {
        frgNovena = FragmentWhatIsNovena.newInstance();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
        ft.replace(R.id.llContainer, frgNovena);
        ft.commitAllowingStateLoss();
        ((ImageView) findViewById(R.id.imageView1)).setImageDrawable(getResources().getDrawable(R.drawable.bg_whatisnovena));
        findViewById(R.id.ivBack).setVisibility(View.VISIBLE);
    }

    /**
     * The intent extra current_screen, when present, overrides prayerPage, which is only its
     * default; with current_screen 2 in the intent, loadPrayer(INTERCESSION) still passes 2 to
     * FragmentPrayerStart, and so does every later call.
     */
    public void loadPrayer(int prayerPage) {
        frgPrayer = FragmentPrayerStart.newInstance(getIntent().getIntExtra("current_screen", prayerPage));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
        ft.replace(R.id.llContainer, frgPrayer);
        ft.commit();
        ((ImageView) findViewById(R.id.imageView1)).setImageDrawable(getResources().getDrawable(R.drawable.bg_whatisnovena));
        findViewById(R.id.ivBack).setVisibility(View.VISIBLE);
    }

    /**
     * Precondition: loadPrayer has run in this activity instance; before that frgPrayer is null
     * and this call throws a NullPointerException.
     */
    public void setPrayerPage(int pagePosition) {
        frgPrayer.setPage(pagePosition);
    }
    
    /**
     * Maps the saved screen code to a load; the five prayer codes become page indexes 0 to 4 in
     * order (SCREEN_PRAYER_1 to INTERCESSION through SCREEN_PRAYER_5 to ARTICLE_TITLE), and any
     * code not listed opens the menu.
     */
    private void goNext() {
        switch (LibFile.getInstance(getApplicationContext()).getCurrentScreen()) {
            case AppData.SCREEN_SETUP:
                loadSetup();
                break;
            case AppData.SCREEN_MENU:
                loadMainMenu();
                break;
            case AppData.SCREEN_NOVENA:
                loadWhatIsNovena();
                break;
            case AppData.SCREEN_PRAYER_1:
                loadPrayer(AppConstants.INTERCESSION);
                break;
            case AppData.SCREEN_PRAYER_2:
                loadPrayer(AppConstants.PRAYER);
                break;
            case AppData.SCREEN_PRAYER_3:
                loadPrayer(AppConstants.REFLECTION);
                break;
            case AppData.SCREEN_PRAYER_4:
                loadPrayer(AppConstants.ACT_OF_REPARATION);
                break;
            case AppData.SCREEN_PRAYER_5:
                loadPrayer(AppConstants.ARTICLE_TITLE);
                break;
            case AppData.SCREEN_SETTING:
                loadSetting();
                break;
            case AppData.SCREEN_RESOURCE:
                loadResource();
                break;
            case AppData.SCREEN_ABOUT_US:
                loadAboutUs();
                break;
            default:
                loadMainMenu();
                break;
        }
    }

    private void loadDrawerItem() {
        alDrawerList.add(new DrawerItem(getResources().getString(R.string.menu)));
        alDrawerList.add(new DrawerItem(getResources().getString(R.string.menu_setting)));
        alDrawerList.add(new DrawerItem(getResources().getString(R.string.menu_resources)));
        alDrawerList.add(new DrawerItem(getResources().getString(R.string.str_what_is_novena)));
        alDrawerList.add(new DrawerItem(getResources().getString(R.string.menu_about)));
        alDrawerList.add(new DrawerItem(getResources().getString(R.string.str_copyright)));
    }
}
