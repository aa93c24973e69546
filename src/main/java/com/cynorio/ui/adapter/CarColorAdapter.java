package com.cynorio.ui.adapter;

import android.content.Context;

import com.cynorio.json.CarColor;

/**
 * Spinner adapter of the car colours offered at registration.
 */
public class CarColorAdapter extends NamedItemAdapter<CarColor> {

    public CarColorAdapter(Context context) {
        super(context);
    }
}
