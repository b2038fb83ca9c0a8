/*
 * Lets the user edit one conversation's profile and hands it back to the caller. The conversation
 * arrives as a serialized extra together with its list position, is changed in place, and is
 * returned under the same keys when the screen closes. Picking a photo is a two-step chain through
 * onActivityResult, a picker and then an oval crop, and saveProfileImage stores the result and
 * updates the database at once. For group conversations the screen also lists members and lets the
 * user rename them or add new ones with a chosen colour, writing each change to the group database
 * as it happens, while the name and status are applied only on leaving.
 */
package com.dalbera.fakemessages;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.assent.AssentActivity;
import com.afollestad.assent.PermissionResultSet;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.thebluealliance.spectrum.SpectrumDialog;
import com.dalbera.fakemessages.Group.GroupListView;
import com.dalbera.fakemessages.Group.GroupSection;
import com.dalbera.fakemessages.Group.GroupTheme;
import com.dalbera.fakemessages.Utils.FileUtils;
import com.dalbera.fakemessages.Utils.transform.CropCircleTransformation;
import com.dalbera.fakemessages.WhatsappManager.ConversationDatabase;
import com.dalbera.fakemessages.WhatsappManager.Conversation;
import com.dalbera.fakemessages.WhatsappManager.GroupDatabase;
import com.dalbera.fakemessages.adapters.GroupUsersAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.UUID;

public class ConversazioneInfoActivity extends AssentActivity {

    /* data */
    Conversation conversation;
    /**
     * Read from the con_pos extra and sent back unchanged beside the edited conversation.
     */
    int conversationPosition;
    SharedPreferences prefs;
    /* groups */
    GroupSection groupInfo;

    /* views */
    EditText nameEditText;
    EditText lastSeenEditText;
    ImageView profileImageView;
    FrameLayout profileImageLayout;
    RadioGroup statusRadioGroup;
    Button saveButton;
    GroupUsersAdapter usersAdapter;

    GroupDatabase groupManager;
    ConversationDatabase conversationManager;
    AnalyticsApplication app;
    /**
     * Stays null if the application cannot provide one; each use either checks for null first or
     * runs inside a try block.
     */
    Tracker tracker;

    /**
     * These five fields are filled by the generated view binder when ButterKnife.bind runs in
     * onCreate, so they are null before that call.
     */
    @Bind(R.id.layoutConvOnlineStatus)
    RelativeLayout layoutConvOnlineStatus;
    @Bind(R.id.layoutGroupInfo)
    RelativeLayout layoutGroupInfo;
    @Bind(R.id.lstGroupUsers)
    GroupListView lstGroupUsers;
    @Bind(R.id.btnAddUserGroup)
    Button btnAddUserGroup;
    @Bind(R.id.textView2)
    TextView txtDescrizioneNome;

    /**
     * Queries the orientation column for the content URI and reads it only when exactly one row
     * comes back. Zero rows, several rows or a null cursor all give -1, and any non-null cursor is
     * closed before returning.
     */
    public static int getImageOrientation(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(
                uri,
                new String[] { MediaStore.Images.ImageColumns.ORIENTATION },
                null, null, null);

        int rotation = -1;
        if(cursor != null && cursor.getCount() == 1) {
            cursor.moveToFirst();
            rotation = cursor.getInt(0);
        }
        if(cursor != null) cursor.close();
        return rotation;
    }

    /**
     * The picker's result comes back through onActivityResult under the picker request code.
     */
    private void startImagePicker() {
        CropImage.startPickImageActivity(this);
    }

