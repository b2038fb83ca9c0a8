// Stand-in for the emoji library's soft-keyboard-open listener (not served as a jar).
package com.vanniktech.emoji.listeners;

public interface OnSoftKeyboardOpenListener {
    void onKeyboardOpen(int keyboardHeight);
}
