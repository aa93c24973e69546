/*
 * Fills the dated rows with financial operations: the operation time in the shared time format,
 * the comment, and the amount formatted with the currency read from preferences when the adapter
 * is built.
 */
package com.cynorio.ui.adapter;

import android.widget.TextView;

import com.cynorio.App;
import com.cynorio.json.FinOperation;
import com.cynorio.ui.listItemTemplate.ListItem;
import com.cynorio.utils.Format;

import java.util.List;

/**
 * Date headers and the driver's financial operations: time, comment and amount in the app's currency.
 */
public class FinOperationAdapter extends DatedRowsAdapter {
    private final String currency;

    public FinOperationAdapter(App app, List<ListItem> list) {
        super(list);
        // Read once, so a later currency change appears only in a new adapter.
        this.currency = app.getPreferences().getCurrency();
    }

    @Override
    void bind(ListItem item, TextView time, TextView comment, TextView amount) {
        FinOperation operation = (FinOperation) item;
        time.setText(timeFormat.format(operation.operationDate));
        comment.setText(operation.comment);
        amount.setText(Format.formatDouble(operation.amount, currency));
    }
}
