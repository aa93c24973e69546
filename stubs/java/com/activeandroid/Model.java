package com.activeandroid;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Stand-in for ActiveAndroid's Model: a row of the table named by the subclass's @Table, one column per @Column
 * field plus "Id".
 */
public abstract class Model {

    private transient Long mId;

    public final Long getId() {
        return mId;
    }

    /** Inserts the row, or replaces the one with this id, then tells the table's loaders. */
    public final Long save() {
        List<Field> fields = Cache.getColumns(getClass());
        StringBuilder names = new StringBuilder("Id");
        StringBuilder marks = new StringBuilder("?");
        for (Field field : fields) {
            names.append(", ").append(field.getAnnotation(Column.class).name());
            marks.append(", ?");
        }
        SQLiteStatement statement = Cache.getDatabase().compileStatement("INSERT OR REPLACE INTO "
                + Cache.getTableName(getClass()) + " (" + names + ") VALUES (" + marks + ")");
        try {
            DatabaseUtils.bindObjectToProgram(statement, 1, mId);
            for (int i = 0; i < fields.size(); i++) {
                Field field = fields.get(i);
                DatabaseUtils.bindObjectToProgram(statement, i + 2, Cache.toSql(field.get(this), field.getGenericType()));
            }
            mId = statement.executeInsert();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            statement.close();
        }
        Cache.notifyChanged(getClass());
        return mId;
    }

    public final void delete() {
        Cache.getDatabase().delete(Cache.getTableName(getClass()), "Id = ?", new String[]{String.valueOf(mId)});
        Cache.notifyChanged(getClass());
    }

    /** Fills this model from the cursor's current row; a NULL column leaves its field as it is. */
    public final void loadFromCursor(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        try {
            for (Field field : Cache.getColumns(getClass())) {
                int index = cursor.getColumnIndexOrThrow(field.getAnnotation(Column.class).name());
                if (!cursor.isNull(index)) {
                    field.set(this, Cache.fromSql(cursor, index, field));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
