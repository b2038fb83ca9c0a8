/*
 * A LinearLayout header that holds an emoji-capable name and a last-seen line. Its child views are
 * bound once inflation finishes, and only after that can the text and size setters be called.
 */
package com.dalbera.fakemessages.Profile;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.vanniktech.emoji.EmojiTextView;
import com.dalbera.fakemessages.R;

public class HeaderView extends LinearLayout {

    public HeaderView(Context context) {
        super(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public HeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Bind(R.id.nameProfile)
    EmojiTextView name;

    @Bind(R.id.lastSeenProfile)
    TextView lastSeen;


    /**
     * Call this only after onFinishInflate has bound the fields; until then both are null.
     */
    public void setHeaderText(String name, String lastSeen) {
        this.name.setText(name);
        this.lastSeen.setText(lastSeen);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        //ButterKnife find views
        ButterKnife.bind(this);

        // Emoji are drawn at 1.3 times the text size: a 40 px text size gives (int) 52.0 = 52 px
        // emoji.
        name.setEmojiSize((int) (name.getTextSize() * 1.3));
    }

    public void setTextSize(float size) {
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        name.setEmojiSize((int) (name.getTextSize() * 1.3));

        // Setting the same text again rebuilds its emoji at the new emoji size.
        name.setText(name.getText());
    }
}
