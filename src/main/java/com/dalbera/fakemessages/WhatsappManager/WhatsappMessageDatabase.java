/*
 * Stores the chat messages of every conversation in one SQLite table keyed by conversation id, and
 * rebuilds WhatsappMessage lists from it. insertMessage writes the raw time string and the other
 * fields. loadMessages reads back one conversation and also reports the largest type value it saw.
 * Rows can be deleted by conversation, by type, or by group member; the member case first reads
 * the member's group id from GroupDatabase. Schema version 2 added the isAudio column, and
 * onUpgrade adds it to tables created at version 1.
 */
package com.dalbera.fakemessages.WhatsappManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import android.util.Pair;

import java.util.ArrayList;

public class WhatsappMessageDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "messaggiWhatsapp.db";
    private static final int DATABASE_VERSION = 2;
    private static final String TABLE_NAME = "messaggiWA";

    private static final String Key_CONVERSATION_ID = "conversationId";
    private static final String Key_IS_AUDIO = "isAudio";
    private static final String Key_MESSAGE_TEXT = "message";
    private static final String Key_MESSAGE_PIC = "picture";
    private static final String Key_MESSAGE_TIME = "time";
    private static final String Key_ROW_ID = "id";
    private static final String Key_MESSAGE_TYPE = "type";
    private static final String Key_MESSAGE_READ_STATUS = "readStatus";

    private static WhatsappMessageDatabase instance = null;
    /**
     * Kept only so that deleteMessagesByUser can open GroupDatabase.
     */
    private final Context context;

    public WhatsappMessageDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }


    /**
     * Synchronized lazy singleton. Only the first caller's context is used.
     */
    public static synchronized WhatsappMessageDatabase getInstance(Context context) {

        if (instance == null) {
            instance = new WhatsappMessageDatabase(context);
        }
        return instance;
    }

    public long insertMessage(int convId, WhatsappMessage msg) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(Key_CONVERSATION_ID, convId);
        contentValues.put(Key_MESSAGE_TEXT, msg.getMessage());
        contentValues.put(Key_MESSAGE_PIC, msg.getPicture());
        // Stores the raw HH:mm string instead of the 12-hour display form, so that loadMessages
        // can hand it straight back to setTime.
        contentValues.put(Key_MESSAGE_TIME, msg.getFormattedTime(true));
        contentValues.put(Key_MESSAGE_TYPE, msg.getType());
        contentValues.put(Key_MESSAGE_READ_STATUS, msg.getReadStatus());
        // loadMessages reads this column as an int and treats any nonzero value as true.
        contentValues.put(Key_IS_AUDIO, msg.isAudio);
        long rowInserted = getWritableDatabase().insert(TABLE_NAME, null, contentValues);

        return rowInserted;
    }


    public void updateReadStatus(int conversationId, int readStatus) {
        ContentValues cv = new ContentValues();
        cv.put(Key_MESSAGE_READ_STATUS, readStatus);
        // Sets the status on every message of the conversation, not on a single message.
        getWritableDatabase().update(TABLE_NAME, cv, "`" + Key_CONVERSATION_ID + "`=" + conversationId, null);
    }


    /**
     * Delete a conversation's messages
     *
     * @param convId conversation id
     * @return success
     */
    public boolean deleteByConversation(int convId) {
        // The id is compared as a quoted literal. SQLite applies the column's integer affinity, so
        // '5' still matches the stored 5.
        return getReadableDatabase().delete(TABLE_NAME, "`" + Key_CONVERSATION_ID + "`='" + convId + "'", null) > 0;
    }


    /**
     * Delete messages of a certain type
     *
     * @param type message type
     * @return success
     */
    public boolean deleteByType(int type) {
        return getReadableDatabase().delete(TABLE_NAME, "`" + Key_MESSAGE_TYPE + "`='" + type + "'", null) > 0;
    }


    /**
     * Delete a group member's messages, in the member's own group only
     *
     * @param memberId member id (its messages' type), still stored in the group database
     * @return success
     */
    public boolean deleteMessagesByUser(int memberId) {
        // The member's id serves both as its row id in the group table and as the type of its
        // messages. This query finds the conversation that member belongs to.
        Cursor c = GroupDatabase.getInstance(context).getReadableDatabase().rawQuery("SELECT `group_id` FROM `gruppi` WHERE `id`=?", new String[]{String.valueOf(memberId)});
        // Null when no member row exists.
        String groupId = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        // With no group found, the && short-circuits and nothing is deleted. Otherwise only rows
        // in that group with that type go, e.g. member 7 of group 3 removes rows with
        // conversationId 3 and type 7.
        return groupId != null && getWritableDatabase().delete(TABLE_NAME, "`" + Key_CONVERSATION_ID + "`=? AND `" + Key_MESSAGE_TYPE + "`=?", new String[]{groupId, String.valueOf(memberId)}) > 0;
    }


    /**
     * Load conversation messages
     *
     * @param conversationId id
     * @return list of messages and the highest message type found (at least 1)
     */
    public Pair<ArrayList<WhatsappMessage>, Integer> loadMessages(int conversationId) {
        ArrayList<WhatsappMessage> msgList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM `" + TABLE_NAME + "` WHERE `" + Key_CONVERSATION_ID + "`=" + conversationId, null);
        // Starts at 1, so an empty conversation, or one whose types are all 0 or 1, reports 1.
        // Types 0, 1 and 4 report 4.
        int maxSide = 1;
        if (c.moveToFirst()) {
            do {
                String picId = c.getString(c.getColumnIndex(Key_MESSAGE_TEXT));
                String picLink = c.getString(c.getColumnIndex(Key_MESSAGE_PIC));
                String time = c.getString(c.getColumnIndex(Key_MESSAGE_TIME));
                int messageSide = c.getInt(c.getColumnIndex(Key_MESSAGE_TYPE));
                int readStatus = c.getInt(c.getColumnIndex(Key_MESSAGE_READ_STATUS));
                boolean isAudio = c.getInt(c.getColumnIndex(Key_IS_AUDIO)) != 0;

                WhatsappMessage message = new WhatsappMessage();
                message.setMessage(picId);
                message.setPicture(picLink);
                // Replaces the current time that the constructor stamped with the stored one.
                message.setTime(time);
                message.setType(messageSide);
                message.setReadStatus(readStatus);
                message.isAudio = isAudio;

                msgList.add(message);
                if (messageSide > maxSide) {
                    maxSide = messageSide;
                }
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return new Pair<>(msgList, maxSide);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Fresh installs get the isAudio column here. Older databases get it from onUpgrade.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS `" + TABLE_NAME + "` (" +
                "`" + Key_ROW_ID + "` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "`" + Key_CONVERSATION_ID + "` INTEGER, " +
                "`" + Key_MESSAGE_TEXT + "` VARCHAR, " +
                "`" + Key_MESSAGE_PIC + "` VARCHAR, " +
                "`" + Key_MESSAGE_TIME + "` VARCHAR, " +
                "`" + Key_MESSAGE_TYPE + "` INTEGER, " +
                "`" + Key_MESSAGE_READ_STATUS + "` INTEGER, " +
                "`" + Key_IS_AUDIO + "` BOOLEAN)";
        db.execSQL(CREATE_CONTACTS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only databases created at version 1 lack the column. Rows that already existed keep NULL
        // in it.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + Key_IS_AUDIO + " BOOLEAN;");
        }
    }
}
