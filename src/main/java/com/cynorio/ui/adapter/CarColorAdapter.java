package com.cynorio.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.cynorio.json.CarColor;

/**
 * Spinner adapter of the car colours offered at registration: shows each one's name, in the order given.
 */
public class CarColorAdapter extends ArrayAdapter<String> {

    public CarColorAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public void setData(CarColor[] carColors) {
        clear();
        for (CarColor item : carColors) {
            add(item.getName());
        }
    }
}
