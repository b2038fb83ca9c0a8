/*
 * Shows one conversation, read from the "con" extra, as a list of messages the user builds by
 * hand: text, audio placeholders, images and date dividers. For each message the user picks
 * whether it comes from themself, the friend or a group member. Every change goes into the shared
 * messages list, which the adapter displays and saveMessages rewrites into the message database,
 * while contact edits go through the conversation database. Editing the contact, a message or the
 * background opens other activities, and onActivityResult applies their results by request code.
 * onBackPressed stores the messages on the conversation and returns it, with its position, to the
 * caller.
 */
package com.dalbera.fakemessages;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.afollestad.assent.Assent;
import com.afollestad.assent.AssentActivity;
import com.afollestad.assent.AssentCallback;
import com.afollestad.assent.PermissionResultSet;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.dialog.styled.builder.StyledDialogBuilder;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.EmojiTextView;
import com.vanniktech.emoji.listeners.OnSoftKeyboardOpenListener;
import com.dalbera.fakemessages.Profile.ProfileActivity;
import com.dalbera.fakemessages.Utils.FileUtils;
import com.dalbera.fakemessages.Utils.transform.CropCircleTransformation;
import com.dalbera.fakemessages.WhatsappManager.QuickContactInfo;
import com.dalbera.fakemessages.WhatsappManager.ConversationDatabase;
import com.dalbera.fakemessages.WhatsappManager.GroupDatabase;
import com.dalbera.fakemessages.WhatsappManager.WhatsappMessageDatabase;
import com.dalbera.fakemessages.adapters.GroupUsersAdapter;
import com.dalbera.fakemessages.adapters.MessagesAdapter;
import com.dalbera.fakemessages.WhatsappManager.Conversation;
import com.dalbera.fakemessages.WhatsappManager.WhatsappMessage;
import com.dalbera.fakemessages.Group.GroupSection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.UUID;

public class ConversazioneActivity extends AssentActivity implements AdapterView.OnItemClickListener {

    /**
     * Request codes for startActivityForResult. onActivityResult branches on them, so no code it
     * checks may equal another code it checks, including the crop library's codes.
     */
    public static int REQUEST_EDIT_CONTACT = 333;
    public static int REQUEST_MESSAGE_DETAIL = 222;
    public static int REQUEST_EDIT_BACKGROUND = 444;
    public static int REQUEST_PICK_IMAGE = 111;
    /**
     * Preference key, read with a default of true, that decides whether the dots menu item is
     * shown. Its checked submenu entry flips it.
     */
    public static String SHOW_DOTS_KEY = "showDots";
    ImageButton scrollDownButton;
    /**
     * Index of this conversation in the caller's list, read from "con_pos". It is sent back with
     * the result in onBackPressed and passed to the contact info and profile screens.
     */
    int contactPosition;
    /**
     * The conversation being shown. It is replaced by the edited copy returned from the contact
     * screens, and saveMessages keeps its message list pointing at messages.
     */
    Conversation contact;
    ImageView avatarImage;
    ImageView backgroundImage; // Immagine background
    EmojiTextView nameText;
    EmojiTextView lastAccessText;
    LinearLayout toolbarLayout;
    Toolbar toolbar;
    ImageView emojiToggleButton;
    EmojiEditText messageInput;
    ImageView sendButton;
    ImageView cameraButton;
    ImageView inviteFriendButton;
    /**
     * One list shared with the adapter and the conversation. Code adds or removes entries here,
     * then calls notifyDataSetChanged and saveMessages, in that order.
     */
    ArrayList<WhatsappMessage> messages;
    MessagesAdapter messagesAdapter;
    ListView messageList;
    ConversationDatabase contactManager;
    WhatsappMessageDatabase messageDatabase;
    SharedPreferences preferences;
    FrameLayout emojiKeyboardContainer;
    EmojiPopup emojiPopup;
    Tracker tracker;
    /**
     * Loaded from the group database only when the conversation is a group, so it stays null for
     * one-to-one chats. Its items are keyed by member, and that key becomes the type of a member's
     * message.
     */
    GroupSection groupMembers;
    GroupDatabase groupDatabase;
    /**
     * Application object that holds the premium flag, the analytics tracker and the selectedItems
     * ids used after group edits.
     */
    AnalyticsApplication appApplication;

    /**
     * Returns the smaller of the two rounded ratios between the image size and the requested size,
     * or 1 when the image already fits. The options must come from a bounds-only decode. For a
     * 4000x3000 image with 800 by 800 requested, heightRatio is round(3.75)=4 and widthRatio is
     * round(5.0)=5, so the result is 4 and the decode is about 1000x750.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Inflates the shared conversation submenu under the given item and sets the show-dots check.
     * onCreateOptionsMenu calls it for two items, so each gets its own copy. For groups the
     * profile entry is hidden, because the toolbar opens contact info for them instead.
     */
    private void setupMenuItem(Menu menu, int entry, boolean show) {
        MenuItem item = menu.findItem(entry);
        getMenuInflater().inflate(R.menu.conversazione_submenu, item.getSubMenu());
        item.getSubMenu().findItem(R.id.showDotsSettings).setChecked(show);
        if (contact.isGroup()) item.getSubMenu().findItem(R.id.showContactInfo).setVisible(false);
    }

