package com.cynorio.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.cynorio.json.CarModel;

/**
 * Spinner adapter of the car models offered at registration: shows each one's name, in the order given.
 */
public class CarModelAdapter extends ArrayAdapter<String> {

    public CarModelAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    public void setData(CarModel[] carModels) {
        clear();
        for (CarModel item : carModels) {
            add(item.getName());
        }
    }
}
