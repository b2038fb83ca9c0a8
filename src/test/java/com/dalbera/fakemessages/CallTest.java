/*
 * Robolectric tests of the call screen: an outgoing call placed from the chat menu, an incoming
 * scheduled call that is declined or left to ring out, and the call log's storage and pruning. The
 * screens use java.util.Timer threads. The helpers therefore poll with real sleeps while running
 * the main looper, and they check that destroying a screen ends the timer threads it started.
 */
package com.dalbera.fakemessages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dalbera.fakemessages.WhatsappManager.CallLog;
import com.dalbera.fakemessages.WhatsappManager.CallLogDatabase;
import com.dalbera.fakemessages.WhatsappManager.Conversation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CallTest {

    /** The call timers run on real threads: waits (up to the limit) for the text, running the main looper. */
    static void waitFor(TextView view, String text, long limitMs) throws InterruptedException {
        // Example: with a 10000 ms limit the loop checks every 50 ms for about ten seconds, then
        // the final assert reports the text actually shown.
        long end = System.currentTimeMillis() + limitMs;
        while (!text.contentEquals(view.getText()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            // Runs main-thread work posted by the timer threads so the view's text can change.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, view.getText().toString());
    }

    /** The call screen's java.util.Timer threads that are running now. */
    static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().startsWith("Timer-")) timers.add(t);
        return timers;
    }

    /** Destroys the call screen as the system does after finish: its timer threads end. */
    static void destroyEndsTimers(ActivityController<ChiamataActivity> screen, Set<Thread> timers) throws InterruptedException {
        screen.pause().stop().destroy();
        for (Thread t : timers) {
            // Waits up to 2 s per thread for it to end after the destroy.
            t.join(2000);
            assertFalse(t.isAlive());
        }
    }

    static ArrayList<CallLog> calls(Conversation... convs) {
        // Reads the log through the shared database instance, for just these conversations.
        return CallLogDatabase.getInstance(RuntimeEnvironment.getApplication()).getCalls(new ArrayList<>(Arrays.asList(convs)));
    }

    @Before
    public void setUp() {
        // Every test starts past the intro screen.
        TestApp.pastIntro();
    }

    @Test
    public void outgoingCallFromChatMenuCountsTogglesAndIsLogged() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.action_new_chat).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        Conversation contact = (Conversation) open.getSerializableExtra("con");
        ConversazioneActivity chat = Robolectric.buildActivity(ConversazioneActivity.class, open).setup().get();
        // Clears the record of activities the chat started, so the next one read is the call
        // screen.
        shadowOf(chat).clearNextStartedActivities();

        shadowOf(chat).clickMenuItem(R.id.phone_conv_menu);
        Intent callIntent = shadowOf(chat).getNextStartedActivity();
        assertEquals(ChiamataActivity.class.getName(), callIntent.getComponent().getClassName());
        // Snapshot taken before the screen starts, so the diff below holds only the timers this
        // call created.
        Set<Thread> before = timerThreads();
        ActivityController<ChiamataActivity> screen = Robolectric.buildActivity(ChiamataActivity.class, callIntent).setup();
        ChiamataActivity call = screen.get();
        Set<Thread> timers = timerThreads();
        timers.removeAll(before);
        // An outgoing call runs exactly one timer thread.
        assertEquals(1, timers.size());
        assertEquals(contact.getFriendName(), ((TextView) call.findViewById(R.id.txtCallName)).getText().toString());

        call.findViewById(R.id.btnMute).performClick();
        // Toggle buttons show their state through alpha: 1.0 when on, 0.6 when off.
        assertEquals(1.0f, call.findViewById(R.id.btnMute).getAlpha(), 0.01);
        call.findViewById(R.id.btnMute).performClick();
        assertEquals(0.6f, call.findViewById(R.id.btnMute).getAlpha(), 0.01);
        call.findViewById(R.id.btnLoudspeaker).performClick();
        assertEquals(1.0f, call.findViewById(R.id.btnLoudspeaker).getAlpha(), 0.01);

        // an outgoing call starts counting 3 to 7 s after it is placed
        waitFor((TextView) call.findViewById(R.id.txtFakeCallDuration), "00:01", 10000);
        call.findViewById(R.id.btnEndFakeCall).performClick();
        // Ending the call finishes the screen; destroying it must then stop its timer.
        assertTrue(call.isFinishing());
        destroyEndsTimers(screen, timers);

        ArrayList<CallLog> log = calls(contact);
        assertEquals(1, log.size());
        assertEquals(contact.id, log.get(0).conversationId);
        assertEquals(CallLog.Direction.OUTGOING, log.get(0).direction);
        assertFalse(log.get(0).missed);
        // At least one second was counted, so the logged duration looks like 00:01 and is never
        // 00:00.
        assertTrue(log.get(0).duration.startsWith("00:0") && !log.get(0).duration.equals("00:00"));
    }

    @Test
    public void unansweredIncomingCallIsMissedAfter45sAndDeclinedOneIsLoggedOnce() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.action_new_chat).performClick();
        Conversation contact = (Conversation) shadowOf(main).getNextStartedActivity().getSerializableExtra("con");
        // scheduled true makes the screen an incoming call; two screens are built from the same
        // intent.
        Intent incoming = new Intent(main, ChiamataActivity.class).putExtra("con", contact).putExtra("scheduled", true);
        Set<Thread> before = timerThreads();
        ActivityController<ChiamataActivity> declinedScreen = Robolectric.buildActivity(ChiamataActivity.class, incoming).setup();
        ChiamataActivity declined = declinedScreen.get();
        // Taken before the second screen starts, so this set holds only the declined screen's
        // timer.
        Set<Thread> timeout = timerThreads();
        timeout.removeAll(before);
        ChiamataActivity ringing = Robolectric.buildActivity(ChiamataActivity.class, incoming).setup().get();

        declined.findViewById(R.id.callBtnDecline).performClick();
        assertTrue(declined.isFinishing());
        // Declining writes its log row at once.
        assertEquals(1, calls(contact).size());
        destroyEndsTimers(declinedScreen, timeout);   // its 45 s timeout is cancelled

        // Polls past the 45 s ring time so the unanswered screen can finish by itself.
        long end = System.currentTimeMillis() + 50000;
        while (!ringing.isFinishing() && System.currentTimeMillis() < end) Thread.sleep(200);
        assertTrue(ringing.isFinishing());
        // A short wait for the missed call's log write after the finish.
        Thread.sleep(500);
        ArrayList<CallLog> log = calls(contact);
        assertEquals(2, log.size());
        for (CallLog row : log) {
            assertTrue(row.missed);
            assertEquals(CallLog.Direction.INCOMING, row.direction);
            // Both calls, the declined one and the unanswered one, are logged as missed incoming
            // calls with zero duration.
            assertEquals("00:00", row.duration);
        }
    }

    @Test
    public void callLogKeepsTheCallsDayAndTimeAndDropsCallsOfDeletedChats() {
        Conversation kept = new Conversation(), deleted = new Conversation();
        kept.id = 7;
        deleted.id = 8;
        CallLogDatabase db = CallLogDatabase.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 3; i++) {
            CallLog call = new CallLog();
            // Rows: i 0 is kept, incoming, missed, 00:10, today at 10:05. i 1 is the deleted chat,
            // outgoing, 00:11, yesterday at 11:05. i 2 is kept, outgoing, 00:12, two days ago at
            // 12:05.
            call.conversationId = i == 1 ? deleted.id : kept.id;
            call.direction = i == 0 ? CallLog.Direction.INCOMING : CallLog.Direction.OUTGOING;
            call.missed = i == 0;
            call.duration = "00:1" + i;
            call.time = Calendar.getInstance();
            call.time.set(Calendar.HOUR_OF_DAY, 10 + i);
            call.time.set(Calendar.MINUTE, 5);
            call.time.add(Calendar.DATE, -i);
            db.insertCall(call);
        }

        ArrayList<CallLog> log = calls(kept);
        // Only the two rows of the kept conversation come back.
        assertEquals(2, log.size());
        assertEquals("00:12", log.get(0).duration); // newest first
        assertEquals(CallLog.Direction.OUTGOING, log.get(0).direction);
        assertEquals(12, log.get(0).time.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, log.get(0).time.get(Calendar.MINUTE));
        // The stored row keeps its day as well as its time: the i 2 row is dated two days back.
        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.DATE, -2);
        assertEquals(twoDaysAgo.get(Calendar.YEAR), log.get(0).time.get(Calendar.YEAR));
        assertEquals(twoDaysAgo.get(Calendar.DAY_OF_YEAR), log.get(0).time.get(Calendar.DAY_OF_YEAR));
        assertTrue(log.get(1).missed);
        assertEquals(CallLog.Direction.INCOMING, log.get(1).direction);
        // The row is linked to the very Conversation object passed in.
        assertSame(kept, log.get(1).conversation);
        // the deleted chat's row was removed from the database, not only left out
        assertEquals(2, calls(kept, deleted).size());
    }
}
