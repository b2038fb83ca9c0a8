/*
 * Lets the user edit one message of a conversation: its text or audio length, author, time and
 * read status. onCreate reads the conversation, message and position from the launching intent,
 * fills the widgets, and wires listeners. Each listener copies the widget state into the message
 * through fillMessage and refreshes a one-row preview list that shows that same message object.
 * The save menu action returns the edited message with its position, and the delete action returns
 * only the position.
 */
package com.dalbera.fakemessages;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dialog.styled.builder.StyledDialogBuilder;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.vanniktech.emoji.EmojiEditText;
import com.dalbera.fakemessages.Group.GroupTheme;
import com.dalbera.fakemessages.Utils.LengthPicker.LengthPicker;
import com.dalbera.fakemessages.Utils.LengthPicker.LengthPickerDialog;
import com.dalbera.fakemessages.Group.GroupListView;
import com.dalbera.fakemessages.WhatsappManager.Conversation;
import com.dalbera.fakemessages.WhatsappManager.GroupDatabase;
import com.dalbera.fakemessages.WhatsappManager.WhatsappMessage;
import com.dalbera.fakemessages.adapters.MessagesAdapter;
import com.dalbera.fakemessages.Group.GroupSection;

import java.util.ArrayList;
import java.util.Calendar;

public class ConversazioneMessaggioActivity extends AppCompatActivity {

    /**
     * The message text for ordinary messages, and for audio messages a hidden holder of the
     * "mm:ss" length that fillMessage copies into the message.
     */
    EmojiEditText messageEdit;
    TextView timeText;
    RadioGroup authorGroup;
    RelativeLayout statusLayout;
    RadioGroup statusGroup;
    Button changeTimeButton;
    GroupListView messagePreviewList;
    MessagesAdapter previewAdapter;
    /**
     * Holds exactly one element, the same object as message, so edits made for the preview also
     * change the message that is saved.
     */
    ArrayList<WhatsappMessage> messages;
    RelativeLayout lengthLayout;
    TextView lengthText;
    Button changeLengthButton;
    Conversation conversation;
    /**
     * Index of the message in the caller's list, read from "con_pos" (default 0) and sent back
     * unchanged in every result.
     */
    int position;
    GroupSection groupSet;
    GroupDatabase whatsappManager;
    SharedPreferences prefs;
    Tracker tracker;
    WhatsappMessage message;


    /**
     * Copies the widgets into the given message. Empty text leaves the stored text alone, which
     * keeps picture messages intact because their text box is disabled and never filled.
     */
    private void fillMessage(WhatsappMessage messaggio) {
        if (messageEdit.getText().toString().length() > 0) {
            messaggio.setMessage(messageEdit.getText().toString());
        }
        // A locked (negative type) message shows "--:--" and keeps its stored time.
        if (messaggio.getType() >= 0)
            messaggio.setTime(timeText.getText().toString());
        // In a group, the author radio buttons carry the GroupTheme ids (see onCreate), so the
        // checked id itself becomes the type; 0 always means "me" and 1 the single friend of a
        // one-to-one chat.
        if (messaggio.getType() >= 0) {
            if (authorGroup.getCheckedRadioButtonId() == R.id.rdMe)
                messaggio.setType(0);
            else if (!conversation.isGroup())
                messaggio.setType(1);
            else
                messaggio.setType(authorGroup.getCheckedRadioButtonId());
        }
        // Maps the status radios to 0 (rdV1G), 1 (rdV2G) or 2 for any other choice, the reverse of
        // the mapping used in onCreate.
        if (statusGroup.getCheckedRadioButtonId() == R.id.rdV1G)
            messaggio.setReadStatus(0);
        else if (statusGroup.getCheckedRadioButtonId() == R.id.rdV2G)
            messaggio.setReadStatus(1);
        else
            messaggio.setReadStatus(2);
    }


