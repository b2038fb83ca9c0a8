// Stand-in for the emoji library's soft-keyboard-open listener (not served as a jar).
package com.vanniktech.emoji.b;

public interface f {
    void a(int keyboardHeight);
}
