// Stand-in for the colour picker library's SpectrumDialog (not served as a jar): a dialog with the
// colours of an array resource, the selected one marked, OK/Cancel calling the listener.
package com.thebluealliance.spectrum;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SpectrumDialog extends DialogFragment {

    /**
     * Always four columns per row, where the library fits the column count to the width unless a
     * fixed count is set.
     */
    private static final int COLUMNS = 4;

    private OnColorSelectedListener listener;
    private int selectedColor;
    private final List<TextView> swatches = new ArrayList<>();

    public interface OnColorSelectedListener {
        void onColorSelected(boolean positiveResult, int color);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final int[] colors = args.getIntArray("colors");
        selectedColor = args.getInt("selected");
        LinearLayout grid = new LinearLayout(getActivity());
        grid.setOrientation(LinearLayout.VERTICAL);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        LinearLayout row = null;
        swatches.clear();
        for (int i = 0; i < colors.length; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getActivity());
                row.setGravity(Gravity.CENTER);
                grid.addView(row);
            }
            final int color = colors[i];
            // The swatches here are squares marked with a check character, where the library draws
            // round swatches.
            TextView swatch = new TextView(getActivity());
            swatch.setBackgroundColor(color);
            swatch.setGravity(Gravity.CENTER);
            swatch.setTextColor(Color.WHITE);
            swatch.setTag(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedColor = color;
                    markSelected();
                    if (args.getBoolean("dismissOnSelect")) {
                        report(true);
                        dismiss();
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 6, size / 6, size / 6, size / 6);
            row.addView(swatch, params);
            swatches.add(swatch);
        }
        markSelected();
        DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                report(which == DialogInterface.BUTTON_POSITIVE);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(grid)
                .setNegativeButton(args.getInt("negative", android.R.string.cancel), buttons);
        if (!args.getBoolean("dismissOnSelect"))
            builder.setPositiveButton(args.getInt("positive", android.R.string.ok), buttons);
        if (args.getInt("title") != 0)
            builder.setTitle(args.getInt("title"));
        return builder.create();
    }

    private void markSelected() {
        for (TextView swatch : swatches)
            swatch.setText((Integer) swatch.getTag() == selectedColor ? "\u2713" : "");
    }

    private void report(boolean positiveResult) {
        if (listener != null)
            listener.onColorSelected(positiveResult, selectedColor);
    }

    public static class Builder {
        private final Context context;
        private final Bundle args = new Bundle();
        private OnColorSelectedListener listener;

        public Builder(Context context) {
            this.context = context;
            args.putBoolean("dismissOnSelect", true);
        }

        /** Colours: an integer array resource. */
        public Builder setColors(int colorsArrayRes) {
            args.putIntArray("colors", context.getResources().getIntArray(colorsArrayRes));
            return this;
        }

        /** Selected colour. */
        public Builder setSelectedColor(int color) {
            args.putInt("selected", color);
            return this;
        }

        /** Selected colour, as a colour resource. */
        public Builder setSelectedColorRes(int colorRes) {
            return setSelectedColor(context.getResources().getColor(colorRes));
        }

        /** Whether a tap on a colour picks it and closes the dialog (no OK button). */
        public Builder setDismissOnColorSelected(boolean dismissOnColorSelected) {
            args.putBoolean("dismissOnSelect", dismissOnColorSelected);
            return this;
        }

        /** Positive button text. */
        public Builder setPositiveButtonText(int textRes) {
            args.putInt("positive", textRes);
            return this;
        }

        /** Negative button text. */
        public Builder setNegativeButtonText(int textRes) {
            args.putInt("negative", textRes);
            return this;
        }

        /** Title. */
        public Builder setTitle(int titleRes) {
            args.putInt("title", titleRes);
            return this;
        }

        public Builder setOnColorSelectedListener(OnColorSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public SpectrumDialog build() {
            SpectrumDialog dialog = new SpectrumDialog();
            dialog.setArguments(args);
            dialog.listener = listener;
            return dialog;
        }
    }
}