    /**
     * Refills the message before returning it, so text typed without the box losing focus is still
     * saved.
     */
    private void saveAndFinish() {
        fillMessage(message);
        Intent result = new Intent();
        result.putExtra("con", message);
        result.putExtra("con_pos", position);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * Asks for confirmation before deleting; cancelling leaves the activity open.
     */
    private void confirmDelete() {
        StyledDialogBuilder builder = new StyledDialogBuilder(ConversazioneMessaggioActivity.this);
        builder.setIcon(R.drawable.warning_icon)
                .setHeaderColor(R.color.warning_color)
                .setTitle(this.getResources().getString(R.string.warning))
                .setDescription(this.getResources().getString(R.string.sure_to_delete))
                .setCancelable(true)
                .setPositiveButton(this.getResources().getString(android.R.string.yes),
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                                // Unlike saveAndFinish, this result carries only "con_pos" and no
                                // "con" extra.
                                Intent result = new Intent();
                                result.putExtra("con_pos", position);
                                setResult(Activity.RESULT_OK, result);
                                finish();
                            }
                        })
                .setNegativeButton(this.getResources().getString(android.R.string.no),
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                                //User selected No, just dismiss the dialog
                            }
                        })
                .build().show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversazione_messaggio);
        getSupportActionBar().setTitle(this.getResources().getString(R.string.edit_message));
        prefs = this.getSharedPreferences("PREF", Context.MODE_PRIVATE);

        try {

            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            tracker = application.getDefaultTracker();
        } catch (Exception e) {
        }

        // Look up the AdView and hide it.
        AdView adView = (AdView) this.findViewById(R.id.adConvMsg);
        // The ad is hidden and given zero height whatever this preference holds.
        if (!prefs.getBoolean("call_settings", false)) {
        }
        adView.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adView.getLayoutParams();
        params.height = 0;
        adView.setLayoutParams(params);

        messageEdit = (EmojiEditText) findViewById(R.id.txtEditMsg);
        timeText = (TextView) findViewById(R.id.txtEditTime);
        authorGroup = (RadioGroup) findViewById(R.id.rdgAutore);
        statusLayout = (RelativeLayout) findViewById(R.id.layoutStatoMessaggio);
        statusGroup = (RadioGroup) findViewById(R.id.rdgStato);
        changeTimeButton = (Button) findViewById(R.id.btnChangeTime);
        lengthLayout = (RelativeLayout) findViewById(R.id.layoutLength);
        lengthText = (TextView) findViewById(R.id.txtEditMsgLength);
        changeLengthButton = (Button) findViewById(R.id.btnChangeMsgLength);

        // emoji slightly larger than the text
        messageEdit.setEmojiSize((int) (messageEdit.getTextSize() * 1.3));


        conversation = (Conversation) getIntent().getSerializableExtra("con");
        message = (WhatsappMessage) getIntent().getSerializableExtra("MSg");
        position = (int) getIntent().getIntExtra("con_pos", 0);
        // A message with a picture keeps its text uneditable and leaves the box empty.
        if (message.getPicture() != null && !message.getPicture().isEmpty()) {
            messageEdit.setEnabled(false);
        } else {
            messageEdit.setText(message.getMessage());
        }
        timeText.setText(message.getFormattedTime(true));
        // Audio messages store their length as the message text, so that text is shown as the
        // length and the normal text box is hidden.
        if (message.isAudio) {
            messageEdit.setVisibility(View.GONE);
            lengthText.setText(message.getMessage());
        } else {
            lengthLayout.setVisibility(View.GONE);
        }
        // In a group, a non-zero type checks nothing here; the matching member button is checked
        // in the loop below.
        if (message.getType() == 0) {
            authorGroup.check(R.id.rdMe);
        } else if (!conversation.isGroup()) {
            authorGroup.check(R.id.rdMyFriend);
        }
        // Group chats replace the single friend button with one button per group member, each
        // using the member's id as its view id and showing the member's colour.
        if (conversation.isGroup()) {
            final RadioButton rdFriend = (RadioButton) findViewById(R.id.rdMyFriend);
            rdFriend.setVisibility(View.GONE);
            whatsappManager = GroupDatabase.getInstance(getApplicationContext());
            groupSet = whatsappManager.getGroup(conversation.id);
            for (int i = 0; i < groupSet.items.size(); i++) {
                int key = groupSet.items.keyAt(i);
                GroupTheme item = groupSet.items.get(key);
                final RadioButton rdFriendX = new RadioButton(this);
                rdFriendX.setId(item.id);
                rdFriendX.setText(item.title);
                rdFriendX.setTextColor(item.getColorValue());
                if (message.getType() == item.id) {
                    rdFriendX.setChecked(true);
                }
                authorGroup.addView(rdFriendX);
            }
        }

        // Negative-type messages are locked. Their time shows as "--:--", and fillMessage keeps
        // the stored one.
        if (message.getType() < 0) {
            // getTouchables returns the radio buttons, so every author and status choice is
            // disabled for a locked message.
            for (View v : authorGroup.getTouchables()) {
                v.setEnabled(false);
            }
            for (View v : statusGroup.getTouchables()) {
                v.setEnabled(false);
            }
            changeTimeButton.setEnabled(false);
            timeText.setText("--:--");
        }
        // Status 0 selects rdV1G, 1 selects rdV2G, and any other value selects rdV2B.
        if (message.getReadStatus() == 0) {
            statusGroup.check(R.id.rdV1G);
        } else {
            if (message.getReadStatus() == 1) {
                statusGroup.check(R.id.rdV2G);
            } else {
                statusGroup.check(R.id.rdV2B);
            }
        }


        // These listeners are attached only after every initial check above, because messages and
        // previewAdapter are still null until the end of onCreate and an earlier callback would
        // fail.
        statusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                fillMessage(messages.get(0));
                previewAdapter.notifyDataSetChanged();
            }
        });
        authorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                fillMessage(messages.get(0));
                previewAdapter.notifyDataSetChanged();
            }
        });
        // Text edits reach the preview only when the box loses focus, not on each keystroke.
        messageEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    fillMessage(messages.get(0));
                    previewAdapter.notifyDataSetChanged();
                }
            }
        });
        // Opens a 24-hour picker that starts at the shown "HH:MM" time, or at the current time if
        // the text cannot be parsed.
        changeTimeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                try {
                    hour = Integer.parseInt(timeText.getText().toString().split(":")[0]);
                    minute = Integer.parseInt(timeText.getText().toString().split(":")[1]);
                } catch (Exception ex) {

                }
                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(ConversazioneMessaggioActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Pads both fields to two digits, e.g. 9 and 5 give "09:05".
                        String hourStr = (selectedHour < 10 ? "0" : "") + selectedHour;
                        String timeStr =  hourStr + ":";
                        timeStr += (selectedMinute < 10 ? "0" : "") + selectedMinute;
                        timeText.setText(timeStr);
                        fillMessage(messages.get(0));
                        previewAdapter.notifyDataSetChanged();
                        previewAdapter.notifyDataSetChanged();
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.show();

            }
        });
        // Starts the length picker from the shown "mm:ss", falling back to 0 minutes 15 seconds
        // when parsing fails.
        changeLengthButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int minutes = 0;
                int seconds = 15;
                try {
                    minutes = Integer.parseInt(lengthText.getText().toString().split(":")[0]);
                    seconds = Integer.parseInt(lengthText.getText().toString().split(":")[1]);
                } catch (Exception ex) {

                }
                LengthPickerDialog mTimePicker;
                mTimePicker = new LengthPickerDialog(ConversazioneMessaggioActivity.this, new LengthPickerDialog.LengthPickerListener() {
                    @Override
                    public void onLengthSet(LengthPicker view, int hours, int minutes, int seconds) {
                        // The hours argument is ignored, so 1 minute 5 seconds becomes "01:05". It
                        // is written to both the label and the hidden text box, so fillMessage
                        // stores it as the message text.
                        String timeStr = String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
                        lengthText.setText(timeStr);
                        messageEdit.setText(timeStr);
                        fillMessage(messages.get(0));
                        previewAdapter.notifyDataSetChanged();
                    }
                }, 0, minutes, seconds, true);
                mTimePicker.show();

            }
        });
        messagePreviewList = (GroupListView) findViewById(R.id.lstMessagePreview);
        messagePreviewList.setDivider(null);
        // The preview is display-only.
        messagePreviewList.setEnabled(false);
        messages = new ArrayList<>();
        messages.add(message);
        // groupSet stays null for one-to-one chats.
        previewAdapter = new MessagesAdapter(getApplicationContext(), messages, conversation, prefs.getString("PROFILE_IMAGE", ""), groupSet);
        messagePreviewList.setAdapter(previewAdapter);


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_msg_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Delete and save are checked separately; each of them finishes the activity once its
        // result is set.
        if (id == R.id.actionDeleteMessage) {
            confirmDelete();
        }
        if (id == R.id.actionSaveMessage) {
            saveAndFinish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();  // Always call the superclass method first

        // tracker stays null if the application cast in onCreate failed; the resulting exception
        // is caught here.
        try {
            tracker.setScreenName("ConversazioneMessaggioActivity");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception ex) {

        }

    }
}
