// Stand-in for the rate-prompt library's store type (not served as a jar).
package hotchemi.android.rate;

public enum StoreType {
    /**
     * Only GOOGLEPLAY here; the library also has AMAZON.
     */
    GOOGLEPLAY
}