    /**
     * Appends an audio entry with a fixed "00:15" label and the given sender type, saves the list
     * and clears the input. It then shows a tutorial over the message list, keyed by its usage id,
     * about editing messages.
     */
    private void addAudioMessage(final int from) {
        WhatsappMessage msg = new WhatsappMessage();

        msg.setReadStatus(2);
        msg.setMessage("00:15");
        msg.setType(from);
        msg.isAudio = true;
        messages.add(msg);
        messagesAdapter.notifyDataSetChanged();
        saveMessages();
        messageInput.setText("");

        new MaterialIntroView.Builder(this)
                .enableDotAnimation(false)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.NORMAL)
                .setDelayMillis(500)
                .enableFadeAnimation(true)
                .performClick(false)
                .setInfoText(getResources().getString(R.string.tutorial_edit_message))
                .setTarget(messageList)
                .setUsageId("edit_message_audio")
                .show();
    }

    /**
     * Opens the crop library's image chooser. Its result arrives in onActivityResult under
     * CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE, which starts the crop step.
     */
    private void startImageCrop(int source) {
        CropImage.startPickImageActivity(ConversazioneActivity.this);
    }

    /**
     * Reads the whole stream into memory first, because the bitmap is decoded twice from the same
     * bytes: once for bounds only, then for pixels at the computed sample size. minSide and
     * maxSide are passed on as reqWidth and reqHeight. If any exception occurs, it is printed and
     * null is returned.
     */
    public Bitmap decodeSampledBitmap(InputStream is, int minSide, int maxSide) {
        /** First we get the picture size **/
        Bitmap bitmap = null;
        try {
            // The array starts empty and grows to twice the needed size whenever a chunk would
            // overflow it; count tracks how much of it is filled.
            byte[] byteArr = new byte[0];
            byte[] buffer = new byte[1024];
            int len;
            int count = 0;

            while ((len = is.read(buffer)) > -1) {
                if (len != 0) {
                    // With 1024-byte reads, the first chunk grows the array to 2048, the second
                    // fits exactly, and the third needs 3072 and grows it to 6144.
                    if (count + len > byteArr.length) {
                        byte[] newbuf = new byte[(count + len) * 2];
                        System.arraycopy(byteArr, 0, newbuf, 0, count);
                        byteArr = newbuf;
                    }

                    System.arraycopy(buffer, 0, byteArr, count, len);
                    count += len;
                }
            }

            // The bounds-only decode fills outWidth and outHeight without allocating pixels;
            // calculateInSampleSize reads those values.
            BitmapFactory.Options tempOptions = new BitmapFactory.Options();
            tempOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(byteArr, 0, count, tempOptions);

            /** We calculate the sample size **/
            tempOptions.inSampleSize = calculateInSampleSize(tempOptions, minSide, maxSide);

            /** We get the picture as a bitmap object **/
            tempOptions.inPurgeable = true;
            tempOptions.inInputShareable = true;
            // Must be reset, or the second decode would again return only bounds and no bitmap.
            tempOptions.inJustDecodeBounds = false;
            tempOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

            return BitmapFactory.decodeByteArray(byteArr, 0, count, tempOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Decodes, rotates and writes the image under the app image directory. It returns "" only on
     * an IOException (a file that cannot be opened, read or written), which callers test for. Any
     * other exception reaches the caller.
     */
    public String saveImageToFile(Uri uri, boolean background) {
        FileOutputStream out;
        String imagePath = "";

        try {
            // Requests a garbage collection before a possibly full-size decode. The catch keeps
            // any failure here from stopping the save.
            System.gc();
        } catch (Exception ignore) {
            // NOP
        }

        try {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            /** We decode the picture **/
            Bitmap bitmap;
            // The stream is closed right after decoding. Background images are decoded at full
            // size, while message images are downsampled toward 800 by 800.
            InputStream in = getContentResolver().openInputStream(uri);
            if (!background) {
                bitmap = decodeSampledBitmap(
                        in, 800, 800);
            } else {
                bitmap = BitmapFactory.decodeStream(in);
            }
            in.close();

            // The value is used as degrees for Matrix.postRotate. Zero or a negative value leaves
            // the bitmap as decoded.
            int orientation = ConversazioneInfoActivity.getImageOrientation(getApplicationContext(), uri);

            if (orientation > 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            // The file name comes from a random UUID, so each saved bitmap gets its
            // own name.
            imagePath = FileUtils.getImageDirectory(this).getAbsolutePath() + "/img_" + UUID.randomUUID() + ".png";

            // A failure to open or write the file lands in the IOException handler, which resets
            // the path to "" so callers skip the image.
            out = new FileOutputStream(imagePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            imagePath = "";
        }

        return imagePath;
    }

    /**
     * Routes a send request: me picks the user as sender, and audio picks addAudioMessage over
     * sendTextMessage. One-to-one chats, and group messages from me, use type 0 for me and 1 for
     * the friend. A non-me group message asks which member sends and uses that member's key. For
     * example, the send button calls (true, false), which becomes sendTextMessage(0).
     */
    public void chooseSenderAndSend(final boolean me, final boolean audio) {
        // Once the list holds 100 or more messages, warns only once per conversation. The flag is
        // stored under "tmms" plus the conversation id before the dialog shows.
        if (messages.size() >= 100 && !preferences.getBoolean("tmms" + contact.id, false)) {
            preferences.edit().putBoolean("tmms" + contact.id, true).apply();
            new StyledDialogBuilder(ConversazioneActivity.this)
                    .setIcon(R.drawable.icona_launcher)
                    .setHeaderColor(R.color.warning_color)
                    .setTitle(getResources().getString(R.string.warning))
                    .setDescription(getResources().getString(R.string.too_much_msgs))
                    .build()
                    .show();
        }

        if (contact.isGroup() && !me) {
            // No members
            if (groupMembers.items.size() == 0) {
                // An empty group has nobody to pick, so this dialog offers to open contact info to
                // add members.
                new StyledDialogBuilder(ConversazioneActivity.this)
                        .setIcon(R.drawable.icona_launcher)
                        .setHeaderColor(R.color.warning_color)
                        .setTitle(getResources().getString(R.string.warning))
                        .setDescription(getResources().getString(R.string.no_members))
                        .setPositiveButton(getString(R.string.add_group_user), new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction action) {
                                openContactInfo();
                            }
                        })
                        .build()
                        .show();
            } else {
                // Groups
                AlertDialog.Builder builder = new AlertDialog.Builder(ConversazioneActivity.this);
                builder.setTitle(R.string.who);
                // Lists the members in the order of groupMembers.items, so the clicked row index
                // maps back to a member through keyAt.
                ListAdapter listAdapter = new GroupUsersAdapter(getApplicationContext(), groupMembers.items, getSupportFragmentManager(), false, false, this, null);

                builder.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row index; keyAt turns it into the member key that becomes
                        // the message type.
                        int key = groupMembers.items.keyAt(which);

                        if (audio) {
                            addAudioMessage(key);
                        } else {
                            sendTextMessage(key);
                        }
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        } else {
            // Normal user
            if (me && audio) {
                addAudioMessage(0);
            } else if (me && !audio) {
                sendTextMessage(0);
            } else if (!me && audio) {
                addAudioMessage(1);
            } else {
                sendTextMessage(1);
            }
        }
    }

    /**
     * Appends the typed text as a message from the given sender type. With an empty input,
     * one-to-one chats make an audio entry instead: non-premium users pick "me" or "my friend" in
     * a dialog, and premium users get one from me directly. Groups only show a notice. This is how
     * the send button records audio while it shows the mic icon.
     */
    public void sendTextMessage(int from) {
        // A separate warning at 90 messages, shown once under a single global key rather than once
        // per conversation.
        if (messages.size() >= 90 && !preferences.getBoolean("too_much_msgs", false)) {
            preferences.edit().putBoolean("too_much_msgs", true).apply();
            new StyledDialogBuilder(ConversazioneActivity.this)
                    .setIcon(R.drawable.icona_launcher)
                    .setHeaderColor(R.color.warning_color)
                    .setTitle(getResources().getString(R.string.warning))
                    .setDescription(getResources().getString(R.string.too_much_msgs))
                    .build()
                    .show();
        }
        // The text is cleared from the input only after the message has been added and saved.
        if (messageInput.getText().toString().length() > 0) {
            WhatsappMessage msg = new WhatsappMessage();
            msg.setReadStatus(2);
            msg.setMessage(messageInput.getText().toString());
            msg.setType(from);
            messages.add(msg);
            messagesAdapter.notifyDataSetChanged();
            saveMessages();
            messageInput.setText("");
        } else if (contact.isGroup()) {
            new StyledDialogBuilder(ConversazioneActivity.this)
                    .setIcon(R.drawable.icona_launcher)
                    .setHeaderColor(R.color.warning_color)
                    .setTitle(getResources().getString(R.string.warning))
                    .setDescription(getResources().getString(R.string.groups_beta_features_missing))
                    .build()
                    .show();
        } else {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Re-enters chooseSenderAndSend with audio true, which leads to
                            // addAudioMessage, so this never loops back into sendTextMessage.
                            chooseSenderAndSend(true, true);
                            break;
                        case DialogInterface.BUTTON_NEUTRAL:
                            //Do Nothing
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            chooseSenderAndSend(false, true);
                            break;
                    }
                }
            };

            if (!appApplication.premium) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ConversazioneActivity.this);
                builder.setMessage(R.string.author).setPositiveButton(R.string.me, listener)
                        .setNegativeButton(R.string.my_friend, listener).show();
            } else {
                chooseSenderAndSend(true, true);
            }
        }
    }

    /**
     * For groups, the subtitle lists every member title plus the user's own label, sorted
     * case-insensitively and joined with commas. For one-to-one chats it shows the last-seen text.
     * For example, members "bob" and "Anna" with "You" give "Anna, bob, You".
     */
    public void updateMembersLabel() {
        if (contact.isGroup()) {
            ArrayList<String> items = new ArrayList<>();
            for (int i = 0; i < groupMembers.items.size(); i++) {
                int key = groupMembers.items.keyAt(i);
                items.add(groupMembers.items.get(key).title);
            }
            // The user's own label is always added, so the joined string ends with at least ", "
            // and trimming its last two characters stays in range.
            items.add(getResources().getString(R.string.you));
            //sort the arraylist
            Collections.sort(items, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return compareIgnoreCase(lhs, rhs);
                }

                public int compareIgnoreCase(String string, String other) {
                    return string.toLowerCase().compareTo(other.toLowerCase());
                }
            });

            String membersString = "";
            for (String name : items) {
                membersString += name + ", ";
            }
            //remove last ', '
            membersString = membersString.substring(0, membersString.length() - 2);

            lastAccessText.setText(membersString);
        } else {
            lastAccessText.setText(contact.getLastSeen());
        }
    }

    /**
     * Acts only when the conversation has a picture path; with no path, the avatar view keeps its
     * current image. A path to a missing file shows a toast and falls back to the bundled avatar.
     * In both cases Glide crops the image to a circle.
     */
    public void loadProfileImage() {
        Bitmap defaultProfile = BitmapFactory.decodeResource(getResources(), R.drawable.avatar);

        if (contact.getUserPictureUrl() != null && !contact.getUserPictureUrl().isEmpty()) {
            //check if file exists
            File f = new File(contact.getUserPictureUrl());
            if (!f.exists() || !f.isFile()) {
                Toast.makeText(this, "Profile image not found, retry! :(", Toast.LENGTH_LONG).show();
                Glide.with(this).load(R.drawable.avatar).error(R.drawable.avatar).placeholder(R.drawable.avatar).bitmapTransform(new CropCircleTransformation(this)).into(avatarImage);
            } else {
                Glide.with(this).load(contact.getUserPictureUrl()).error(R.drawable.avatar).placeholder(R.drawable.avatar).bitmapTransform(new CropCircleTransformation(this)).into(avatarImage);
            }
        }
    }

    /**
     * Loads the background only if the stored path names an existing file; otherwise the view is
     * left as it is. Errors are only logged.
     */
    public void loadBackgroundImage() {
        if (contact.getBackgroundImageUrl() != null && !contact.getBackgroundImageUrl().isEmpty()) {
            try {

                File imgFile = new File(contact.getBackgroundImageUrl());

                if (imgFile != null && imgFile.exists()) {

                    Glide.with(this).load(imgFile).into(backgroundImage);

                }
            } catch (Exception e) {
                Log.d("BG", "Err: " + e.getMessage());
            }
        }
    }

    /**
     * Opens the contact info editor with the conversation and its position. The result returns
     * under REQUEST_EDIT_CONTACT, the same code openProfile uses, so both are handled alike.
     */
    public void openContactInfo() {
        Intent intent = new Intent(this, ConversazioneInfoActivity.class);
        intent.putExtra("con", contact);
        intent.putExtra("con_pos", contactPosition);
        startActivityForResult(intent, REQUEST_EDIT_CONTACT);
    }

    public void openProfile() {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("con", contact);
        intent.putExtra("con_pos", contactPosition);
        startActivityForResult(intent, REQUEST_EDIT_CONTACT);
    }

    /**
     * Writes the current conversation through the conversation database, or shows a generic error
     * toast if the database instance is missing.
     */
    public void saveContact() {
        if (contactManager == null) {
            Toast.makeText(this, R.string.generic_error, Toast.LENGTH_LONG).show();
        } else {
            contactManager.updateConversation(contact);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Handles results from contact info or the profile. For groups, messages from the ids
        // gathered in the application's selectedItems are removed first. The group is then
        // reloaded and handed to the adapter, so member names and keys match.
        if (requestCode == REQUEST_EDIT_CONTACT) {
            if (resultCode == RESULT_OK) {
                if (contact.isGroup()) {
                    //Update the group
                    if (appApplication.selectedItems.size() > 0) {
                        for (int i : appApplication.selectedItems) {
                            messagesAdapter.removeMessagesOf(i);
                        }
                        appApplication.selectedItems.clear();
                    }

                    groupMembers = groupDatabase.getGroup(contact.id);
                    messagesAdapter.groups = groupMembers;
                    messagesAdapter.notifyDataSetChanged();
                }

                // The returned conversation replaces the current one, and the label, the stored
                // record and the avatar are refreshed from it in that order.
                Conversation c = (Conversation) intent.getSerializableExtra("con");
                nameText.setText(c.getFriendName());
                // Hides the subtitle of a one-to-one chat that has no last-seen text, as onCreate
                // does.
                if (!c.isGroup()) {
                    if (c.getLastSeen().length() == 0) {
                        lastAccessText.setVisibility(View.GONE);
                    } else {
                        lastAccessText.setVisibility(View.VISIBLE);
                    }
                }

                contact = c;
                updateMembersLabel();
                saveContact();
                loadProfileImage();
            }
        }

        // Handles results from the message detail screen; "con_pos" holds the index that
        // onItemClick sent.
        if (requestCode == REQUEST_MESSAGE_DETAIL) {
            if (resultCode == RESULT_OK) {
                int pos = intent.getIntExtra("con_pos", 0);

                // An index outside the list is not applied: temporary files are cleaned up and the
                // method returns.
                if (pos >= messages.size()) {
                    FileUtils.cleanupTempFiles(ConversazioneActivity.this);
                    return;
                }

                // The old message is fetched before it is removed, so its picture path is still
                // available below.
                WhatsappMessage msg = messages.get(pos);
                messages.remove(pos);
                // A returned message replaces the old one at the same index. With no "con" extra,
                // the message stays removed and its picture file is deleted.
                if (intent.hasExtra("con")) {
                    WhatsappMessage message = (WhatsappMessage) intent.getSerializableExtra("con");
                    messages.add(pos, message);
                } else {
                    FileUtils.deleteFile(msg.getPicture());
                }

                messagesAdapter.notifyDataSetChanged();
                saveMessages();
            }
        }

        // Edit contact bg
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            // The crop aspect ratio is set to the screen's width and height, so the cropped
            // background has the display's proportions.
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            Uri imageUri = CropImage.getPickImageResultUri(this, intent);
            CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON)
                    .setCropShape(CropImageView.CropShape.RECTANGLE)
                    .setAspectRatio(size.x, size.y)
                    .setOutputCompressFormat(Bitmap.CompressFormat.PNG)
                    .setOutputCompressQuality(80).setFixAspectRatio(true)
                    .start(this);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(intent);
            if (resultCode == RESULT_OK) {
                // Saved at full size as a background. On failure ("") the old background stays,
                // because the old file is deleted only after the new one has been written.
                String image = saveImageToFile(result.getUri(), true);
                if (image.equals("")) {
                    return;
                }
                FileUtils.deleteFile(contact.getBackgroundImageUrl());
                contact.setBackgroundImageUrl(image);
                saveContact();
                loadBackgroundImage();
            } else if (resultCode == 204) {
                Log.d("IMG", result.getError().getMessage());
            }
        }

        // Pick image
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
            try {
                // Message pictures are downsampled toward 800 by 800 before saving. Any exception
                // in this branch ends in the "Error!" toast.
                final String imagePath = saveImageToFile(intent.getData(), false);
                if (!imagePath.equals("")) {
                    if (contact.isGroup()) {
                        // No members
                        if (groupMembers.items.size() == 0) {
                            new StyledDialogBuilder(ConversazioneActivity.this)
                                    .setIcon(R.drawable.icona_launcher)
                                    .setHeaderColor(R.color.warning_color)
                                    .setTitle(getResources().getString(R.string.warning))
                                    .setDescription(getResources().getString(R.string.no_members))
                                    .setPositiveButton(getString(R.string.add_group_user), new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction action) {
                                            openContactInfo();
                                        }
                                    })
                                    .build()
                                    .show();
                        } else {
                            // Groups
                            AlertDialog.Builder builder = new AlertDialog.Builder(ConversazioneActivity.this);
                            builder.setTitle(R.string.who);
                            // The same member picker as in chooseSenderAndSend, built with
                            // different adapter flags and the application object.
                            ListAdapter listAdapter = new GroupUsersAdapter(getApplicationContext(), groupMembers.items, getSupportFragmentManager(), false, true, this, appApplication);

                            builder.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The chosen member's key becomes the message type. The text
                                    // is the localized image label, and the picture path points to
                                    // the saved file.
                                    int key = groupMembers.items.keyAt(which);
                                    WhatsappMessage msg = new WhatsappMessage();
                                    msg.setMessage(getResources().getString(R.string.image));
                                    msg.setPicture(imagePath);
                                    msg.setType(key);
                                    msg.setReadStatus(2);
                                    messages.add(msg);
                                    messagesAdapter.notifyDataSetChanged();
                                    saveMessages();

                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    } else {
                        // For one-to-one chats, the positive button creates the image message from
                        // me (type 0) and the negative button from the friend (type 1).
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                WhatsappMessage msg;
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        msg = new WhatsappMessage();
                                        msg.setMessage(getResources().getString(R.string.image));
                                        msg.setPicture(imagePath);
                                        msg.setType(0);
                                        msg.setReadStatus(2);
                                        messages.add(msg);
                                        messagesAdapter.notifyDataSetChanged();
                                        saveMessages();
                                        break;
                                    case DialogInterface.BUTTON_NEUTRAL:
                                        //Do Nothing
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        msg = new WhatsappMessage();
                                        msg.setMessage(getResources().getString(R.string.image));
                                        msg.setPicture(imagePath);
                                        msg.setType(1);
                                        msg.setReadStatus(2);
                                        messages.add(msg);
                                        messagesAdapter.notifyDataSetChanged();
                                        saveMessages();
                                        break;
                                }
                            }
                        };

                        if (!appApplication.premium) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ConversazioneActivity.this);
                            // Not cancelable, so one of the two senders has to be chosen.
                            builder.setCancelable(false);
                            builder.setMessage(R.string.author).setPositiveButton(R.string.me, listener)
                                    .setNegativeButton(R.string.my_friend, listener).show();
                        } else {
                            // Premium users skip the choice, and the image is added as from me.
                            WhatsappMessage msg = new WhatsappMessage();
                            msg.setMessage(getResources().getString(R.string.image));
                            msg.setPicture(imagePath);
                            msg.setType(0);
                            msg.setReadStatus(2);
                            messages.add(msg);
                            messagesAdapter.notifyDataSetChanged();
                            saveMessages();
                        }
                    }
                }
            } catch (Exception e) {
                Toast.makeText(ConversazioneActivity.this, "Error!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Back first closes an open emoji popup and the soft keyboard. Only when no popup is showing
     * does it save the messages and return the conversation and its position to the caller as
     * RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        messageInput.clearFocus();

        if (emojiPopup.isShowing()) {
            emojiPopup.dismiss();
            emojiKeyboardContainer.setVisibility(View.GONE);
            emojiToggleButton.setImageResource(R.drawable.smiley);

            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } else {
            // Attaches the list to the conversation before saving, so the returned extra carries
            // the latest messages.
            contact.setMessages(messages);
            saveMessages();

            Intent intent = new Intent();
            intent.putExtra("con", contact);
            intent.putExtra("con_pos", contactPosition);

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of setup matters. The conversation and its group must be read before
        // updateMembersLabel runs and before the adapter is built. The adapter must exist before
        // the "nuovo" divider is added and saved.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversazione);
        appApplication = (AnalyticsApplication) getApplication();

        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        // The "PREF" file holds the show-dots flag, both message-count warning flags and the
        // profile image path passed to the adapter.
        preferences = getSharedPreferences("PREF", Context.MODE_PRIVATE);

        contactManager = ConversationDatabase.getInstance(getApplicationContext());
        messageDatabase = WhatsappMessageDatabase.getInstance(getApplicationContext());
        groupDatabase = GroupDatabase.getInstance(getApplicationContext());

        // If getting the tracker fails, tracker stays null; the catch in onResume covers that.
        try {
            tracker = appApplication.getDefaultTracker();
        } catch (Exception e) {
            // NOP
        }

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // setStatusBarColor exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }

        scrollDownButton = (ImageButton) findViewById(R.id.btnScollDown);
        cameraButton = (ImageView) findViewById(R.id.iconaFotocamera);
        inviteFriendButton = (ImageView) findViewById(R.id.btnInviaMessaggioAmico);
        sendButton = (ImageView) findViewById(R.id.btnInviaMessaggio);
        messageInput = (EmojiEditText) findViewById(R.id.messageEditText);

        //increasing the base emoji size
        messageInput.setEmojiSize((int) (messageInput.getTextSize() * 1.3));
        // Swaps the controls by input state. Empty input shows the mic icon and the camera button;
        // any text shows the send icon and hides the camera. The invite-friend button follows the
        // text only for non-premium users.
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (messageInput.getText().toString().length() == 0) {
                    sendButton.setImageDrawable(ContextCompat.getDrawable(ConversazioneActivity.this, R.drawable.mic));
                    cameraButton.setVisibility(View.VISIBLE);

                    if (!appApplication.premium) {
                        inviteFriendButton.setVisibility(View.GONE);

                    }
                } else {
                    sendButton.setImageDrawable(ContextCompat.getDrawable(ConversazioneActivity.this, R.drawable.send_me));
                    cameraButton.setVisibility(View.GONE);

                    if (!appApplication.premium) {
                        inviteFriendButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        messageInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                emojiKeyboardContainer.setVisibility(View.GONE);
                //if the emoji popup is showing, we need to hide it
                //first and then only open up the keyboard.
                if (emojiPopup.isShowing())
                    emojiPopup.dismiss();
                emojiToggleButton.setImageResource(R.drawable.smiley);
                InputMethodManager input2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                input2.showSoftInput(messageInput, 0);

            }
        });

        emojiToggleButton = (ImageView) findViewById(R.id.emojiToggle);

        emojiToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleEmojiKeyboard(view);
            }
        });

        //add emoji keayboard to bottom
        emojiKeyboardContainer = (FrameLayout) findViewById(R.id.emojiKeyboard);
        // The container starts hidden, and only toggleEmojiKeyboard shows it.
        emojiKeyboardContainer.setVisibility(View.GONE);
        //don't show the emojiKeyboard by default
        emojiPopup = EmojiPopup.Builder.fromRootView(findViewById(R.id.rootView)).setOnSoftKeyboardOpenListener(new OnSoftKeyboardOpenListener() {
            // When the system keyboard opens, the emoji popup and its container are closed, so the
            // two are not shown together.
            @Override
            public void onKeyboardOpen(int keyboardHeight) {
                emojiKeyboardContainer.setVisibility(View.GONE);
                emojiPopup.dismiss();
            }

        }).build(messageInput);

        backgroundImage = (ImageView) findViewById(R.id.imgSfondoConversazione);
        avatarImage = (ImageView) findViewById(R.id.immagineUtente);
        nameText = (EmojiTextView) findViewById(R.id.txtNomePersona);
        lastAccessText = (EmojiTextView) findViewById(R.id.txtUltimoAccesso);

        // The conversation and its position come from the launching intent. The conversation is
        // used below without a null check, so the "con" extra is required.
        contact = (Conversation) getIntent().getSerializableExtra("con");
        contactPosition = getIntent().getIntExtra("con_pos", 0);
        //increasing the base emoji size
        nameText.setEmojiSize((int) (nameText.getTextSize() * 1.3));
        lastAccessText.setEmojiSize((int) (lastAccessText.getTextSize() * 1.3));

        nameText.setText(contact.getFriendName());

        // Only groups load their members; their subtitle is ellipsized at the end.
        if (contact.isGroup()) {
            lastAccessText.setEllipsize(TextUtils.TruncateAt.END);

            groupMembers = groupDatabase.getGroup(contact.id);
        }
        updateMembersLabel();

        if (contact.getLastSeen().length() == 0 && !contact.isGroup()) {
            lastAccessText.setVisibility(View.GONE);
        }

        loadProfileImage();
        loadBackgroundImage();

        messageList = (ListView) findViewById(R.id.listaMessaggi);
        messageList.setDivider(null);
        if (!appApplication.premium) {
            messageList.setOnItemClickListener(this);
        }

        messages = new ArrayList<>();

        // If the conversation already has messages, that same list is used. Otherwise the new
        // empty list is attached to it, so messages and the conversation share one list.
        if (contact.getMessages() != null) {
            messages = contact.getMessages();
        } else {
            contact.setMessages(messages);
        }

        // groupMembers is still null here for one-to-one chats.
        messagesAdapter = new MessagesAdapter(
                getApplicationContext(),
                messages,
                contact,
                preferences.getString("PROFILE_IMAGE", ""),
                groupMembers
        );
        messageList.setAdapter(messagesAdapter);
        // Posting waits until the list has been laid out before jumping to the last message. For
        // an empty list, getCount() - 1 is -1.
        messageList.post(new Runnable() {
            @Override
            public void run() {
                messageList.setSelection(messagesAdapter.getCount() - 1);
            }
        });

        if (!appApplication.premium) {

        }

        // A new conversation ("nuovo") gets an uppercase "today" divider of type -1 and opens the
        // contact editor right away.
        if (ConversazioneActivity.this.getIntent().getBooleanExtra("nuovo", false)) {
            WhatsappMessage msg = new WhatsappMessage();
            msg.setReadStatus(0);
            msg.setMessage(getString(R.string.today).toUpperCase(Locale.getDefault()));
            msg.setType(-1);
            messages.add(msg);
            messagesAdapter.notifyDataSetChanged();
            saveMessages();

            openContactInfo();
        }

        toolbarLayout = (LinearLayout) findViewById(R.id.layoutToolbarConv);
        // Tapping the toolbar opens contact info for groups and the profile for one-to-one chats.
        toolbarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Apri le informazioni personali del contatto
                if (contact.isGroup()) {
                    openContactInfo();
                } else {
                    openProfile();
                }
            }
        });

        // Both storage permissions are needed before the system picker opens. If either is
        // missing, both are requested; the picker opens only if all are granted, and otherwise the
        // no-permission dialog appears.
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Assent.isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE) && Assent.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Intent picker = new Intent(Intent.ACTION_PICK);
                    picker.setType("image/*");
                    picker.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                    ConversazioneActivity.this.startActivityForResult(picker, REQUEST_PICK_IMAGE);
                } else {
                    //Asks for permissions
                    Assent.requestPermissions(new AssentCallback() {
                        @Override
                        public void onPermissionResult(PermissionResultSet result) {
                            if (result.allPermissionsGranted()) {
                                Intent picker = new Intent(Intent.ACTION_PICK);
                                picker.setType("image/*");
                                picker.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                                ConversazioneActivity.this.startActivityForResult(picker, REQUEST_PICK_IMAGE);
                            } else {
                                MainActivity.showNoPermissionsDialog(ConversazioneActivity.this);
                            }
                        }
                    }, 69, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            }
        });

        // Send passes me=true. With an empty input this becomes an audio entry through
        // sendTextMessage.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseSenderAndSend(true, false);
            }
        });

        // Invite-friend sends the typed text as from the friend or, in a group, from a chosen
        // member.
        inviteFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseSenderAndSend(false, false);
            }
        });


        scrollDownButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    messageList.setSelection(messagesAdapter.getCount() - 1);
                                                }
                                            }
        );

        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Shows the scroll-down button while more than one item lies below the visible
                // range. With first item 10, 8 visible and 20 in total, 18 < 19, so the button
                // shows; with first item 11 the sum is 19 and it hides.
                if (firstVisibleItem + visibleItemCount < totalItemCount - 1) {
                    //show
                    scrollDownButton.setVisibility(View.VISIBLE);
                } else {
                    //hide
                    scrollDownButton.setVisibility(View.GONE);
                }
            }
        });


        // A tutorial over the toolbar menu. When the user clicks it, a second tutorial points at
        // the send button.
        new MaterialIntroView.Builder(this)
                .enableDotAnimation(false)
                .setFocusGravity(FocusGravity.RIGHT)
                .setFocusType(Focus.NORMAL)
                .setDelayMillis(500)
                .enableFadeAnimation(true)
                .performClick(false)
                .setInfoText(getResources().getString(R.string.tutorial_dots_conv_menu))
                .setTarget(toolbar)
                .setUsageId("dots_conversa").setListener(new MaterialIntroListener() {
                    @Override
                    public void onUserClicked(String usageId) {
                        new MaterialIntroView.Builder(ConversazioneActivity.this)
                                .enableDotAnimation(false)
                                .setDelayMillis(500)
                                .enableFadeAnimation(true)
                                .performClick(false)
                                .setInfoText(getResources().getString(R.string.tutorial_mic_working))
                                .setTarget(sendButton)
                                .setUsageId("send_audio")
                                .show();
                    }
                }).show();

