// Stand-in for the support library's Fragment (not served as a jar): Glide's API names it; the app
// uses android.app.Fragment.
package android.support.v4.app;

/**
 * Empty here: none of the support Fragment's members exist.
 */
public class Fragment {
}
