package com.cynorio.ui.adapter;

import android.widget.TextView;

import com.cynorio.json.Rating;
import com.cynorio.ui.listItemTemplate.ListItem;

import java.util.List;
import java.util.Locale;

/**
 * Date headers and the changes of the driver's rating: time, comment and the signed value.
 */
public class RatingAdapter extends DatedRowsAdapter {

    public RatingAdapter(List<ListItem> list) {
        super(list);
    }

    @Override
    void bind(ListItem item, TextView time, TextView comment, TextView value) {
        Rating rating = (Rating) item;
        time.setText(timeFormat.format(rating.chargeDate));
        comment.setText(rating.comment);
        value.setText(String.format(Locale.ENGLISH, "%+d", rating.value));
    }
}
