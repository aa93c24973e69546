package com.cynorio.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.cynorio.json.NamedItem;

/**
 * Spinner adapter of registration choices: shows each one's name, in the order given.
 */
class NamedItemAdapter<T extends NamedItem> extends ArrayAdapter<String> {

    NamedItemAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public void setData(T[] items) {
        clear();
        for (T item : items) {
            add(item.getName());
        }
    }
}
