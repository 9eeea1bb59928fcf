/*
 * Stand-in for Pinterest's Pin It button (a sharing service that is not rebuilt here): keeps what
 * the app sets and, on a click, tells its listener that no pin could be made, since Pinterest
 * cannot be reached from here. Only the members the app calls.
 */
package com.pinterest.pinit;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class PinItButton extends View {

    private static boolean debugMode;
    private static String partnerId;
    private String imageUrl;
    private String url;
    private String description;
    private PinItListener listener = new PinItListener();

    public PinItButton(Context context) {
        super(context);
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setPartnerId(String id) {
        partnerId = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setListener(PinItListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        listener.onStart();
        if (debugMode)
            Log.d("PinItButton", "pin " + imageUrl + " " + url + " " + description + " for " + partnerId);
        listener.onException(new UnsupportedOperationException("Pinterest is not available"));
        listener.onComplete(false);
        return true;
    }
}
