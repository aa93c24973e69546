/*
 * Shows store items as rows with name, description and price formatted with the currency from
 * preferences. The adapter holds the caller's list, and setData replaces its contents in place and
 * redraws every row. A row tap looks up the item at the current position and passes the StoreItem
 * itself to an optional listener.
 */
package com.cynorio.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.Cache;
import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.json.StoreItem;
import com.cynorio.utils.Format;

import java.util.List;

public class StoreItemsAdapter extends RecyclerView.Adapter<StoreItemsAdapter.StoreItemsViewHolder> {

    private App app;
    /**
     * Held as given, not copied, so setData's clear and addAll also change the caller's list.
     */
    private List<StoreItem> storeItems;
    private OnStoreItemClickListener onStoreItemClickListener;

    public StoreItemsAdapter(App app, List<StoreItem> storeItems) {
        this.app = app;
        this.storeItems = storeItems;
    }

    @Override
    public StoreItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_store, parent, false);
        return new StoreItemsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StoreItemsViewHolder holder, int position) {
        // On every bind the App is fetched again from ActiveAndroid's Cache context, replacing the
        // instance passed to the constructor.
        app = (App) Cache.getContext().getApplicationContext();
        String currency = app.getPreferences().getCurrency();
        StoreItem storeItem = storeItems.get(position);
        holder.storeItemNameTextView.setText(storeItem.name);
        holder.storeItemDescriptionTextView.setText(storeItem.description);
        // The price is formatted together with the currency code read just above.
        holder.storeItemPriceTextView.setText(Format.formatDouble(storeItem.price, currency));
    }

    @Override
    public int getItemCount() {
        return storeItems.size();
    }

    /**
     * Refills the held list in place and then rebinds all rows; passing an empty list leaves the
     * view empty.
     */
    public void setData(List<StoreItem> storeItems) {
        this.storeItems.clear();
        this.storeItems.addAll(storeItems);
        notifyDataSetChanged();
    }

    /**
     * Not static, so the click handler can read the adapter's list and listener.
     */
    class StoreItemsViewHolder extends RecyclerView.ViewHolder {

        TextView storeItemNameTextView;
        TextView storeItemDescriptionTextView;
        TextView storeItemPriceTextView;

        public StoreItemsViewHolder(View view) {
            super(view);

            storeItemNameTextView = view.findViewById(R.id.store_item_textView_name);
            storeItemDescriptionTextView = view.findViewById(R.id.store_item_textView_description);
            storeItemPriceTextView = view.findViewById(R.id.store_item_textView_price);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onStoreItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // The item is looked up at click time; a tap at NO_POSITION (-1), during
                        // removal, is dropped.
                        onStoreItemClickListener.onStoreItemClick(storeItems.get(getAdapterPosition()));
                    }
                }
            });
        }
    }

    public interface OnStoreItemClickListener {

        void onStoreItemClick(StoreItem storeItem);
    }

    public void setOnStoreItemClickListener(OnStoreItemClickListener listener) {
        this.onStoreItemClickListener = listener;
    }
}
