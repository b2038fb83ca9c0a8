// Stand-in for the floating action button library's FloatingActionsMenu (not served as a jar): a
// column of buttons above its own main button, which shows or hides them.
package com.getbase.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class FloatingActionsMenu extends LinearLayout {

    private LinearLayout items;

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
    }

    // The buttons of the layout move into a column that is shown or hidden as a whole, so a button
    // the app hides stays hidden.
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        items = new LinearLayout(getContext());
        items.setOrientation(VERTICAL);
        items.setGravity(Gravity.END);
        while (getChildCount() > 0) {
            View child = getChildAt(0);
            removeViewAt(0);
            items.addView(child);
        }
        items.setVisibility(GONE);
        addView(items);
        ImageButton mainButton = new ImageButton(getContext());
        mainButton.setImageResource(android.R.drawable.ic_input_add);
        mainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                items.setVisibility(items.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        addView(mainButton);
    }

    // collapses the menu
    public void collapse() {
        items.setVisibility(GONE);
    }
}
