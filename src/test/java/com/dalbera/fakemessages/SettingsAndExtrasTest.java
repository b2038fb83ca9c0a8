/*
 * Drives the app's settings and side screens through Robolectric and checks both what a user would
 * see and what ends up in the "PREF" preferences. Each test starts from TestApp.pastIntro, so
 * singletons are cleared and the intro is marked done before any activity is built. Screens talk
 * through startActivityForResult. The tests read the recorded intent from the shadow, then either
 * build the target activity with it or hand a result back with receiveResult, in the order the app
 * would. The find and text helpers search a window's view tree for a view by its text or class.
 */
package com.dalbera.fakemessages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import com.dalbera.fakemessages.Utils.FileUtils;
import com.dalbera.fakemessages.WhatsappManager.*;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import it.gmariotti.changelibs.library.view.ChangeLogRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Settings (picture, dots, fake app name), changelog, rate prompt, tutorial hints, emoji popup. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndExtrasTest {

    /**
     * Robolectric's application for the current test, as returned by TestApp.pastIntro after its
     * singletons were reset.
     */
    private Application app;
    /**
     * The "PREF" preferences the activities write to, read back to check what was stored.
     */
    private SharedPreferences prefs;


    @Before
    public void setUp() throws Exception {
        app = TestApp.pastIntro();
        prefs = app.getSharedPreferences("PREF", 0);
    }

    /**
     * Builds MainActivity through create, start and resume. It then runs the main looper's pending
     * messages, so work posted during startup is done before the test looks.
     */
    private MainActivity launchMain() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void profilePictureIsPickedCroppedSquareAndStored() throws Exception {
        // With both storage permissions granted up front, the first started activity is the picker
        // rather than a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        int[][] sizes = {{120, 80}, {60, 90}};   // the second picture's file replaces the first one's
        for (int[] size : sizes) {
            File picked = new File(app.getCacheDir(), "picked" + size[0] + ".png");
            FileOutputStream out = new FileOutputStream(picked);
            Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            s.findViewById(R.id.btnSettingsEditProfileImage).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(s).getNextStartedActivityForResult();
            assertEquals(200, pick.requestCode);
            // The picker is started with code 200. Handing it an OK result carrying the file's Uri
            // makes the activity start the cropper with code 203.
            shadowOf(s).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            ShadowActivity.IntentForResult crop = shadowOf(s).getNextStartedActivityForResult();
            assertEquals(203, crop.requestCode);
            // The cropper activity is built from the crop intent, and the result it has set by the
            // end of setup is passed back unchanged.
            CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
            shadowOf(s).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
            Bitmap saved = BitmapFactory.decodeFile(prefs.getString("PROFILE_IMAGE", ""));
            // The crop is square on the shorter side: 120x80 gives an 80x80 image, and 60x90 gives
            // 60x60.
            assertEquals(Math.min(size[0], size[1]), saved.getWidth());
            assertEquals(saved.getWidth(), saved.getHeight());
            // Checked inside the loop, so a file left over from the first round would make the
            // second count 2.
            assertEquals(1, FileUtils.getImageDirectory(app).list().length);
        }
    }

    @Test
    public void refusedStoragePermissionShowsTheNoPermissionDialog() {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        s.findViewById(R.id.btnSettingsEditProfileImage).performClick();
        // Without granted permissions, the click asks for them. Activity.requestPermissions goes
        // through startActivityForResult, so the request shows up as a started activity with code
        // 69.
        assertEquals(69, shadowOf(s).getNextStartedActivityForResult().requestCode);
        // Results 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED, so one refusal out of the
        // two must be enough to block the picker.
        s.onRequestPermissionsResult(69, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0, -1});
        // No further started activity means the picker never opened, and the latest dialog must
        // carry the no_permissions text.
        assertNull(shadowOf(s).getNextStartedActivityForResult());
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.no_permissions)));
    }

    @Test
    public void dotsSwitchChangesItsPreviewAndIsKept() {
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ImageView preview = s.findViewById(R.id.imgShowDots);
        // getCreatedFromResId tells which drawable resource the preview holds. The switch starts
        // on, so the enabled-dots image shows.
        assertEquals(R.drawable.dots_enabled, shadowOf(preview.getDrawable()).getCreatedFromResId());
        s.findViewById(R.id.switchShowDots).performClick();
        assertEquals(R.drawable.dots_disabled, shadowOf(preview.getDrawable()).getCreatedFromResId());
        // Reading with a default of true proves that false was actually written, not merely
        // absent.
        assertFalse(prefs.getBoolean(ConversazioneActivity.SHOW_DOTS_KEY, true));
        // A new SettingsActivity must read the stored value back into its switch.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((Switch) again.findViewById(R.id.switchShowDots)).isChecked());
    }

    @Test
    public void fakeAppNameFromSettingsIsTheListTitleAfterGoingBack() {
        MainActivity main = launchMain();
        // Before any name is saved, the list title is the app's own name.
        assertEquals(app.getString(R.string.app_name), main.getActionBar().getTitle().toString());
        // The second round saves an empty name, which must fall back to app_name rather than leave
        // an empty title.
        for (String name : new String[]{"Chatty", ""}) {
            shadowOf(main).clickMenuItem(R.id.actionSettings);
            ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
            // The settings menu item opens SettingsActivity for a result with code 1717, and that
            // intent builds the settings screen.
            assertEquals(1717, settings.requestCode);
            SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, settings.intent).setup().get();
            ((TextView) s.findViewById(R.id.txtFakeAppName)).setText(name);
            s.findViewById(R.id.btnSaveSettings).performClick();
            assertTrue(s.isFinishing());
            // RESULT_CANCELED with no data is handed back, so the title must be refreshed on any
            // return from settings, not only on an OK result.
            shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
            assertEquals(name.isEmpty() ? app.getString(R.string.app_name) : name, main.getActionBar().getTitle().toString());
        }
    }

    @Test
    public void changelogShowsOnceAfterAnUpgradeOnly() {
        // A first launch, with no VERSION stored yet, shows no changelog dialog.
        assertNull(launchMain().getFragmentManager().findFragmentByTag("changelogdemo_dialog"));
        // Storing 43 makes the next launch look like an upgrade from an older version.
        prefs.edit().putInt("VERSION", 43).commit();
        MainActivity upgraded = launchMain();
        DialogFragment log = (DialogFragment) upgraded.getFragmentManager().findFragmentByTag("changelogdemo_dialog");
        // The dialog's list is found by class and read as a ListView. It must hold 5 entries, the
        // first being "1.1".
        ListView list = (ListView) find(log.getDialog().getWindow().getDecorView(), ChangeLogRecyclerView.class);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("1.1", list.getAdapter().getItem(0));
        // The upgraded launch stores 44, so the launch after it sees no upgrade and shows nothing.
        assertEquals(44, prefs.getInt("VERSION", 0));
        assertNull(launchMain().getFragmentManager().findFragmentByTag("changelogdemo_dialog"));
    }

    @Test
    public void ratePromptAfterEnoughLaunchesAndDaysOpensTheStore() {
        SharedPreferences rate = app.getSharedPreferences("rate_prompt", 0);
        // 3 * 24 * 3600 * 1000L is 259,200,000 ms, so this is an install date three days before
        // now.
        long daysAgo = System.currentTimeMillis() - 3 * 24 * 3600 * 1000L;
        rate.edit().putLong("install_date", daysAgo).commit();
        // Two launches with an old enough install date, then a third dated today, must each miss
        // one condition, so no dialog appears yet.
        launchMain();
        launchMain();   // too few launches
        rate.edit().putLong("install_date", System.currentTimeMillis()).commit();
        launchMain();   // too few days
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With the date moved back three days again, the fourth launch meets both the launch count
        // and the day count.
        rate.edit().putLong("install_date", daysAgo).commit();
        MainActivity a = launchMain();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(a).getNextStartedActivity();
        // The positive button starts a store intent whose data ends with this package's id.
        assertTrue(store.getDataString().endsWith("id=" + app.getPackageName()));
        launchMain();
        // The same dialog is still the latest after another launch, so no new prompt follows once
        // the user chose to rate.
        assertEquals(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void tutorialHintShowsOnceAndATapDismissesIt() {
        String text = app.getString(R.string.tutorial_new_conv);
        MainActivity a = launchMain();
        // The hint is posted with a delay, so the looper is run one second ahead before its text
        // is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The text's parent is the hint layer that receives the touch.
        View hint = (View) find(a.getWindow().getDecorView(), text).getParent();
        long t = SystemClock.uptimeMillis();
        // A lone ACTION_UP at (1,1), with no down before it, is sent to the hint layer.
        hint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // Dismissing removes the hint from the window and remembers its usage id, so the next
        // launch shows nothing even after the delay.
        assertNull(find(a.getWindow().getDecorView(), text));
        MainActivity again = launchMain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(find(again.getWindow().getDecorView(), text));
    }

    @Test
    public void emojiPopupTogglesAndTypesIntoTheInput() {
        // An empty Conversation is passed as the "con" extra the chat screen reads.
        Intent i = new Intent(app, ConversazioneActivity.class).putExtra("con", new Conversation());
        ConversazioneActivity conv = Robolectric.buildActivity(ConversazioneActivity.class, i).setup().get();
        View toggle = conv.findViewById(R.id.emojiToggle);
        View keyboard = conv.findViewById(R.id.emojiKeyboard);
        toggle.performClick();
        // The popup is found through the application shadow, which records the latest PopupWindow
        // shown.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        ((ViewGroup) popup.getContentView()).getChildAt(0).performClick();
        assertEquals("\uD83D\uDE00", text(conv.getWindow().getDecorView(), R.id.messageEditText));
        // A second toggle must hide both the popup and the keyboard area.
        toggle.performClick();
        assertFalse(popup.isShowing());
        assertEquals(View.GONE, keyboard.getVisibility());
        // back closes an open popup and keeps the chat
        toggle.performClick();
        conv.onBackPressed();
        assertFalse(popup.isShowing());
        // Back only closes the popup; the chat activity must not finish.
        assertFalse(conv.isFinishing());
    }

    /** The view showing this text, or the first one of this class. */
    static View find(View v, Object what) {
        // A Class matches by isInstance, and anything else by equal text on a TextView. The view
        // itself is checked before its children.
        if (what instanceof Class ? ((Class<?>) what).isInstance(v)
                : v instanceof TextView && what.equals(((TextView) v).getText().toString())) return v;
        // Search is depth-first in child order, so the first match in tree order wins. A view that
        // is not a ViewGroup skips the loop and gives null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), what);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Throws ClassCastException if the view with this id is not a TextView, and
     * NullPointerException if no view has the id.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
