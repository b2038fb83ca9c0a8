// Stand-in for the date/time picker library's TimePickerDialog (not served as a jar): a dialog over
// the framework TimePicker, plus a seconds picker when seconds are enabled.
package com.wdullaer.materialdatetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

public class TimePickerDialog extends DialogFragment {

    private OnTimeSetListener listener;

    /** Time-set listener. */
    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second);
    }

    /** New dialog showing the given time. */
    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, int second, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        Bundle args = new Bundle();
        args.putInt("hour", hourOfDay);
        args.putInt("minute", minute);
        args.putInt("second", second);
        args.putBoolean("is24", is24HourMode);
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    /** Whether the seconds can be picked too. */
    public void enableSeconds(boolean enableSeconds) {
        getArguments().putBoolean("seconds", enableSeconds);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The framework TimePicker stands in for the library's radial dial.
        final TimePicker timePicker = new TimePicker(getActivity());
        timePicker.setIs24HourView(args.getBoolean("is24"));
        timePicker.setHour(args.getInt("hour"));
        timePicker.setMinute(args.getInt("minute"));
        final NumberPicker secondPicker = new NumberPicker(getActivity());
        secondPicker.setMinValue(0);
        secondPicker.setMaxValue(59);
        secondPicker.setValue(args.getInt("second"));
        secondPicker.setVisibility(args.getBoolean("seconds") ? View.VISIBLE : View.GONE);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.addView(timePicker);
        layout.addView(secondPicker);
        return new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null)
                            listener.onTimeSet(null, timePicker.getHour(), timePicker.getMinute(), secondPicker.getValue());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
