/*
 * Reads a conversation and its list position from the starting intent, shows the picture and
 * header, and binds four text views that each open an edit dialog. Edits live only in those views
 * until back is pressed. At that point they are copied into the conversation and returned with the
 * position as an OK result, and the activity finishes.
 */
package com.dalbera.fakemessages.Profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalbera.fakemessages.R;
import com.dalbera.fakemessages.Utils.transform.CropCircleTransformation;
import com.dalbera.fakemessages.WhatsappManager.Conversation;

/**
 * The contact's profile: picture, name and last seen, status with its date, phone number with its
 * type. Tapping one of the last four edits it; back returns the conversation under "con" and its
 * position under "con_pos", and the caller saves it.
 */
public class ProfileActivity extends AppCompatActivity {

    /**
     * Filled from the intent extra in onCreate and changed only in onBackPressed.
     */
    Conversation conversation;
    int conversationPosition;

    TextView txtStatus;
    TextView txtStatusDate;
    TextView txtPhone;
    TextView txtPhoneType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        conversation = (Conversation) getIntent().getSerializableExtra("con");
        // Falls back to 0 when the extra is missing, which is also a valid list position.
        conversationPosition = getIntent().getIntExtra("con_pos", 0);

        // A missing or failed picture load shows the default avatar; in both cases the image is
        // cropped to a circle.
        Glide.with(this)
                .load(conversation.getUserPictureUrl())
                .placeholder(R.drawable.avatar)
                .error(R.drawable.avatar)
                .bitmapTransform(new CropCircleTransformation(this))
                .into((ImageView) findViewById(R.id.imgProfilePicture));

        HeaderView header = (HeaderView) findViewById(R.id.headerProfile);
        header.setHeaderText(conversation.getFriendName(), conversation.getLastSeen());

        // The returned views are kept so onBackPressed can read the edited texts. Status, its
        // date, phone and phone type are the only editable fields.
        txtStatus = editableText(R.id.txtProfileStatus, conversation.getStatusText(), R.string.profile_status_text);
        txtStatusDate = editableText(R.id.txtProfileStatusDate, conversation.getStatusDate(), R.string.profile_status_date);
        txtPhone = editableText(R.id.txtProfilePhone, conversation.getPhoneNumber(), R.string.profile_phone_number);
        txtPhoneType = editableText(R.id.txtProfilePhoneType, conversation.getPhoneType(), R.string.profile_phone_type);
    }

    /**
     * Shows value in the view of id; a tap opens a dialog that edits that text.
     */
    private TextView editableText(int id, String value, final int title) {
        final TextView field = (TextView) findViewById(id);
        field.setText(value);
        field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText input = new EditText(ProfileActivity.this);
                // Starts from the text currently shown, so a second edit continues from the first
                // one rather than from the original value.
                input.setText(field.getText());
                new AlertDialog.Builder(ProfileActivity.this)
                        .setTitle(title)
                        .setView(input)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only OK writes back; cancel or dismiss leaves the view
                                // unchanged.
                                field.setText(input.getText().toString());
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        });
        return field;
    }

    @Override
    public void onBackPressed() {
        // Copies all four views, edited or not, so untouched fields are written back with the
        // values they show.
        conversation.setStatusText(txtStatus.getText().toString());
        conversation.setStatusDate(txtStatusDate.getText().toString());
        conversation.setPhoneNumber(txtPhone.getText().toString());
        conversation.setPhoneType(txtPhoneType.getText().toString());

        Intent i = new Intent();
        i.putExtra("con", conversation);
        i.putExtra("con_pos", conversationPosition);
        // The result is set only here, so leaving the screen any other way gives the caller the
        // default cancelled result and drops the edits.
        setResult(RESULT_OK, i);

        finish();
    }
}
