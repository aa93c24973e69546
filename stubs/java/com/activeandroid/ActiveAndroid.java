package com.activeandroid;

import android.content.Context;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;

/**
 * Stand-in for ActiveAndroid's ActiveAndroid: opens the database and creates the missing model tables.
 */
public final class ActiveAndroid {

    private ActiveAndroid() {
    }

    /** Callable again, with other models: tables that exist already are kept. */
    @SafeVarargs
    public static void initialize(Context context, Class<? extends Model>... models) {
        Cache.open(context);
        for (Class<? extends Model> model : models) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(Cache.getTableName(model))
                    .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : Cache.getColumns(model)) {
                sql.append(", ").append(field.getAnnotation(Column.class).name()).append(' ')
                        .append(Cache.sqlType(field.getType()));
            }
            Cache.getDatabase().execSQL(sql.append(')').toString());
        }
    }
}
