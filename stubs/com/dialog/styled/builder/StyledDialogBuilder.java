// Stand-in for the styled dialog library's builder (not served as a jar): a dialog with an icon on
// a coloured header, a title, a text and up to two buttons that call their callbacks and close it.
package com.dialog.styled.builder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class StyledDialogBuilder {

    private final Context context;
    private int icon;
    private int headerColor;
    private String title;
    private String description;
    private boolean cancelable = true;
    private String positiveText;
    private MaterialDialog.SingleButtonCallback positiveCallback;
    private String negativeText;
    private MaterialDialog.SingleButtonCallback negativeCallback;

    public StyledDialogBuilder(Context context) {
        this.context = context;
    }

    public StyledDialogBuilder setIcon(int drawableRes) {
        icon = drawableRes;
        return this;
    }

    public StyledDialogBuilder setHeaderColor(int colorRes) {
        headerColor = colorRes;
        return this;
    }

    public StyledDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public StyledDialogBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public StyledDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public StyledDialogBuilder setPositiveButton(String text, MaterialDialog.SingleButtonCallback callback) {
        positiveText = text;
        positiveCallback = callback;
        return this;
    }

    public StyledDialogBuilder setNegativeButton(String text, MaterialDialog.SingleButtonCallback callback) {
        negativeText = text;
        negativeCallback = callback;
        return this;
    }

    public MaterialDialog build() {
        MaterialDialog dialog = new MaterialDialog(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        ImageView header = new ImageView(context);
        header.setPadding(padding, padding, padding, padding);
        if (icon != 0)
            header.setImageResource(icon);
        if (headerColor != 0)
            header.setBackgroundColor(context.getResources().getColor(headerColor));
        root.addView(header);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(padding, padding, padding, 0);
        root.addView(titleView);

        TextView descriptionView = new TextView(context);
        descriptionView.setText(description);
        descriptionView.setGravity(Gravity.CENTER);
        descriptionView.setPadding(padding, padding, padding, padding);
        root.addView(descriptionView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        addButton(buttons, dialog, negativeText, negativeCallback, DialogAction.NEGATIVE);
        addButton(buttons, dialog, positiveText, positiveCallback, DialogAction.POSITIVE);
        root.addView(buttons);

        dialog.setContentView(root);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    private void addButton(LinearLayout buttons, final MaterialDialog dialog, String text,
                           final MaterialDialog.SingleButtonCallback callback, final DialogAction action) {
        if (text == null)
            return;
        Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClick(dialog, action);
                dialog.dismiss();
            }
        });
        buttons.addView(button);
    }
}
