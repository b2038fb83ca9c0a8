// Stand-in for a rate-the-app prompt library (not served as a jar): counts launches and days since
// install in preferences and, once both pass their thresholds (and the remind interval after a
// "later"), shows a dialog whose buttons open the store page, remind later or never ask again.
package hotchemi.android.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRate {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private static AppRate instance;

    private final SharedPreferences preferences;
    private int installDays = 10;
    private int launchTimes = 10;
    private int remindInterval = 1;
    private boolean showLaterButton = true;
    private boolean debug;
    private OnClickButtonListener listener;

    private AppRate(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("rate_prompt", Context.MODE_PRIVATE);
    }

    /** The prompt's single instance. */
    public static AppRate with(Context context) {
        if (instance == null)
            instance = new AppRate(context);
        return instance;
    }

    /** Store whose page the rate button opens. */
    public AppRate setStoreType(StoreType store) {
        // The store is ignored here; the rate button always opens the Google Play page, where the
        // library picks the page by store type.
        return this;
    }

    /** Days since install before the prompt shows. */
    public AppRate setInstallDays(int days) {
        installDays = days;
        return this;
    }

    /** Launches before the prompt shows. */
    public AppRate setLaunchTimes(int times) {
        launchTimes = times;
        return this;
    }

    /** Days to wait after "later". */
    public AppRate setRemindInterval(int days) {
        remindInterval = days;
        return this;
    }

    /** Whether the "later" button shows. */
    public AppRate setShowLaterButton(boolean show) {
        showLaterButton = show;
        return this;
    }

    /** Debug: the prompt shows every time. */
    public AppRate setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public AppRate setOnClickButtonListener(OnClickButtonListener listener) {
        this.listener = listener;
        return this;
    }

    /** Counts a launch; the first one stores the install date. */
    public void monitor() {
        SharedPreferences.Editor editor = preferences.edit();
        if (!preferences.contains("install_date"))
            editor.putLong("install_date", System.currentTimeMillis());
        editor.putInt("launch_times", preferences.getInt("launch_times", 0) + 1).apply();
    }

    /** Shows the prompt if its conditions are met. */
    public static boolean showRateDialogIfMeetsConditions(final Activity activity) {
        final AppRate prompt = with(activity);
        long now = System.currentTimeMillis();
        final SharedPreferences prefs = prompt.preferences;
        boolean due = prefs.getBoolean("show", true)
                && prefs.getInt("launch_times", 0) >= prompt.launchTimes
                && now - prefs.getLong("install_date", now) >= prompt.installDays * DAY
                && now - prefs.getLong("remind_date", 0) >= prompt.remindInterval * DAY;
        if (!due && !prompt.debug)
            return false;
        DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    prefs.edit().putLong("remind_date", System.currentTimeMillis()).apply();
                } else {
                    prefs.edit().putBoolean("show", false).apply();
                }
                if (which == DialogInterface.BUTTON_POSITIVE)
                    openStore(activity);
                if (prompt.listener != null)
                    prompt.listener.onClickButton(which);
            }
        };
        // The texts are fixed English strings here, where the library takes them from its string
        // resources.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this app, would you mind taking a moment to rate it?")
                .setPositiveButton("Rate it now", buttons)
                .setNegativeButton("No, thanks", buttons)
                .setCancelable(false);
        if (prompt.showLaterButton)
            builder.setNeutralButton("Remind me later", buttons);
        builder.show();
        return true;
    }

    private static void openStore(Context context) {
        String id = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException ex) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }
}
