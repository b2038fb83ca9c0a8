/*
 * Robolectric tests for the conversation list screen. Most tests seed the conversation and message
 * stores directly, launch the main activity, and then drive its rows, context menu, floating
 * new-chat menu and navigation drawer as a user would. Afterwards they check both the rendered
 * rows and what the stores and files on disk hold. Every test starts from the Application returned
 * by TestApp.fresh() and the store singletons taken from it in setUp, so seeding must happen
 * before launch() for rows to appear. The last tests call the conversation store and the file
 * helper without any screen, including an upgrade from hand-written older schemas.
 */
package com.dalbera.fakemessages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbera.fakemessages.Group.GroupTheme;
import com.dalbera.fakemessages.Utils.FileUtils;
import com.dalbera.fakemessages.Welcome.MainIntroActivity;
import com.dalbera.fakemessages.WhatsappManager.Conversation;
import com.dalbera.fakemessages.WhatsappManager.ConversationDatabase;
import com.dalbera.fakemessages.WhatsappManager.GroupDatabase;
import com.dalbera.fakemessages.WhatsappManager.WhatsappMessage;
import com.dalbera.fakemessages.WhatsappManager.WhatsappMessageDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainListTest {

    /**
     * Replaced before every test, together with the store singletons resolved against it; seed()
     * writes through both stores, and assertions read them back to see what the screen persisted.
     */
    private Application app;
    private ConversationDatabase convDb;
    private WhatsappMessageDatabase msgDb;

    @Before
    public void setUp() throws Exception {
        app = TestApp.fresh();
        convDb = ConversationDatabase.getInstance(app);
        msgDb = WhatsappMessageDatabase.getInstance(app);
    }

    /**
     * Creates an empty file in the app's files directory for a chat or message to reference. The
     * assertion fails if the name already exists, so a later exists() check can only be false
     * because the screen deleted it.
     */
    private File file(String name) throws Exception {
        File f = new File(app.getFilesDir(), name);
        assertTrue(f.createNewFile());
        return f;
    }

    /**
     * Stores a chat holding exactly one message of the given type and picture path. The long row
     * id returned by the insert is narrowed to int and written into c.id, which later update,
     * delete and group-member calls use to address the same row.
     */
    private Conversation seed(String name, int messageType, String picture) {
        Conversation c = new Conversation();
        c.setFriendName(name);
        WhatsappMessage m = new WhatsappMessage();
        m.setMessage("hi " + name);
        m.setType(messageType);
        m.setPicture(picture);
        ArrayList<WhatsappMessage> list = new ArrayList<>();
        list.add(m);
        c.setMessages(list);
        c.id = (int) convDb.insertConversation(c, msgDb, false);
        return c;
    }

    /**
     * Runs the activity through its full lifecycle, then drains the main looper so anything it
     * posted, such as filling the list, has run before the test reads views.
     */
    private MainActivity launch() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static View row(MainActivity a, int position) {
        ListView list = a.findViewById(R.id.listaConversazioni);
        // A ListView is not laid out in a Robolectric test, so populateItems creates its child
        // rows from the adapter; the list is never scrolled, so child index equals adapter
        // position.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    private static String name(MainActivity a, int position) {
        return ((TextView) row(a, position).findViewById(R.id.txtConvNome)).getText().toString();
    }

    private static int ticks(MainActivity a, int position) {
        ImageView v = row(a, position).findViewById(R.id.stato_lettura);
        // Gives the resource id the read-status drawable was created from, so it can be compared
        // with R.drawable constants.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    // long-presses a row and picks an item of its context menu
    private static void contextMenu(MainActivity a, int position, int item) {
        ListView list = a.findViewById(R.id.listaConversazioni);
        list.showContextMenuForChild(row(a, position));
        // The context menu shows as an AlertDialog whose list holds the menu items in order, and
        // item is that index; the tests use 0 to read all, 1 to read none and 2 to delete. Idling
        // afterwards lets the list refresh before the caller asserts.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapDrawer(MainActivity a, int title) {
        ArrayList<View> toggle = new ArrayList<>();
        // The drawer toggle has no id to look up here, so it is found by its content description
        // and is assumed to be the only such view.
        a.findViewById(R.id.toolbar).findViewsWithText(toggle, a.getString(R.string.navigation_drawer_open),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        toggle.get(0).performClick(); // opens the drawer
        ViewGroup nav = a.findViewById(R.id.nav_view);
        assertEquals(View.VISIBLE, nav.getVisibility());
        // Every direct child of the drawer is assumed to be a TextView row; the one whose text
        // equals the title string is clicked, and the drawer must be hidden once the choice has
        // run.
        for (int i = 0; i < nav.getChildCount(); i++) {
            TextView rowView = (TextView) nav.getChildAt(i);
            if (rowView.getText().toString().equals(a.getString(title))) {
                rowView.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(View.GONE, nav.getVisibility());
                return;
            }
        }
        // Reached only when no drawer row carries the title, so a renamed or missing item fails
        // here rather than silently doing nothing.
        fail("no drawer row " + a.getString(title));
    }

    @Test
    public void firstStartShowsIntroOnceThenEmptyListUnderAppOrFakeName() {
        MainActivity a = launch();
        Intent intro = shadowOf(a).getNextStartedActivity();
        assertEquals(MainIntroActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals(View.VISIBLE, a.findViewById(R.id.txtNoConversations).getVisibility());
        assertEquals("Fake Messages", a.getActionBar().getTitle().toString());

        MainIntroActivity slides = Robolectric.buildActivity(MainIntroActivity.class, intro).setup().get();
        ArrayList<View> shown = new ArrayList<>();
        slides.getWindow().getDecorView().findViewsWithText(shown, slides.getString(R.string.welcome_features), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
        // Three taps on the last button of the intro's bottom bar page through the slides until it
        // finishes. The bar is reached as the second child of the content view's first child, so a
        // change to that layout breaks this lookup.
        for (int i = 0; i < 3; i++) {
            ViewGroup bar = (ViewGroup) ((ViewGroup) slides.findViewById(android.R.id.content)).getChildAt(0);
            ViewGroup buttons = (ViewGroup) bar.getChildAt(1);
            buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        }
        assertTrue(slides.isFinishing());

        // The fake app name is stored in the PREF preferences under fkappname, the key the main
        // screen reads for its title.
        app.getSharedPreferences("PREF", 0).edit().putString("fkappname", "Chatter").apply();
        MainActivity again = launch();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals("Chatter", again.getActionBar().getTitle().toString());
    }

    @Test
    public void newChatAndNewGroupFromFloatingMenuAreStoredAndOpenWithTodayAndInfo() {
        MainActivity a = launch();
        ViewGroup menu = a.findViewById(R.id.fabNewConv);
        // The floating menu's last child is clicked first to open the menu; only then is its
        // new-chat action clicked.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        a.findViewById(R.id.action_new_chat).performClick();
        ShadowActivity.IntentForResult chat = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ConversazioneActivity.class.getName(), chat.intent.getComponent().getClassName());
        // The expected request code; receiveResult below finds it again from this same intent, so
        // the list gets its result under 1818.
        assertEquals(1818, chat.requestCode);
        assertEquals("My friend", name(a, 0));
        assertEquals(View.GONE, a.findViewById(R.id.txtNoConversations).getVisibility());

        ConversazioneActivity conv = Robolectric.buildActivity(ConversazioneActivity.class, chat.intent).setup().get();
        ListView messages = conv.findViewById(R.id.listaMessaggi);
        assertEquals("TODAY", ((WhatsappMessage) messages.getAdapter().getItem(0)).getMessage());
        assertEquals(ConversazioneInfoActivity.class.getName(),
                shadowOf(conv).getNextStartedActivity().getComponent().getClassName());
        // Leaving the chat sets its result; handing that result to the list refreshes the row,
        // whose last-chat text becomes the date row's TODAY.
        conv.onBackPressed();
        shadowOf(a).receiveResult(chat.intent, android.app.Activity.RESULT_OK, shadowOf(conv).getResultIntent());
        assertEquals("TODAY", ((TextView) row(a, 0).findViewById(R.id.txtConvUltimaChat)).getText().toString());

        menu.getChildAt(menu.getChildCount() - 1).performClick();
        a.findViewById(R.id.action_new_group).performClick();
        assertEquals("My group", name(a, 1));
        Intent group = shadowOf(a).getNextStartedActivityForResult().intent;
        conv = Robolectric.buildActivity(ConversazioneActivity.class, group).setup().get();
        // In a group chat, the 'you' string takes the place of the last-seen line.
        assertEquals(conv.getString(R.string.you), ((TextView) conv.findViewById(R.id.txtUltimoAccesso)).getText().toString());
        messages = conv.findViewById(R.id.listaMessaggi);
        assertEquals("TODAY", ((WhatsappMessage) messages.getAdapter().getItem(0)).getMessage());
        assertEquals(ConversazioneInfoActivity.class.getName(),
                shadowOf(conv).getNextStartedActivity().getComponent().getClassName());
        // Stored chats come back in creation order: the plain chat, whose first message is the
        // type -1 date row, then the group.
        ArrayList<Conversation> stored = convDb.getConversations(msgDb);
        assertEquals(2, stored.size());
        assertFalse(stored.get(0).isGroup());
        assertEquals(-1, stored.get(0).getMessages().get(0).getType());
        assertTrue(stored.get(1).isGroup());
    }

    @Test
    public void contextMenuReadsAllReadsNoneAndDeletesRowsMembersAndFiles() throws Exception {
        seed("Anna", 0, null);
        File picture = file("msg.jpg"), avatar = file("avatar.jpg"), background = file("bg.jpg");
        Conversation bob = seed("Bob", 0, picture.getPath());
        bob.setUserPictureUrl(avatar.getPath());
        bob.setBackgroundImageUrl(background.getPath());
        bob.setGroup(true);
        // The picture paths and the group flag are set after the insert, so only
        // updateConversation puts them in the store.
        convDb.updateConversation(bob);
        GroupDatabase groups = GroupDatabase.getInstance(app);
        // The member is filed under the group's id so the delete below can be seen clearing group
        // members too.
        groups.insertGroupMember(bob.id, new GroupTheme(0, "Carl", "#ff0000", null, "", ""));
        Conversation empty = new Conversation();
        empty.setFriendName("Dan");
        convDb.insertConversation(empty, msgDb, false);

        MainActivity a = launch();
        // A type-0 message first shows one gray tick. Read all turns it into two blue ticks and
        // stores read status 2. Read none turns it into two gray ticks and stores status 1.
        assertEquals(R.drawable.v_1_gray, ticks(a, 0));
        contextMenu(a, 0, 0); // read all
        assertEquals(R.drawable.v_2_blues, ticks(a, 0));
        assertEquals(2, convDb.getConversations(msgDb).get(0).getMessages().get(0).getReadStatus());
        contextMenu(a, 0, 1); // read none
        assertEquals(R.drawable.v_2_gray, ticks(a, 0));
        assertEquals(1, convDb.getConversations(msgDb).get(0).getMessages().get(0).getReadStatus());

        // Deleting the second row leaves two rows and two stored chats. It also removes that
        // chat's messages and group members and deletes all three files the chat referenced.
        contextMenu(a, 1, 2); // delete
        ListView list = a.findViewById(R.id.listaConversazioni);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Anna", name(a, 0));
        // Dan's chat has no messages: its row, taking Bob's place, shows none of Bob's
        assertEquals("Dan", name(a, 1));
        assertEquals("", ((TextView) row(a, 1).findViewById(R.id.txtConvUltimaChat)).getText().toString());
        assertEquals("", ((TextView) row(a, 1).findViewById(R.id.txtConvUltimaChatOrario)).getText().toString());
        assertEquals(2, convDb.getConversations(msgDb).size());
        assertTrue(msgDb.loadMessages(bob.id).first.isEmpty());
        assertEquals(0, groups.getGroup(bob.id).items.size());
        assertFalse(picture.exists());
        assertFalse(avatar.exists());
        assertFalse(background.exists());
    }

    @Test
    public void drawerItemsStartTheirIntentsShowAboutAndDeleteAll() throws Exception {
        File picture = file("msg.jpg");
        seed("Anna", 0, picture.getPath());
        seed("Bob", 1, null);
        MainActivity a = launch();
        // With a fresh app the intro is started on launch; reading it off here makes the next
        // started intent the drawer's.
        shadowOf(a).getNextStartedActivity(); // the intro

        tapDrawer(a, R.string.drawer_rate);
        Intent rate = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating opens the store's app-details web link with ACTION_VIEW.
        assertTrue(rate.getDataString().startsWith("https://play.google.com/store/apps/details?id="));

        tapDrawer(a, R.string.share_app);
        Intent share = shadowOf(a).getNextStartedActivity();
        // Sharing puts an ACTION_SEND intent, whose text begins with the share_text string, inside
        // a chooser.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(a.getString(R.string.share_text)));

        tapDrawer(a, R.string.drawer_info);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("Fake Messages", shadowOf(about).getTitle().toString());

        tapDrawer(a, R.string.drawer_follow);
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().contains("screen_name="));

        // A package under the store app's name is registered in the shadow package manager, and
        // the other-apps intent then targets it. The rate intent, sent before the registration,
        // carries no package.
        android.content.pm.PackageInfo store = new android.content.pm.PackageInfo();
        store.packageName = "com.android.vending";
        store.applicationInfo = new android.content.pm.ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        shadowOf(a.getPackageManager()).installPackage(store);
        tapDrawer(a, R.string.drawer_other_apps);
        Intent others = shadowOf(a).getNextStartedActivity();
        assertTrue(others.getDataString().startsWith("https://play.google.com/store/apps/dev?id="));
        assertEquals("com.android.vending", others.getPackage());
        assertNull(rate.getPackage());

        // Delete all empties the list and shows the empty text. It also clears both stores and
        // deletes the picture file that the first chat's message pointed at.
        tapDrawer(a, R.string.drawer_delete_all);
        assertEquals(0, ((ListView) a.findViewById(R.id.listaConversazioni)).getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.txtNoConversations).getVisibility());
        assertTrue(convDb.getConversations(msgDb).isEmpty());
        assertTrue(msgDb.loadMessages(1).first.isEmpty());
        assertFalse(picture.exists());
    }

    @Test
    public void followOpensTheWebPageWhenNoTwitterAppTakesTheLink() {
        MainActivity a = launch();
        shadowOf(a).getNextStartedActivity(); // the intro
        android.content.ComponentName browser = new android.content.ComponentName("org.browser", "org.browser.Main");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(browser);
        android.content.IntentFilter web = new android.content.IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(app).checkActivities(true);

        tapDrawer(a, R.string.drawer_follow);
        assertEquals("https://twitter.com/sample_app", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void conversationStoreUpgradesOlderFilesStepByStep() {
        String table = "CREATE TABLE conversazioni (id INTEGER PRIMARY KEY AUTOINCREMENT, friendName INTEGER, lastSeen VARCHAR, userPictureUrl VARCHAR, backgroundImageUrl VARCHAR";
        // These columns accumulate in table across iterations: version 1 is the base table,
        // version 2 adds the status columns and version 3 adds the group flag.
        String[] added = {"", ", statusDate VARCHAR, statusText VARCHAR", ", isGroup INTEGER DEFAULT 0"};
        for (int version = 1; version <= 3; version++) {
            table += added[version - 1];
            // The shared instance is closed and the file deleted first, so the new store opens
            // exactly the hand-made file and not one left by an earlier pass.
            convDb.close();
            app.deleteDatabase("conversazioniWhatsapp.db");
            android.database.sqlite.SQLiteDatabase old = app.openOrCreateDatabase("conversazioniWhatsapp.db", 0, null);
            old.execSQL(table + ")");
            old.execSQL("INSERT INTO conversazioni (friendName, lastSeen) VALUES ('Old', 'yesterday')");
            // setVersion writes the file's SQLite user version, marking it as that older schema.
            old.setVersion(version);
            old.close();

            ConversationDatabase upgraded = new ConversationDatabase(app);
            ArrayList<Conversation> loaded = upgraded.getConversations(msgDb);
            assertEquals("Old", loaded.get(0).getFriendName());
            assertFalse(loaded.get(0).isGroup());
            assertNull(loaded.get(0).getPhoneNumber());
            upgraded.close();
        }
    }

    @Test
    public void conversationStoreLinksMessagesToTheNewRowAndDeletesOnlyExistingRows() {
        Conversation anna = seed("Anna", 0, null);
        convDb.deleteConversation(seed("Gone", 0, null).id);
        Conversation bob = seed("Bob", 2, null);
        assertEquals(bob.id, convDb.getLastId());
        bob.setGroup(true);
        bob.setPhoneNumber("123");
        convDb.updateConversation(bob);

        ArrayList<Conversation> loaded = convDb.getConversations(msgDb);
        assertEquals(2, loaded.size());
        assertEquals("hi Anna", loaded.get(0).getMessages().get(0).getMessage());
        assertEquals(1, loaded.get(0).badgeCount);
        assertEquals("hi Bob", loaded.get(1).getMessages().get(0).getMessage());
        assertEquals(2, loaded.get(1).badgeCount);
        assertTrue(loaded.get(1).isGroup());
        assertEquals("123", loaded.get(1).getPhoneNumber());
        // deleteConversation reports whether a row was removed: true the first time, and false
        // once the row is gone.
        assertTrue(convDb.deleteConversation(anna.id));
        assertFalse(convDb.deleteConversation(anna.id));
    }

    @Test
    public void deleteFileRemovesTheFileAndIgnoresNoPath() throws Exception {
        File f = file("x.jpg");
        FileUtils.deleteFile(null);
        FileUtils.deleteFile("");
        FileUtils.deleteFile(f.getPath());
        assertFalse(f.exists());
    }
}
