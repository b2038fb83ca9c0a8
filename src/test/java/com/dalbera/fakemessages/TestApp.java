/*
 * Gives each test a clean start. The database and rating singletons are cleared by reflection, so
 * they are built again on the current test's Application. pastIntro also marks the intro as done
 * before any activity reads it.
 */
package com.dalbera.fakemessages;

import android.app.Application;

import com.dalbera.fakemessages.WhatsappManager.CallLogDatabase;
import com.dalbera.fakemessages.WhatsappManager.ConversationDatabase;
import com.dalbera.fakemessages.WhatsappManager.EventDatabase;
import com.dalbera.fakemessages.WhatsappManager.GroupDatabase;
import com.dalbera.fakemessages.WhatsappManager.WhatsappMessageDatabase;

import hotchemi.android.rate.AppRate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The app as a test finds it: its singletons start anew on this test's application and files. */
final class TestApp {

    static Application fresh() {
        // Each listed class must have a static field named instance; setStaticField throws
        // otherwise.
        for (Class<?> c : new Class<?>[]{ConversationDatabase.class, WhatsappMessageDatabase.class,
                GroupDatabase.class, CallLogDatabase.class, EventDatabase.class, AppRate.class})
            ReflectionHelpers.setStaticField(c, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        MainActivity.appContext = app;
        return app;
    }

    /** As after the first start: the intro was already shown. */
    static Application pastIntro() {
        Application app = fresh();
        // commit writes synchronously, so the flag is stored before the caller builds an activity.
        app.getSharedPreferences("PREF", 0).edit().putBoolean("1start", false).commit();
        return app;
    }
}
