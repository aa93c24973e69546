/*
 * Sets the screen title and places DriversRatingsFragment in the content view; unlike
 * AuthActivity.start, start here adds no NEW_TASK flag.
 */
package com.cynorio.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cynorio.R;
import com.cynorio.ui.fragment.DriversRatingsFragment;

/**
 * The rating of all drivers (DriversRatingsFragment), opened from the driver's rating tab.
 */
public class DriversRatingsActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, DriversRatingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.drivers_rating);
        // The saved-state check keeps a recreated activity from adding a second fragment over the
        // restored one.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new DriversRatingsFragment()).commit();
    }
}
