package com.cynorio.ui.view;

import android.view.View;

/**
 * Small view helpers for list rows.
 */
public class ViewHelper {

    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
