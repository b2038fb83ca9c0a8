// Stand-in for the tutorial-hint library's Focus type (not served as a jar).
package co.mobiwise.materialintro.c;

public enum b {
    MINIMUM, NORMAL
}
