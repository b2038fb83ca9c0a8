/*
 * Tests the fake launcher shortcut and the fake home screen that MainActivity shows when started
 * with the fake_mode and fake_name extras. Each test begins past the intro and seeds conversations
 * and calls directly through the database singletons. It then launches the fake home and checks
 * its three lists: calls, chats and contacts. Helpers fake a horizontal fling with raw touch
 * events, and open the quick-contact dialog, click one of its buttons and return the intent
 * started, which the test uses to build the next activity.
 */
package com.dalbera.fakemessages;

import static com.dalbera.fakemessages.SettingsAndExtrasTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.dalbera.fakemessages.Utils.FileUtils;
import com.dalbera.fakemessages.Widget.IconWidgetConfigureActivity;
import com.dalbera.fakemessages.WhatsappManager.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

/** Fake launcher icon and the fake home it opens (tabs, call log, contacts, quick contact). */
@RunWith(RobolectricTestRunner.class)
public class FakeHomeTest {

    /**
     * Application from setup, used for the database singletons and for launch intents.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestApp.pastIntro();
    }

    /**
     * getLastId right after the insert gives the new conversation's id, which calls then use as
     * conversationId. The group flag matters because group conversations are left out of the
     * contacts tab.
     */
    private int addConversation(String name, String status, String phoneType, boolean group) {
        Conversation c = new Conversation();
        c.setFriendName(name);
        c.setStatusText(status);
        c.setPhoneType(phoneType);
        ConversationDatabase db = ConversationDatabase.getInstance(app);
        db.insertConversation(c, WhatsappMessageDatabase.getInstance(app), group);
        return db.getLastId();
    }

    /**
     * fake_name becomes the action bar title; an empty name falls back to app_name.
     */
    private MainActivity launchFakeHome(String name) {
        Intent i = new Intent(app, MainActivity.class).putExtra("fake_mode", true).putExtra("fake_name", name);
        return Robolectric.buildActivity(MainActivity.class, i).setup().get();
    }

