/*
 * Serializable record of one scheduled call or message, passed between the activities and the
 * receiver as the "con" extra. type picks the action, and a TIME trigger gets an alarm.
 */
package com.dalbera.fakemessages.Schedule;

import com.dalbera.fakemessages.WhatsappManager.Conversation;

import java.io.Serializable;
import java.util.Calendar;

public class ScheduledEvent implements Serializable
{
    public enum EventType
    {
        MESSAGE,
        CALL
    }

    public enum EventTrigger
    {
        TIME,
        MESSAGE
    }

    public int scheduleId;
    public int conversationId;
    public Conversation conversation;
    public Calendar time;
    public EventType type;
    public EventTrigger trigger;
    public String message;
}
