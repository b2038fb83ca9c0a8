/*
 * Wraps a LengthPicker in an alert dialog whose two buttons both route to onClick. The hours
 * passed in are not shown, and they come back unchanged beside the picked minutes and seconds.
 */
package com.dalbera.fakemessages.Utils.LengthPicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dalbera.fakemessages.R;

/**
 * Asks for the length of an audio message. OK hands the picked length to the listener, Cancel
 * only closes.
 */
public class LengthPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public interface LengthPickerListener {
        void onLengthSet(LengthPicker view, int hours, int minutes, int seconds);
    }

    private final LengthPicker picker;
    /**
     * Hours are fixed at construction: with hours 1 and a pick of 2:05, the listener gets (1, 2,
     * 5).
     */
    private final int hours;
    private final LengthPickerListener listener;

    /**
     * is24HourView mirrors the framework TimePickerDialog; a length has no AM/PM, so it is unused.
     */
    public LengthPickerDialog(Context context, LengthPickerListener listener, int hours, int minutes, int seconds, boolean is24HourView) {
        super(context);
        this.listener = listener;
        this.hours = hours;
        picker = new LengthPicker(context, minutes, seconds);
        setView(picker);
        // Both buttons use this dialog as their listener, so onClick tells them apart by which.
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dropping focus commits a value typed into a picker.
        picker.clearFocus();
        // With a null listener, OK also only closes.
        if (which == BUTTON_POSITIVE && listener != null)
            listener.onLengthSet(picker, hours, picker.getMinutes(), picker.getSeconds());
    }
}
