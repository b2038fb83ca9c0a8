// Stand-in for the ads SDK's AdListener (not served as a jar; the ad service is not rebuilt):
// onAdClosed() runs when an interstitial is closed, which never happens here.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
