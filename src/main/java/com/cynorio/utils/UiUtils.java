package com.cynorio.utils;

import android.content.Context;

import com.google.android.material.tabs.TabLayout;

/**
 * Small view helpers.
 */
public class UiUtils {
    private static final int MIN_TAB_WIDTH_DP = 90;

    /** Fixed tabs while they all fit the screen at their minimum width, scrollable tabs otherwise. */
    public static void dynamicSetTabLayoutMode(TabLayout tabLayout, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        boolean fits = tabLayout.getTabCount() * MIN_TAB_WIDTH_DP * density <= screenWidth;
        tabLayout.setTabMode(fits ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE);
    }
}
