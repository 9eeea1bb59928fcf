/*
 * Holds app-wide constants: a log tag and debug flag, preference and data file names, server page
 * addresses, sharing and mail text, day and prayer counts, prayer page indexes, timing values and
 * request codes.
 */
package com.obvenix.android;

public class AppConstants {
    /**
     * DEBUG_TAG used in Debug tag.
     */
    public static final String DEBUG_TAG = "9DOL";
    public static final boolean DEBUG = true;

    public static final String PREFS_NAME = "OBVENIX.PREF";
    public static final String APP_DATA_FILE = "app.dat";
    public static final String APP_DATA_URL = "http://community-site.example/app/wordpress/?page_id=12";
    public static final String APP_EMAIL_URL = "http://community-site.example/app/wordpress/?page_id=185";

    public static final String FB_CAPTION = "9 days for life";
    public static final String FB_LINK = "http://novena-site.example";
    public static final String FB_PICTURE = "http://community-site.example/app/images/splash.png";

    public static final String PINIT_CLIENT_ID = "YOUR_PINIT_CLIENT_ID";
    public static final String PINIT_IMAGE_SOURCE = "http://community-site.example/app/images/splash.png";

    public static final String MAIL_CAPTION = "Join me in praying the 9 Days for Life novena!";
    /**
     * Unlike the caption, the body carries HTML, an anchor tag and line-break tags.
     */
    public static final String MAIL_BODY = "Join me in praying the 9 Days for Life novena. Learn more and sign up at <a href='novena-site.example'>www.novena-site.example</a>.<br/><br/> Join thousands of Catholics across the country in this important effort! Your prayers matter. Your sacrifices make a difference.";

    public static final int NUM_OF_DAYS = 9;
    public static final int NUM_OF_PRAYERS = 3;

    /**
     * Page indexes handed to FragmentPrayerStart through ActivityMainMenu.loadPrayer; goNext maps
     * the five saved prayer screens to 0 through 4 in this order.
     */
    public static final int INTERCESSION = 0;
    public static final int PRAYER = 1;
    public static final int REFLECTION = 2;
    public static final int ACT_OF_REPARATION = 3;
    public static final int ARTICLE_TITLE = 4;

    public static final int TIMER_SPLASH = 5000;
    /**
     * The int product 10 × 60 × 1000 = 600000 fits in an int before it is widened to long.
     */
    public static final long SERVICE_TIME_PERIOD = 10 * 60 * 1000; // 10 minutes
    public static final long TIME_TOLERANCE = 3600;
    public static final int CONNECTION_TIMEOUT = 30;
    public static final int SOCKET_TIMEOUT = 30;

    public static final int REQ_PUSH_NOTIFICATION = 1;
    public static final int REQ_SERVERTIME_UPDATE = 10;
}
