/*
 * Supplies the row count and ids for list adapters whose rows come from a SparseArray; subclasses
 * build the row views.
 */
package com.dalbera.fakemessages.Utils;

import android.util.SparseArray;
import android.widget.BaseAdapter;

/**
 * An adapter over a SparseArray: rows in ascending key order, each row's id is its key.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    private SparseArray<?> items;

    public void setItems(SparseArray<?> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // Position is an index into the array, not a key: with keys {3, 9}, position 1 gives id 9.
        return items.keyAt(position);
    }
}
