// Stand-in for the analytics SDK's Tracker (not served as a jar; the analytics service is not
// rebuilt): hits are only logged.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        // The screen name only prefixes the log line here, while the analytics SDK sends it as a
        // field of every later hit.
        Log.d("Tracker", screenName + " " + hit);
    }
}
