// Stand-in for the ads SDK's AdView (not served as a jar; the ad service is not rebuilt): an empty
// banner view that never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // with no ad it takes no room unless the layout gives it an exact size
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }

    // loads an ad: no ad is ever served
    public void loadAd(AdRequest request) {
    }
}
