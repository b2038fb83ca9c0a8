/*
 * Holds one theme's id, title, color and status text, and turns the stored color into a
 * seven-character '#' string for Color.parseColor.
 */
package com.dalbera.fakemessages.Group;

import android.graphics.Color;

public class GroupTheme {

    public int id;
    public String title;
    public String colorHex;
    public String userPictureUrl;
    public String statusDate;
    public String statusText;

    public GroupTheme(int id, String title, String colorHex, String userPictureUrl, String statusDate, String statusText) {
        this.id = id;
        this.title = title;
        this.colorHex = colorHex;
        this.userPictureUrl = userPictureUrl;
        this.statusDate = statusDate;
        this.statusText = statusText;
    }

    public String getHexColor() {

        if (colorHex == null) {
            return "#000000";
        }

        String ch = colorHex.isEmpty() ? "#000000" : "";

        ch = ch + (!colorHex.startsWith("#") ? "#" : "") + colorHex;

        // Anything other than exactly 7 characters falls back to black: "ff0000" becomes
        // "#ff0000", while "#abc" or an empty color (which builds "#000000#") gives "#000000".
        return ch.length() == 7 ? ch : "#000000";
    }

    public int getColorValue() {
        return Color.parseColor(getHexColor());
    }
}
