/*
 * Shows a driver rating table whose rows are Header items and DriverRating items. Each rating row
 * shows its rank among the drivers, the call sign and the rating value. The row whose call sign
 * equals the logged-in login is highlighted. setData replaces the list's contents in place and
 * redraws every row.
 */
package com.cynorio.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.json.DriverRating;
import com.cynorio.ui.listItemTemplate.Header;
import com.cynorio.ui.listItemTemplate.ListItem;

import java.util.List;
import java.util.Locale;

public class DriverRatingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int TYPE_HEADER_ITEM = 0;
    private final static int TYPE_CONTENT_ITEM = 1;

    /**
     * The login is read once, when the adapter is built; the highlight compares against that
     * value.
     */
    private final String callSign;
    /**
     * setData clears and refills this same object, so the caller's list changes as well.
     */
    private final List<ListItem> list;

    public DriverRatingAdapter(App app, List<ListItem> list) {
        this.list = list;
        this.callSign = app.getPreferences().getLogin();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER_ITEM) {
            View view = layoutInflater.inflate(R.layout.list_header, parent, false);
            holder = new HeaderViewHolder(view);
        } else {
            View view = layoutInflater.inflate(R.layout.list_item_driver_rating, parent, false);
            holder = new ItemViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            Header header = (Header) list.get(position);
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.headerTextView.setText(header.getHeader());
        } else if (holder instanceof ItemViewHolder) {
            DriverRating rating = (DriverRating) list.get(position);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // The row's rank counts the drivers up to it, not the headers among them.
            int rank = 0;
            // Counts the non-header items from the top through this row. With [Header, A, B,
            // Header, C], C at position 4 gets rank 3. The cost grows with the position.
            for (int i = 0; i <= position; i++) {
                if (!isPositionHeader(i)) {
                    rank++;
                }
            }
            // Locale.ENGLISH keeps the digits ASCII on any device locale.
            itemViewHolder.positionTextView.setText(String.format(Locale.ENGLISH, "%d", rank));
            itemViewHolder.callSignTextView.setText(rating.callSign);
            itemViewHolder.valueTextView.setText(String.format(Locale.ENGLISH, "%d", rating.rating));
            // TRANSPARENT in the other case clears a highlight a recycled row may still carry.
            itemViewHolder.itemView.setBackgroundColor(rating.callSign.equals(callSign) ? Color.parseColor("#81C784") : Color.TRANSPARENT);
            // Every rating row that is bound asks for focus.
            itemViewHolder.itemView.requestFocus();

        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private boolean isPositionHeader(int position) {
        return list.get(position) instanceof  Header;
    }

    @Override
    public int getItemViewType(int position) {
        return  isPositionHeader(position) ? TYPE_HEADER_ITEM : TYPE_CONTENT_ITEM;
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView positionTextView;
        TextView callSignTextView;
        TextView valueTextView;

        public ItemViewHolder(View itemView) {
            super(itemView);

            positionTextView = itemView.findViewById(R.id.driver_rating_textView_position);
            callSignTextView = itemView.findViewById(R.id.driver_rating_textView_call_sign);
            valueTextView = itemView.findViewById(R.id.driver_rating_textView_value);
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView headerTextView;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            headerTextView = itemView.findViewById(R.id.header_textView);
        }
    }

    /**
     * Clears and refills the list passed to the constructor, then rebinds every row.
     */
    public void setData(List<ListItem> items) {
        list.clear();
        list.addAll(items);
        notifyDataSetChanged();
    }
}
