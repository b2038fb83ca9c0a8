package com.dalbera.fakemessages.Group;

import android.graphics.Color;

public class GroupTheme {

    public int id;
    public String title;
    public String colorHex;
    public String hexColorA;
    public String hexColorB;
    public String hexColorC;

    public GroupTheme(int id, String title, String colorHex, String hexColorA, String hexColorB, String hexColorC) {
        this.id = id;
        this.title = title;
        this.colorHex = colorHex;
        this.hexColorA = hexColorA;
        this.hexColorB = hexColorB;
        this.hexColorC = hexColorC;
    }

    /**
     * Normalises colorHex to seven characters starting with "#". For example, "ff0000" becomes
     * "#ff0000". Null, empty or any other length gives black, so "#fff" becomes "#000000".
     */
    public String getHexColor() {

        if (colorHex == null) {
            return "#000000";
        }

        String ch = colorHex.isEmpty() ? "#000000" : "";

        ch = ch + (!colorHex.startsWith("#") ? "#" : "") + colorHex;

        return ch.length() == 7 ? ch : "#000000";
    }

    /**
     * parseColor still throws IllegalArgumentException for seven characters that are not hex
     * digits, such as "#zzzzzz".
     */
    public int getColorValue() {
        return Color.parseColor(getHexColor());
    }
}
