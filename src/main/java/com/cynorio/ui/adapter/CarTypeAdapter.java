package com.cynorio.ui.adapter;

import android.content.Context;

import com.cynorio.json.CarType;

/**
 * Spinner adapter of the car types offered at registration.
 */
public class CarTypeAdapter extends NamedItemAdapter<CarType> {

    public CarTypeAdapter(Context context) {
        super(context);
    }
}
