// Stand-in for the ad SDK (stubs/): no ad service is reachable, so no ad ever loads.
package com.facebook.ads;

/** What happens to an interstitial ad. */
public interface InterstitialAdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
