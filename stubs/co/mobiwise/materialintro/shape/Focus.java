// Stand-in for the tutorial-hint library's Focus type (not served as a jar).
package co.mobiwise.materialintro.shape;

public enum Focus {
    MINIMUM, NORMAL
}
