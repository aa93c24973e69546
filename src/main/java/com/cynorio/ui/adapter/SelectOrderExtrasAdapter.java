/*
 * Lists order extras as checkable rows showing name, price with currency, and percent. Taps on a
 * row toggle the extra's isSelected flag in place, so the caller reads the choices back from the
 * same list objects. With display type 1, extras that are already selected appear checked and
 * locked. Every other row can be toggled.
 */
package com.cynorio.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.socket.data.GlobalOrderExtra;

import java.util.List;

public class SelectOrderExtrasAdapter extends RecyclerView.Adapter<SelectOrderExtrasAdapter.SelectOrderExtrasViewHolder> {

    private List<GlobalOrderExtra> extras;
    /**
     * Only the value 1 changes behaviour; any other value makes every row a plain toggle.
     */
    private int adapterDisplayType;
    private App app;

    public SelectOrderExtrasAdapter(App app, List<GlobalOrderExtra> extras, int adapterDisplayType) {
        this.app = app;
        this.extras = extras;
        this.adapterDisplayType = adapterDisplayType;
    }

    @Override
    public SelectOrderExtrasViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_order_extras_edit, parent, false);
        return new SelectOrderExtrasViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SelectOrderExtrasViewHolder holder, int position) {
        final GlobalOrderExtra extra = extras.get(position);
        // %% prints a literal percent sign, and every value goes through %s, so its string form is
        // shown; the currency is read from preferences on each bind.
        holder.extraCheckedTextView.setText(String.format("%s: %s %s, %s%%",
                extra.name, extra.price, app.getPreferences().getCurrency(), extra.percent));
        // Type 1 locks an already-selected extra: checked, disabled and not clickable, and a tap
        // on the text itself re-checks it.
        if(adapterDisplayType == 1 && extra.isSelected) {
            holder.extraCheckedTextView.setChecked(true);
            holder.extraCheckedTextView.setEnabled(false);
            holder.extraCheckedTextView.setClickable(false);
            holder.extraCheckedTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.extraCheckedTextView.setChecked(true);
                }
            });
        } else {
            // Every bind sets the check state and unlocks the view, so a recycled holder never
            // keeps the previous row's state; taps then reach the row handler below.
            holder.extraCheckedTextView.setChecked(extra.isSelected);
            holder.extraCheckedTextView.setEnabled(true);
            holder.extraCheckedTextView.setOnClickListener(null);
            holder.extraCheckedTextView.setClickable(false);
        }

        // A new listener is set on each bind and captures this row's extra, so a toggle writes
        // isSelected straight into the list item and the check mark and model stay in step.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(holder.extraCheckedTextView.isChecked()) {
                    holder.extraCheckedTextView.setChecked(false);
                    extra.isSelected = false;
                } else {
                    holder.extraCheckedTextView.setChecked(true);
                    extra.isSelected = true;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return extras.size();
    }

    /**
     * Static, since it only holds the row's view and needs no adapter state.
     */
    public static class SelectOrderExtrasViewHolder extends RecyclerView.ViewHolder {

        private CheckedTextView extraCheckedTextView;

        public SelectOrderExtrasViewHolder(View view) {
            super(view);

            extraCheckedTextView = view.findViewById(R.id.order_extra_checkedTextView);
        }
    }
}
