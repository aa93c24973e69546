package com.activeandroid.query;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ActiveAndroid's From: a SELECT or DELETE over one model's table, values bound as parameters.
 */
public class From {

    private final Class<? extends Model> type;
    private final boolean delete;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> args = new ArrayList<>();
    private String orderBy;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public Class<? extends Model> getType() {
        return type;
    }

    public From where(String clause, Object... args) {
        where.append(where.length() == 0 ? "" : " AND ").append('(').append(clause).append(')');
        for (Object arg : args) {
            this.args.add(Cache.toSql(arg, Object.class));
        }
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        String sql = " FROM " + Cache.getTableName(type) + (where.length() > 0 ? " WHERE " + where : "");
        final Object[] bind = args.toArray();
        if (delete) {
            Cache.getDatabase().execSQL("DELETE" + sql, bind);
            Cache.notifyChanged(type);
            return null;
        }
        List<T> result = new ArrayList<>();
        try (Cursor cursor = Cache.getDatabase().rawQueryWithFactory((db, driver, table, query) -> {
            for (int i = 0; i < bind.length; i++) {
                DatabaseUtils.bindObjectToProgram(query, i + 1, bind[i]);
            }
            return new SQLiteCursor(driver, table, query);
        }, "SELECT *" + sql + (orderBy != null ? " ORDER BY " + orderBy : ""), null, null)) {
            while (cursor.moveToNext()) {
                // Each row gets a new instance; ActiveAndroid instead reuses a model its Cache
                // already holds for that row's id.
                T model = (T) type.getDeclaredConstructor().newInstance();
                model.loadFromCursor(cursor);
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    /**
     * Reads every matching row and keeps the first, where ActiveAndroid adds LIMIT 1 to the
     * SELECT.
     */
    public <T extends Model> T executeSingle() {
        List<T> result = execute();
        return result.isEmpty() ? null : result.get(0);
    }
}
