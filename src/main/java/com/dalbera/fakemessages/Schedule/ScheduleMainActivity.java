/*
 * Lists the stored scheduled events and keeps the database, the in-memory events list, its adapter
 * and the alarms in step. onCreate keeps only the non-group conversations from the "convlist"
 * extra, loads the events and arms their alarms. Tapping an entry, or adding one from the menu,
 * opens ScheduledEventManagerActivity with request code 1508 and the entry's list position, and
 * onActivityResult writes the edited event back at that position. Each change ends in
 * refreshEvents, which cancels and re-arms every time-triggered alarm.
 */
package com.dalbera.fakemessages.Schedule;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalbera.fakemessages.R;
import com.dalbera.fakemessages.WhatsappManager.Conversation;
import com.dalbera.fakemessages.WhatsappManager.EventDatabase;
import com.dalbera.fakemessages.adapters.ConversationAdapter;
import com.dalbera.fakemessages.adapters.ScheduledEventAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class ScheduleMainActivity extends AppCompatActivity
{
    @Bind(R.id.txtNoScheduledEvents)
    TextView txtNoScheduledEvents;
    @Bind(R.id.lstScheduledEvents)
    ListView lstScheduledEvents;
    EventDatabase repository;
    ScheduledEventAdapter scheduleAdapter;
    private ScheduleBroadcastReceiver receiver;
    ArrayList<ScheduledEvent> events;
    ConversationAdapter conversationAdapter;
    ArrayList<Conversation> conversations;

    /**
     * Shows the empty-list label when there are no events and redraws the list. It re-arms each
     * TIME event by cancelling and then scheduling it, so an edited time replaces the old alarm;
     * events with a MESSAGE trigger get no alarm here.
     */
    public void refreshEvents(boolean saveDatabase)
    {
        if(txtNoScheduledEvents != null)
        {
            if(events.size() == 0)
                txtNoScheduledEvents.setVisibility(View.VISIBLE);
            else
                txtNoScheduledEvents.setVisibility(View.GONE);
        }

        scheduleAdapter.notifyDataSetChanged();

        for (ScheduledEvent event:events)
            if(event.trigger == ScheduledEvent.EventTrigger.TIME) {
                receiver.cancelAlarm(getApplicationContext(), event);
                receiver.scheduleAlarm(getApplicationContext(), event);
            }
    }

    public void deleteEvent(int pos)
    {
        // The database row and the alarm go first, because both are read from the list entry about
        // to be removed.
        repository.deleteEvent(events.get(pos).scheduleId);
        receiver.cancelAlarm(getApplicationContext(), events.get(pos));
        events.remove(pos);

        refreshEvents(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 1508 is the request code of both launches of the editor; any other result leaves the
        // list unchanged.
        if(requestCode != 1508 || resultCode != RESULT_OK)
            return;

        ScheduledEvent result = (ScheduledEvent) data.getSerializableExtra("con");
        // The editor returns the position it was given, so this is the index of the entry that was
        // opened.
        int pos = data.getIntExtra("con_pos", 0);

        // The old entry's alarm is cancelled before the swap because the edited event may have a
        // new time or type; refreshEvents then arms it again if it is still time-triggered.
        receiver.cancelAlarm(getApplicationContext(), events.get(pos));
        events.remove(pos);
        events.add(pos, result);
        repository.updateEvent(result);

        refreshEvents(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_main);
        ButterKnife.bind(this);

        repository = EventDatabase.getInstance(getApplicationContext());
        receiver = new ScheduleBroadcastReceiver();

        // Rimuovo i gruppi dall'adapter
        conversations = new ArrayList<>();
        ArrayList<Conversation> passedconvs = (ArrayList<Conversation>)getIntent().getSerializableExtra("convlist");
        for (Conversation conv: passedconvs)
        {
            if(!conv.isGroup())
                conversations.add(conv);
        }

        // The dialog adapter holds the same filtered list, so new events can be made only for
        // non-group conversations.
        conversationAdapter = new ConversationAdapter(getApplicationContext(), conversations);

        events = repository.loadEvents(conversations);
        scheduleAdapter = new ScheduledEventAdapter(this, events, ScheduleMainActivity.this);
        lstScheduledEvents.setAdapter(scheduleAdapter);

        // Runs once at start to show or hide the empty label and re-arm every stored TIME alarm.
        refreshEvents(false);
        lstScheduledEvents.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                Intent manageEvent = new Intent(getApplicationContext(), ScheduledEventManagerActivity.class);

                // The position i is sent along so onActivityResult can replace exactly this entry.
                manageEvent.putExtra("con", scheduleAdapter.getEvent(i));
                manageEvent.putExtra("con_pos", i);

                startActivityForResult(manageEvent, 1508);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.scheduler_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.actionAddSchedule) {
            final android.app.AlertDialog.Builder mBuilder;

            mBuilder = new android.app.AlertDialog.Builder(this);
            mBuilder.setIcon(R.drawable.ic_account_circle_black_24dp);
            mBuilder.setTitle(R.string.select_conversation);
            mBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            mBuilder.setAdapter(conversationAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A new event starts as a time-triggered CALL at 12:00:00 with an empty
                    // message. refreshEvents arms it at once, so adding one at 14:00 sets an alarm
                    // for noon the next day.
                    Calendar time = Calendar.getInstance();
                    time.set(Calendar.HOUR_OF_DAY, 12);
                    time.set(Calendar.MINUTE, 0);
                    time.set(Calendar.SECOND, 0);

                    Conversation conv = conversationAdapter.getChat(which);
                    ScheduledEvent event = new ScheduledEvent();
                    event.conversationId = conv.id;
                    event.conversation = conv;
                    event.message = "";
                    event.time = time;
                    event.type = ScheduledEvent.EventType.CALL;
                    event.trigger = ScheduledEvent.EventTrigger.TIME;

                    // The row is inserted first so the database can supply the id, which becomes
                    // scheduleId and so the alarm's request code.
                    repository.insertEvent(event);
                    int id = repository.getLastEventId();
                    event.scheduleId = id;
                    events.add(event);
                    refreshEvents(false);

                    Intent manageEvent = new Intent(getApplicationContext(), ScheduledEventManagerActivity.class);

                    // The new event is last in the list, so the editor gets the last index as its
                    // position.
                    manageEvent.putExtra("con", scheduleAdapter.getEvent(events.size() - 1));
                    manageEvent.putExtra("con_pos", events.size() - 1);

                    startActivityForResult(manageEvent, 1508);
                }
            });

            mBuilder.show();
        }

        return super.onOptionsItemSelected(item);
    }
}
