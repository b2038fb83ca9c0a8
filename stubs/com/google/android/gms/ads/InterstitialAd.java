// Stand-in for the ads SDK's InterstitialAd (not served as a jar; the ad service is not rebuilt):
// no ad ever loads, so it is never shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    // loads an ad: no ad is ever served
    public void loadAd(AdRequest request) {
    }

    // whether an ad is loaded
    public boolean isLoaded() {
        // Fixed at false in this stub, while the Mobile Ads SDK returns true once loadAd has
        // fetched an ad.
        return false;
    }

    // shows the loaded ad
    public void show() {
    }
}
