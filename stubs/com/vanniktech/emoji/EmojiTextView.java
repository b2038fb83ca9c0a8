// Stand-in for the emoji library's EmojiTextView (not served as a jar): a plain TextView, the
// system font draws the emoji.
package com.vanniktech.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiTextView extends TextView {

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The size is ignored here, unlike the library, which draws emoji as images at the given pixel
     * size.
     */
    public void setEmojiSize(int pixels) {
        // emoji are drawn by the system font at the text size
    }
}
