/*
 * Stand-in for the Google Mobile Ads SDK, which is not available here: no ad service exists, so
 * every load reports failure (no fill) to the listener, posted to the main looper.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
