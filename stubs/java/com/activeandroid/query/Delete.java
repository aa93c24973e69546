package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Stand-in for ActiveAndroid's Delete: a From whose execute() deletes the matching rows.
 */
public class Delete {

    public From from(Class<? extends Model> type) {
        return new From(type, true);
    }
}
