/*
 * Stand-in for the Facebook Audience Network SDK, which is not available here: no ad service
 * exists, so every load reports failure to the listener, posted to the main looper.
 */
package com.facebook.ads;

public interface InterstitialAdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);

    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
