// Stand-in for the support library's FragmentActivity (not served as a jar): Glide's API names it;
// the app's activities are not one.
package android.support.v4.app;

import android.app.Activity;

/**
 * Adds nothing to Activity, unlike the support class with getSupportFragmentManager.
 */
public class FragmentActivity extends Activity {
}
