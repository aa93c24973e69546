package com.cynorio.ui.adapter;

import android.widget.TextView;

import com.cynorio.App;
import com.cynorio.json.StoreItem;
import com.cynorio.ui.listItemTemplate.ListItem;
import com.cynorio.utils.Format;

import java.util.List;

/**
 * The store purchase archive: date headers, and rows with the purchase time, the item's name and its price
 * in the currency from preferences.
 */
public class StoreArchiveAdapter extends DatedRowsAdapter {

    public StoreArchiveAdapter(List<ListItem> list) {
        super(list);
    }

    @Override
    void bind(ListItem item, TextView time, TextView name, TextView price) {
        StoreItem storeItem = (StoreItem) item;
        App app = (App) time.getContext().getApplicationContext();
        time.setText(timeFormat.format(storeItem.operationDatetime));
        name.setText(storeItem.name);
        price.setText(Format.formatDouble(storeItem.price, app.getPreferences().getCurrency()));
    }
}
