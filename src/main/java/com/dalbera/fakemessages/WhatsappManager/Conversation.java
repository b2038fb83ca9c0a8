/*
 * Holds one chat, with a single contact or a group, as a Serializable bean that
 * ConversationDatabase writes and reads field by field. Several field initializers read strings
 * through MainActivity.appContext, so that context must be set before any Conversation is
 * constructed. Messages are kept in order with the newest at the end, which is what getLastMessage
 * relies on.
 */
package com.dalbera.fakemessages.WhatsappManager;

import com.dalbera.fakemessages.MainActivity;
import com.dalbera.fakemessages.R;

import java.io.Serializable;
import java.util.ArrayList;

public class Conversation implements Serializable {

    //Variabili utili per identificare la conversazione
    public int id; //id usato dal database per salvataggi dati
    /**
     * Stored as the isGroup column; getConversations treats a stored value of 1 as true.
     */
    public boolean group = false; //è un gruppo
    public String friendName = MainActivity.appContext.getString(R.string.default_user_name); //nome contatto o gruppo
    public String userPictureUrl; //Foto profilo
    /**
     * Left null until setMessages; getConversations fills it from
     * WhatsappMessageDatabase.loadMessages.
     */
    public ArrayList<WhatsappMessage> messages; // Lista messaggi conversazione
    public String backgroundImageUrl; // Sfondo conversazione
    public String lastSeen = MainActivity.appContext.getString(R.string.default_last_seen); // ultima volta visto
    /**
     * Empty rather than null by default, so a new conversation has no status text but never a null
     * one.
     */
    public String statusDate = "", statusText = ""; //Stato dell'utente

    public String phoneNumber = MainActivity.appContext.getString(R.string.default_number); //numero telefono
    public String phoneType = MainActivity.appContext.getString(R.string.default_number_type);//tipo di numero telefono: mobile, fisso, ecc


    /**
     * A new conversation starts with one unread message; getConversations replaces this with the
     * count returned by loadMessages.
     */
    public int badgeCount = 1; //messaggi da leggere alla creazione


    /////////////////////////////////////////SETTER ///////////////////////////////////////
    public void setBackgroundImageUrl(String backgroundImageUrl) { this.backgroundImageUrl = backgroundImageUrl;}
    /**
     * Keeps the given list itself, so later changes to that list show up here.
     */
    public void setMessages(ArrayList<WhatsappMessage> messages) {
        this.messages = messages;
    }
    public void setGroup(boolean group) {
        this.group = group;
    }
    public void setFriendName(String friendName) {this.friendName = friendName;}
    public void setLastSeen(String lastSeen) {this.lastSeen = lastSeen;}
    public void setUserPictureUrl(String userPictureUrl) {
        this.userPictureUrl = userPictureUrl;
    }
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }


    //// questi set/get servono per lo stato dell'utente
    public void setStatusDate(String date) {
        this.statusDate = date;
    }
    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }
    public void setStatusText(String statusText) {this.statusText = statusText;}

    //////////////////////////////////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////GETTER ///////////////////////////////////////////////////
    public String getBackgroundImageUrl() {return backgroundImageUrl;}
    public String getFriendName() {return friendName;}
    public String getLastSeen() {return lastSeen;}
    public String getUserPictureUrl() {return userPictureUrl;}
    public ArrayList<WhatsappMessage> getMessages() { return messages;}
    public boolean isGroup() { return group; }
    public String getStatusDate() {return statusDate;}
    public String getStatusText() {return statusText;}
    public String getPhoneNumber() {return phoneNumber;}
    public String getPhoneType() {return phoneType;}


    ////////////////////////////////////METHODS //////////////////////////////////////////

    public WhatsappMessage getLastMessage() { //ritorna ultimo messaggio
        String noMessages = MainActivity.appContext.getString(R.string.no_messages);
        // Returns null both for a missing list and for an empty one, so callers must check for
        // null before using the message.
        if(this.messages == null)
            return null;
        else if(this.messages.size() == 0)
            return null;
        else
            return this.messages.get(this.messages.size() - 1);
    }

}
