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

    /**
     * Black on an RGB colour brighter than 0x66 of 255 (red, green and blue weighted 299, 587 and
     * 114 of 1000), white on a darker one.
     */
    public static int textColorOn(int color) {
        int brightness = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
        return brightness > 0x66 ? Color.BLACK : Color.WHITE;
    }
}
