/*
 * Shows a RecyclerView list that mixes Header items and ArchiveOrder items. getItemViewType picks
 * the row type from each item's class, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the item back to fill the row. Tapping an order row passes that
 * ArchiveOrder to the listener set through setOnArchiveOrderClickListener. The adapter keeps the
 * list it was given and reads it on each bind and each tap.
 */
package com.cynorio.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynorio.R;
import com.cynorio.json.ArchiveOrder;
import com.cynorio.ui.listItemTemplate.Header;
import com.cynorio.ui.listItemTemplate.ListItem;
import com.cynorio.utils.TimeUtils;

import java.text.DateFormat;
import java.util.List;

public class ArchiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int TYPE_HEADER_ITEM = 0;
    private final static int TYPE_CONTENT_ITEM = 1;

    /**
     * Every item that is not a Header is cast to ArchiveOrder, both in bind and in the click
     * handler.
     */
    private List<ListItem> list;

    /**
     * One format per adapter; each bind formats only the time of order.date with it.
     */
    private final DateFormat timeFormat = TimeUtils.getTimeFormat();

    private OnArchiveOrderClickListener onArchiveOrderClickListener;

    public ArchiveAdapter(List<ListItem> list) {
        this.list = list;
    }

    public interface OnArchiveOrderClickListener {

        void onArchiveOrderClick(ArchiveOrder order);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Any view type other than the header type gets the order layout.
        if (viewType == TYPE_HEADER_ITEM) {
            View view = layoutInflater.inflate(R.layout.list_header, parent, false);
            holder = new ArchiveHeaderViewHolder(view);
        } else  {
            View view = layoutInflater.inflate(R.layout.archive_list_item_order, parent, false);
            holder = new ArchiveOrderViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class always matches the type that getItemViewType returned for this
        // position, so each cast lines up with the item.
        if (holder instanceof ArchiveHeaderViewHolder) {
            Header header = (Header) list.get(position);
            ArchiveHeaderViewHolder headerViewHolder = (ArchiveHeaderViewHolder) holder;
            headerViewHolder.headerTextView.setText(header.getHeader());
        } else if (holder instanceof ArchiveOrderViewHolder) {
            ArchiveOrder order = (ArchiveOrder) list.get(position);
            ArchiveOrderViewHolder orderViewHolder = (ArchiveOrderViewHolder) holder;
            orderViewHolder.addressTextView.setText(order.address);
            orderViewHolder.timeTextView.setText(timeFormat.format(order.date));
            orderViewHolder.statusTextView.setText(order.state);
            // Set on every bind, so a recycled row always shows its status.
            orderViewHolder.statusTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The only place the row type is decided; both view types depend on this class test.
     */
    private boolean isPositionHeader(int position) {
        return list.get(position) instanceof  Header;
    }

    @Override
    public int getItemViewType(int position) {
        return  isPositionHeader(position) ? TYPE_HEADER_ITEM : TYPE_CONTENT_ITEM;
    }

    private static class ArchiveHeaderViewHolder extends RecyclerView.ViewHolder {

        TextView headerTextView;

        public ArchiveHeaderViewHolder(View itemView) {
            super(itemView);

            headerTextView = itemView.findViewById(R.id.header_textView);
        }
    }

    /**
     * It is not static, so it can reach the adapter's list and listener when a row is tapped.
     */
    private class ArchiveOrderViewHolder extends RecyclerView.ViewHolder {

        TextView addressTextView;
        TextView timeTextView;
        TextView statusTextView;

        public ArchiveOrderViewHolder(View itemView) {
            super(itemView);

            addressTextView = itemView.findViewById(R.id.order_textView_address);
            timeTextView = itemView.findViewById(R.id.order_textView_time);
            statusTextView = itemView.findViewById(R.id.order_textView_company);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition() is the position at tap time, not the position at bind
                    // time, so the click reaches the order currently shown; none while the data
                    // changes, and the tap is dropped.
                    if (onArchiveOrderClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                        onArchiveOrderClickListener.onArchiveOrderClick((ArchiveOrder) list.get(getAdapterPosition()));
                }
            });
        }
    }

    /**
     * Passing null turns clicks off; the row handler checks for null before calling.
     */
    public void setOnArchiveOrderClickListener(OnArchiveOrderClickListener onArchiveOrderClickListener) {
        this.onArchiveOrderClickListener = onArchiveOrderClickListener;
    }
}
