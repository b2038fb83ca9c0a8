// Stand-in for the material dialogs library's DialogAction (not served as a jar): which button
// was pressed.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEGATIVE
}
