/*
 * Stand-in for the Google Mobile Ads SDK, which is not available here: no ad service exists, so
 * every load reports failure (no fill) to the listener, posted to the main looper.
 */
package com.google.android.gms.ads;

public class AdRequest {

    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
