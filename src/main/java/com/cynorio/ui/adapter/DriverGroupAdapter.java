package com.cynorio.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.cynorio.json.DriverGroup;

/**
 * Spinner adapter of the driver groups offered at registration: shows each one's name, in the order given.
 */
public class DriverGroupAdapter extends ArrayAdapter<String> {

    public DriverGroupAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public void setData(DriverGroup[] driverGroups) {
        clear();
        for (DriverGroup item : driverGroups) {
            add(item.getDriverGroupName());
        }
    }
}
