/*
 * Stand-in for the Facebook Audience Network SDK, which is not available here: no ad service
 * exists, so every load reports failure to the listener, posted to the main looper.
 */
package com.facebook.ads;

public class AdError {

    static final AdError NO_FILL = new AdError();

    private AdError() {
    }
}
