/*
 * Backs the schedule list with an ArrayAdapter of events. Each row shows the contact name and a
 * call or message text with the event time as HH:mm. Its delete button calls back into the
 * schedule activity with that row's position.
 */
package com.dalbera.fakemessages.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalbera.fakemessages.R;
import com.dalbera.fakemessages.Schedule.ScheduleMainActivity;
import com.dalbera.fakemessages.Schedule.ScheduledEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * One row per scheduled event: the contact, the kind of event and its time, and a delete button
 * that hands the position to the schedule screen.
 */
public class ScheduledEventAdapter extends ArrayAdapter<ScheduledEvent> {

    private final ScheduleMainActivity scheduleActivity;
    /**
     * 24-hour hours and minutes only, with no date: an event at 9:05 pm shows as 21:05.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public ScheduledEventAdapter(Context context, ArrayList<ScheduledEvent> events, ScheduleMainActivity scheduleActivity) {
        // Resource 0 because getView inflates its own row layout.
        super(context, 0, events);
        this.scheduleActivity = scheduleActivity;
    }

    public ScheduledEvent getEvent(int position) {
        return getItem(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; every field is reset below.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_scheduled_event, parent, false);

        ScheduledEvent event = getEvent(position);
        TextView txtName = (TextView) convertView.findViewById(R.id.txtScheduledName);
        txtName.setText(event.conversation.getFriendName());

        String time = timeFormat.format(event.time.getTime());
        TextView txtDetails = (TextView) convertView.findViewById(R.id.txtScheduledDetails);
        // Any type other than CALL gets the message text.
        txtDetails.setText(getContext().getString(event.type == ScheduledEvent.EventType.CALL
                ? R.string.scheduled_call : R.string.scheduled_message, time));

        // The listener is replaced on every bind, so a recycled row deletes the position it now
        // shows, not the one it was made for.
        convertView.findViewById(R.id.btnDeleteScheduled).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduleActivity.deleteEvent(position);
            }
        });
        return convertView;
    }
}