    /**
     * Decodes the cropped image and writes it to the app image directory under a new name. Only
     * after that does it delete the previous picture, point the conversation at the new file, save
     * the conversation and reload the view. An exception before the delete leaves the old picture
     * and the stored path untouched, and every failure is only logged.
     */
    public void saveProfileImage(Uri fileUri) {
        Log.d("IMG", "Crop Uri: " + fileUri.getPath());
        try {
            InputStream in = getContentResolver().openInputStream(fileUri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            File fileDir = FileUtils.getImageDirectory(this);
            // A random UUID gives each saved bitmap its own file name. A null decode throws
            // here and ends up in the catch.
            File fileName = new File(fileDir, "/img_" + UUID.randomUUID() + ".png");
            // try-with-resources closes the output stream even if compression throws.
            try (FileOutputStream fos = new FileOutputStream(fileName)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            }
            FileUtils.deleteFile(conversation.getUserPictureUrl());
            conversation.setUserPictureUrl(fileName.getAbsolutePath());
            conversationManager.updateConversation(conversation);
            Glide.with(this)
                    .load(conversation.getUserPictureUrl())
                    .error(R.drawable.avatar)
                    .placeholder(R.drawable.avatar)
                    .bitmapTransform(new CropCircleTransformation(this))
                    .into(profileImageView);
        } catch (Exception ex) {
            Log.d("IMG", "Exception Save IMG: " + ex.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri selectImage = CropImage.getPickImageResultUri(this, data);
            CropImage.activity(selectImage)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setCropShape(CropImageView.CropShape.OVAL)
                    .setAspectRatio(1, 1)
                    .setFixAspectRatio(true)
                    .start(this);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // Only a successful crop is saved. The 204 result logs the error message, and any
            // other code, such as a cancel, is ignored.
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                saveProfileImage(resultUri);
            } else if (resultCode == 204) {
                Log.d("IMG", result.getError().getMessage());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // track event
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Azione")
                    .setAction("Modifica Conversazione")
                    .setLabel("Nome: " + nameEditText.getText().toString())
                    .build());
        }
        conversation.setFriendName(nameEditText.getText().toString());

        // Online and Writing store the localized strings that onCreate checks for when it picks
        // the initial radio button. The final else stores Writing for any checked id other than
        // Custom and Online.
        if (statusRadioGroup.getCheckedRadioButtonId() == R.id.rdCustom) {
            // save custom last seen text
            conversation.setLastSeen(lastSeenEditText.getText().toString());
        } else if (statusRadioGroup.getCheckedRadioButtonId() == R.id.rdOnline) {
            // set online status
            conversation.setLastSeen(getResources().getString(R.string.online));
        } else {
            // set writing mode
            conversation.setLastSeen(getResources().getString(R.string.writing));
        }
        // These keys match the ones read in onCreate, so the caller gets back the edited object
        // and the position it sent.
        Intent i = new Intent();
        i.putExtra("con", conversation);
        i.putExtra("con_pos", conversationPosition);
        setResult(RESULT_OK, i);

        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversazione_info);

        getSupportActionBar().setTitle(getResources().getString(R.string.edit_profile));
        // Binding needs the layout set just above it; after this call the five @Bind fields are
        // set.
        ButterKnife.bind(this);

        app = (AnalyticsApplication) getApplication();
        prefs = getSharedPreferences("PREF", 0);

        // Obtain the shared Tracker instance.
        try {
            // Any failure here, such as an application of another class, is swallowed and leaves
            // tracker null.
            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            tracker = application.getDefaultTracker();
        } catch (Exception e) {

        }

        AdView mAdView = (AdView) this.findViewById(R.id.adConvInfo);
        if (!prefs.getBoolean("call_settings", false)) {
        }
        // The ad is hidden and its height set to zero, and setLayoutParams applies that height
        // change.
        mAdView.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAdView.getLayoutParams();
        params.height = 0;
        mAdView.setLayoutParams(params);

        conversationManager = ConversationDatabase.getInstance(getApplicationContext());

        // controls
        conversation = (Conversation)getIntent().getSerializableExtra("con");
        conversationPosition = getIntent().getIntExtra("con_pos", 0);

        nameEditText = (EditText) this.findViewById(R.id.txtConvvName);
        nameEditText.setText(conversation.getFriendName());

        lastSeenEditText = (EditText) this.findViewById(R.id.txtConvLastSeen);
        profileImageView = (ImageView) this.findViewById(R.id.imgConvProfile);
        profileImageLayout = (FrameLayout) this.findViewById(R.id.lytProfileImage);

        // Group stuff
        if(conversation.isGroup()) {
            groupManager = GroupDatabase.getInstance(getApplicationContext());

            // Group data is looked up by the conversation id, and its items map feeds the adapter
            // and later receives new members.
            groupInfo = groupManager.getGroup(conversation.id);
            ViewGroup.LayoutParams layoutParamsLastSeen = layoutConvOnlineStatus.getLayoutParams();
            layoutParamsLastSeen.height = 0;

            txtDescrizioneNome.setText(R.string.group_name);
            usersAdapter = new GroupUsersAdapter(ConversazioneInfoActivity.this,
                    groupInfo.items,
                    getSupportFragmentManager(),
                    true,
                    false,
                    this,
                    app);
            lstGroupUsers.setAdapter(usersAdapter);
            // Tapping a member opens a rename dialog filled with the current title and the cursor
            // at the end. OK changes that member object in place, writes it to the group database
            // and refreshes the list; Cancel changes nothing.
            lstGroupUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ConversazioneInfoActivity.this);
                    builder.setTitle(R.string.dialog_pick_user_name);

                    final EditText input = new EditText(ConversazioneInfoActivity.this);
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    input.setText(usersAdapter.getGroupUser(position).title);
                    input.setSelection(input.getText().length());
                    builder.setView(input);

                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String userName = input.getText().toString();
                            GroupTheme user = usersAdapter.getGroupUser(position);
                            user.title = userName;
                            groupManager.updateGroupMember(user);
                            usersAdapter.notifyDataSetChanged();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {dialog.cancel();}
                    });
                    builder.show();
                }
            });
            // Adding a member takes two dialogs in a row, a name prompt and then a colour picker.
            // The name is copied into a final local when OK is pressed, because the colour
            // callback runs later.
            btnAddUserGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ConversazioneInfoActivity.this);
                    builder.setTitle(R.string.dialog_pick_user_name);

                    final EditText input = new EditText(ConversazioneInfoActivity.this);
                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                    builder.setView(input);

                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The keyboard opened by the name prompt is hidden before the colour
                            // dialog appears, but only if some view has focus.
                            View view = getCurrentFocus();
                            if (view != null) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                            final String userName = input.getText().toString();
                            new SpectrumDialog.Builder(ConversazioneInfoActivity.this)
                                    .setColors(R.array.colori_gruppi_utenti)
                                    .setSelectedColorRes(R.color.md_red_500)
                                    .setDismissOnColorSelected(false)
                                    .setPositiveButtonText(R.string.ok)
                                    .setNegativeButtonText(R.string.cancel)
                                    .setTitle(R.string.dialog_pick_user_color)
                                    .setOnColorSelectedListener(new SpectrumDialog.OnColorSelectedListener() {
                                        @Override
                                        public void onColorSelected(boolean positiveResult, int color) {
                                            // Only a positive result creates a member.
                                            if(positiveResult) {
                                                // drop the alpha channel, keep RRGGBB
                                                String hexColor = Integer.toHexString(color).substring(2, 8).toUpperCase();
                                                // The member is built with id 0, takes the id
                                                // returned by the insert, and is stored in the group
                                                // map under that id before the list refreshes.
                                                GroupTheme newUser = new GroupTheme(0, userName, hexColor, "", "", "");
                                                int userId = groupManager.insertGroupMember(conversation.id, newUser);
                                                newUser.id = userId;
                                                groupInfo.items.put(userId, newUser);
                                                conversation.badgeCount = newUser.id;
                                                usersAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    })
                                    .build()
                                    .show(getSupportFragmentManager(), "dialogo_colore");
                        }
                    });

                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {dialog.cancel();}
                    });
                    builder.show();
                }
            });
        } else {
            ViewGroup.LayoutParams layoutParams = layoutGroupInfo.getLayoutParams();
            layoutParams.height = 0;
        }

        // There are three cases. A stored path to an existing file loads that image, a path whose
        // file is gone shows a toast and the default avatar, and no path shows the default avatar.
        // All three are cropped to a circle.
        if (conversation.getUserPictureUrl() != null && !conversation.getUserPictureUrl().isEmpty()) {
            File file = new File(conversation.getUserPictureUrl());
            if (file.exists() && file.isFile()) {
                Glide.with(ConversazioneInfoActivity.this)
                        .load(conversation.getUserPictureUrl())
                        .error(R.drawable.avatar)
                        .placeholder(R.drawable.avatar)
                        .bitmapTransform(new CropCircleTransformation(ConversazioneInfoActivity.this))
                        .into(profileImageView);
            } else {
                Toast.makeText(ConversazioneInfoActivity.this, "Profile image not found! :(", Toast.LENGTH_LONG).show();
                Glide.with(ConversazioneInfoActivity.this)
                        .load(R.drawable.avatar)
                        .error(R.drawable.avatar)
                        .placeholder(R.drawable.avatar)
                        .bitmapTransform(new CropCircleTransformation(ConversazioneInfoActivity.this))
                        .into(profileImageView);
            }
        } else {
            Glide.with(ConversazioneInfoActivity.this)
                    .load(R.drawable.avatar)
                    .error(R.drawable.avatar)
                    .placeholder(R.drawable.avatar)
                    .bitmapTransform(new CropCircleTransformation(ConversazioneInfoActivity.this))
                    .into(profileImageView);
        }

        profileImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at once only when both storage permissions are held. Otherwise
                // both are requested, and the picker starts only if all are granted, with a dialog
                // shown on refusal.
                if(com.afollestad.assent.Assent.isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE) && com.afollestad.assent.Assent.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    startImagePicker();

                } else {
                    com.afollestad.assent.Assent.requestPermissions(new com.afollestad.assent.AssentCallback() {
                        @Override
                        public void onPermissionResult(PermissionResultSet result) {
                            if (result.allPermissionsGranted()) {
                                startImagePicker();
                            } else {
                                MainActivity.showNoPermissionsDialog(ConversazioneInfoActivity.this);
                            }
                        }
                    }, 69, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            }
        });

        statusRadioGroup = (RadioGroup) this.findViewById(R.id.rdGroup);
        saveButton = (Button) this.findViewById(R.id.btnConvSave);
        // Saving goes through onBackPressed, so the button and the Back key return the same
        // result.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        statusRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the Custom option lets the user type a last-seen text.
                lastSeenEditText.setEnabled(checkedId == R.id.rdCustom);
            }
        });

        // A stored Online or Writing status selects its radio button and puts the default
        // last-seen text in the disabled field. Any other stored text counts as custom and is
        // shown for editing.
        if (conversation.getLastSeen().equals(getResources().getText(R.string.writing)) ||
                conversation.getLastSeen().equals(getResources().getText(R.string.online))) {
            lastSeenEditText.setEnabled(false);
            lastSeenEditText.setText(getResources().getText(R.string.default_last_seen));
            if (conversation.getLastSeen().equals(getResources().getText(R.string.writing))) {
                statusRadioGroup.check(R.id.rdWriting);
            } else {
                statusRadioGroup.check(R.id.rdOnline);
            }
        } else {
            lastSeenEditText.setText(conversation.getLastSeen());
            statusRadioGroup.check(R.id.rdCustom);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A null tracker throws here and the exception is caught, so a screen view is sent only
        // when a tracker was obtained.
        try {
            tracker.setScreenName("ConversazioneInfoActivity");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception ex) {

        }

    }

}
