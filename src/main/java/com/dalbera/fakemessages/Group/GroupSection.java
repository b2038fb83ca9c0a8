package com.dalbera.fakemessages.Group;

import android.util.SparseArray;

public class GroupSection {
    public int id;

    //SPARSE ARRAY OF THEMES
    public SparseArray<GroupTheme> items;

    public GroupSection(int id) {
        this.id = id;
        items = new SparseArray<>();
    }

    //GET THEME BY ID
    public GroupTheme getItem(int id) {
        // An unknown id gives null, so callers must check the result.
        return items.indexOfKey(id) > -1 ? items.get(id) : null;
    }

}
