/*
 * Keeps the state the model classes share: one SQLite database opened per context, a per-class
 * list of @Column fields found by reflection, and per-table sets of loaders that notifyChanged
 * tells on the main looper. toSql and fromSql map field values to SQLite values, storing booleans
 * as 0 or 1, dates as epoch milliseconds, enums by name, models by id and anything else as Gson
 * JSON.
 */
package com.activeandroid;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for ActiveAndroid's Cache: holds the application, the database, the models' columns and the
 * loaders to tell when a table changes; converts field values to and from SQLite.
 */
public final class Cache {

    private static final Gson GSON = new Gson();
    private static final Map<Class<?>, List<Field>> columns = new HashMap<>();
    private static final Map<String, Set<ModelLoader<?>>> loaders = new HashMap<>();
    private static Context context;
    private static SQLiteDatabase database;

    private Cache() {
    }

    public static Context getContext() {
        return context;
    }

    public static SQLiteDatabase getDatabase() {
        return database;
    }

    public static void notifyChanged(Class<? extends Model> type) {
        final List<ModelLoader<?>> targets;
        synchronized (loaders) {
            Set<ModelLoader<?>> set = loaders.get(getTableName(type));
            targets = set == null ? new ArrayList<ModelLoader<?>>() : new ArrayList<>(set);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ModelLoader<?> loader : targets) {
                loader.onContentChanged();
            }
        });
    }

    public static String getTableName(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    static synchronized void open(Context app) {
        if (context == app) {
            return;
        }
        if (database != null) {
            database.close();
        }
        context = app;
        database = new SQLiteOpenHelper(app, "app.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        synchronized (loaders) {
            loaders.clear();
        }
    }

    static void register(String table, ModelLoader<?> loader, boolean add) {
        synchronized (loaders) {
            Set<ModelLoader<?>> set = loaders.computeIfAbsent(table, k -> new HashSet<>());
            if (add) {
                set.add(loader);
            } else {
                set.remove(loader);
            }
        }
    }

    /** The @Column fields of a model class and its superclasses. */
    static synchronized List<Field> getColumns(Class<?> type) {
        List<Field> fields = columns.get(type);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(Column.class)) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            columns.put(type, fields);
        }
        return fields;
    }

    static String sqlType(Class<?> type) {
        return type == int.class || type == boolean.class || type == Date.class || Model.class.isAssignableFrom(type)
                ? "INTEGER" : type == double.class ? "REAL" : "TEXT";
    }

    public static Object toSql(Object value, Type type) {
        if (value == null || value instanceof Number || value instanceof String) {
            return value;
        } else if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        } else if (value instanceof Date) {
            return ((Date) value).getTime();
        } else if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        } else if (value instanceof Model) {
            return ((Model) value).getId();
        }
        return GSON.toJson(value, type);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object fromSql(Cursor cursor, int i, Field field) {
        Class<?> t = field.getType();
        if (t == int.class) {
            return cursor.getInt(i);
        } else if (t == boolean.class) {
            return cursor.getInt(i) != 0;
        } else if (t == double.class) {
            return cursor.getDouble(i);
        } else if (t == String.class) {
            return cursor.getString(i);
        } else if (t == Date.class) {
            return new Date(cursor.getLong(i));
        } else if (t.isEnum()) {
            return Enum.valueOf((Class) t, cursor.getString(i));
        } else if (Model.class.isAssignableFrom(t)) {
            return new Select().from((Class<? extends Model>) t).where("Id = ?", cursor.getLong(i)).executeSingle();
        }
        return GSON.fromJson(cursor.getString(i), field.getGenericType());
    }
}