// avvia auto telefonate
        int azione = getIntent().getIntExtra("azione", -1);
        // The "azione" extra is compared with QuickContactInfo.Action ordinals. Call and video
        // call both start the call screen, user info opens the profile, and the default of -1 does
        // nothing.
        if (azione == QuickContactInfo.Action.CALL_USER.ordinal() || azione == QuickContactInfo.Action.VIDEOCALL_USER.ordinal()) {
            startCall();
        } else if (azione == QuickContactInfo.Action.USER_INFO.ordinal()) {
            openProfile();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.conversazione, menu);
        // The attachment and dots items both get the submenu. The dots item is hidden when the
        // flag is off, and the phone item is hidden for groups.
        boolean showDots = preferences.getBoolean(SHOW_DOTS_KEY, true);
        if (!showDots) menu.findItem(R.id.dots_conv_menu).setVisible(false);

        if (contact.isGroup()) {
            menu.findItem(R.id.phone_conv_menu).setVisible(false);
        }

        setupMenuItem(menu, R.id.attachment_conv_menu, showDots);
        setupMenuItem(menu, R.id.dots_conv_menu, showDots);
        return true;
    }

    /**
     * Registered in onCreate only for non-premium users. Opens the detail screen for the tapped
     * message; its index travels as "con_pos" and comes back under REQUEST_MESSAGE_DETAIL.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        WhatsappMessage msg = messages.get(i);
        Intent intent = new Intent(getApplicationContext(), ConversazioneMessaggioActivity.class);
        intent.putExtra("MSg", msg);
        intent.putExtra("con_pos", i);
        intent.putExtra("con", contact);
        startActivityForResult(intent, REQUEST_MESSAGE_DETAIL);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only editContactInfo, showContactInfo and editBackground return true here. The other
        // items act and then fall through to the superclass.
        if (id == R.id.editContactInfo) {
            openContactInfo();
            return true;
        } else if (id == R.id.showContactInfo) {
            openProfile();
            return true;
        } else if (id == R.id.editBackground) {
            // The same permission gate as the camera button, leading into the crop chooser.
            if (Assent.isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE) && Assent.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                startImageCrop(REQUEST_EDIT_BACKGROUND);
            } else {
                Assent.requestPermissions(new AssentCallback() {
                    @Override
                    public void onPermissionResult(PermissionResultSet result) {
                        if (result.allPermissionsGranted()) {
                            startImageCrop(REQUEST_EDIT_BACKGROUND);
                        } else {
                            MainActivity.showNoPermissionsDialog(ConversazioneActivity.this);
                        }
                    }
                }, 69, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            return true;
        } else if (id == R.id.showDotsSettings) {
            // Stores the opposite of the current check; invalidateOptionsMenu then rebuilds the
            // menu so that onCreateOptionsMenu applies the new value.
            preferences.edit().putBoolean(SHOW_DOTS_KEY, !item.isChecked()).apply();
            invalidateOptionsMenu();
        } else if (id == R.id.addDateLabel) {

            // Adds a default date divider of type -1 with read status 0, like the one added for a
            // new conversation.
            WhatsappMessage msg = new WhatsappMessage();
            msg.setReadStatus(0);
            msg.setMessage(getString(R.string.default_date_divider));
            msg.setType(-1);
            messages.add(msg);
            messagesAdapter.notifyDataSetChanged();
            saveMessages();
        } else if (id == R.id.settingsMenu) {
            Intent i = new Intent(this, SettingsActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            // After settings starts, onBackPressed saves the messages and finishes this screen,
            // unless an emoji popup is open, in which case it only closes the popup.
            onBackPressed();
        } else if (id == R.id.phone_conv_menu) {
            startCall();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sends a screen view. A tracker left null by onCreate throws here, and the exception is
        // ignored.
        try {
            tracker.setScreenName("ConversazioneActivity");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            // NOP
        }
    }

    /**
     * Rewrites the conversation's stored messages. It deletes all rows for the conversation id,
     * then inserts every message in list order inside one transaction, so the stored order follows
     * the list. It runs after each change, so its cost grows with the size of the list.
     */
    public void saveMessages() {
        if (messageDatabase == null) {
            Toast.makeText(ConversazioneActivity.this, "Error!", Toast.LENGTH_SHORT).show();
        } else {
            messageDatabase.deleteByConversation(contact.id);

            if (messages != null) {
                messageDatabase.getWritableDatabase().beginTransaction();

                for (WhatsappMessage message : messages) {
                    messageDatabase.insertMessage(contact.id, message);
                }

                messageDatabase.getWritableDatabase().setTransactionSuccessful();
                messageDatabase.getWritableDatabase().endTransaction();
            }

            // Keeps the conversation's list pointing at the saved list.
            contact.setMessages(messages);
        }
    }

    /**
     * Opens the call screen with the conversation; no result is expected.
     */
    public void startCall() {
        Intent in = new Intent(this, ChiamataActivity.class);
        in.putExtra("con", contact);
        startActivity(in);
    }

    /**
     * Switches between the emoji popup and the system keyboard. Closing the popup refocuses the
     * input and shows the keyboard. Opening it hides the keyboard first, shows the container and
     * scrolls to the last message after layout. The toggle icon follows the state.
     */
    public void toggleEmojiKeyboard(View view) {
        /**
         * Toggling the emoji keyboard pop up
         */
        if (emojiPopup.isShowing()) {
            emojiKeyboardContainer.setVisibility(View.GONE);
            emojiPopup.dismiss();
            emojiToggleButton.setImageResource(R.drawable.smiley);
            messageInput.requestFocus();
            InputMethodManager input2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            input2.showSoftInput(messageInput, 0);
        } else {
            View currentFocusedView = getCurrentFocus();
            if (currentFocusedView != null) {
                InputMethodManager input2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                input2.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
            }
            emojiPopup.toggle();
            emojiKeyboardContainer.setVisibility(View.VISIBLE);
            messageList.post(new Runnable() {
                @Override
                public void run() {
                    messageList.setSelection(messagesAdapter.getCount() - 1);
                }
            });
            emojiToggleButton.setImageResource(R.drawable.keyboard);
        }
    }
}
