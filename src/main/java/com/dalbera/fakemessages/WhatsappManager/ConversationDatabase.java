package com.dalbera.fakemessages.WhatsappManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import android.util.Pair;

import java.util.ArrayList;

/**
 * Singleton helper for the conversazioni table at schema version 4. onCreate builds the latest
 * schema directly, and onUpgrade brings older files forward.
 */
public class ConversationDatabase extends SQLiteOpenHelper {


    private static ConversationDatabase instance = null;
    public static synchronized ConversationDatabase getInstance(Context context){
        if(instance == null) instance = new ConversationDatabase(context);
        return instance;
    }

    public ConversationDatabase(Context context) {
        // Raising this needs a matching oldVersion block in onUpgrade and the new column in
        // onCreate. Otherwise fresh and upgraded installs end up with different tables.
        super(context, "conversazioniWhatsapp.db", null, 4);
    }

    /*
     * TABELLA: conversazioni
     * TABELLA CONTENENTE TUTTE LE CONVERSAZIONI PRESENTI SU WHATSAPP
     * SONO SALVATE COME SINGLE ROW
     */

    @Override
    public void onCreate(SQLiteDatabase db) {
        // friendName is declared INTEGER but holds names. SQLite keeps non-numeric text as text
        // under that affinity, and getString reads it back as a string.
        db.execSQL("CREATE TABLE IF NOT EXISTS `conversazioni` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `friendName` INTEGER, `lastSeen` VARCHAR, " +
                "`userPictureUrl` VARCHAR, `backgroundImageUrl` VARCHAR, `statusDate` VARCHAR, `statusText` VARCHAR, `isGroup` INTEGER DEFAULT 0, `phoneNumber` VARCHAR, `phoneType` VARCHAR);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The blocks are cumulative, not else-if. A version 1 file runs all three; a version 3
        // file runs only the last.
        if(oldVersion < 2) {
            //aggiunge il supporto per stato orario e testo se < versione 2
            db.execSQL("ALTER TABLE conversazioni ADD COLUMN statusDate VARCHAR;"); //data & Ora
            db.execSQL("ALTER TABLE conversazioni ADD COLUMN statusText VARCHAR;"); //Stato testo
        }

        // DEFAULT 0 fills the existing rows, so older conversations load as non-groups.
        if(oldVersion < 3)
            db.execSQL("ALTER TABLE conversazioni ADD COLUMN isGroup INTEGER DEFAULT 0;"); //aggiunge la colonna se è un gruppo o no in base alla versione

        if(oldVersion < 4) {
            //aggiunge il supporto per numero di telefono & tipo se < versione 4
            db.execSQL("ALTER TABLE conversazioni ADD COLUMN phoneNumber VARCHAR;"); //Numero telefono
            db.execSQL("ALTER TABLE conversazioni ADD COLUMN phoneType VARCHAR;"); //tipo numero
        }
    }

    //ritorna ultimo id inserito in db
    public int getLastId(){
        int lastId = 0;
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM `conversazioni` ORDER BY `id` DESC LIMIT 1",null);

        if (c.moveToFirst()) {
            do {
                lastId = c.getInt(c.getColumnIndex("id"));
            } while (c.moveToNext());
        }
        c.close();
        db.close();

        return lastId; //ritorna l'id trovato
    }


    //inserisce una conversazione a database; è presente anche il messaggio la quale è di riferimento
    public long insertConversation(Conversation conv, WhatsappMessageDatabase msgDB, boolean isGroup){
        ContentValues values = new ContentValues();
        values.put("friendName", conv.getFriendName()); //nome (Mario Rossi)
        values.put("lastSeen", conv.getLastSeen()); // ultima volta visto
        values.put("userPictureUrl", conv.getUserPictureUrl()); //foto profilo
        values.put("backgroundImageUrl", conv.getBackgroundImageUrl()); //Immagine di sfondo
        values.put("statusDate", conv.getStatusDate()); //orario stato
        values.put("statusText", conv.getStatusText()); //testo stato
        // The boolean is bound as 1 or 0, which matches the == 1 check in getConversations.
        values.put("isGroup", isGroup); //è un gruppo?
        values.put("phoneNumber", conv.getPhoneNumber()); //Numero telefono
        values.put("phoneType", conv.getPhoneType()); //tipo numero

        //inserisce a database
        long id = getWritableDatabase().insert("conversazioni", null, values);

        // Messages are linked to the table's highest id. That equals id only after a successful
        // insert with no other insert in between.
        int lastIdCons = getLastId(); //carica ultimo id inserito in tabella (dell'ultima conversazione)

        // With a null message list only the conversation row is written. Otherwise each message is
        // inserted one by one.
        if(conv.getMessages() != null)
            for(int i=0; i<conv.getMessages().size(); i++)
                msgDB.insertMessage(lastIdCons, conv.getMessages().get(i)); //inserisce tutti i messaggi nella conv

        return id;

    }

    //carica tutte le conversazioni salvate
    public ArrayList<Conversation> getConversations(WhatsappMessageDatabase msgDB){
        ArrayList<Conversation> convList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM `conversazioni` ",null);

        if (c.moveToFirst()) {
            do {
                int id = c.getInt(c.getColumnIndex("id"));
                String friendName = c.getString(c.getColumnIndex("friendName"));
                String lastSeen = c.getString(c.getColumnIndex("lastSeen"));
                String userPictureUrl = c.getString(c.getColumnIndex("userPictureUrl"));
                String backgroundImgUrl = c.getString(c.getColumnIndex("backgroundImageUrl"));
                String statusDate = c.getString(c.getColumnIndex("statusDate"));
                String statusText = c.getString(c.getColumnIndex("statusText"));
                boolean isGroup = c.getInt(c.getColumnIndex("isGroup")) == 1;
                String phoneNumber = c.getString(c.getColumnIndex("phoneNumber"));
                String phoneType = c.getString(c.getColumnIndex("phoneType"));

                // carica dati salvati nella conversazione

                //ottiene messaggi collegati alla conversazione
                Pair<ArrayList<WhatsappMessage>, Integer> messageCollection = msgDB.loadMessages(id);

                // first holds the messages and second the unread count used for badgeCount below.
                ArrayList<WhatsappMessage> listMessages = messageCollection.first;

                Conversation conv = new Conversation();
                conv.id = id;
                conv.setFriendName(friendName);
                conv.setLastSeen(lastSeen);
                conv.setUserPictureUrl(userPictureUrl);
                conv.setMessages(listMessages);
                conv.setBackgroundImageUrl(backgroundImgUrl);
                conv.setStatusDate(statusDate);
                conv.setStatusText(statusText);
                conv.setPhoneNumber(phoneNumber);
                conv.setPhoneType(phoneType);
                conv.setGroup(isGroup);

                //inserisce numero di messaggi da leggere (restituito insieme ai messaggi)
                conv.badgeCount = messageCollection.second.intValue();

                //aggiungi conversazione
                convList.add(conv);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return convList; //ritorna le conversazioni
    }

    //permette di aggiornare una conversazione
    public void updateConversation(Conversation conv){
        ContentValues values = new ContentValues();
        values.put("friendName", conv.getFriendName()); //nome (Mario Rossi)
        values.put("lastSeen", conv.getLastSeen()); // ultima volta visto
        values.put("userPictureUrl", conv.getUserPictureUrl()); //foto profilo
        values.put("backgroundImageUrl", conv.getBackgroundImageUrl()); //Immagine di sfondo
        values.put("statusDate", conv.getStatusDate()); //orario stato
        values.put("statusText", conv.getStatusText()); //testo stato
        values.put("isGroup", conv.isGroup()); //è un gruppo?
        values.put("phoneNumber", conv.getPhoneNumber()); //Numero telefono
        values.put("phoneType", conv.getPhoneType()); //tipo numero
        //esegue aggiornamento a database sull'entry interessata
        getWritableDatabase().update("conversazioni", values, "`id`="+conv.id,null);
    }

    //elimina conversazione
    public boolean deleteConversation(int conversationId){

        // Returns true only when a row was removed. Messages linked to this id are not touched
        // here.
        return getReadableDatabase().delete("conversazioni", "`id`='" + conversationId + "'", null) > 0;

    }




}
