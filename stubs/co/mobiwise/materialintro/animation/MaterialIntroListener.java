// Stand-in for the tutorial-hint library's listener (not served as a jar): runs when a hint is
// dismissed, with its usage id.
package co.mobiwise.materialintro.animation;

public interface MaterialIntroListener {
    void onUserClicked(String materialIntroViewId);
}
