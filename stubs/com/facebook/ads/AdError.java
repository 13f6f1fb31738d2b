/*
 * Stand-in for the Facebook Audience Network SDK, which is not available here: no ad service
 * exists, so every load reports failure to the listener, posted to the main looper.
 */
package com.facebook.ads;

public class AdError {

    static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return errorCode + ": " + errorMessage;
    }
}
