package com.cynorio.ui.fragment.map;

import android.graphics.drawable.Drawable;

/**
 * A pin on the map: its drawable at the point, the title (or none) shown when it is tapped.
 */
public class Item {
    public final String title;
    public final Point point;
    public final Drawable drawable;

    public Item(String title, Point point, Drawable drawable) {
        this.title = title;
        this.point = point;
        this.drawable = drawable;
    }
}
