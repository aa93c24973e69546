package com.cynorio.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.json.FinOperation;
import com.cynorio.ui.listItemTemplate.Header;
import com.cynorio.ui.listItemTemplate.ListItem;
import com.cynorio.utils.Format;
import com.cynorio.utils.TimeUtils;

import java.text.DateFormat;
import java.util.List;

/**
 * Date headers and the driver's financial operations: time, comment and amount in the app's currency.
 */
public class FinOperationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static int TYPE_HEADER_ITEM = 0;
    private final static int TYPE_CONTENT_ITEM = 1;

    private final List<ListItem> list;
    private final String currency;
    private final DateFormat timeFormat = TimeUtils.getTimeFormat();

    public FinOperationAdapter(App app, List<ListItem> list) {
        this.list = list;
        this.currency = app.getPreferences().getCurrency();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER_ITEM) {
            return new HeaderViewHolder(layoutInflater.inflate(R.layout.list_header, parent, false));
        }
        return new ItemViewHolder(layoutInflater.inflate(R.layout.list_item_fin_operation, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).headerTextView.setText(((Header) list.get(position)).getHeader());
        } else {
            FinOperation operation = (FinOperation) list.get(position);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.timeTextView.setText(timeFormat.format(operation.operationDate));
            itemViewHolder.commentTextView.setText(operation.comment);
            itemViewHolder.amountTextView.setText(Format.formatDouble(operation.amount, currency));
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
        TextView amountTextView;

        ItemViewHolder(View itemView) {
            super(itemView);

            timeTextView = itemView.findViewById(R.id.fin_operation_textView_time);
            commentTextView = itemView.findViewById(R.id.fin_operation_textView_comment);
            amountTextView = itemView.findViewById(R.id.fin_operation_textView_amount);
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
