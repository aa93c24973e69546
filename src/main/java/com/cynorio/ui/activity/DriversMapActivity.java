/*
 * Hosts DriversMapFragment directly in the window's content view, with no layout of its own.
 */
package com.cynorio.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cynorio.ui.fragment.DriversMapFragment;

/**
 * The other drivers on the map (DriversMapFragment).
 */
public class DriversMapActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, DriversMapActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after a recreate the fragment manager restores the existing
        // fragment, and adding another would stack two maps.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new DriversMapFragment()).commit();
    }
}
