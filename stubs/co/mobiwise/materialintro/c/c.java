// Stand-in for the tutorial-hint library's FocusGravity (not served as a jar).
package co.mobiwise.materialintro.c;

public enum c {
    CENTER, RIGHT
}
