package com.dalbera.fakemessages.WhatsappManager;

import java.util.Calendar;

/**
 * One row of logchiamate. direction is persisted by its ordinal.
 */
public class CallLog {

    public enum Direction{INCOMING, OUTGOING} //dice se la chiamata è in entrata o uscita

    public int conversationId; //id conversazione legata alla chiamata
    public Direction direction; //direzione della chiamata
    public boolean missed; //se è stata persa
    public Calendar time; // quando è stata effettuata
    public String duration; //durata della chiamata
    public Conversation conversation; //conversazione collegata (oggetto)
    public int id; //id del record su database
    /**
     * Defaults to 1, so a new entry counts as a single call.
     */
    public int eventCount = 1; //volte che è stata effettuata

}
