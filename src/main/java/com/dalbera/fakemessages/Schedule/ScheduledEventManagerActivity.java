/*
 * Edits one scheduled event received as the "con" extra, with its list position under "con_pos".
 * onCreate fills in the name, time, message and avatar. The time picker writes into event.time
 * through onTimeSet, and the radio group sets event.type and switches the visible section. The
 * Save button and the back key both go through onBackPressed, which copies the message text into
 * the event and returns it with the position as RESULT_OK, so the list changes only through that
 * result.
 */
package com.dalbera.fakemessages.Schedule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiTextView;
import com.dalbera.fakemessages.R;
import com.dalbera.fakemessages.Utils.transform.CropCircleTransformation;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ScheduledEventManagerActivity extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener {
    @Bind(R.id.imgConvProfile)
    ImageView imgProfile;
    @Bind(R.id.txtUserName)
    EmojiTextView txtUserName;
    @Bind(R.id.rdgTipoEvento)
    RadioGroup rdgTipoEvento;
    @Bind(R.id.rdMessage)
    RadioButton rdMessage;
    @Bind(R.id.btnSave)
    Button btnSave;
    @Bind(R.id.txtEventTime)
    TextView txtEventTime;
    @Bind(R.id.btnChangeEventTime)
    Button btnChangeEventTime;
    @Bind(R.id.lytCall)
    LinearLayout lytCall;
    @Bind(R.id.lytMessages)
    LinearLayout lytMessages;
    @Bind(R.id.txtScheduledMessage)
    EmojiEditText txtScheduledMessage;
    DateFormat timeFormat;
    ScheduledEvent event;
    int position;
    /**
     * CALL shows the call section; MESSAGE or any other value shows the message section.
     */
    private void showEventFields(ScheduledEvent.EventType type)
    {
        if(type == ScheduledEvent.EventType.CALL)
        {
            lytMessages.setVisibility(View.GONE);
            lytCall.setVisibility(View.VISIBLE);
        }
        else
        {
            lytMessages.setVisibility(View.VISIBLE);
            lytCall.setVisibility(View.GONE);
        }
    }

    /**
     * Only the time of day is written and the date in event.time is left as is, since
     * scheduleAlarm replaces it with today or tomorrow. The label is reformatted, for example to
     * 08:05:30.
     */
    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute, int second) {
        this.event.time.set(Calendar.HOUR_OF_DAY, hourOfDay);
        this.event.time.set(Calendar.MINUTE, minute);
        this.event.time.set(Calendar.SECOND, second);

        txtEventTime.setText(timeFormat.format(this.event.time.getTime()));
    }

    @Override
    public void onBackPressed() {
        // The message text stays in the field until this point, so it is copied into the event
        // here for either type.
        event.message = txtScheduledMessage.getText().toString();

        Bundle b = new Bundle();
        b.putSerializable("con", event);
        b.putInt("con_pos", position);

        Intent i = new Intent();
        i.putExtras(b);
        // The result is always RESULT_OK with the position echoed back, so the caller replaces
        // that entry.
        setResult(RESULT_OK, i);

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduled_event_manager);
        // 24-hour pattern with seconds, for example 12:00:00, to match the seconds the picker
        // allows.
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        ButterKnife.bind(this);

        event = (ScheduledEvent) getIntent().getSerializableExtra("con");
        position = getIntent().getIntExtra("con_pos", 0);

        // The checked state is set before the change listener is registered, so filling in the
        // form does not rewrite event.type.
        showEventFields(event.type);
        rdMessage.setEnabled(false);
        rdMessage.setChecked(event.type == ScheduledEvent.EventType.MESSAGE);
        txtUserName.setText(event.conversation.getFriendName());
        txtEventTime.setText(timeFormat.format(event.time.getTime()));
        txtScheduledMessage.setText(event.message);

        rdgTipoEvento.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radiogroup, int idx) {
                // Any checked button other than rdMessage maps to CALL.
                if(radiogroup.getCheckedRadioButtonId() == R.id.rdMessage)
                    event.type = ScheduledEvent.EventType.MESSAGE;
                else
                    event.type = ScheduledEvent.EventType.CALL;

                showEventFields(event.type);
            }
        });

        btnChangeEventTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens at the event's current hour, minute and second in 24-hour mode.
                TimePickerDialog dialog = TimePickerDialog.newInstance(ScheduledEventManagerActivity.this, event.time.get(Calendar.HOUR_OF_DAY), event.time.get(Calendar.MINUTE), event.time.get(Calendar.SECOND), true);

                dialog.enableSeconds(true);
                dialog.show(getFragmentManager(), "TriggerTimePicker");
            }
        });

        // There are three cases. A set path to an existing file loads that picture; a set path
        // with no file behind it shows a toast and the default avatar; a null or empty path shows
        // the default avatar. All three are cropped to a circle.
        if(event.conversation.getUserPictureUrl() != null && !event.conversation.getUserPictureUrl().isEmpty()) {
            File imageExists = new File(event.conversation.getUserPictureUrl());

            if (imageExists.exists() && imageExists.isFile())
                Glide
                        .with(this)
                        .load(event.conversation.getUserPictureUrl())
                        .error(R.drawable.avatar)
                        .placeholder(R.drawable.avatar)
                        .bitmapTransform(new CropCircleTransformation(this))
                        .into(imgProfile);
            else {
                Toast.makeText(this, "Profile image not found! :(", Toast.LENGTH_LONG).show();
                Glide
                        .with(this)
                        .load(R.drawable.avatar)
                        .error(R.drawable.avatar)
                        .placeholder(R.drawable.avatar)
                        .bitmapTransform(new CropCircleTransformation(this))
                        .into(imgProfile);
            }
        }
        else
            Glide
                    .with(this)
                    .load(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .placeholder(R.drawable.avatar)
                    .bitmapTransform(new CropCircleTransformation(this))
                    .into(imgProfile);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save reuses the back-key path, so both return the same result.
                onBackPressed();
            }
        });
    }
}
