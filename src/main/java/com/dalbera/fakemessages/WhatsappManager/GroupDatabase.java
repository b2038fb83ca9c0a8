package com.dalbera.fakemessages.WhatsappManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalbera.fakemessages.Group.GroupSection;
import com.dalbera.fakemessages.Group.GroupTheme;

/**
 * Singleton helper for the gruppi table. Each row is one group member, tied to its group through
 * group_id.
 */
public class GroupDatabase extends SQLiteOpenHelper {


    private static GroupDatabase instance = null;
    public static synchronized GroupDatabase getInstance(Context context){
        if(instance == null) instance = new GroupDatabase(context);
        return instance;
    }

    public GroupDatabase(Context context) {
        super(context, "grouppiWA.db", null, 1);
    }

    /*
     * TABELLA: gruppi
     * SONO MEMORIZZATI TUTTI I PARTECIPANTI DEI VARI GRUPPI
     * SONO SALVATE COME SINGLE ROW
     */

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The '#ffffff' default applies only when an insert omits nameColor. insertGroupMember
        // always sets it, so a null colour is stored as NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `gruppi` (`id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                "`group_id` INTEGER, `nameColor` VARCHAR  DEFAULT '#ffffff', `friendName` VARCHAR, `userPictureUrl` VARCHAR, `statusDate` VARCHAR, `statusText` VARCHAR);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // inserisce un membro gruppo nella tabella
    public int insertGroupMember(int sectionId, GroupTheme groupTheme){
        ContentValues values = new ContentValues();
        // getGroup and deleteMembersOfGroup select members by this value.
        values.put("group_id", sectionId); //aggiunge il membro al gruppo id specificato
        values.put("friendName", groupTheme.title); //nome membro
        values.put("userPictureUrl", groupTheme.userPictureUrl); //icona membro
        values.put("nameColor", groupTheme.colorHex); //colore nome
        values.put("statusDate", groupTheme.statusDate); //orario stato
        values.put("statusText", groupTheme.statusText); //testo stato


        //inserisce a database
        return (int) getWritableDatabase().insert("gruppi", null, values);

    }


    //Aggiorna un membro
    public void updateGroupMember(GroupTheme groupTheme){
        ContentValues values = new ContentValues();
        values.put("friendName", groupTheme.title); //nome membro
        values.put("userPictureUrl", groupTheme.userPictureUrl); //icona membro
        values.put("nameColor", groupTheme.colorHex); //colore nome
        values.put("statusDate", groupTheme.statusDate); //orario stato
        values.put("statusText", groupTheme.statusText); //testo stato
        //esegue aggiornamento a database sull'entry interessata
        getWritableDatabase().update("gruppi", values, "`id`="+groupTheme.id,null);
    }

    //elimina un membro
    public boolean deleteMember(int memberId){
        return getReadableDatabase().delete("gruppi", "`id`='" + memberId + "'", null) > 0;
    }

    //elimina tutti i membri di un gruppo
    public boolean deleteMembersOfGroup(int groupId){
        // Returns false when the group had no members.
        return getReadableDatabase().delete("gruppi", "`group_id`='" + groupId + "'", null) > 0;
    }

    //carica un gruppo
    public GroupSection getGroup(int groupId){
        // An unknown groupId yields a section with no items.
        GroupSection section = new GroupSection(groupId); //crea una sezione del gruppo
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM `gruppi` WHERE `group_id`= "+groupId ,null);

        if (c.moveToFirst()) {
            do {
                int id = c.getInt(c.getColumnIndex("id"));
                String friendName = c.getString(c.getColumnIndex("friendName"));
                String imageUrl = c.getString(c.getColumnIndex("userPictureUrl"));
                String colorHex = c.getString(c.getColumnIndex("nameColor"));
                String statusDate = c.getString(c.getColumnIndex("statusDate"));
                String statusText = c.getString(c.getColumnIndex("statusText"));


                GroupTheme theme = new GroupTheme(id, friendName, colorHex, imageUrl, statusDate, statusText); //crea membro da inserire

                //inserisce membro gruppo
                section.items.put(id, theme);
            } while (c.moveToNext());
        }
        c.close();
        db.close();

        return section;
    }




}
