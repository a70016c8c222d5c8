// Stand-in for the ad SDK (stubs/): no ad service is reachable, so no ad ever loads.
package com.facebook.ads;

import android.content.Context;

/** A full-screen ad for one placement. loadAd always reports an error to the listener. */
public class InterstitialAd implements Ad {
    private final String placementId;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }

    /** Releases the ad; this stand-in holds nothing to release. */
    public void destroy() {
    }

    public InterstitialLoadAdConfig buildLoadAdConfig() {
        return new InterstitialLoadAdConfig();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        if (config.listener != null) {
            config.listener.onError(this, new AdError(1000, "No ad service reachable for placement " + placementId));
        }
    }

    /** The load settings; buildLoadAdConfig() hands one out to be filled and built. */
    public static class InterstitialLoadAdConfig {
        private InterstitialAdListener listener;

        public InterstitialLoadAdConfig withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return this;
        }
    }
}
