/*
 * Lays out two 0–59 number pickers with a colon between them, starting at the given minutes and
 * seconds; callers read the current values back through the getters.
 */
package com.dalbera.fakemessages.Utils.LengthPicker;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Minutes and seconds side by side, each 0 to 59. (The dialog keeps the hours.)
 */
public class LengthPicker extends LinearLayout {

    private final NumberPicker minutesPicker;
    private final NumberPicker secondsPicker;

    public LengthPicker(Context context, int minutes, int seconds) {
        super(context);
        setGravity(Gravity.CENTER);
        // The order of adding sets the left-to-right layout: minutes, colon, seconds.
        minutesPicker = addPicker(context, minutes);
        TextView separator = new TextView(context);
        separator.setText(":");
        addView(separator);
        secondsPicker = addPicker(context, seconds);
    }

    private NumberPicker addPicker(Context context, int value) {
        NumberPicker picker = new NumberPicker(context);
        // The range is set before the value so the start value is taken against 0–59.
        picker.setMinValue(0);
        picker.setMaxValue(59);
        picker.setValue(value);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Two digits with a leading zero: 5 shows as 05.
                return String.format("%02d", value);
            }
        });
        addView(picker);
        return picker;
    }

    public int getMinutes() {
        return minutesPicker.getValue();
    }

    public int getSeconds() {
        return secondsPicker.getValue();
    }
}
