package com.cynorio.ui.loader;

import android.content.Context;

import com.activeandroid.ModelLoader;
import com.activeandroid.query.From;
import com.cynorio.db.Order;

/**
 * Loads the orders of a query and loads them again whenever the orders table changes.
 */
public class OrdersLoader extends ModelLoader<Order> {
    public OrdersLoader(Context context, From query) {
        super(context, query);
    }
}
