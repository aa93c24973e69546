/*
 * ListView adapter of parkings, each with the number of drivers on it. The parking list and the
 * driver-parking list are set separately, and each setter refreshes the view. For every row,
 * getView counts the DriverParking entries that have the same parking id.
 */
package com.cynorio.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynorio.R;
import com.cynorio.db.DriverParking;
import com.cynorio.db.Parking;

import java.util.ArrayList;
import java.util.List;

/**
 * The company's parkings, each with the number of drivers standing on it; the item id is the parking id.
 */
public class ParkingsAdapter extends BaseAdapter {
    /**
     * Both lists start empty, so the list shows nothing and all counts are 0 until data is set.
     */
    private List<Parking> parkings = new ArrayList<>();
    private List<DriverParking> driverParkings = new ArrayList<>();

    public void setParkings(List<Parking> parkings) {
        this.parkings = parkings;
        notifyDataSetChanged();
    }

    public void setDriverParkings(List<DriverParking> driverParkings) {
        this.driverParkings = driverParkings;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return parkings.size();
    }

    @Override
    public Parking getItem(int position) {
        return parkings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the parking id, so a click listener receives the parking id directly.
        return getItem(position).parkingId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled view is reused when given; the layout is inflated only when there is none.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_parking, parent, false);
        Parking parking = getItem(position);
        // Scans all driver parkings for each row shown. For example, entries with parking ids 3, 3
        // and 5 show 2 on parking 3, 1 on parking 5 and 0 on every other parking.
        int count = 0;
        for (DriverParking driverParking : driverParkings) {
            if (driverParking.parkingId == parking.parkingId) count++;
        }
        ((TextView) view.findViewById(R.id.parking_textView_name)).setText(parking.name);
        ((TextView) view.findViewById(R.id.parking_textView_count)).setText(String.valueOf(count));
        return view;
    }
}
