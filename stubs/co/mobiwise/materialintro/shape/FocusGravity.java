// Stand-in for the tutorial-hint library's FocusGravity (not served as a jar).
package co.mobiwise.materialintro.shape;

public enum FocusGravity {
    CENTER, RIGHT
}
