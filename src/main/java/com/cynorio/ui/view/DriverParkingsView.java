/*
 * Lays out one child view for each item of a ParkingsAdapter and rebuilds every child whenever the
 * adapter reports a change or an invalidation. A tap is reported as the tapped item's adapter id
 * to an optional OnParkingClickListener.
 */
package com.cynorio.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cynorio.ui.adapter.ParkingsAdapter;

/**
 * Simple LinearLayout, contains Parking objects
 */
public class DriverParkingsView extends LinearLayout {
    private ParkingsAdapter adapter;
    private OnParkingClickListener clickListener;
    /**
     * A single observer instance is kept so that it can be unregistered from the old adapter when
     * another adapter is set.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            setupChildren();
        }

        @Override
        public void onInvalidated() {
            setupChildren();
        }
    };

    public DriverParkingsView(Context context) {
        super(context);
    }

    public DriverParkingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setClickListener(OnParkingClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The observer moves from a previously set adapter to the new one.
     */
    public void setAdapter(ParkingsAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        setupChildren();
    }

    /**
     * Rebuilds from scratch. Every child is removed, and getView is called with a null
     * convertView, so no views are reused. A null adapter leaves the layout empty.
     */
    private void setupChildren() {
        removeAllViews();
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            View convertView = adapter.getView(i, null, this);
            // The item id is captured when the view is built. Because each data change rebuilds
            // every child, the id stays in step with the current data.
            convertView.setOnClickListener(new InternalOnClickListener(adapter.getItemId(i)));
            addView(convertView);
        }
    }

    private class InternalOnClickListener extends ViewOnClickListener {
        long id;

        public InternalOnClickListener(long id) {
            this.id = id;
        }

        @Override
        public void onViewClick(View v) {
            // The listener is read at click time, so one set after the children were built still
            // receives clicks. A null listener makes clicks do nothing.
            if(clickListener != null) clickListener.onClick(id);
        }
    }

    public interface OnParkingClickListener {
        void onClick(long id);
    }
}
