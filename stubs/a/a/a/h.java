// Stand-in for the rate-prompt library's store type (not served as a jar).
package a.a.a;

public enum h {
    GOOGLEPLAY
}
