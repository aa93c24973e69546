package com.cynorio.ui.view;

import android.graphics.Color;
import android.view.View;

/**
 * Small view helpers for list rows.
 */
public class ViewHelper {

    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    /** The brightness of an RGB colour, 0 to 255: red, green and blue weighted 299, 587 and 114 of 1000. */
    public static int brightness(int color) {
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
    }
}
