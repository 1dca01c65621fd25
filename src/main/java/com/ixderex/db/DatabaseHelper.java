/*
 * Wraps one SQLiteDatabase held by a singleton and maps entity classes to tables by reflection.
 * getFields collects the stored fields, createTable builds a table from them, insert turns an
 * object's fields into ContentValues, and queryBySql fills new objects from cursor columns. initDB
 * must run before any other method, since they all use db. createdTables records which tables
 * exist for the current handle, so createTable runs its SQL at most once per table per open.
 */
package com.ixderex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixderex.doinback.ReportInBackEntity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The app's one SQLite database. An entity class maps to the table named after the class
 * without its "Entity" suffix (ReportInBackEntity -> ReportInBack), with one column per
 * instance field (its own and inherited), named like the field.
 */
public class DatabaseHelper {

    /**
     * File name inside the app's database directory.
     */
    public static final String DB_NAME = "ixderex.db";

    private static final DatabaseHelper instance = new DatabaseHelper();
    private SQLiteDatabase db;
    /**
     * Names of the tables created since the last initDB opened a database.
     */
    private final Set<String> createdTables = new HashSet<String>();

    private DatabaseHelper() {
    }

    public static DatabaseHelper getInstance() {
        return instance;
    }

    /**
     * Opens (creating if needed) the database in the app's files and makes the ReportInBack
     * table.
     */
    public synchronized void initDB(Context context) {
        String path = context.getDatabasePath(DB_NAME).getPath();
        // Calling again on the same open database returns early, which keeps the handle and the
        // table cache.
        if (db != null && db.isOpen() && path.equals(db.getPath())) {
            return;
        }
        db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        // The cache belonged to the previous handle, so it is emptied before tables are made on
        // the new one.
        createdTables.clear();
        createTable(ReportInBackEntity.class);
    }

    public SQLiteDatabase getSqLiteDatabase() {
        return db;
    }

    public static String getTableName(Class<?> cls) {
        String name = cls.getSimpleName();
        return name.endsWith("Entity") ? name.substring(0, name.length() - "Entity".length()) : name;
    }

    /**
     * Creates the class's table unless it exists.
     */
    public synchronized void createTable(Class<?> cls) {
        String table = getTableName(cls);
        // Skips the SQL for a table already made on this handle.
        if (createdTables.contains(table)) {
            return;
        }
        // Names are quoted. "if not exists" makes the statement harmless when the table is left
        // over from an earlier run. Example for BaseReportEntity: create table if not exists
        // "BaseReport" ("key" TEXT, "data" TEXT, "userId" INTEGER).
        StringBuilder sql = new StringBuilder("create table if not exists \"").append(table).append("\" (");
        List<Field> fields = getFields(cls);
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append('"').append(field.getName()).append("\" ").append(columnType(field.getType()));
        }
        sql.append(')');
        db.execSQL(sql.toString());
        createdTables.add(table);
    }

    /**
     * Adds the entity as a new row; returns its row id, or -1 on failure.
     */
    public long insert(Object entity) {
        // Makes sure the table exists before the row is added.
        createTable(entity.getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : getFields(entity.getClass())) {
                Object value = field.get(entity);
                String column = field.getName();
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    // Booleans are stored as 1 or 0, which setField reads back as nonzero means
                    // true.
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Long || value instanceof Integer
                        || value instanceof Short || value instanceof Byte) {
                    // Whole numbers are stored as long and other numbers as double. Any other
                    // value is stored as its toString text.
                    values.put(column, ((Number) value).longValue());
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).doubleValue());
                } else {
                    values.put(column, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // SQLiteDatabase.insert returns the new row id, or -1 on failure.
        return db.insert(getTableName(entity.getClass()), null, values);
    }

    public int update(Class<?> cls, ContentValues values, String where) {
        // The where text is used as given with no bound arguments, so the caller must quote any
        // values inside it.
        return db.update(getTableName(cls), values, where, null);
    }

    public int delete(Class<?> cls, String where) {
        return db.delete(getTableName(cls), where, null);
    }

    /**
     * Runs the query and fills one object of the class per row, setting each field from the
     * column of the same name (case ignored).
     */
    public <T> List<T> queryBySql(Class<T> cls, String sql) {
        List<T> list = new ArrayList<T>();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            List<Field> fields = getFields(cls);
            // The class needs a no-argument constructor. setAccessible lets a non-public one be
            // used.
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T item = constructor.newInstance();
                for (int c = 0; c < cursor.getColumnCount(); c++) {
                    // Columns are matched to fields ignoring case. Columns with no matching field
                    // are skipped, and a NULL column leaves the field at its constructed value.
                    Field field = findField(fields, cursor.getColumnName(c));
                    if (field != null && !cursor.isNull(c)) {
                        setField(item, field, cursor, c);
                    }
                }
                list.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            // The cursor is closed whether the loop finishes or throws.
            cursor.close();
        }
        return list;
    }

    /**
     * The first row of the class's table matching the where clause, or null.
     */
    public <T> T queryScalar(Class<T> cls, String where) {
        // Example: with where "key='x'" this runs select * from "BaseReport" where key='x' limit
        // 1.
        List<T> list = queryBySql(cls, "select * from \"" + getTableName(cls) + "\" where " + where + " limit 1");
        return list.isEmpty() ? null : list.get(0);
    }

    private static List<Field> getFields(Class<?> cls) {
        List<Field> fields = new ArrayList<Field>();
        // Walks from the class up to Object. addAll(0, own) puts each superclass's fields before
        // its subclass's, so ReportInBackEntity's columns start with key, data, userId.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            List<Field> own = new ArrayList<Field>();
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Static, transient and synthetic fields get no column.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                own.add(field);
            }
            fields.addAll(0, own);
        }
        return fields;
    }

    private static Field findField(List<Field> fields, String column) {
        for (Field field : fields) {
            // The first field whose name matches ignoring case is used.
            if (field.getName().equalsIgnoreCase(column)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Integer and boolean types become INTEGER, floating types become REAL, and all other types
     * become TEXT.
     */
    private static String columnType(Class<?> type) {
        if (type == long.class || type == Long.class || type == int.class || type == Integer.class
                || type == short.class || type == Short.class || type == byte.class
                || type == Byte.class || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        return "TEXT";
    }

    private static void setField(Object item, Field field, Cursor cursor, int c) throws IllegalAccessException {
        Class<?> type = field.getType();
        // Lowercasing the simple name lets one test match both the primitive and the boxed type,
        // for example "Long" and "long". A type not listed below keeps its constructed value.
        String name = type.getSimpleName().toLowerCase(Locale.US);
        if (type == String.class) {
            field.set(item, cursor.getString(c));
        } else if (name.equals("long")) {
            field.set(item, cursor.getLong(c));
        } else if (name.equals("int") || name.equals("integer")) {
            field.set(item, cursor.getInt(c));
        } else if (name.equals("short")) {
            field.set(item, cursor.getShort(c));
        } else if (name.equals("double")) {
            field.set(item, cursor.getDouble(c));
        } else if (name.equals("float")) {
            field.set(item, cursor.getFloat(c));
        } else if (name.equals("boolean")) {
            // Any nonzero stored value reads back as true.
            field.set(item, cursor.getInt(c) != 0);
        }
    }
}
