/*
 * Stand-in for the Google Mobile Ads SDK, which is not available here: no ad service exists, so
 * every load reports failure (no fill) to the listener, posted to the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** No ad is ever loaded. */
    public boolean isLoaded() {
        return false;
    }

    /** Never reached: isLoaded() is false. */
    public void show() {
    }
}
