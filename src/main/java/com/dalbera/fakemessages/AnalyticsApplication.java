/*
 * Holds process-wide state that the screens read and write directly as public fields, and hands
 * out one analytics tracker that is created on first use.
 */
package com.dalbera.fakemessages;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;
import com.dalbera.fakemessages.WhatsappManager.Conversation;

import java.util.ArrayList;

/**
 * The app's Application: state shared between the screens and the one analytics tracker.
 */
public class AnalyticsApplication extends Application {

    // true while the fake home (launcher shortcut or scheduled message reply) is shown
    public boolean fakeMode = false;
    // Nothing sets it: ads and limits always apply.
    public boolean premium = false;
    /**
     * Conversations kept in memory across screens; null until something assigns it.
     */
    public ArrayList<Conversation> cachedItems;
    // Ids of the group members deleted in the info screen; the chat drops their messages on return.
    public ArrayList<Integer> selectedItems = new ArrayList<>();

    private Tracker tracker;

    /**
     * Synchronized so concurrent first calls still create only one tracker; every later call
     * returns that same instance.
     */
    public synchronized Tracker getDefaultTracker() {
        if (tracker == null)
            tracker = new Tracker();
        return tracker;
    }
}
