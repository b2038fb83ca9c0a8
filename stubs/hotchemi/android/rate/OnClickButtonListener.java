// Stand-in for the rate-prompt library's button listener (not served as a jar): gets the
// DialogInterface button id of the tapped button.
package hotchemi.android.rate;

public interface OnClickButtonListener {
    void onClickButton(int which);
}
