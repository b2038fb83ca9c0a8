/*
 * Robolectric tests for scheduled fake calls and messages. Events are created through the schedule
 * screens or written straight into EventDatabase, and the app arms them as AlarmManager alarms;
 * the tests fire an alarm by sending its PendingIntent. A call event starts the incoming-call
 * screen, and the tests check its call log entry and the event's removal. A message event posts a
 * notification whose reply action opens the chat from the fake home screen. Every test starts from
 * TestApp.pastIntro() and reaches the schedule screen through openSchedule.
 */
package com.dalbera.fakemessages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalbera.fakemessages.Schedule.ScheduleMainActivity;
import com.dalbera.fakemessages.Schedule.ScheduledEvent;
import com.dalbera.fakemessages.Schedule.ScheduledEventManagerActivity;
import com.dalbera.fakemessages.WhatsappManager.CallLog;
import com.dalbera.fakemessages.WhatsappManager.Conversation;
import com.dalbera.fakemessages.WhatsappManager.EventDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    Application app;

    @Before
    public void setUp() {
        app = TestApp.pastIntro();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first view of the given type. When text is non-null the view's
     * text must match exactly, and the view is cast to TextView for that check, so text may only
     * be given with a TextView type. Returns null when nothing matches.
     */
    static <T extends View> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text == null || text.contentEquals(((TextView) v).getText()))) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    /** Picks Schedule from the list's menu and taps the beta warning's "Ok!"; returns what was started. */
    static Intent openSchedule(MainActivity main) {
        // The menu item is fed to onOptionsItemSelected directly, without an action bar.
        main.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.actionSchedule));
        idle();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertNotNull(find(warning.getWindow().getDecorView(), TextView.class, main.getString(R.string.feature_early_beta)));
        // The beta warning must show before the schedule opens; its Ok! button leads on to
        // whatever the list does next.
        find(warning.getWindow().getDecorView(), TextView.class, "Ok!").performClick();
        idle();
        // Null when the schedule screen is refused, as with only group chats.
        return shadowOf(main).getNextStartedActivity();
    }

    List<ScheduledAlarm> alarms() {
        // Alarms currently set in the shadow AlarmManager; the tests count them to check that
        // events are armed and disarmed.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    ArrayList<ScheduledEvent> stored(ArrayList<Conversation> convs) {
        // loadEvents takes the chats to attach events to; the last test shows that it also drops
        // events whose chat is missing from that list.
        return EventDatabase.getInstance(app).loadEvents(convs);
    }

    @Test
    public void scheduleCallEditTimeRingAnswerAndDelete() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.action_new_chat).performClick();
        // Clearing the chat that was just started makes the schedule intent the next one
        // openSchedule reads.
        shadowOf(main).clearNextStartedActivities();
        Intent open = openSchedule(main);
        // The schedule screen receives the chats as a serialized list under convlist, and the test
        // reuses that list to load stored events.
        ArrayList<Conversation> convs = (ArrayList<Conversation>) open.getSerializableExtra("convlist");
        ScheduleMainActivity schedule = Robolectric.buildActivity(ScheduleMainActivity.class, open).setup().get();
        assertEquals(View.VISIBLE, schedule.findViewById(R.id.txtNoScheduledEvents).getVisibility());

        // + : pick the chat; the event is stored, armed and opened in the editor
        shadowOf(schedule).clickMenuItem(R.id.actionAddSchedule);
        idle();
        // The chat picker lists the chats, and item 0 is the only one. Picking it stores an event
        // and arms one alarm before the editor opens for result.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        idle();
        assertEquals(1, stored(convs).size());
        assertEquals(1, alarms().size());
        Intent edit = shadowOf(schedule).getNextStartedActivityForResult().intent;
        ScheduledEventManagerActivity editor = Robolectric.buildActivity(ScheduledEventManagerActivity.class, edit).setup().get();
        TextView time = editor.findViewById(R.id.txtEventTime);
        // A new event defaults to 12:00:00.
        assertEquals("12:00:00", time.getText().toString());
        editor.findViewById(R.id.btnChangeEventTime).performClick();
        idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker timePicker = find(picker.getWindow().getDecorView(), TimePicker.class, null);
        timePicker.setHour(9);
        timePicker.setMinute(30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("09:30:00", time.getText().toString());
        editor.findViewById(R.id.btnSave).performClick();
        // Saving hands the editor's result to the schedule screen, which refreshes the row and
        // re-arms the event; afterwards there is still exactly one alarm, now at 9:30.
        shadowOf(schedule).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        idle();

        ListView list = schedule.findViewById(R.id.lstScheduledEvents);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(convs.get(0).getFriendName(), ((TextView) row.findViewById(R.id.txtScheduledName)).getText().toString());
        assertEquals(schedule.getString(R.string.scheduled_call, "09:30"), ((TextView) row.findViewById(R.id.txtScheduledDetails)).getText().toString());
        assertEquals(View.GONE, schedule.findViewById(R.id.txtNoScheduledEvents).getVisibility());
        assertEquals(9, stored(convs).get(0).time.get(Calendar.HOUR_OF_DAY));
        assertEquals(1, alarms().size());
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarms().get(0).getTriggerAtMs());
        assertEquals(9, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, trigger.get(Calendar.MINUTE));
        // 9:30 may already have passed today, so the check is only that the trigger lies in the
        // future and within the next 24 hours.
        long inMs = trigger.getTimeInMillis() - System.currentTimeMillis();
        assertTrue(inMs > 0 && inMs <= 24 * 3600 * 1000L);

        // the alarm rings: the incoming call screen; answering starts the timer
        alarms().get(0).operation.send();
        idle();
        // Sending the alarm's PendingIntent runs what the alarm runs, and the app then starts the
        // call screen with the scheduled extra set.
        Intent ring = shadowOf(app).getNextStartedActivity();
        assertTrue(ring.getBooleanExtra("scheduled", false));
        ChiamataActivity call = Robolectric.buildActivity(ChiamataActivity.class, ring).setup().get();
        assertEquals(View.VISIBLE, call.findViewById(R.id.lytAnswer).getVisibility());
        call.findViewById(R.id.callBtnAnswer).performClick();
        assertEquals(View.GONE, call.findViewById(R.id.lytAnswer).getVisibility());
        // After answering, the timer must reach 00:01 before the call is ended; the call log then
        // holds an incoming call that is not missed.
        CallTest.waitFor((TextView) call.findViewById(R.id.txtFakeCallDuration), "00:01", 3000);
        call.findViewById(R.id.btnEndFakeCall).performClick();
        CallLog logged = CallTest.calls(convs.get(0)).get(0);
        assertEquals(CallLog.Direction.INCOMING, logged.direction);
        assertFalse(logged.missed);
        assertEquals(0, stored(convs).size()); // a fired event is removed

        // delete from its row: gone from the list and no alarm left
        row.findViewById(R.id.btnDeleteScheduled).performClick();
        // The row view built before the event fired still deletes it. The list is left empty, the
        // empty text shows again and no alarm remains.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, schedule.findViewById(R.id.txtNoScheduledEvents).getVisibility());
        assertEquals(0, alarms().size());
    }

    @Test
    public void messageEventNotifiesAndItsReplyOpensTheChatInFakeMode() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.action_new_chat).performClick();
        main.findViewById(R.id.action_new_chat).performClick();
        Intent open = openSchedule(main);
        ArrayList<Conversation> convs = (ArrayList<Conversation>) open.getSerializableExtra("convlist");
        EventDatabase db = EventDatabase.getInstance(app);
        for (int i = 0; i < 2; i++) {
            ScheduledEvent event = new ScheduledEvent();
            event.conversation = convs.get(i);
            event.conversationId = convs.get(i).id;
            event.type = i == 0 ? ScheduledEvent.EventType.CALL : ScheduledEvent.EventType.MESSAGE;
            event.trigger = ScheduledEvent.EventTrigger.TIME;
            event.time = Calendar.getInstance();
            event.message = "See you at eight";
            db.insertEvent(event);
        }
        // Building the schedule screen arms one alarm for each stored event. The started
        // activities are cleared so that later reads only see what the alarms start.
        Robolectric.buildActivity(ScheduleMainActivity.class, open).setup();
        shadowOf(app).clearNextStartedActivities();

        // one alarm for each event
        assertEquals(2, alarms().size());
        for (ScheduledAlarm alarm : alarms()) {
            // Each alarm's saved intent carries its event under con, which tells the message alarm
            // apart; only that one is fired.
            ScheduledEvent event = (ScheduledEvent) shadowOf(alarm.operation).getSavedIntent().getSerializableExtra("con");
            if (event.type == ScheduledEvent.EventType.MESSAGE) alarm.operation.send();
        }
        idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The message event posts notification id 123 with the chat's name as title and the
        // message as text, and starts no activity.
        Notification n = shadowOf(notifications).getNotification(123);
        assertEquals(convs.get(1).getFriendName(), shadowOf(n).getContentTitle().toString());
        assertEquals("See you at eight", shadowOf(n).getContentText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The notification's first action cancels the notification. It then starts an intent that
        // carries the chat's id under con_pos and has no fake_name.
        n.actions[0].actionIntent.send();
        idle();
        assertEquals(0, shadowOf(notifications).size());
        Intent reply = shadowOf(app).getNextStartedActivity();
        assertEquals(convs.get(1).id, reply.getIntExtra("con_pos", -1));
        assertFalse(reply.hasExtra("fake_name"));
        // Built from that intent, the main activity shows the fake home screen with its contacts
        // button and at once starts the chat with that id.
        MainActivity fakeHome = Robolectric.buildActivity(MainActivity.class, reply).setup().get();
        assertNotNull(fakeHome.findViewById(R.id.btnContacts));
        Intent chat = shadowOf(fakeHome).getNextStartedActivity();
        assertEquals(ConversazioneActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(convs.get(1).id, ((Conversation) chat.getSerializableExtra("con")).id);
    }

    @Test
    public void scheduleIsRefusedWhenThereAreOnlyGroups() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.action_new_group).performClick();
        shadowOf(main).clearNextStartedActivities();
        assertNull(openSchedule(main));
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertTrue(refusal.isShowing());
        assertNotNull(find(refusal.getWindow().getDecorView(), TextView.class, main.getString(R.string.no_conversations_no_open)));
    }

    @Test
    public void eventDatabaseUpdatesDeletesAndDropsEventsOfDeletedChats() {
        Conversation kept = new Conversation(), deleted = new Conversation();
        kept.id = 3;
        deleted.id = 4;
        EventDatabase db = EventDatabase.getInstance(app);
        // getLastEventId is 0 on an empty table and the newest id after inserts.
        assertEquals(0, db.getLastEventId());
        for (Conversation c : new Conversation[]{deleted, kept}) {
            ScheduledEvent event = new ScheduledEvent();
            event.conversationId = c.id;
            event.type = ScheduledEvent.EventType.CALL;
            event.trigger = ScheduledEvent.EventTrigger.TIME;
            event.time = Calendar.getInstance();
            event.message = "";
            db.insertEvent(event);
        }
        assertEquals(2, db.getLastEventId());

        ArrayList<ScheduledEvent> events = db.loadEvents(new ArrayList<>(Arrays.asList(kept)));
        assertEquals(1, events.size());
        ScheduledEvent event = events.get(0);
        assertEquals(2, event.scheduleId);
        // The loaded event refers to the very chat object passed to loadEvents.
        assertSame(kept, event.conversation);
        event.type = ScheduledEvent.EventType.MESSAGE;
        event.message = "Hi";
        event.time.set(Calendar.HOUR_OF_DAY, 18);
        event.time.set(Calendar.MINUTE, 45);
        // updateEvent writes back type, message and time, which the second load reads again.
        db.updateEvent(event);

        // the deleted chat's event was removed from the database, not only left out
        events = db.loadEvents(new ArrayList<>(Arrays.asList(kept, deleted)));
        assertEquals(1, events.size());
        assertEquals(ScheduledEvent.EventType.MESSAGE, events.get(0).type);
        assertEquals("Hi", events.get(0).message);
        assertEquals(18, events.get(0).time.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, events.get(0).time.get(Calendar.MINUTE));

        // deleteEvent reports whether a row was removed, so the second call returns false;
        // afterwards the kept chat has no events left.
        assertTrue(db.deleteEvent(2));
        assertFalse(db.deleteEvent(2));
        assertEquals(0, db.loadEvents(new ArrayList<>(Arrays.asList(kept))).size());
    }
}
