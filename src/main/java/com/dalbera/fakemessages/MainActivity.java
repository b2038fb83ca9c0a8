/*
 * Main screen that lists the stored fake conversations, loaded from the conversation and message
 * databases, and lets the user create, open, mark as read and delete them. When started with the
 * "fake_mode" extra or with a conversation id, it instead shows a three-tab home (calls, chats,
 * contacts) that buttons or horizontal swipes switch between. Opening a conversation first stores
 * the selection in selectedConversation, newConversation and pendingContactAction, then shows a
 * loaded interstitial ad whose close callback opens the conversation screen, or opens it directly.
 * The edited conversation comes back through onActivityResult and replaces its entry in the shared
 * conversations list, which the list adapters display.
 */
package com.dalbera.fakemessages;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Pair;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toolbar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dialog.styled.builder.StyledDialogBuilder;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalbera.fakemessages.Schedule.ScheduleMainActivity;
import com.dalbera.fakemessages.Utils.FileUtils;
import com.dalbera.fakemessages.Utils.SwipeGestureListener;
import com.dalbera.fakemessages.Welcome.MainIntroActivity;
import com.dalbera.fakemessages.WhatsappManager.CallLog;
import com.dalbera.fakemessages.WhatsappManager.CallLogDatabase;
import com.dalbera.fakemessages.WhatsappManager.QuickContactInfo;
import com.dalbera.fakemessages.WhatsappManager.ConversationDatabase;
import com.dalbera.fakemessages.WhatsappManager.Conversation;
import com.dalbera.fakemessages.WhatsappManager.GroupDatabase;
import com.dalbera.fakemessages.WhatsappManager.WhatsappMessage;
import com.dalbera.fakemessages.WhatsappManager.WhatsappMessageDatabase;
import com.dalbera.fakemessages.Widget.IconWidgetConfigureActivity;
import com.dalbera.fakemessages.adapters.ChatListAdapter;
import com.dalbera.fakemessages.adapters.ConversationAdapter;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;
import hotchemi.android.rate.StoreType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/*

MainActivity

Attività principale con la lista delle conversazioni nella modalità normale



 */



