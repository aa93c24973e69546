package com.cynorio.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynorio.R;
import com.cynorio.json.Rating;
import com.cynorio.ui.listItemTemplate.Header;
import com.cynorio.ui.listItemTemplate.ListItem;
import com.cynorio.utils.TimeUtils;

import java.text.DateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Date headers and the changes of the driver's rating: time, comment and the signed value.
 */
public class RatingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int TYPE_HEADER_ITEM = 0;
    private final static int TYPE_CONTENT_ITEM = 1;

    private final List<ListItem> list;
    private final DateFormat timeFormat = TimeUtils.getTimeFormat();

    public RatingAdapter(List<ListItem> list) {
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER_ITEM) {
            return new HeaderViewHolder(layoutInflater.inflate(R.layout.list_header, parent, false));
        }
        return new ItemViewHolder(layoutInflater.inflate(R.layout.list_item_rating, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).headerTextView.setText(((Header) list.get(position)).getHeader());
        } else {
            Rating rating = (Rating) list.get(position);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.timeTextView.setText(timeFormat.format(rating.chargeDate));
            itemViewHolder.commentTextView.setText(rating.comment);
            itemViewHolder.valueTextView.setText(String.format(Locale.ENGLISH, "%+d", rating.value));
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

    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView timeTextView;
        TextView commentTextView;
        TextView valueTextView;

        ItemViewHolder(View itemView) {
            super(itemView);

            timeTextView = itemView.findViewById(R.id.rating_textView_time);
            commentTextView = itemView.findViewById(R.id.rating_textView_comment);
            valueTextView = itemView.findViewById(R.id.rating_textView_value);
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
