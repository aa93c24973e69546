package com.cynorio.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.json.StoreItem;
import com.cynorio.ui.listItemTemplate.Header;
import com.cynorio.ui.listItemTemplate.ListItem;
import com.cynorio.utils.Format;
import com.cynorio.utils.TimeUtils;

import java.text.DateFormat;
import java.util.List;

/**
 * The store purchase archive: date headers, and rows with the purchase time, the item's name and its price
 * in the currency from preferences.
 */
public class StoreArchiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int TYPE_HEADER_ITEM = 0;
    private final static int TYPE_CONTENT_ITEM = 1;

    private final List<ListItem> list;
    private final DateFormat timeFormat = TimeUtils.getTimeFormat();

    public StoreArchiveAdapter(List<ListItem> list) {
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER_ITEM)
            return new HeaderViewHolder(layoutInflater.inflate(R.layout.list_header, parent, false));
        return new ItemViewHolder(layoutInflater.inflate(R.layout.list_item_store_archive, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).headerTextView.setText(((Header) list.get(position)).getHeader());
        } else {
            StoreItem item = (StoreItem) list.get(position);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            App app = (App) holder.itemView.getContext().getApplicationContext();
            itemViewHolder.timeTextView.setText(timeFormat.format(item.operationDatetime));
            itemViewHolder.nameTextView.setText(item.name);
            itemViewHolder.priceTextView.setText(Format.formatDouble(item.price, app.getPreferences().getCurrency()));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position) instanceof Header ? TYPE_HEADER_ITEM : TYPE_CONTENT_ITEM;
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView headerTextView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            headerTextView = itemView.findViewById(R.id.header_textView);
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView timeTextView;
        final TextView nameTextView;
        final TextView priceTextView;

        ItemViewHolder(View itemView) {
            super(itemView);
            timeTextView = itemView.findViewById(R.id.store_archive_textView_time);
            nameTextView = itemView.findViewById(R.id.store_archive_textView_name);
            priceTextView = itemView.findViewById(R.id.store_archive_textView_price);
        }
    }
}