public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        AdapterView.OnItemClickListener {

    /**
     * Found in both layouts; in fake mode it is the chats tab.
     */
    ListView conversationsListView;
    /**
     * Assigned only in the fake-mode branch of onCreate, so setTab and refreshCallList must not
     * touch them in normal mode.
     */
    ListView callsListView, contactsListView;
	// Array of conversations
    ArrayList<Conversation> conversations;
    /**
     * Calls read from the call log database and matched against the loaded conversations; built
     * only in fake mode.
     */
    ArrayList<CallLog> callList;
	// Custom Adapter
    ConversationAdapter conversationAdapter;
    /**
     * Adapter for the calls tab, built once in onCreate over callList.
     */
    ChatListAdapter callAdapter;
    /**
     * Rebuilt by each refreshCallList call, so it always reflects the latest conversations list.
     */
    ConversationAdapter sortedCallAdapter;
	// To load ads
    InterstitialAd interstitialAd;
	// Analytics tracker
    Tracker tracker;
	// Keep track application info
    AnalyticsApplication analyticsApp;
    /**
     * Private "PREF" file; this class reads fkappname, call_settings, 1start, VERSION and
     * VERSIONBETA from it.
     */
    SharedPreferences prefs;
	// Converstion store to synchronize with the database
    ConversationDatabase conversationStore;
	// Message store to synchronize with the database
    WhatsappMessageDatabase chatStore;
	// used to store groups
    GroupDatabase fileStore;
	// to manage the call logs
    CallLogDatabase whatsappManager;
	// true if the conversation being opened has just been created
    boolean newConversation;
	// true when the activity runs in fake mode
    boolean fakeMode = false;
    /**
     * The three tab buttons exist only in the fake-mode layout and are styled by updateTabButtons.
     */
    Button btnChats;
    Button btnCalls;
    Button btnContacts;
	// Current action to associate with the pending conversation
    QuickContactInfo.Action pendingContactAction;
	// The context of the application
    public static Context appContext;
	// the selected conversation together with its position in the list
    Pair<Conversation, Integer> selectedConversation;
	// the index of the screen that is selected by the user
    int tabIndex = 1;
    /**
     * Replaced by the "fake_name" extra in fake mode; becomes null when that extra is missing,
     * which onCreate checks.
     */
    String fakeName = "";
    /**
     * May be null if the layout has no such view, so refreshConversationList checks it first.
     */
    TextView emptyView;

    /**
     * Each menu id is tested by its own if, so at most one branch matches; whatever the item, the
     * drawer is closed and true is returned so the selection counts as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.delete_all) {
            // For each conversation the messages go first, then the conversation row, any group
            // members, and finally its picture, background and message image files, so nothing it
            // owns stays on disk.
            for (Conversation conversation : conversations) {
                // deletes all the messages of a conversation
                chatStore.deleteByConversation(conversation.id);
                // removes the conversation from the database
                conversationStore.deleteConversation(conversation.id);
                // removes associated group profiles if there are any
                fileStore.deleteMembersOfGroup(conversation.id);
                // removes the conversation image
                FileUtils.deleteFile(conversation.getUserPictureUrl());
                // removes the background conversation image
                FileUtils.deleteFile(conversation.getBackgroundImageUrl());
                // Deletes only the files; the message rows were already removed by
                // deleteByConversation above.
                for (WhatsappMessage message : conversation.messages)
                    // removes the images attached to the conversations
                    FileUtils.deleteFile(message.getPicture());

            }

            // Cleared after the loop, since removing items during the for-each would throw
            // ConcurrentModificationException; the refresh then shows the empty view.
            conversations.clear();
            refreshConversationList();
        }

        // Opens the app's store page; when the store package is installed the intent is bound to
        // it so the page does not open in a browser.
        if (id == R.id.rate_app) {
            Intent intentRate = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.exampledev.fakemessages"));
            // isPackageInstalled scans every installed application, so this check costs a full
            // package list.
            if (isPackageInstalled(appContext, "com.android.vending")) {
                intentRate.setPackage("com.android.vending");
            }
            startActivity(intentRate);
        }

        // Builds a plain-text share with the app name as subject and the share text plus the store
        // link as body, offered through a chooser.
        if (id == R.id.share_app) {

            // Any exception is swallowed, so a failed share leaves the drawer to be closed as
            // normal.
            try {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                String link = getString(R.string.share_text) + "\n";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, link + "https://play.google.com/store/apps/details?id=com.exampledev.fakemessages");
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_app)));
            } catch (Exception e) {

            }
        }

        // Shows the about screen as a dialog fragment tagged "aboutFragment".
        if (id == R.id.info_app) {
            FragmentTransaction showInfo = getSupportFragmentManager().beginTransaction();
            AboutFragment infoFragment = new AboutFragment();
            infoFragment.show(showInfo, "aboutFragment");
        }

        if (id == R.id.follow_twitter) {
            openTwitter();
        }

        // Opens the developer's store page the same way as rate_app, binding to the store package
        // when present.
        if (id == R.id.calcolo_resti) {
            Intent intentRate = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=exampledev"));
            if (isPackageInstalled(appContext, "com.android.vending")) {
                intentRate.setPackage("com.android.vending");
            }
            startActivity(intentRate);
        }

        // Runs for every menu id, including unknown ones.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    // Shows a dialog to inform the user that it doesn't have the permission to perform some operations
    public static void showNoPermissionsDialog(Context context) {

        // The Ok callback is empty; the dialog is cancelable, so back or an outside tap also
        // closes it.
        StyledDialogBuilder builder = new StyledDialogBuilder(context);
        builder.setIcon(R.drawable.warning_icon)
                .setHeaderColor(R.color.warning_color)
                .setTitle(context.getResources().getString(R.string.warning))
                .setDescription(context.getResources().getString(R.string.no_permissions))
                .setCancelable(true)
                .setPositiveButton("Ok!", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                    }
                })
                .build().show();

    }

    /**
     * Sorts conversations alphabetically by friend name
     */
    public class ConversationComparator implements Comparator {

        /**
         * Ordering is by String.compareTo, so it is case-sensitive: "Zoe" sorts before "adam"
         * because uppercase letters have lower codes.
         */
        public int compareConversations(Conversation d1, Conversation d2) {
            return d1.getFriendName().compareTo(d2.getFriendName());
        }

        /**
         * Raw Comparator: both arguments are cast to Conversation, so it must only sort lists of
         * conversations.
         */
        @Override
        public int compare(Object d1, Object d2) {
            return compareConversations((Conversation) d1, (Conversation) d2);
        }
    }

    // shows the given dialog, removing a previous one with the same tag
    private void showFragment(DialogFragment newdf) {
        // A null dialog is ignored; any earlier dialog under the same tag is removed in the same
        // transaction so two never stack.
        if (newdf != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment prev = fm.findFragmentByTag("changelogdemo_dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            newdf.show(ft, "changelogdemo_dialog");

        }
    }

    // hook called at the end of the start-up; does nothing
    public void afterLaunch() {

    }
    

    /**
     * Linear search by exact package name over getInstalledApplications(0); returns false when
     * nothing matches.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equals(packagename)) return true;
        }
        return false;
    }

    /**
     * interstitialAd stays null when ads are hidden through call_settings, so this is then a
     * no-op.
     */
    private void loadAds() {
        if(interstitialAd != null)
            interstitialAd.loadAd(FileUtils.buildAdRequest());
    }

    /**
     * position must be a valid index into conversations. The ad path does not open anything here:
     * the listener set in onCreate opens the screen in onAdClosed, using the selection stored
     * beforehand, so these fields must be set before the ad is shown.
     */
    public void openConversation(int position, QuickContactInfo.Action pendingAction) {
        selectedConversation = new Pair<>(conversations.get(position), position);

        newConversation = false;

        pendingContactAction = pendingAction;
        if (interstitialAd != null && interstitialAd.isLoaded())
            interstitialAd.show();
        else
            openConversationScreen();


    }

    // styles the tab buttons
    public void styleTabButton(Button btnTarget, boolean enabled)
    {
        // Selected buttons get white text and the tab background; the others get the unselected
        // color on a transparent background.
        if(enabled)
        {
            btnTarget.setTextColor(ContextCompat.getColor(this, R.color.white));
            btnTarget.setBackgroundResource(R.drawable.fake_mode_top_buttons);
        }
        else
        {
            btnTarget.setTextColor(ContextCompat.getColor(this, R.color.home_button_unselected));
            btnTarget.setBackgroundResource(android.R.color.transparent);
        }
    }

    /**
     * A right swipe goes to the previous tab and a left swipe to the next, clamped to 0..2.
     * Example: on chats (1) a right swipe gives 0, calls; another right swipe at 0 returns without
     * change.
     */
    public void swipeTab(boolean swipeToRight)
    {
        if(swipeToRight)
        {
            if(tabIndex == 0)
                return;

            tabIndex -= 1;
        }
        else
        {
            if(tabIndex == 2)
                return;

            tabIndex += 1;
        }

        setTab(tabIndex);
    }

    /**
     * Any value other than 0 or 2 shows the conversations list, but tabIndex keeps the raw value.
     * Needs the fake-mode list views and buttons.
     */
    public void setTab(int tab)
    {
        tabIndex = tab;
        updateTabButtons();
        if(tabIndex == 0)
        {
            // calls
            conversationsListView.setVisibility(View.GONE);
            callsListView.setVisibility(View.VISIBLE);
            contactsListView.setVisibility(View.GONE);
        }
        else if(tabIndex == 2)
        {
            // contacts
            conversationsListView.setVisibility(View.GONE);
            callsListView.setVisibility(View.GONE);
            contactsListView.setVisibility(View.VISIBLE);
        }
        else
        {
            // conversations
            conversationsListView.setVisibility(View.VISIBLE);
            callsListView.setVisibility(View.GONE);
            contactsListView.setVisibility(View.GONE);
        }
    }

    /**
     * Logs an analytics event when a tracker exists, stores a new conversation with the default
     * status date (and the default group name for groups), appends it, and opens it flagged as
     * new.
     */
    public void createConversation(boolean isGroup)
    {
        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Azione")
                    .setAction("Nuova Conversazione")
                    .setLabel("Nuova Conversazione")
                    .build());
        }

        Conversation newCon = new Conversation();
        newCon.setStatusDate(getResources().getString(R.string.default_date));

        if(isGroup)
            newCon.setFriendName(getString(R.string.default_group_name));

        // The id is read back from getLastId right after the insert, so it relies on this insert
        // being the newest row.
        conversationStore.insertConversation(newCon, chatStore, isGroup);
        newCon.id = conversationStore.getLastId();
        newCon.setGroup(isGroup);
        // Appended to the same list object the adapter holds, so the refresh below displays it.
        conversations.add(newCon);
        refreshConversationList();
        // The new item is last, so its position is size - 1: with three existing conversations it
        // is index 3.
        selectedConversation = new Pair<>(newCon, conversations.size() - 1);

        newConversation = true;

        // NONE is passed as the action so openConversationScreen still adds an "azione" extra.
        pendingContactAction = QuickContactInfo.Action.NONE;
        if (interstitialAd != null && interstitialAd.isLoaded())
            interstitialAd.show();
        else
            openConversationScreen();

    }

    /**
     * Rebuilds the contacts tab only in fake mode; normal mode has no contacts list.
     */
    public void refreshCallList()
    {
        if(fakeMode)
        {
            // Works on a copy, so removing groups and sorting leave the shared conversations list
            // and its adapter untouched; the copy still holds the same Conversation objects.
            ArrayList<Conversation> newArray = new ArrayList<>(conversations);

            Iterator<Conversation> iter = newArray.iterator();

            while(iter.hasNext())
            {
                Conversation current = iter.next();
                if(current.isGroup())
                    iter.remove();
            }

            // contacts are ordered alphabetically
            Collections.sort(newArray, new ConversationComparator());
            // setHideDetails is applied to this adapter only, not to the chats adapter built over
            // the same type.
            sortedCallAdapter = new ConversationAdapter(getApplicationContext(), newArray);
            sortedCallAdapter.setHideDetails();
            contactsListView.setAdapter(sortedCallAdapter);

        }
    }

    /**
     * Each button is compared against tabIndex, so exactly one is highlighted for 0, 1 or 2 and
     * none for other values.
     */
    public void updateTabButtons()
    {
        styleTabButton(btnCalls, tabIndex == 0);
        styleTabButton(btnChats, tabIndex == 1);
        styleTabButton(btnContacts, tabIndex == 2);
    }

    /**
     * Uses the custom name stored under fkappname, or the app name when it is empty; both
     * conditions test the same thing. Exceptions, such as a missing action bar, are ignored.
     */
    public void updateTitle() {
        try {
            String appName = prefs.getString("fkappname", "");
            if (!appName.isEmpty() && !appName.equals(""))
                getSupportActionBar().setTitle(appName);
            else
                getSupportActionBar().setTitle(R.string.app_name);
        }catch (Exception e){}
    }

    /**
     * Must follow every change to conversations: the adapter shares this list, so
     * notifyDataSetChanged redraws it, and refreshCallList rebuilds the fake-mode contacts from
     * it.
     */
    public void refreshConversationList()
    {
        if (emptyView != null) {
            if (conversations.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }

        }

        // to make sure to change the contents of the list view
        conversationAdapter.notifyDataSetChanged();
        refreshCallList();
    }


    /**
     * Extras: "con" is the serialized conversation, "con_pos" its list index, "nuovo" the new
     * flag, and "azione" the action ordinal, added only when an action is set. Request code 1818
     * lets onActivityResult write the edited conversation back.
     */
    public void openConversationScreen()
    {
        Intent openConversationIntent = new Intent(this.getApplicationContext(), ConversazioneActivity.class);
        openConversationIntent.putExtra("con", selectedConversation.first);
        openConversationIntent.putExtra("con_pos", selectedConversation.second);
        openConversationIntent.putExtra("nuovo", newConversation);
        if (pendingContactAction != null)
            openConversationIntent.putExtra("azione", pendingContactAction.ordinal());

        // to be able to resume
        startActivityForResult(openConversationIntent, 1818);
    }

    /**
     * Tries the twitter: scheme first; if no app handles it, startActivity throws and the same
     * profile is opened through a web URL. The event is tracked in both cases.
     */
    public void openTwitter()
    {
        try
        {
            Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=sample_app"));
            startActivity(twitterIntent);
        }
        catch (Exception e)
        {
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://twitter.com/sample_app"));
            startActivity(i);
        }



        if (tracker != null) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Azione")
                    .setAction("Twitter")
                    .setLabel("Visualizza profilo SampleApp")
                    .build());
        }
    }

    /**
     * For 1818 with RESULT_OK, the returned conversation replaces the one at the returned index;
     * removing then inserting at the same index keeps the list order. A missing index defaults to
     * 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1818)
        {
            // if result is ok
            if (resultCode == RESULT_OK)
            {
                Conversation conversationResult = (Conversation) data.getSerializableExtra("con");
                int pos = data.getIntExtra("con_pos", 0);

                conversations.remove(pos);
                conversations.add(pos, conversationResult);

                refreshConversationList();
            }
        }

        // 1717 is the settings screen; the title is re-read whatever the result code, since the
        // custom name may have changed.
        if (requestCode == 1717)
            updateTitle();

    }

    /**
     * An open drawer is closed first; otherwise the shared fakeMode flag is reset before leaving,
     * so later screens run in normal mode.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            analyticsApp.fakeMode = false;
            super.onBackPressed();
        }
    }

    /**
     * Item ids are the array indices assigned in onCreateContextMenu, so the cases match the order
     * of menu_conversazione.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

        int menuItemIndex = item.getItemId();

        // Captured before the switch, so the delete case can still use it after removing it from
        // the list.
        Conversation conversazioneSelezionata = conversations.get(info.position);

        switch (menuItemIndex) {
            case 0: // leggi tutto

                // Writes the status to the database and to each in-memory message, so the list and
                // the store agree without reloading.
                chatStore.updateReadStatus(conversazioneSelezionata.id, 2);

                for(WhatsappMessage m : conversazioneSelezionata.messages)
                    m.setReadStatus(2);

                refreshConversationList();

                break;
            case 1: // leggi nulla

                chatStore.updateReadStatus(conversazioneSelezionata.id, 1);
                for(WhatsappMessage m : conversazioneSelezionata.messages)
                    m.setReadStatus(1);
                refreshConversationList();

                break;
            case 2: //Eliminina conversazione

                // remove from the list
                conversations.remove(info.position);

                // Same clean-up order as delete_all: messages, conversation row, group members,
                // then image files.
                chatStore.deleteByConversation(conversazioneSelezionata.id);
                conversationStore.deleteConversation(conversazioneSelezionata.id);
                fileStore.deleteMembersOfGroup(conversazioneSelezionata.id);

                FileUtils.deleteFile(conversazioneSelezionata.getUserPictureUrl());
                FileUtils.deleteFile(conversazioneSelezionata.getBackgroundImageUrl());

                for (WhatsappMessage message : conversazioneSelezionata.messages)
                    FileUtils.deleteFile(message.getPicture());


                refreshConversationList();

                break;
        }

        return true;
    }


    /**
     * Reads the mode, picks the layout, sets up ads, tracker and databases, then builds either the
     * normal list with its drawer and menus or the fake-mode tabs; last, an id passed in opens
     * that conversation directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("PREF", MODE_PRIVATE);
        analyticsApp = (AnalyticsApplication) getApplication();
        // The shared cache is emptied on each creation of this screen.
        analyticsApp.cachedItems = new ArrayList<>();

        fakeMode = getIntent().getBooleanExtra("fake_mode", false);


        // Despite the key, this extra holds a conversation id: it is compared with Conversation.id
        // below, not used as an index.
        int fakeId = getIntent().getIntExtra("con_pos", -1);

        // changes fake mode if there's an id to open
        if(fakeId != -1)
            fakeMode = true;


        // Published on the application object so other screens can read the current mode.
        analyticsApp.fakeMode = fakeMode;

        // Only the normal layout contains the banner, drawer and floating buttons that the
        // non-fake code below looks up.
        if(!fakeMode)
                setContentView(R.layout.activity_conv_list);
        else
        {
            setContentView(R.layout.activity_fake_home);
            fakeName = getIntent().getStringExtra("fake_name");
        }

        appContext = getApplicationContext();

        // toolbar
        Toolbar toolbar =(Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // hide ads if they shouldn't be shown
        if(!fakeMode)
        {
            AdView mAdView = (AdView) findViewById(R.id.adHome);
            // When call_settings is true the banner is hidden and its height set to 0, so it takes
            // no space in the RelativeLayout.
            boolean hideAds = prefs.getBoolean("call_settings", false);
            if (!hideAds)
                mAdView.loadAd(FileUtils.buildAdRequest());
            else {
                mAdView.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAdView.getLayoutParams();
                params.height = 0;
                mAdView.setLayoutParams(params);
            }
        }

        // Failures leave tracker null; later uses check for null or catch the exception.
        try {
            tracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
        } catch (Exception e) {
        }
        // ADS
        boolean hideAdds = prefs.getBoolean("call_settings", false);
        // Reads the same key as the banner check; with ads hidden no interstitial exists and
        // conversations open at once.
        if (!hideAdds) {
            interstitialAd = new InterstitialAd(MainActivity.this);
            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            interstitialAd.setAdListener(new AdListener() {
                // reloads the ad and opens the pending conversation
                @Override
                public void onAdClosed() {

                    // Queues the next ad before opening the conversation stored by
                    // openConversation or createConversation.
                    loadAds();
                    openConversationScreen();
                }
            });
        }
        loadAds();

        emptyView = (TextView) findViewById(R.id.txtNoConversations);

        // Shared instances bound to the application context, so they outlive this activity.
        conversationStore = ConversationDatabase.getInstance(getApplicationContext());
        chatStore = WhatsappMessageDatabase.getInstance(getApplicationContext());
        fileStore = GroupDatabase.getInstance(getApplicationContext());



        // The flag is written before the intro starts, so the intro runs on the first launch only,
        // even if it is left early.
        if(prefs.getBoolean("1start", true)) {
            prefs.edit().putBoolean("1start", false).apply();
            // first start
            Intent i = new Intent(this, MainIntroActivity.class);
            startActivity(i);
         }
        afterLaunch();


        // Normal mode: title, floating create menu, navigation drawer, conversation list with
        // context menu, tutorial hint, changelog, beta notice and rating prompt.
        if(!fakeMode) {
            updateTitle();
            FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

            final FloatingActionsMenu fabNewMenu = (FloatingActionsMenu) findViewById(R.id.fabNewConv);


            com.getbase.floatingactionbutton.FloatingActionButton createFabChat = (com.getbase.floatingactionbutton.FloatingActionButton) findViewById(R.id.action_new_chat);
            createFabChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fabNewMenu.collapse();
                    createConversation(false);
                }
            });

            com.getbase.floatingactionbutton.FloatingActionButton createFabGroup = (com.getbase.floatingactionbutton.FloatingActionButton) findViewById(R.id.action_new_group);
            createFabGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fabNewMenu.collapse();
                    createConversation(true);
                }
            });

            com.getbase.floatingactionbutton.FloatingActionButton  createFabFakeIcon= (com.getbase.floatingactionbutton.FloatingActionButton ) findViewById(R.id.action_new_fake_icon);
            createFabFakeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fabNewMenu.collapse();
                    Intent i = new Intent(MainActivity.this, IconWidgetConfigureActivity.class);
                    startActivity(i);
                }
            });
            // The fake-icon button keeps its listener but is hidden; the options menu item
            // actionFakeLauncher opens the same screen.
            createFabFakeIcon.setVisibility(View.GONE);

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);

            // Falls back to an empty list when the database returns null, so the adapter and the
            // refresh never get null.
            conversations = new ArrayList<>();

            ArrayList<Conversation> loadedConversations = conversationStore.getConversations(chatStore);
            if (loadedConversations != null)
                conversations = loadedConversations;


            // The adapter keeps this list object, so conversations must be changed in place, never
            // reassigned, after this line.
            conversationAdapter = new ConversationAdapter(getApplicationContext(), this.conversations);
            conversationsListView = (ListView) findViewById(R.id.listaConversazioni);
            conversationsListView.setAdapter(conversationAdapter);
            conversationsListView.setOnItemClickListener(this);

            // Long-press menus are registered only here, so the fake-mode lists have none.
            registerForContextMenu(conversationsListView);

            refreshConversationList();

            new MaterialIntroView.Builder(this)
                    .enableDotAnimation(false)
                    .setFocusGravity(FocusGravity.CENTER)
                    .setFocusType(Focus.MINIMUM)
                    .setDelayMillis(500)
                    .enableFadeAnimation(true)
                    .performClick(true)
                    .setInfoText(getResources().getString(R.string.tutorial_new_conv))
                    .setTarget(fab)
                    .setUsageId("fab_new_conversation")
                    .dismissOnTouch(true)
                    .show();

            try {
                // The default of 44 means a fresh install never sees the changelog; a stored value
                // such as 43 shows it once and stores 44.
                int lastV = prefs.getInt("VERSION", 44);
                if (lastV < 44) {
                    prefs.edit().putInt("VERSION", 44).apply();
                    // show changelog
                    showFragment(new DialogMaterialFragment());
                }

                // When the version string contains "b", the title gets " (BETA)" unless a custom
                // name is set, and the beta notice is shown once per version, tracked by
                // VERSIONBETA.
                String version = "1.5.8";
                // In case of beta version
                if (version.contains("b")) {
                    try {
                        if (prefs.getString("fkappname", "").equals(""))
                            getSupportActionBar().setTitle(getSupportActionBar().getTitle() + " (BETA)");
                    } catch (Exception e) {
                    }
                    String lastVersionBeta = prefs.getString("VERSIONBETA", "1.0");
                    if (!lastVersionBeta.equals(version)) {
                        prefs.edit().putString("VERSIONBETA", version).apply();
                        StyledDialogBuilder builder = new StyledDialogBuilder(this);
                        builder.setIcon(R.drawable.beta)
                                .setHeaderColor(R.color.warning_color)
                                .setTitle(getResources().getString(R.string.warning))
                                .setDescription(getResources().getString(R.string.remember_this_is_beta))
                                .setCancelable(false)
                                .setPositiveButton("Ok!", new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        if (tracker != null) {
                                            tracker.send(new HitBuilders.EventBuilder()
                                                    .setCategory("Beta")
                                                    .setAction("Dialogo")
                                                    .setLabel("Accetto di usare la Beta")
                                                    .build());
                                        }
                                    }
                                }).build().show();
                    }
                }
            } catch (Exception e) {
            }

            // Configures the rating prompt thresholds (2 days installed, 3 launches, reminder
            // interval 2) and counts this launch; the next call shows the prompt only when those
            // are met.
            AppRate.with(this).setStoreType(StoreType.GOOGLEPLAY).setInstallDays(2).setLaunchTimes(3).setRemindInterval(2).setShowLaterButton(true).setDebug(false).setOnClickButtonListener(new OnClickButtonListener() {
                @Override
                public void onClickButton(int rate) {
                    // nothing to do here
                }
            }).monitor();
            AppRate.showRateDialogIfMeetsConditions(this);
        }
        else
        {

            // The system-bar background flag is required for setStatusBarColor below to take
            // effect.
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // Sets the given fake name first; when it is null or empty, updateTitle replaces it
            // with the custom or default app name.
            getSupportActionBar().setTitle(fakeName);
            if(fakeName == null || fakeName.equals(""))
                updateTitle();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                // finally change the color
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
            }

            // All three buttons and both extra lists must be found before refreshConversationList,
            // because it rebuilds the contacts list.
            btnCalls = (Button) findViewById(R.id.btnCalls);
            btnChats = (Button) findViewById(R.id.btnChats);
            btnContacts = (Button) findViewById(R.id.btnContacts);

            callsListView = (ListView) findViewById(R.id.listaChiamate);
            contactsListView = (ListView) findViewById(R.id.listaContatti);

            conversations = new ArrayList<>();
            ArrayList<Conversation> loadedConversations = conversationStore.getConversations(chatStore);
            if (loadedConversations != null)
                conversations = loadedConversations;


            conversationAdapter = new ConversationAdapter(getApplicationContext(), this.conversations);
            conversationsListView = (ListView) findViewById(R.id.listaConversazioni);
            conversationsListView.setAdapter(conversationAdapter);
            conversationsListView.setOnItemClickListener(this);


            refreshConversationList();

            whatsappManager = CallLogDatabase.getInstance(getApplicationContext());
            // Calls are read against the loaded conversations, so they must be loaded first.
            callList = whatsappManager.getCalls(conversations);
            callAdapter = new ChatListAdapter(getApplicationContext(), callList);
            callsListView.setAdapter(callAdapter);


            // Only horizontal swipes act: right selects the previous tab, left the next.
            SwipeGestureListener swipeListener = new SwipeGestureListener(this) {
                @Override
                public void onSwipeTop() {

                }

                @Override
                public void onSwipeRight() {
                    swipeTab(true);
                }

                @Override
                public void onSwipeLeft() {
                    swipeTab(false);
                }

                @Override
                public void onSwipeBottom() {
                }
            };


                // The same listener is set on all three lists, so a swipe works whichever tab is
                // visible.
                conversationsListView.setOnTouchListener(swipeListener);
                callsListView.setOnTouchListener(swipeListener);
                contactsListView.setOnTouchListener(swipeListener);

            // a tapped contact shows its quick actions; the chosen one opens its conversation
            contactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The item comes from the sorted, group-free copy, so its position differs
                    // from its index in conversations.
                    final Conversation contact = (Conversation) parent.getItemAtPosition(position);
                    QuickContactInfo.newInstance(contact, new QuickContactInfo.ActionListener() {
                        @Override
                        public void onAction(QuickContactInfo.Action action) {
                            // indexOf finds the index in the main list because the copy holds the
                            // same objects. Example: if "Anna" is first in contacts but third in
                            // conversations, index 2 is opened.
                            openConversation(conversations.indexOf(contact), action);
                        }
                    }).show(getSupportFragmentManager(), "quickContact");
                }
            });

            // Each button sets its fixed tab: 0 calls, 1 chats, 2 contacts.
            btnCalls.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTab(0);
                }
            });

            btnChats.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTab(1);
                }
            });

            btnContacts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTab(2);
                }
            });


        }

        // Scans for the first conversation with the given id and opens it with a null action, so
        // no "azione" extra is sent; with no match the list just stays open.
        if (fakeId != -1)
        {
            for (int i = 0; i < conversations.size(); i++)
            {
                Conversation currentConv = conversations.get(i);
                if(currentConv.id == fakeId)
                {
                    openConversation(i, null);
                    return;
                }
            }
        }
    }

    // Shows the context menu
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the conversation list gets a menu; ids and order are the array indices, which
        // onContextItemSelected uses as cases, under the friend name as header.
        if (v.getId()== R.id.listaConversazioni) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            menu.setHeaderTitle(conversations.get(info.position).getFriendName());
            String[] menuItems = getResources().getStringArray(R.array.menu_conversazione);
            for (int i = 0; i<menuItems.length; i++) {
                menu.add(Menu.NONE, i, i, menuItems[i]);
            }
        }
    }

    /**
     * Normal mode uses the main menu with the extensions item hidden; fake mode uses its own menu,
     * whose dots item is hidden when the SHOW_DOTS_KEY preference, true by default, is false.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if(!fakeMode)
        {
            getMenuInflater().inflate(R.menu.main, menu);

            MenuItem menuExtensions = menu.findItem(R.id.actionExtensions);
            menuExtensions.setVisible(false);

        }
        else {
            getMenuInflater().inflate(R.menu.menu_home_fakemode, menu);

            boolean showDots = prefs.getBoolean(ConversazioneActivity.SHOW_DOTS_KEY, true);

            if(!showDots)
                menu.findItem(R.id.dots_conv_menu).setVisible(false);
        }

        return true;
    }

    /**
     * The position indexes conversations directly, because this list's adapter shows that list in
     * the same order.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // open a specific conversation
        openConversation(position, QuickContactInfo.Action.NONE);
    }

    /**
     * Settings are started with request code 1717 so the title is refreshed on return. The
     * schedule item first shows a non-cancelable notice; only after Ok does it check for
     * conversations.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        boolean handled = true;


        if (id == R.id.actionSettings)
            startActivityForResult(new Intent(getApplicationContext(), SettingsActivity.class), 1717);
        else if (id == R.id.actionSchedule)
        {
            StyledDialogBuilder builder = new StyledDialogBuilder(this);
            builder.setIcon(R.drawable.beta)
                    .setHeaderColor(R.color.warning_color)
                    .setTitle(getResources().getString(R.string.warning))
                    .setDescription(getResources().getString(R.string.feature_early_beta))
                    .setCancelable(false)
                    .setPositiveButton("Ok!", new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();

                            // Groups are not counted, so a list holding only groups shows the
                            // warning instead of opening the schedule.
                            int regularConversationsCount = 0;
                            for (Conversation c : conversations)
                            {
                                if(!c.isGroup())
                                    regularConversationsCount++;
                            }

                            if(regularConversationsCount == 0){

                                StyledDialogBuilder innerBuilder = new StyledDialogBuilder(MainActivity.this);
                                innerBuilder.setIcon(R.drawable.warning_icon)
                                        .setHeaderColor(R.color.warning_color)
                                        .setTitle(getResources().getString(R.string.warning))
                                        .setDescription(getResources().getString(R.string.no_conversations_no_open))
                                        .setCancelable(false)
                                        .setPositiveButton("Ok!", new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                dialog.dismiss();

                                            }
                                        }).build().show();
                            }
                            else {

                                // The full list, groups included, is passed as "convlist".
                                Intent openScheduleIntent = new Intent(getApplicationContext(), ScheduleMainActivity.class);
                                openScheduleIntent.putExtra("convlist", conversations);
                                startActivity(openScheduleIntent);

                            }
                        }
                    })
                    .build().show();


        }
        else
        {
            // The fake launcher item opens the widget configuration and still falls through to the
            // superclass, whose result is returned.
            if (id == R.id.actionFakeLauncher)
            {
                Intent i = new Intent(this, IconWidgetConfigureActivity.class);
                startActivity(i);
            }
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the tracker is null the resulting exception is caught, so no screen view is sent.
        try {
            // Analytics
            tracker.setScreenName("MainActivity");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
        }
    }
}
