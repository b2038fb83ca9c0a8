// Stand-in for the ads SDK's AdRequest (not served as a jar; the ad service is not rebuilt): an
// empty request.
package com.google.android.gms.ads;

public class AdRequest {
}
