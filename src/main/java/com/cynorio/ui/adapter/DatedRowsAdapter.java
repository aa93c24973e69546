/*
 * Base RecyclerView adapter for lists that mix date headers with three-text rows. Each element's
 * class picks its view: a Header gets the header layout and its text, and any other element gets
 * the row layout and is passed to the subclass's bind along with the time, text and value views.
 * Subclasses cast the element to their own type and may use the shared timeFormat.
 */
package com.cynorio.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynorio.R;
import com.cynorio.ui.listItemTemplate.Header;
import com.cynorio.ui.listItemTemplate.ListItem;
import com.cynorio.utils.TimeUtils;

import java.text.DateFormat;
import java.util.List;

/**
 * Date headers and rows of three texts (a time, a text and a value); a subclass fills a row from its item.
 */
abstract class DatedRowsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder.
     */
    private final static int TYPE_HEADER_ITEM = 0;
    private final static int TYPE_CONTENT_ITEM = 1;

    /**
     * Kept as passed, so changes the owner makes to the list appear after a notify call.
     */
    private final List<ListItem> list;
    final DateFormat timeFormat = TimeUtils.getTimeFormat();

    DatedRowsAdapter(List<ListItem> list) {
        this.list = list;
    }

    /**
     * Called for every element that is not a Header; the element's class must match the type the
     * subclass casts it to.
     */
    abstract void bind(ListItem item, TextView time, TextView text, TextView value);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER_ITEM) {
            return new HeaderViewHolder(layoutInflater.inflate(R.layout.list_header, parent, false));
        }
        return new ItemViewHolder(layoutInflater.inflate(R.layout.list_item_dated_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Chooses by holder class, which follows getItemViewType, so a Header always reaches a
        // HeaderViewHolder.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).headerTextView.setText(((Header) list.get(position)).getHeader());
        } else {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            bind(list.get(position), itemViewHolder.timeTextView, itemViewHolder.textTextView, itemViewHolder.valueTextView);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any element that is not a Header, including null, counts as a content row.
        return list.get(position) instanceof Header ? TYPE_HEADER_ITEM : TYPE_CONTENT_ITEM;
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView timeTextView;
        TextView textTextView;
        TextView valueTextView;

        ItemViewHolder(View itemView) {
            super(itemView);

            timeTextView = itemView.findViewById(R.id.row_textView_time);
            textTextView = itemView.findViewById(R.id.row_textView_text);
            valueTextView = itemView.findViewById(R.id.row_textView_value);
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView headerTextView;

        HeaderViewHolder(View itemView) {
            super(itemView);

            headerTextView = itemView.findViewById(R.id.header_textView);
        }
    }
}
