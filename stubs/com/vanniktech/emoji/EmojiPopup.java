// Stand-in for the emoji library's EmojiPopup (not served as a jar): a PopupWindow at the bottom
// of the root view with a row of emoji that type into the EditText. toggle(), isShowing() and
// dismiss() do what they say; the listener runs when the soft keyboard opens while it shows.
package com.vanniktech.emoji;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vanniktech.emoji.listeners.OnSoftKeyboardOpenListener;

public class EmojiPopup {

    /**
     * Eight fixed emoji in one row, where the library shows a full emoji keyboard with categories
     * and a backspace key.
     */
    private static final String[] EMOJI = {"\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE09",
            "\uD83D\uDE22", "\uD83D\uDC4D", "\u2764\uFE0F", "\uD83D\uDE4F"};

    private final View rootView;
    private final OnSoftKeyboardOpenListener keyboardListener;
    private final PopupWindow popup;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int height = keyboardHeight();
            // only a keyboard that opens (grows) counts, not one still closing
            if (height > 100 && height > lastKeyboardHeight && keyboardListener != null)
                keyboardListener.onKeyboardOpen(height);
            lastKeyboardHeight = height;
        }
    };
    private int lastKeyboardHeight;

    private EmojiPopup(View rootView, OnSoftKeyboardOpenListener keyboardListener, final EditText editText) {
        this.rootView = rootView;
        this.keyboardListener = keyboardListener;
        LinearLayout row = new LinearLayout(rootView.getContext());
        for (final String emoji : EMOJI) {
            TextView item = new TextView(rootView.getContext());
            item.setText(emoji);
            item.setTextSize(28);
            item.setPadding(16, 16, 16, 16);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int start = Math.max(editText.getSelectionStart(), 0);
                    int end = Math.max(editText.getSelectionEnd(), 0);
                    editText.getText().replace(Math.min(start, end), Math.max(start, end), emoji);
                }
            });
            row.addView(item);
        }
        // The popup wraps its row's height, where the library sizes it to the soft keyboard's
        // height.
        popup = new PopupWindow(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        });
    }

    private int keyboardHeight() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        return rootView.getRootView().getHeight() - visible.bottom;
    }

    public void toggle() {
        if (popup.isShowing()) {
            dismiss();
        } else {
            lastKeyboardHeight = keyboardHeight();
            popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void dismiss() {
        popup.dismiss();
    }

    public static final class Builder {
        private final View rootView;
        private OnSoftKeyboardOpenListener keyboardListener;

        private Builder(View rootView) {
            this.rootView = rootView;
        }

        public static Builder fromRootView(View rootView) {
            return new Builder(rootView);
        }

        public Builder setOnSoftKeyboardOpenListener(OnSoftKeyboardOpenListener listener) {
            keyboardListener = listener;
            return this;
        }

        public EmojiPopup build(EditText editText) {
            return new EmojiPopup(rootView, keyboardListener, editText);
        }
    }
}
