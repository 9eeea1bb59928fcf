/*
 * Stand-in for Pinterest's Pin It listener (a sharing service that is not rebuilt here): the three
 * callbacks the app overrides, doing nothing by default.
 */
package com.pinterest.pinit;

public class PinItListener {

    public void onStart() {
    }

    public void onComplete(boolean completed) {
    }

    public void onException(Exception e) {
    }
}
