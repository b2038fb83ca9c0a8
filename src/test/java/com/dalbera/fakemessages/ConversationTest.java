/*
 * Tests the conversation screen under Robolectric. Each test opens a fresh chat or group through
 * the main list's floating menu, then works the screen's input, buttons, dialogs and menus. It
 * checks both the rows the message list renders and what the message database stores. The helpers
 * search view trees for exact texts, build rows through the list's own adapter, and flatten stored
 * messages into one "type text|" string so that a whole conversation compares in a single
 * assertion. Picture and background flows are driven by feeding picked-image and permission
 * results back through the activity's shadow, then idling the main looper so posted work runs.
 */
package com.dalbera.fakemessages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.dalbera.fakemessages.Group.GroupTheme;
import com.dalbera.fakemessages.WhatsappManager.GroupDatabase;
import com.dalbera.fakemessages.WhatsappManager.WhatsappMessage;
import com.dalbera.fakemessages.WhatsappManager.WhatsappMessageDatabase;
import com.dalbera.fakemessages.adapters.MessagesAdapter;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

    @Before
    public void setUp() {
        // Runs before every test. Assertions on exact stored contents, such as the date row being
        // message 0, rely on each test starting from the state set here.
        TestApp.fresh();
    }

    /** New chat or group from the list's floating menu; the contact info it opens is dropped. */
    static ConversazioneActivity open(boolean group) {
        // The floating menu lives on the main list, so a new conversation can only be reached by
        // building that screen and clicking its action.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(group ? R.id.action_new_group : R.id.action_new_chat).performClick();
        // The click can start more than one activity, so started intents are skipped until the one
        // aimed at ConversazioneActivity turns up.
        Intent next;
        do next = shadowOf(main).getNextStartedActivity();
        while (!next.getComponent().getClassName().equals(ConversazioneActivity.class.getName()));
        ConversazioneActivity chat = Robolectric.buildActivity(ConversazioneActivity.class, next).setup().get();
        // Idling runs work the chat posted during setup, so callers see a fully loaded screen.
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the given text,
     * or null if none in the tree matches.
     */
    static TextView find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * True only while the dialog is showing and some view in its window holds exactly the resource
     * string, so a dismissed dialog with the same text counts as not shown.
     */
    static boolean shows(Dialog d, int text) {
        return d.isShowing() && find(d.getWindow().getDecorView(), d.getContext().getString(text)) != null;
    }

    /**
     * Builds the row for position i with no recycled view, so every call inflates the layout that
     * the adapter picks for that message.
     */
    static View row(ConversazioneActivity chat, int i) {
        ListView list = chat.findViewById(R.id.listaMessaggi);
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * Returns the name of the layout the row was inflated from, for example
     * "wa_message_row_me_photo", so tests can check which row kind was chosen.
     */
    static String layout(View row) {
        return row.getResources().getResourceEntryName(row.getSourceLayoutResId());
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads the first element of the pair that loadMessages returns. A chat holding the date row
     * and one sent message gives "-1 TODAY|0 Hello|".
     */
    static String stored(ConversazioneActivity chat) {
        StringBuilder out = new StringBuilder();
        for (WhatsappMessage m : WhatsappMessageDatabase.getInstance(chat).loadMessages(chat.contact.id).first)
            out.append(m.type).append(' ').append(m.message).append(m.isAudio ? " (audio)|" : "|");
        return out.toString();
    }

    /**
     * Builds an unsaved message whose text is always "text"; only the type, audio flag, picture
     * and read status vary.
     */
    private static WhatsappMessage message(int type, boolean audio, String picture, int readStatus) {
        WhatsappMessage m = new WhatsappMessage();
        m.setType(type);
        m.isAudio = audio;
        m.setPicture(picture);
        m.setReadStatus(readStatus);
        m.setMessage("text");
        return m;
    }

    /**
     * Writes a blank w×h PNG under one fixed cache name, so each call overwrites the last file;
     * the picture test relies on this to show that sent messages keep copies of their own.
     */
    static Uri picture(int w, int h) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    @Test
    public void sendsTextAsMeOrFriendAndAudioAfterChoosingAuthor() {
        // A plain chat sends typed text as me through the send button and as the friend through
        // the invite-friend button.
        ConversazioneActivity chat = open(false);
        chat.messageInput.setText("Hello");
        chat.sendButton.performClick();
        chat.messageInput.setText("Hi there");
        chat.inviteFriendButton.performClick();
        // Sending as the friend hides the invite-friend button.
        assertEquals(View.GONE, chat.inviteFriendButton.getVisibility());
        chat.sendButton.performClick(); // empty input: mic
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Row 0 is always the type -1 "TODAY" date row, me is type 0 and the friend type 1. An
        // audio message stores its duration, 00:15, as its text.
        assertEquals("-1 TODAY|0 Hello|1 Hi there|1 00:15 (audio)|", stored(chat));
        assertTrue(text(row(chat, 1), R.id.txt_messaggio).startsWith("Hello"));
        assertEquals("00:15", text(row(chat, 3), R.id.durata_audio));
    }

    @Test
    public void groupAsksWhichMemberSends() {
        // A new group also starts its info screen; that intent is kept to build the screen later.
        ConversazioneActivity chat = open(true);
        Intent info = shadowOf(chat).getNextStartedActivity();
        chat.messageInput.setText("Hi all");
        // With no members yet, sending as a friend shows no_members, whose add button leads to the
        // info screen.
        chat.inviteFriendButton.performClick();
        Dialog noMembers = ShadowDialog.getLatestDialog();
        assertTrue(shows(noMembers, R.string.no_members));
        find(noMembers.getWindow().getDecorView(), chat.getString(R.string.add_group_user)).performClick();
        assertEquals(ConversazioneInfoActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        GroupDatabase groups = GroupDatabase.getInstance(chat);
        groups.insertGroupMember(chat.contact.id, new GroupTheme(0, "Anna", "#ff0000", "", "", ""));
        // insertGroupMember returns the member id, and a group message uses that id as its type
        // instead of 1.
        int bob = groups.insertGroupMember(chat.contact.id, new GroupTheme(0, "Bob", "#00ff00", "", "", ""));
        ConversazioneInfoActivity infoScreen = Robolectric.buildActivity(ConversazioneInfoActivity.class, info).setup().get();
        infoScreen.onBackPressed();
        // Delivering the info screen's back result to the chat refreshes the subtitle with the
        // member names followed by "You".
        shadowOf(chat).receiveResult(info, shadowOf(infoScreen).getResultCode(), shadowOf(infoScreen).getResultIntent());
        assertEquals("Anna, Bob, You", chat.lastAccessText.getText().toString());

        chat.inviteFriendButton.performClick();
        // Item 1 of the member list is Bob, so the stored message takes Bob's id as its type and
        // its row shows his name.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        assertEquals("-1 TODAY|" + bob + " Hi all|", stored(chat));
        assertEquals("Bob", text(row(chat, 1), R.id.txt_nome_utente));

        chat.sendButton.performClick(); // empty input in a group
        // In a group, an empty input shows the beta-features notice rather than starting an audio
        // message.
        assertTrue(shows(ShadowDialog.getLatestDialog(), R.string.groups_beta_features_missing));
    }

    @Test
    public void warnsAtNinetyAndHundredMessagesOnceEach() {
        ConversazioneActivity chat = open(false);
        List<Integer> warnedAt = new ArrayList<>();
        for (int i = 0; i < 105; i++) {
            chat.messageInput.setText("m" + i);
            chat.sendButton.performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && shows(d, R.string.too_much_msgs)) {
                warnedAt.add(chat.messages.size());
                // Dismissing matters because shows() then returns false for this dialog, so later
                // sends cannot count the same warning twice.
                d.dismiss();
            }
        }
        assertEquals(Arrays.asList(91, 101), warnedAt);
        // Sending goes on past both warnings; the last of the 105 messages is stored as me.
        assertTrue(stored(chat).endsWith("|0 m104|"));
    }

    /** Answers the system's permission screen the app started. */
    private static void answerPermissions(Activity activity, int result) {
        // Takes the permission screen the app started, answers every permission with the same
        // result, and feeds that back as the system screen's reply.
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = screen.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        // Granting in the shadow application makes later permission checks pass, so a second tap
        // skips the request.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(activity.getApplication()).grantPermissions(names);
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    @Test
    public void pictureMessageAsksStoragePermission() throws Exception {
        ConversazioneActivity chat = open(false);
        // Drains intents queued while the chat opened, so the next lookup sees only what the
        // camera button starts.
        while (shadowOf(chat).getNextStartedActivityForResult() != null) { } // contact info
        chat.cameraButton.performClick();
        assertTrue(Arrays.asList(shadowOf(chat).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        answerPermissions(chat, PackageManager.PERMISSION_DENIED);
        // A denied request shows no_permissions and starts no picker.
        assertTrue(shows(ShadowDialog.getLatestDialog(), R.string.no_permissions));
        assertNull(shadowOf(chat).getNextStartedActivityForResult());

        chat.cameraButton.performClick();
        answerPermissions(chat, PackageManager.PERMISSION_GRANTED);
        IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture(300, 200)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Index 1 because index 0 is the date row; type 0 means the picture was sent as me.
        WhatsappMessage sent = chat.messages.get(1);
        assertEquals(0, sent.type);
        assertTrue(new File(sent.getPicture()).isFile());
        // The message points to a real file, and the same path is what the database returns.
        assertEquals(sent.getPicture(), WhatsappMessageDatabase.getInstance(chat).loadMessages(chat.contact.id).first.get(1).getPicture());
        assertEquals("wa_message_row_me_photo", layout(row(chat, 1)));

        // a second picture is a file of its own; each row keeps its own image
        chat.cameraButton.performClick();
        // Storage is already granted at this point, so this tap goes straight to the picker with
        // no permission step.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picture(64, 96)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap first = BitmapFactory.decodeFile(chat.messages.get(1).getPicture());
        Bitmap second = BitmapFactory.decodeFile(chat.messages.get(2).getPicture());
        // Both files decode at their original sizes, so the second pick did not overwrite the
        // first, even though picture() reuses one file name.
        assertEquals(Arrays.asList(300, 200, 64, 96), Arrays.asList(first.getWidth(), first.getHeight(), second.getWidth(), second.getHeight()));
    }

    @Test
    public void dateDividerDotsSettingAndBackground() throws Exception {
        ConversazioneActivity chat = open(false);
        Menu menu = ((Toolbar) chat.findViewById(R.id.my_toolbar)).getMenu();
        // addDateLabel inserts a date row at index 1 holding the default divider text.
        menu.findItem(R.id.dots_conv_menu).getSubMenu().performIdentifierAction(R.id.addDateLabel, 0);
        assertEquals("wa_message_row_data", layout(row(chat, 1)));
        assertEquals(chat.getString(R.string.default_date_divider), text(row(chat, 1), R.id.txt_messaggio));

        menu.findItem(R.id.dots_conv_menu).getSubMenu().performIdentifierAction(R.id.showDotsSettings, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // showDotsSettings stores false under SHOW_DOTS_KEY, hides the dots menu and unchecks its
        // twin item in the attachment menu.
        assertFalse(chat.preferences.getBoolean(ConversazioneActivity.SHOW_DOTS_KEY, true));
        assertFalse(menu.findItem(R.id.dots_conv_menu).isVisible());
        assertFalse(menu.findItem(R.id.attachment_conv_menu).getSubMenu().findItem(R.id.showDotsSettings).isChecked());

        // Granting storage up front lets editBackground open the picker with no permission step.
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String old = null;
        for (int side : new int[]{500, 1000}) { // the second background replaces the first
            // Holds the current background path before each pass; after the loop it is the first
            // background's file.
            old = chat.contact.getBackgroundImageUrl();
            menu.findItem(R.id.attachment_conv_menu).getSubMenu().performIdentifierAction(R.id.editBackground, 0);
            shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(picture(side, side)));
            // The picked image leads to a crop screen, which is built for real and whose result is
            // handed back to the chat.
            Intent cropIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
            Activity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
            shadowOf(chat).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        }
        // Setting the second background removed the first background's file.
        assertFalse(new File(old).exists());

        Bitmap background = BitmapFactory.decodeFile(chat.contact.getBackgroundImageUrl());
        Point screen = new Point();
        chat.getWindowManager().getDefaultDisplay().getSize(screen);
        // The square pictures are cropped to the screen's aspect ratio, within 0.01.
        assertEquals(screen.x / (float) screen.y, background.getWidth() / (float) background.getHeight(), 0.01);
        // The background image view is filled after a delay, so the test polls up to 50 times 20
        // ms, idling the main looper each time, until a drawable is set.
        for (int i = 0; i < 50 && chat.backgroundImage.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(chat.backgroundImage.getDrawable());
    }

    @Test
    public void messageDatabaseDeletesByTypeAndSetsReadStatusPerConversation() {
        // Built directly rather than through getInstance, so the test works on this one database
        // object.
        WhatsappMessageDatabase db = new WhatsappMessageDatabase(RuntimeEnvironment.getApplication());
        int[][] rows = {{1, 0}, {1, 5}, {1, 5}, {2, 5}, {2, 1}}; // conversation, type
        for (int[] r : rows) db.insertMessage(r[0], message(r[1], false, null, 0));
        // The second element is 5 after five inserts across both conversations, not the three rows
        // of conversation 1.
        assertEquals(5, (int) db.loadMessages(1).second);
        assertTrue(db.deleteByType(5));
        // deleteByType removes type 5 rows across every conversation and returns true only when
        // something was deleted; the second call finds none.
        assertFalse(db.deleteByType(5));
        // Only conversation 1's rows take read status 2; conversation 2's remaining row keeps 0.
        db.updateReadStatus(1, 2);
        List<WhatsappMessage> one = db.loadMessages(1).first, two = db.loadMessages(2).first;
        assertEquals(1, one.size());
        assertEquals(2, one.get(0).getReadStatus());
        assertEquals(1, two.size());
        assertEquals(1, two.get(0).type);
        assertEquals(0, two.get(0).getReadStatus());
    }

    @Test
    public void messageRowsFollowTypeAudioPictureAndMember() {
        ConversazioneActivity chat = open(true);
        // Anna's member id is used as the type of her messages.
        int anna = GroupDatabase.getInstance(chat).insertGroupMember(chat.contact.id, new GroupTheme(0, "Anna", "#ff0000", "", "", ""));
        // Message types: 0 is me, anna is a member, 99 matches no member, and -1 is the date row.
        ArrayList<WhatsappMessage> list = new ArrayList<>(Arrays.asList(message(0, true, null, 1),
                message(0, false, "p.png", 2), message(0, false, null, 0), message(anna, false, "p.png", 2),
                message(anna, true, null, 2), message(99, false, null, 2), message(-1, false, null, 2)));
        MessagesAdapter adapter = new MessagesAdapter(chat, list, chat.contact, "", GroupDatabase.getInstance(chat).getGroup(chat.contact.id));
        ListView parent = new ListView(chat);
        String[] layouts = {"me_audio", "me_photo", "me", "friend_photo", "friend_audio", "friend", "data"};
        for (int i = 0; i < layouts.length; i++)
            assertEquals("wa_message_row_" + layouts[i], layout(adapter.getView(i, null, parent)));
        // Ticks on the first three "me" rows: read status 1 gives v_2_gray, 2 gives v_2_blues and
        // 0 gives v_1_gray.
        int[] ticks = {R.drawable.v_2_gray, R.drawable.v_2_blues, R.drawable.v_1_gray};
        for (int i = 0; i < ticks.length; i++)
            assertEquals(ticks[i], shadowOf(((ImageView) adapter.getView(i, null, parent)
                    .findViewById(R.id.stato_lettura)).getDrawable()).getCreatedFromResId());
        assertEquals("Anna", text(adapter.getView(3, null, parent), R.id.txt_nome_utente));
        // A type that matches no group member shows "NOT FOUND!" in place of a name.
        assertEquals("NOT FOUND!", text(adapter.getView(5, null, parent), R.id.txt_nome_utente));
    }
}
