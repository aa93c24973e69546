package com.cynorio.ui.adapter;

import android.content.Context;

import com.cynorio.json.CarModel;

/**
 * Spinner adapter of the car models offered at registration.
 */
public class CarModelAdapter extends NamedItemAdapter<CarModel> {

    public CarModelAdapter(Context context) {
        super(context);
    }
}
