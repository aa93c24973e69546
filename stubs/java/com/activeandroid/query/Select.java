package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Stand-in for ActiveAndroid's Select: starts a query over a model's table.
 */
public class Select {

    public From from(Class<? extends Model> type) {
        return new From(type, false);
    }
}
