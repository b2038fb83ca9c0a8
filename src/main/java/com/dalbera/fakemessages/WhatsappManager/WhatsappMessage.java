/*
 * Holds a chat message: its text, a picture reference, a read status, a numeric type, an audio
 * flag and an HH:mm time string stamped when the object is created. WhatsappMessageDatabase writes
 * the raw time string and restores it through setTime. The display path can turn it into 12-hour
 * form.
 */
package com.dalbera.fakemessages.WhatsappManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WhatsappMessage implements Serializable {

    public String message;
    public String picture;
    public int readStatus = 0;
    public int type = 0;
    public boolean isAudio = false;
    private String time;

    public WhatsappMessage() {
        Calendar cal = Calendar.getInstance();
        int hours = cal.get(Calendar.HOUR_OF_DAY);
        int minutes = cal.get(Calendar.MINUTE);
        // Zero-pads both fields, so 9:05 becomes "09:05". This is the form that
        // getFormattedTime(true) returns and that gets stored.
        time = ((hours < 10) ? "0" : "") + hours + ":" + ((minutes < 10) ? "0" : "") + minutes;

    }

    public String getMessage() {
        return message;
    }

    /**
     * With absolute true, returns the stored string. Otherwise it converts to 12-hour time with
     * the default locale's AM/PM marker and drops one leading zero, so "09:05" becomes "9:05 AM"
     * and "14:30" becomes "2:30 PM".
     */
    public String getFormattedTime(boolean absolute) {
        String formattedTime;
        if (absolute)
            formattedTime = time;
        else {
            try {
                SimpleDateFormat f24 = new SimpleDateFormat("HH:mm");
                SimpleDateFormat f12 = new SimpleDateFormat("hh:mm a");
                formattedTime = f12.format(f24.parse(time));
                if (formattedTime.startsWith("0")) {
                    formattedTime = formattedTime.substring(1);
                }
            } catch (Exception ignored) {
                // A string set through setTime that does not parse as HH:mm is shown unchanged.
                formattedTime = time;
            }

        }
        return formattedTime;
    }

    public void setReadStatus(int status) {
        this.readStatus = status;
    }

    public void setMessage(String text) {
        this.message = text;
    }

    public String getPicture() {
        return picture;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPicture(String idPicture) {
        this.picture = idPicture;
    }

    public int getReadStatus() {
        return this.readStatus;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

}
