package com.dalbera.fakemessages.WhatsappManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Singleton helper for the logchiamate table at schema version 1. onCreate runs only on a fresh
 * file and onUpgrade is empty, so any column change needs the version raised and a migration
 * added.
 */
public class CallLogDatabase extends SQLiteOpenHelper {


    private static CallLogDatabase instance = null;
    public static synchronized CallLogDatabase getInstance(Context context){
        if(instance == null) instance = new CallLogDatabase(context);
        return instance;
    }

    public CallLogDatabase(Context context) {
        super(context, "logchiamate.db", null, 1);
    }

    /*
     * TABELLA: logchiamate
     * TABELLA CONTENENTE TUTTE LE CHIAMATE EFFETTUATE E/O RICEVUTE PER OGNI CONTATTO
     * SONO SALVATE COME SINGLE ROW
     */

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `logchiamate` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `convId` INTEGER ," +
                "`callDuration` VARCHAR, `callDirection` INTEGER , `isMissed` INTEGER, `callTime` VARCHAR, `eventCount` INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    /**
     * The date and the time of day are stored, so reading a call back gives its own day.
     */
    DateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()); //serve per salvare la data e ora

    public long insertCall(CallLog call){
        ContentValues values = new ContentValues();
        values.put("convId", call.conversationId); //salva l'id della conversazione
        values.put("callDuration", call.duration); //salva la durata della chiamata
        // Stored as the enum ordinal, so reordering or inserting Direction values changes the
        // meaning of existing rows.
        values.put("callDirection", call.direction.ordinal()); //chiamata ricevuta o inviata
        values.put("isMissed", call.missed ? 1 : 0); //se è stata persa o no
        // For example, a call on 3 May 2026 at 14:05:09 is stored as "2026-05-03 14:05:09".
        values.put("callTime", timeFormat.format(call.time.getTime())); //ora a cui è stata effettuata
        values.put("eventCount", call.eventCount);  //il numero di chiamate effettuate/ricevute

        //inserisce a database
        long id = getWritableDatabase().insert("logchiamate", null, values);

        // This is the new row id, or -1 when the insert fails.
        return id;
    }

    public ArrayList<CallLog> getCalls(ArrayList<Conversation> conversationList){
        ArrayList<CallLog> logList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Newest 50 rows by id. Older rows are neither returned nor checked for a missing
        // conversation.
        Cursor cursor = db.rawQuery("SELECT * FROM `logchiamate` ORDER BY `id` DESC LIMIT 50",null); //carica solo le ultime 50 chiamate

        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int convId = cursor.getInt(cursor.getColumnIndex("convId"));
                String duration = cursor.getString(cursor.getColumnIndex("callDuration"));
                int directionI = cursor.getInt(cursor.getColumnIndex("callDirection"));
                boolean missed = cursor.getInt(cursor.getColumnIndex("isMissed")) == 1;
                String timeString = cursor.getString(cursor.getColumnIndex("callTime"));
                int eventCount = cursor.getInt(cursor.getColumnIndex("eventCount"));

                //cerca la conversazione alla quale la chiamata si riferisce
                Conversation convFound = null; //conversazione trovata
                // Linear search per row, so 50 rows against n conversations cost up to 50·n
                // comparisons.
                for (Conversation conv : conversationList){
                    if(conv.id == convId){
                        convFound = conv;
                        break;
                    }
                }

                //controlla che sia stata trovata
                if(convFound == null){
                    //è stata eliminata la conversazione a cui faceva riferimento la chiamata, allora elimina dal db
                    db.execSQL("DELETE FROM `logchiamate` WHERE `id`=" + id + ";");
                }else{
                    //tutto ok, trovata, carica
                    CallLog call = new CallLog();
                    call.id = id;
                    call.conversationId = convId;
                    call.duration = duration;
                    // The ordinal maps back to Direction and must follow the same order used in
                    // insertCall.
                    call.direction = CallLog.Direction.values()[directionI];
                    call.missed = missed;
                    call.conversation = convFound;
                    call.eventCount = eventCount;
                    // A null or unparsable time falls back to the current time instead of skipping
                    // the row.
                    try {
                        Date dt = timeFormat.parse(timeString); //trasforma stringa in date per set in variabile calendar
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(dt);  //set la data e ora nel calendar

                        call.time = cal; //carica variabile calendar
                    } catch (Exception e) {

                        call.time = Calendar.getInstance(); //in caso di errore inserisce data attuale

                    }

                    logList.add(call); //inserisce chiamata in lista chiamate
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return logList; //ritorna lista chiamate
    }



}