    @Test
    public void fakeLauncherShortcutCarriesIconAndNameAndOpensTheFakeHome() {
        IconWidgetConfigureActivity w = Robolectric.buildActivity(IconWidgetConfigureActivity.class).setup().get();
        ((TextView) w.findViewById(R.id.appwidget_text)).setText("Bank");
        ((GridView) w.findViewById(R.id.lstIcons)).performItemClick(null, 1, 1);
        w.findViewById(R.id.add_button).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The install request is the latest broadcast sent.
        Intent install = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("Bank", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(app.getResources().getResourceName(FileUtils.icons[1]), icon.resourceName);

        // Confirming the "Ok!" dialog starts the home screen and finishes the configure activity.
        SettingsAndExtrasTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Ok!").performClick();
        assertTrue(shadowOf(w).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(w.isFinishing());

        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The shortcut's own intent opens the fake home titled with the typed name.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shortcut).setup().get();
        assertEquals("Bank", home.getActionBar().getTitle().toString());
        assertNotNull(home.findViewById(R.id.listaContatti));
    }

    @Test
    public void tabsByButtonAndBySwipe() {
        MainActivity a = launchFakeHome("Home");
        View calls = a.findViewById(R.id.listaChiamate);
        View chats = a.findViewById(R.id.listaConversazioni);
        View contacts = a.findViewById(R.id.listaContatti);
        // A tab button shows its list, hides the others and turns its own text white.
        a.findViewById(R.id.btnCalls).performClick();
        assertEquals(View.VISIBLE, calls.getVisibility());
        assertEquals(View.GONE, chats.getVisibility());
        assertEquals(a.getColor(R.color.white), ((TextView) a.findViewById(R.id.btnCalls)).getCurrentTextColor());
        a.findViewById(R.id.btnContacts).performClick();
        assertEquals(View.VISIBLE, contacts.getVisibility());
        a.findViewById(R.id.btnChats).performClick();

        fling(chats, 400, 50);   // to the left: next tab
        assertEquals(View.VISIBLE, contacts.getVisibility());
        fling(contacts, 400, 50);   // already the last tab
        assertEquals(View.VISIBLE, contacts.getVisibility());
        fling(contacts, 50, 400);   // to the right: previous tab
        // Tabs run calls, chats, contacts, so two right flings from contacts end on calls.
        fling(chats, 50, 400);
        assertEquals(View.VISIBLE, calls.getVisibility());
        assertEquals(View.GONE, chats.getVisibility());
    }

    @Test
    public void callsTabListsTheCallLogAndDropsCallsOfDeletedChats() {
        int anna = addConversation("Anna", "", "", false);
        addCall(anna, CallLog.Direction.INCOMING);
        // Calls are inserted oldest first, so row 0 is the newest call.
        addCall(anna + 100, CallLog.Direction.OUTGOING);   // its conversation is gone
        addCall(anna, CallLog.Direction.OUTGOING);
        MainActivity a = launchFakeHome("");
        assertEquals(app.getString(R.string.app_name), a.getActionBar().getTitle().toString());
        ListView calls = a.findViewById(R.id.listaChiamate);
        // Only two of the three calls are listed, because one belongs to a conversation that does
        // not exist.
        assertEquals(2, calls.getAdapter().getCount());
        View row = calls.getAdapter().getView(1, null, calls);
        assertEquals("Anna", text(row, R.id.txtConvNome));
        // The tick icon is rotated 180 degrees for an incoming call and 0 for an outgoing one.
        assertEquals(180f, row.findViewById(R.id.stato_lettura).getRotation(), 0f);   // incoming
        // the same row recycled for the newer, outgoing call points the other way
        assertSame(row, calls.getAdapter().getView(0, row, calls));
        assertEquals(0f, row.findViewById(R.id.stato_lettura).getRotation(), 0f);
        // Filtering the call log by the screen's conversations gives the same two calls.
        assertEquals(2, CallLogDatabase.getInstance(app).getCalls(a.conversations).size());
    }

    private void addCall(int convId, CallLog.Direction direction) {
        CallLog call = new CallLog();
        call.conversationId = convId;
        call.direction = direction;
        // Each call takes the current time, so insertion order is also time order.
        call.time = Calendar.getInstance();
        CallLogDatabase.getInstance(app).insertCall(call);
    }

    @Test
    public void contactsTabListsSingleChatsByNameWithStatusAndPhoneType() {
        addConversation("Zoe", "Busy", "Home", false);
        addConversation("Friends", "", "", true);
        addConversation("Bob", "Available", "Mobile", false);
        MainActivity a = launchFakeHome("Home");
        ListView contacts = a.findViewById(R.id.listaContatti);
        // The group is left out and rows sort by name, so Bob comes before Zoe even though Zoe was
        // added first.
        assertEquals(2, contacts.getAdapter().getCount());
        View bob = contacts.getAdapter().getView(0, null, contacts);
        assertEquals("Bob", text(bob, R.id.txtConvNome));
        assertEquals("Available", text(bob, R.id.txtConvUltimaChat));
        assertEquals("Mobile", text(bob, R.id.txtConvUltimaChatOrario));
        assertEquals("Zoe", ((Conversation) contacts.getAdapter().getItem(1)).getFriendName());
    }

    @Test
    public void quickContactButtonsOpenChatCallAndProfile() {
        addConversation("Zoe", "Busy", "Home", false);
        addConversation("Bob", "Available", "Mobile", false);
        MainActivity a = launchFakeHome("Home");
        a.findViewById(R.id.btnContacts).performClick();

        // After sorting, Zoe is contacts row 1, yet con_pos is 0, the order in which she was
        // added.
        Intent chat = tapContactAction(a, 1, R.id.btnSendMessage, "Zoe");
        assertEquals(ConversazioneActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Zoe", ((Conversation) chat.getSerializableExtra("con")).getFriendName());
        assertEquals(0, chat.getIntExtra("con_pos", -1));
        ConversazioneActivity conv = Robolectric.buildActivity(ConversazioneActivity.class, chat).setup().get();
        // Opening a plain chat starts no other activity.
        assertNull(shadowOf(conv).getNextStartedActivity());

        conv = Robolectric.buildActivity(ConversazioneActivity.class, tapContactAction(a, 0, R.id.btnCall, "Bob")).setup().get();
        // A chat opened through the call button immediately starts the call screen for the same
        // conversation.
        Intent callScreen = shadowOf(conv).getNextStartedActivity();
        assertEquals(ChiamataActivity.class.getName(), callScreen.getComponent().getClassName());
        assertEquals("Bob", ((Conversation) callScreen.getSerializableExtra("con")).getFriendName());

        conv = Robolectric.buildActivity(ConversazioneActivity.class, tapContactAction(a, 0, R.id.btnInfo, "Bob")).setup().get();
        // A chat opened through the info button starts the profile screen for a result.
        assertEquals("com.dalbera.fakemessages.Profile.ProfileActivity",
                shadowOf(conv).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    private static Intent tapContactAction(MainActivity a, int row, int button, String name) {
        ((ListView) a.findViewById(R.id.listaContatti)).performItemClick(null, row, row);
        // Pending transactions run first so the "quickContact" dialog can be found by tag; after
        // the button click it must be gone.
        a.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) a.getFragmentManager().findFragmentByTag("quickContact");
        View root = dialog.getDialog().getWindow().getDecorView();
        assertEquals(name, text(root, R.id.txtUsername));
        root.findViewById(button).performClick();
        a.getFragmentManager().executePendingTransactions();
        assertNull(a.getFragmentManager().findFragmentByTag("quickContact"));
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1818, next.requestCode);
        // Clearing the queue ensures the next call of this helper sees only its own intent.
        shadowOf(a).clearNextStartedActivities();
        return next.intent;
    }

    private static void fling(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // Down, move halfway and up within 20 ms at a fixed height; a fromX larger than toX is a
        // leftward fling.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 100, 0));
    }
}
