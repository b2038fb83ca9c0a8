/*
 * Keeps scheduled events in one SQLite table and turns its rows back into ScheduledEvent objects.
 * Callers share one helper through getInstance. insertEvent and updateEvent write the same five
 * columns: the trigger and event type go in as enum ordinals and the trigger time as an HH:mm:ss
 * string, and loadEvents reverses that mapping. loadEvents also takes the caller's conversations,
 * links each row to the one with the matching id, and deletes rows that have no match. Only the
 * time of day is stored, so a loaded calendar has that time on the epoch date in the default time
 * zone.
 */
package com.dalbera.fakemessages.WhatsappManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalbera.fakemessages.Schedule.ScheduledEvent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EventDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "eventiS.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "eventi";

    /**
     * Column names. The id column is the autoincrementing primary key, and loadEvents copies it
     * into scheduleId so that updateEvent and deleteEvent can find the row again.
     */
    private static final String Key_ROW_ID = "id";
    private static final String Key_TRIGGER_TYPE = "triggerType";
    private static final String Key_TRIGGER_TIME = "triggerTime";
    private static final String Key_CONVERSATION_ID = "convId";
    private static final String Key_EVENT_TYPE = "eventType";
    private static final String Key_EVENT_DATA = "eventData";


    /**
     * Shared by insert, update and load so that written and parsed strings match, e.g. a quarter
     * past two in the afternoon plus nine seconds becomes "14:15:09". The day, month and year are
     * dropped.
     */
    DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    private static EventDatabase instance = null;

    public EventDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    /**
     * Synchronized so that concurrent first calls create only one helper. Later calls ignore their
     * context argument and return the first instance.
     */
    public static synchronized EventDatabase getInstance(Context context) {

        if (instance == null) {
            instance = new EventDatabase(context);
        }
        return instance;
    }


    /**
     * Get last inserted entry's id
     *
     * @return id
     */
    public int getLastEventId() {
        // Stays 0 when the table is empty.
        int lastId = 0;
        SQLiteDatabase db = getReadableDatabase();
        // Sorting ids in descending order with LIMIT 1 returns only the highest id still present,
        // e.g. 12 for rows 3, 7 and 12. If the newest row was deleted, a lower id comes back.
        Cursor c = db.rawQuery("SELECT * FROM `" + TABLE_NAME + "` ORDER BY `" + Key_ROW_ID + "` DESC LIMIT 1", null);
        if (c.moveToFirst()) {
            // Because of the LIMIT this loop runs at most once.
            do {
                lastId = c.getInt(c.getColumnIndex(Key_ROW_ID));
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return lastId;
    }

    /**
     * Insert a new event into the database
     *
     * @param event event to insert
     * @return row id
     */
    public long insertEvent(ScheduledEvent event) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(Key_CONVERSATION_ID, event.conversationId);
        // Ordinals tie stored rows to the order of the enum constants, since loadEvents maps them
        // back with values()[n]. Reordering the constants changes what existing rows mean.
        contentValues.put(Key_TRIGGER_TYPE, event.trigger.ordinal());
        contentValues.put(Key_EVENT_TYPE, event.type.ordinal());
        contentValues.put(Key_TRIGGER_TIME, timeFormat.format(event.time.getTime()));

        contentValues.put(Key_EVENT_DATA, event.message);

        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        long rowInserted = getWritableDatabase().insert(TABLE_NAME, null, contentValues);
        return rowInserted;
    }


    /**
     * Load events from the database; events whose conversation no longer exists are deleted
     *
     * @return list of events
     */
    public ArrayList<ScheduledEvent> loadEvents(ArrayList<Conversation> conversations) {
        ArrayList<ScheduledEvent> messages = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM `" + TABLE_NAME + "` ", null);
        if (c.moveToFirst()) {
            do {
                int rowId = c.getInt(c.getColumnIndex(Key_ROW_ID));
                int convId = c.getInt(c.getColumnIndex(Key_CONVERSATION_ID));
                int trigger = c.getInt(c.getColumnIndex(Key_TRIGGER_TYPE));
                int eventType = c.getInt(c.getColumnIndex(Key_EVENT_TYPE));
                String triggerTime = c.getString(c.getColumnIndex(Key_TRIGGER_TIME));
                String eventData = c.getString(c.getColumnIndex(Key_EVENT_DATA));
                Conversation foundConversation = null; //Search for conversation with this id
                // Linear search in which the first conversation with a matching id wins.
                for (Conversation conversation : conversations) {
                    if (conversation.id == convId) {
                        foundConversation = conversation;
                        break;
                    }
                }

                // A row whose conversation is missing is deleted and skipped. In a do-while,
                // continue jumps to the moveToNext condition, so the loop moves on to the next
                // row.
                if (foundConversation == null) {
                    String deleteSql = "DELETE FROM `" + TABLE_NAME + "` WHERE `" + Key_ROW_ID + "`=" + rowId + ";";
                    db.execSQL(deleteSql);
                    continue;
                }

                ScheduledEvent event = new ScheduledEvent();
                event.scheduleId = rowId;
                event.conversationId = convId;
                // A stored ordinal outside the current enum's range throws
                // ArrayIndexOutOfBoundsException here and ends the whole load.
                event.trigger = ScheduledEvent.EventTrigger.values()[trigger];
                event.type = ScheduledEvent.EventType.values()[eventType];
                event.conversation = foundConversation;
                try {
                    // Parsing an HH:mm:ss string gives a Date on the epoch day, so only the hour,
                    // minute and second are meaningful afterwards.
                    Date date = timeFormat.parse(triggerTime);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    event.time = cal;
                } catch (Exception ignored) {
                    // A null or unparseable time string falls back to the current moment instead
                    // of failing the row.
                    event.time = Calendar.getInstance();
                }
                event.message = eventData;

                messages.add(event);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return messages;
    }


    /**
     * Delete an event from the database
     *
     * @param scheduledEventId event to delete
     * @return success
     */
    public boolean deleteEvent(int scheduledEventId) {
        // Returns true only when a row with that id existed and was removed. An unknown id gives
        // false.
        return getReadableDatabase().delete(TABLE_NAME, "`" + Key_ROW_ID + "`=" + scheduledEventId, null) > 0;
    }


    /**
     * Update event data in the database
     *
     * @param event event to update
     */
    public void updateEvent(ScheduledEvent event) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(Key_CONVERSATION_ID, event.conversationId);
        contentValues.put(Key_TRIGGER_TYPE, event.trigger.ordinal());
        contentValues.put(Key_EVENT_TYPE, event.type.ordinal());
        contentValues.put(Key_TRIGGER_TIME, timeFormat.format(event.time.getTime()));
        contentValues.put(Key_EVENT_DATA, event.message);

        // Matches the row by scheduleId. An id with no row updates nothing, and no result is
        // returned to tell the caller.
        getWritableDatabase().update(TABLE_NAME, contentValues, "`" + Key_ROW_ID + "`=" + event.scheduleId, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The time and data columns are text. The trigger type, event type and conversation id are
        // integers.
        String eventi_table = "CREATE TABLE IF NOT EXISTS `" + TABLE_NAME + "` (" +
                "`" + Key_ROW_ID + "` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "`" + Key_CONVERSATION_ID + "` INTEGER , " +
                "`" + Key_TRIGGER_TYPE + "` INTEGER , " +
                "`" + Key_EVENT_TYPE + "` INTEGER, " +
                "`" + Key_TRIGGER_TIME + "` VARCHAR, " +
                "`" + Key_EVENT_DATA + "` VARCHAR);";
        db.execSQL(eventi_table);
    }

    /**
     * At version 1 there is no earlier schema to migrate from.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
