/*
 * Robolectric tests that drive the contact info, profile and group member screens end to end, then
 * check both the chat screen and what the databases stored. Screens are chained the way the system
 * would chain them. The started-for-result intent is taken from the caller's shadow and sent
 * through a Parcel, so extras arrive as deserialized copies. The finished screen's result is then
 * passed back with receiveResult before the main looper is idled. Dialog helpers find the latest
 * dialog's views by type or text and tap its OK button.
 */
package com.dalbera.fakemessages;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalbera.fakemessages.Group.GroupSection;
import com.dalbera.fakemessages.Group.GroupTheme;
import com.dalbera.fakemessages.Profile.ProfileActivity;
import com.dalbera.fakemessages.WhatsappManager.Conversation;
import com.dalbera.fakemessages.WhatsappManager.ConversationDatabase;
import com.dalbera.fakemessages.WhatsappManager.GroupDatabase;
import com.dalbera.fakemessages.WhatsappManager.WhatsappMessage;
import com.dalbera.fakemessages.WhatsappManager.WhatsappMessageDatabase;
import com.dalbera.fakemessages.adapters.GroupUsersAdapter;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ContactAndGroupTest {

    /**
     * Replaced before each test with the application TestApp.fresh returns; the tests read its
     * databases and shared fields.
     */
    AnalyticsApplication app;

    @Before
    public void setUp() {
        app = (AnalyticsApplication) TestApp.fresh();
    }

    /** Stores a conversation as MainActivity does and opens its chat. */
    private ConversazioneActivity openChat(String name, boolean group) {
        Conversation c = new Conversation();
        c.setFriendName(name);
        ConversationDatabase db = ConversationDatabase.getInstance(app);
        // Inserts the conversation as a group or not, then reads back the id the database
        // assigned, so the chat and later lookups refer to the stored row.
        db.insertConversation(c, WhatsappMessageDatabase.getInstance(app), group);
        c.id = db.getLastId();
        // Also set on the object, so the intent's copy carries the group flag.
        c.setGroup(group);
        Intent in = new Intent(app, ConversazioneActivity.class).putExtra("con", c).putExtra("con_pos", 0);
        return Robolectric.buildActivity(ConversazioneActivity.class, in).setup().get();
    }

    /**
     * Used after a single conversation was stored, so index 0 is that one.
     */
    private Conversation stored() {
        return ConversationDatabase.getInstance(app).getConversations(WhatsappMessageDatabase.getInstance(app)).get(0);
    }

    /** Follows the activity the caller started for a result and sets it up. */
    private <T extends Activity> T follow(Activity from, Class<T> cls) {
        // This consumes the record of the started activity, so callers that still need the intent
        // peek at it first.
        Intent next = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // The new screen gets a parcelled copy, never the caller's own objects, so later asserts
        // see only what came back through results.
        return Robolectric.buildActivity(cls, parcelled(next)).setup().get();
    }

    /** A copy of the intent as it crosses between activities (its extras serialized). */
    private static Intent parcelled(Intent in) {
        Parcel p = Parcel.obtain();
        in.writeToParcel(p, 0);
        // Rewinds the parcel so reading starts at the data just written.
        p.setDataPosition(0);
        Intent out = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return out;
    }

    /** Hands a finished activity's result back to the one that started it. */
    private void giveBack(Activity from, Activity to, Intent started) {
        ShadowActivity s = shadowOf(from);
        assertTrue(from.isFinishing());
        // The result intent is parcelled too, as on a device, before the caller's onActivityResult
        // sees it.
        shadowOf(to).receiveResult(started, s.getResultCode(), parcelled(s.getResultIntent()));
        // Lets work posted by the result handling run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, to see the circle
    @Test
    public void contactInfoEditsNameStatusAndPictureAndUpdatesTheChat() throws Exception {
        ConversazioneActivity chat = openChat("Ann", false);
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.editContactInfo));
        // Peeked, not taken, so follow can still consume it and the intent is kept for giveBack.
        Intent infoIntent = shadowOf(chat).peekNextStartedActivityForResult().intent;
        ConversazioneInfoActivity info = follow(chat, ConversazioneInfoActivity.class);

        ((EditText) info.findViewById(R.id.txtConvvName)).setText("Bea");
        ((RadioGroup) info.findViewById(R.id.rdGroup)).check(R.id.rdOnline);

        // picture: pick (request 200), crop (request 203) to a 1:1 circle
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Two rounds of pick and crop; each round saves a new file and must delete the one before.
        String picture = null;
        for (int colour : new int[]{0xFF0000FF, 0xFFFF0000}) { // the second picture replaces the first
            String old = picture;
            info.findViewById(R.id.lytProfileImage).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
            assertEquals(200, pick.requestCode);
            File picked = new File(app.getCacheDir(), "picked.png");
            FileOutputStream out = new FileOutputStream(picked);
            // An 80 by 40 solid picture, wider than tall, so the 1:1 crop has to cut it.
            Bitmap image = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
            image.eraseColor(colour);
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // A picked image comes back as a file uri, which makes the screen start the cropper
            // with request 203.
            shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
            assertEquals(203, crop.requestCode);
            CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
            // The cropper is set up with the crop intent as given and is already finishing with
            // its result, which this hands back.
            giveBack(cropper, info, crop.intent);

            picture = info.conversation.getUserPictureUrl();
            assertTrue(new File(picture).isFile());
            // The previous picture file is gone once the new one is saved.
            if (old != null) assertFalse(new File(old).exists());
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture, bounds);
        // 80 by 40 cut to 1:1 keeps the shorter side: 40 by 40.
        assertEquals(40, bounds.outWidth);
        assertEquals(40, bounds.outHeight);

        info.findViewById(R.id.btnConvSave).performClick();
        // Saving returns the edited conversation to the chat, which updates its header and the
        // database.
        giveBack(info, chat, infoIntent);

        assertEquals("Bea", ((TextView) chat.findViewById(R.id.txtNomePersona)).getText().toString());
        assertEquals("online", ((TextView) chat.findViewById(R.id.txtUltimoAccesso)).getText().toString());
        Conversation saved = stored();
        assertEquals("Bea", saved.getFriendName());
        assertEquals("online", saved.getLastSeen());
        assertEquals(picture, saved.getUserPictureUrl());
        // the header shows the red picture cut to a circle: clear corner, red centre
        Drawable avatar = null;
        // Polls up to 100 times, 20 ms apart, for the image loader to set a TransitionDrawable,
        // the crossfade from placeholder to the loaded picture.
        for (int k = 0; k < 100 && !(avatar instanceof TransitionDrawable); k++) {
            Thread.sleep(20);
            idle();
            avatar = ((ImageView) chat.findViewById(R.id.immagineUtente)).getDrawable();
        }
        // Layer 1 is the loaded picture, drawn into a 40 by 40 bitmap.
        Drawable shown = ((TransitionDrawable) avatar).getDrawable(1);
        Bitmap drawn = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        shown.setBounds(0, 0, 40, 40);
        shown.draw(new Canvas(drawn));
        // 0 is a fully transparent pixel: the corner lies outside the circle.
        assertEquals(0, drawn.getPixel(0, 0));
        assertEquals(0xFFFF0000, drawn.getPixel(20, 20));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Views of a type (and of a text, when given) under root, in layout order. */
    private static <V extends View> ArrayList<V> find(View root, Class<V> cls, String text, ArrayList<V> into) {
        // Depth-first in pre-order, which matches layout order. A text filter casts to TextView,
        // so it applies only when cls is a TextView type.
        if (cls.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString())))
            into.add(cls.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                find(((ViewGroup) root).getChildAt(i), cls, text, into);
        return into;
    }

    private static View latest() {
        idle();
        // Idles first so a dialog shown by posted work already exists; the decor view is the root
        // of the whole dialog.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Types into the latest dialog's text box and taps its OK. */
    private static void typeAndOk(String text) {
        // Uses the first text box in the dialog.
        find(latest(), EditText.class, null, new ArrayList<EditText>()).get(0).setText(text);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks the colour swatch at index in the latest (colour) dialog and taps OK; returns it. */
    private static int pickColour(int index) {
        // Swatches are the TextViews tagged with an Integer colour; index counts only those, in
        // layout order.
        TextView swatch = find(latest(), TextView.class, null, new ArrayList<TextView>()).stream()
                .filter(v -> v.getTag() instanceof Integer).toArray(TextView[]::new)[index];
        swatch.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The tag is the colour value that callers later compare, masked to its low 24 bits.
        return (Integer) swatch.getTag();
    }

    private static View row(ConversazioneInfoActivity info, int position) {
        ListView list = info.findViewById(R.id.lstGroupUsers);
        // Asks the adapter for a fresh row at that position, so its buttons carry the listeners
        // bound for that row.
        return list.getAdapter().getView(position, null, list);
    }

    private static void send(ConversazioneActivity chat, String text, int member) {
        ((EditText) chat.findViewById(R.id.messageEditText)).setText(text);
        chat.findViewById(R.id.btnInviaMessaggioAmico).performClick();
        idle();
        // Sending in a group opens a chooser of members; the item index picks the sender.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(member);
        idle();
    }

    private static String header(ConversazioneActivity chat) {
        // For a group this line lists the member names.
        return ((TextView) chat.findViewById(R.id.txtUltimoAccesso)).getText().toString();
    }

    @Test
    public void groupMembersAddRenameRecolourDeleteWithTheirMessages() {
        ConversazioneActivity friend = openChat("My friend", false);
        // A one-to-one chat gets a friend message first; the end of the test checks that deleting
        // a group member leaves it alone.
        friend.messageInput.setText("Ciao, sono il tuo amico");
        friend.inviteFriendButton.performClick();
        ConversazioneActivity chat = openChat("Team", true);
        // A new group lists only the user.
        assertEquals("You", header(chat));
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.editContactInfo));
        Intent infoIntent = shadowOf(chat).peekNextStartedActivityForResult().intent;
        ConversazioneInfoActivity info = follow(chat, ConversazioneInfoActivity.class);
        info.findViewById(R.id.btnAddUserGroup).performClick();
        typeAndOk("Zoe");
        // Swatch 1 goes to Zoe and swatch 2 to bob; each add asks for a name, then a colour.
        int zoeColour = pickColour(1);
        info.findViewById(R.id.btnAddUserGroup).performClick();
        typeAndOk("bob");
        pickColour(2);
        assertEquals(2, ((ListView) info.findViewById(R.id.lstGroupUsers)).getAdapter().getCount());
        info.findViewById(R.id.btnConvSave).performClick();
        giveBack(info, chat, infoIntent);
        // The header lists bob, the user as You, and Zoe in case-insensitive alphabetical order,
        // not in the order they were added.
        assertEquals("bob, You, Zoe", header(chat));

        // Chooser items follow member order: 0 is Zoe, 1 is bob.
        send(chat, "from Zoe", 0);
        send(chat, "from Bob", 1);
        int zoe = chat.groupMembers.items.keyAt(0);
        assertEquals(1, zoe); // the friend's messages in one-to-one chats have that type too
        assertEquals(zoe, chat.messages.get(0).getType());
        // Example: a swatch of 0xFFE53935 is kept as #E53935; the mask drops alpha and %06X pads
        // to six digits.
        assertEquals(String.format("#%06X", zoeColour & 0xFFFFFF), chat.groupMembers.items.get(zoe).getHexColor());

        chat.onOptionsItemSelected(new RoboMenuItem(R.id.editContactInfo));
        infoIntent = shadowOf(chat).peekNextStartedActivityForResult().intent;
        info = follow(chat, ConversazioneInfoActivity.class);
        // Rows follow ascending member ids: row 0 is Zoe and row 1 is bob. So bob becomes Rob with
        // swatch 5, and Zoe is deleted after confirming yes.
        row(info, 1).findViewById(R.id.btnRenameUser).performClick();
        typeAndOk("Rob");
        row(info, 1).findViewById(R.id.btnChangeColor).performClick();
        int robColour = pickColour(5);
        row(info, 0).findViewById(R.id.btnDeleteUser).performClick();
        find(latest(), Button.class, app.getString(android.R.string.yes), new ArrayList<Button>()).get(0).performClick();
        info.findViewById(R.id.btnConvSave).performClick();
        giveBack(info, chat, infoIntent);

        assertEquals("Rob, You", header(chat));
        // Zoe's message went with her; only bob's remains.
        assertEquals(1, chat.messages.size());
        assertEquals("from Bob", chat.messages.get(0).getMessage());
        GroupSection group = GroupDatabase.getInstance(app).getGroup(chat.contact.id);
        assertEquals(1, group.items.size());
        assertEquals("Rob", group.items.valueAt(0).title);
        // The database keeps the colour as six hex digits without the #.
        assertEquals(String.format("%06X", robColour & 0xFFFFFF), group.items.valueAt(0).colorHex);

        // after a restart the list shows the one-to-one chat's friend message still there
        TestApp.pastIntro();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Row 0, the one-to-one chat, still shows its friend message, so the deletion was limited
        // to the group's own messages.
        assertEquals("Ciao, sono il tuo amico", ((TextView) MainListTest.row(main, 0).findViewById(R.id.txtConvUltimaChat)).getText().toString());
        assertEquals("from Bob", ((TextView) MainListTest.row(main, 1).findViewById(R.id.txtConvUltimaChat)).getText().toString());
    }

    @Test
    public void profileFromTheHeaderShowsAndEditsStatusAndPhone() {
        ConversazioneActivity chat = openChat("Ann", false);
        // Tapping the chat's toolbar opens the profile for a result.
        chat.findViewById(R.id.layoutToolbarConv).performClick();
        Intent profileIntent = shadowOf(chat).peekNextStartedActivityForResult().intent;
        ProfileActivity profile = follow(chat, ProfileActivity.class);
        assertEquals("Ann", ((TextView) profile.findViewById(R.id.nameProfile)).getText().toString());
        // These are the values the new conversation carries, shown by the profile header and phone
        // field.
        assertEquals("last seen today at 10:00", ((TextView) profile.findViewById(R.id.lastSeenProfile)).getText().toString());
        assertEquals("+1 555 0100", ((TextView) profile.findViewById(R.id.txtProfilePhone)).getText().toString());

        int[] fields = {R.id.txtProfileStatus, R.id.txtProfileStatusDate, R.id.txtProfilePhone, R.id.txtProfilePhoneType};
        String[] values = {"Busy", "yesterday", "+39 333 1234567", "Home"};
        // Each tap opens that field's edit dialog; typing and OK replace the shown text.
        for (int i = 0; i < fields.length; i++) {
            profile.findViewById(fields[i]).performClick();
            typeAndOk(values[i]);
        }
        profile.onBackPressed();
        // The position sent in by openChat comes back unchanged.
        assertEquals(0, shadowOf(profile).getResultIntent().getIntExtra("con_pos", -1));
        giveBack(profile, chat, profileIntent);

        // The chat's result handling has written the edits to the database; the name was not among
        // the edited fields and stays.
        Conversation saved = stored();
        assertEquals("Busy", saved.getStatusText());
        assertEquals("yesterday", saved.getStatusDate());
        assertEquals("+39 333 1234567", saved.getPhoneNumber());
        assertEquals("Home", saved.getPhoneType());
        assertEquals("Ann", saved.getFriendName());
    }

    @Test
    public void groupDatabaseKeepsEachMemberFieldInItsOwnColumn() {
        GroupDatabase db = GroupDatabase.getInstance(app);
        // Each insert returns the new member's id; the two members go to groups 5 and 6.
        int zoe = db.insertGroupMember(5, new GroupTheme(0, "Zoe", "E53935", "/pic.png", "12:00", "Hey"));
        int other = db.insertGroupMember(6, new GroupTheme(0, "Other", "000000", "", "", ""));
        GroupTheme t = db.getGroup(5).items.get(zoe);
        // The constructor's strings land in title, colour, picture, status date and status text,
        // in that order.
        assertEquals(asList("Zoe", "E53935", "/pic.png", "12:00", "Hey"), asList(t.title, t.colorHex, t.userPictureUrl, t.statusDate, t.statusText));
        t.title = "Zed";
        t.colorHex = "1E88E5";
        t.statusText = "Bye";
        // Updates the stored row with t's id; the unchanged picture and status date survive.
        db.updateGroupMember(t);
        GroupSection five = db.getGroup(5);
        assertEquals(1, five.items.size());
        t = five.getItem(zoe);
        assertEquals(asList("Zed", "1E88E5", "/pic.png", "12:00", "Bye"), asList(t.title, t.colorHex, t.userPictureUrl, t.statusDate, t.statusText));
        // A member of group 6 is not part of group 5.
        assertNull(five.getItem(other));

        assertTrue(db.deleteMembersOfGroup(5));
        assertEquals(0, db.getGroup(5).items.size());
        assertTrue(db.deleteMember(other));
        // A second delete finds no row and reports false.
        assertFalse(db.deleteMember(other));
    }

    @Test
    public void memberDeleteAsksFirstThenDropsThatRowMemberAndTheirMessagesOnly() {
        // A plain activity hosts the adapter's dialogs.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GroupDatabase groups = GroupDatabase.getInstance(app);
        WhatsappMessageDatabase messages = WhatsappMessageDatabase.getInstance(app);
        groups.insertGroupMember(8, new GroupTheme(0, "Old", "000000", "", "", "")); // ids then differ from rows
        GroupSection section = new GroupSection(9);
        for (String name : new String[]{"Ann", "Ben"}) {
            GroupTheme member = new GroupTheme(0, name, "E53935", "", "", "");
            // The section's keys are the database ids, so the adapter works with the same ids that
            // the messages use as their type.
            member.id = groups.insertGroupMember(9, member);
            section.items.put(member.id, member);
            WhatsappMessage m = new WhatsappMessage();
            m.setMessage("by " + name);
            m.setType(member.id);
            // A message's type is its sender's member id.
            messages.insertMessage(9, m);
        }
        int ben = section.items.keyAt(1);
        // with self: rows Me, Ann, Ben
        GroupUsersAdapter adapter = new GroupUsersAdapter(host, section.items, host.getFragmentManager(), true, true, host, app);
        // Row 2 is Ben, after the self row and Ann.
        View row = adapter.getView(2, null, new ListView(host));
        row.findViewById(R.id.btnDeleteUser).performClick();
        // Answering no changes nothing: all three rows stay.
        find(latest(), Button.class, app.getString(android.R.string.no), new ArrayList<Button>()).get(0).performClick();
        assertEquals(3, adapter.getCount());
        row.findViewById(R.id.btnDeleteUser).performClick();
        find(latest(), Button.class, app.getString(android.R.string.yes), new ArrayList<Button>()).get(0).performClick();

        assertEquals(asList("Me", "Ann"), asList(adapter.getGroupUser(0).title, adapter.getGroupUser(1).title));
        assertEquals(2, adapter.getCount());
        // The shared list receives Ben's member id, not his row number 2.
        assertEquals(asList(ben), app.selectedItems);
        GroupSection left = groups.getGroup(9);
        assertEquals(1, left.items.size());
        assertEquals("Ann", left.items.valueAt(0).title);
        // loadMessages returns a pair; first holds the messages, and only Ann's remains.
        ArrayList<WhatsappMessage> kept = messages.loadMessages(9).first;
        assertEquals(1, kept.size());
        assertEquals("by Ann", kept.get(0).getMessage());
    }

    @Test
    public void infoOpensOnTheStoredStatusAndSavesACustomOne() {
        Conversation c = new Conversation();
        // A last seen equal to the writing string selects the writing button on open.
        c.setLastSeen(app.getString(R.string.writing));
        Intent in = new Intent(app, ConversazioneInfoActivity.class).putExtra("con", c).putExtra("con_pos", 3);
        ConversazioneInfoActivity info = Robolectric.buildActivity(ConversazioneInfoActivity.class, in).setup().get();
        RadioGroup status = info.findViewById(R.id.rdGroup);
        EditText text = info.findViewById(R.id.txtConvLastSeen);
        assertEquals(R.id.rdWriting, status.getCheckedRadioButtonId());
        // With a preset status the text box is disabled and shows the default last seen text.
        assertFalse(text.isEnabled());
        assertEquals(app.getString(R.string.default_last_seen), text.getText().toString());

        status.check(R.id.rdCustom);
        // Choosing custom enables the box; back then returns what was typed as the last seen.
        assertTrue(text.isEnabled());
        text.setText("away");
        info.onBackPressed();
        Intent result = shadowOf(info).getResultIntent();
        assertEquals("away", ((Conversation) result.getSerializableExtra("con")).getLastSeen());
        // The position 3 from the intent comes back unchanged.
        assertEquals(3, result.getIntExtra("con_pos", -1));
    }

    @Test
    public void refusedStorageShowsTheNoPermissionDialogAndNoPicker() {
        Intent in = new Intent(app, ConversazioneInfoActivity.class).putExtra("con", new Conversation());
        ConversazioneInfoActivity info = Robolectric.buildActivity(ConversazioneInfoActivity.class, in).setup().get();
        info.findViewById(R.id.lytProfileImage).performClick();
        // The permissions the screen asked for, answered below as both denied.
        String[] asked = shadowOf(info).getLastRequestedPermission().requestedPermissions;
        // Takes the permission request off the started list, so the check at the end sees only a
        // picker.
        shadowOf(info).getNextStartedActivityForResult(); // the permission request itself
        // -1 is PERMISSION_DENIED for both permissions; 69 is passed as the request code.
        info.onRequestPermissionsResult(69, asked, new int[]{-1, -1});
        assertEquals(1, find(latest(), TextView.class, app.getString(R.string.no_permissions), new ArrayList<TextView>()).size());
        // Nothing further was started: no picker after a refusal.
        assertNull(shadowOf(info).getNextStartedActivityForResult());
    }
}
