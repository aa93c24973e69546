package com.cynorio.ui.view;

import android.view.View;

/**
 * A click listener whose subclasses implement onViewClick.
 */
public abstract class ViewOnClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        onViewClick(view);
    }

    public abstract void onViewClick(View view);
}
