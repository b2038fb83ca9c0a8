/*
 * An image button with only the inflation constructor, so instances come from layouts, which also
 * supply the picture.
 */
package com.dalbera.fakemessages.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The call screen's round answer and decline buttons; the layout gives each its picture.
 */
public class CallButton extends ImageButton {

    public CallButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
