package com.cynorio.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.cynorio.json.CarType;

/**
 * Spinner adapter of the car types offered at registration: shows each one's name, in the order given.
 */
public class CarTypeAdapter extends ArrayAdapter<String> {

    public CarTypeAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public void setData(CarType[] carTypes) {
        clear();
        for (CarType item : carTypes) {
            add(item.getName());
        }
    }
}
