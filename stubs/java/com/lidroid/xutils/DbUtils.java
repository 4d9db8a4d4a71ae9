package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for xUtils' DbUtils, written for this project: stores plain objects in SQLite (database xUtils.db).
 * One table per class, named from the class name with '.' as '_'; one column per non-static, non-transient field
 * of type String, boolean, int, long, short, float or double (or their wrappers). A field named id or _id is the
 * primary key, autoincrement when integral (0 means "not set yet"). Values go in as parameters.
 */
public class DbUtils {
    private static DbUtils instance;

    private final Context context;
    private final SQLiteDatabase database;
    private final Set<Class<?>> createdTables = new HashSet<Class<?>>();

    private DbUtils(Context context) {
        this.context = context;
        this.database = new SQLiteOpenHelper(context, "xUtils.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    /**
     * Keeps one instance and builds a new one whenever another application Context is passed.
     * xUtils' DbUtils also opens xUtils.db by default, but it offers create overloads for another
     * database name and version with an upgrade listener. This stub has none of these, and its
     * onUpgrade is empty.
     */
    public static synchronized DbUtils create(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new DbUtils(appContext);
        }
        return instance;
    }

    public void save(Object entity) throws DbException {
        try {
            Class<?> type = entity.getClass();
            ensureTable(type);
            ContentValues values = new ContentValues();
            for (Field field : columns(type)) {
                Object value = field.get(entity);
                if (isAutoIncrementId(field) && ((Number) value).longValue() == 0) continue;
                put(values, field.getName(), value);
            }
            database.insertOrThrow(tableName(type), null, values);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Deletes the row with the entity's id, or, for a class without id, the rows equal to it in every column. */
    public void delete(Object entity) throws DbException {
        try {
            Class<?> type = entity.getClass();
            ensureTable(type);
            Selector selector = Selector.from(type);
            boolean hasId = hasId(type);
            for (Field field : columns(type)) {
                if (hasId && !isId(field)) continue;
                selector.and(field.getName(), "=", field.get(entity));
            }
            database.delete(tableName(type), selector.getWhere(), selector.getArgs());
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, null);
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, String limit) throws DbException {
        Class<?> type = selector.getEntityType();
        List<T> result = new ArrayList<T>();
        try {
            ensureTable(type);
            List<Field> columns = columns(type);
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            try (Cursor cursor = database.query(tableName(type), null, selector.getWhere(), selector.getArgs(),
                    null, null, null, limit)) {
                while (cursor.moveToNext()) {
                    Object entity = constructor.newInstance();
                    for (Field field : columns) {
                        int index = cursor.getColumnIndex(field.getName());
                        if (index < 0 || cursor.isNull(index)) continue;
                        field.set(entity, read(cursor, index, field.getType()));
                    }
                    result.add((T) entity);
                }
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
        return result;
    }

    private void ensureTable(Class<?> type) {
        if (createdTables.contains(type)) return;
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(type)).append("\" (");
        List<Field> columns = columns(type);
        for (int i = 0; i < columns.size(); i++) {
            Field field = columns.get(i);
            if (i > 0) sql.append(", ");
            sql.append('"').append(field.getName()).append("\" ").append(sqlType(field.getType()));
            if (isId(field)) {
                sql.append(isAutoIncrementId(field) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        database.execSQL(sql.append(')').toString());
        createdTables.add(type);
    }

    private static String tableName(Class<?> type) {
        return type.getName().replace('.', '_');
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> columns = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || sqlType(field.getType()) == null) continue;
                field.setAccessible(true);
                columns.add(field);
            }
        }
        return columns;
    }

    private static boolean isId(Field field) {
        return field.getName().equals("id") || field.getName().equals("_id");
    }

    private static boolean hasId(Class<?> type) {
        for (Field field : columns(type)) {
            if (isId(field)) return true;
        }
        return false;
    }

    private static boolean isAutoIncrementId(Field field) {
        Class<?> t = field.getType();
        return isId(field) && (t == int.class || t == long.class || t == Integer.class || t == Long.class);
    }

    /**
     * Fields of any other type, such as java.util.Date or byte[], get null here and are skipped as
     * columns without error. xUtils' DbUtils stores such types as columns too.
     */
    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == boolean.class || t == Boolean.class) return "INTEGER";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        return null;
    }

    private static void put(ContentValues values, String name, Object value) {
        if (value == null) values.putNull(name);
        else if (value instanceof String) values.put(name, (String) value);
        else if (value instanceof Boolean) values.put(name, (Boolean) value ? 1 : 0);
        else if (value instanceof Float || value instanceof Double) values.put(name, ((Number) value).doubleValue());
        else values.put(name, ((Number) value).longValue());
    }

    private static Object read(Cursor cursor, int index, Class<?> t) {
        if (t == String.class) return cursor.getString(index);
        if (t == int.class || t == Integer.class) return cursor.getInt(index);
        if (t == long.class || t == Long.class) return cursor.getLong(index);
        if (t == short.class || t == Short.class) return cursor.getShort(index);
        if (t == boolean.class || t == Boolean.class) return cursor.getInt(index) != 0;
        if (t == float.class || t == Float.class) return cursor.getFloat(index);
        return cursor.getDouble(index);
    }
}
