// Stand-in for the emoji library's EmojiPopup (not served as a jar): a PopupWindow at the bottom
// of the root view with a row of emoji that type into the EditText. a() toggles, b() tells if it
// shows, c() dismisses; the listener runs when the soft keyboard opens while it shows.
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

import com.vanniktech.emoji.b.f;

public class e {

    private static final String[] EMOJI = {"\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0D", "\uD83D\uDE09",
            "\uD83D\uDE22", "\uD83D\uDC4D", "\u2764\uFE0F", "\uD83D\uDE4F"};

    private final View rootView;
    private final f keyboardListener;
    private final PopupWindow popup;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int height = keyboardHeight();
            // only a keyboard that opens (grows) counts, not one still closing
            if (height > 100 && height > lastKeyboardHeight && keyboardListener != null)
                keyboardListener.a(height);
            lastKeyboardHeight = height;
        }
    };
    private int lastKeyboardHeight;

    private e(View rootView, f keyboardListener, final EditText editText) {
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

    public void a() {
        if (popup.isShowing()) {
            c();
        } else {
            lastKeyboardHeight = keyboardHeight();
            popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    public boolean b() {
        return popup.isShowing();
    }

    public void c() {
        popup.dismiss();
    }

    public static final class a_2 {
        private final View rootView;
        private f keyboardListener;

        private a_2(View rootView) {
            this.rootView = rootView;
        }

        public static a_2 a(View rootView) {
            return new a_2(rootView);
        }

        public a_2 a(f listener) {
            keyboardListener = listener;
            return this;
        }

        public e a(EditText editText) {
            return new e(rootView, keyboardListener, editText);
        }
    }
}
