// Stand-in for the xUtils database helper: a small object store over Android's SQLite, one table
// per class and one column per field, read and written by reflection.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Table name: the class's full name with dots replaced by underscores. Columns: the non-static,
 * non-transient fields of the class and its superclasses with a supported type (whole numbers and
 * booleans as INTEGER, float/double as REAL, String as TEXT; other fields are not stored), named
 * exactly like the fields. A field named "id" is the INTEGER PRIMARY KEY AUTOINCREMENT column.
 * Tables are created on first use. Errors are thrown as unchecked exceptions.
 */
public class DbUtils {
    private static final String ID = "id";
    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
    private static final Map<Class<?>, Table> TABLES = new ConcurrentHashMap<Class<?>, Table>();

    private final Context context;
    private final SQLiteOpenHelper helper;
    private final Set<Class<?>> createdTables = new HashSet<Class<?>>();
    private SQLiteDatabase lastDatabase;

    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;

        public DaoConfig(Context context) {
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }
    }

    /** One instance per database name (a new one when the application context changes). */
    public static synchronized DbUtils create(DaoConfig config) {
        DbUtils db = INSTANCES.get(config.dbName);
        if (db == null || db.context != config.context) {
            db = new DbUtils(config);
            INSTANCES.put(config.dbName, db);
        }
        return db;
    }

    private DbUtils(DaoConfig config) {
        context = config.context;
        helper = new SQLiteOpenHelper(context, config.dbName, null, Math.max(1, config.dbVersion)) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tables are created on first use of each class
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // existing tables are kept as they are
            }
        };
    }

    /** Inserts the object; an id of 0 is assigned by SQLite and written back into the object. */
    public synchronized void save(Object entity) {
        Table table = Table.of(entity.getClass());
        ContentValues values = table.values(entity, table.idOf(entity) > 0);
        String nullColumnHack = values.size() == 0 && table.id != null ? ID : null;
        long rowId = open(table).insertOrThrow(quote(table.name), nullColumnHack, values);
        if (table.id != null && table.idOf(entity) <= 0) {
            table.setId(entity, rowId);
        }
    }

    /** Updates the row with the object's id if there is one, otherwise saves the object. */
    public synchronized void saveOrUpdate(Object entity) {
        Table table = Table.of(entity.getClass());
        long id = table.idOf(entity);
        if (id > 0 && exists(table, id)) {
            update(entity);
        } else {
            save(entity);
        }
    }

    public synchronized <T> List<T> findAll(Class<T> type) {
        return findAll(type, null, null);
    }

    /** Rows matching the where clause (with ? placeholders; null for all), ordered by id. */
    public synchronized <T> List<T> findAll(Class<T> type, String whereClause, String[] whereArgs) {
        Table table = Table.of(type);
        String orderBy = table.id != null ? quote(ID) : "rowid";
        List<T> result = new ArrayList<T>();
        Cursor cursor = open(table).query(quote(table.name), null, whereClause, whereArgs,
                null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                result.add(type.cast(table.read(cursor)));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** Updates every column of the row with the object's id. */
    public synchronized void update(Object entity) {
        Table table = Table.of(entity.getClass());
        update(entity, quote(ID) + " = ?", new String[] {String.valueOf(table.idOf(entity))});
    }

    /** Writes every column except id into the rows the where clause selects. */
    public synchronized int update(Object entity, String whereClause, String[] whereArgs) {
        Table table = Table.of(entity.getClass());
        ContentValues values = table.values(entity, false);
        if (values.size() == 0) {
            return 0;
        }
        return open(table).update(quote(table.name), values, whereClause, whereArgs);
    }

    public synchronized void delete(Object entity) {
        deleteById(entity.getClass(), Table.of(entity.getClass()).idOf(entity));
    }

    public synchronized void deleteById(Class<?> type, Object idValue) {
        if (idValue == null) {
            return;
        }
        delete(type, quote(ID) + " = ?", new String[] {String.valueOf(idValue)});
    }

    public synchronized void delete(Class<?> type, String whereClause, String[] whereArgs) {
        Table table = Table.of(type);
        open(table).delete(quote(table.name), whereClause, whereArgs);
    }

    public synchronized void deleteAll(Class<?> type) {
        delete(type, null, null);
    }

    private boolean exists(Table table, long id) {
        Cursor cursor = open(table).query(quote(table.name), new String[] {quote(ID)},
                quote(ID) + " = ?", new String[] {String.valueOf(id)}, null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** The open database, with the class's table created if needed. */
    private SQLiteDatabase open(Table table) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db != lastDatabase) {
            createdTables.clear();
            lastDatabase = db;
        }
        if (createdTables.add(table.type)) {
            db.execSQL(table.createSql());
        }
        return db;
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    /** How one class maps to a table. */
    private static final class Table {
        final Class<?> type;
        final String name;
        final List<Field> columns = new ArrayList<Field>();
        Field id;

        static Table of(Class<?> type) {
            Table table = TABLES.get(type);
            if (table == null) {
                table = new Table(type);
                TABLES.put(type, table);
            }
            return table;
        }

        private Table(Class<?> type) {
            this.type = type;
            // Annotations are not read here, so the table name always comes from the class name
            // and every column from a field name. The real library lets @Table, @Column and
            // @Transient override these.
            this.name = type.getName().replace('.', '_');
            Set<String> names = new HashSet<String>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                            || field.isSynthetic() || sqlType(field.getType()) == null
                            || !names.add(field.getName())) {
                        continue;
                    }
                    field.setAccessible(true);
                    columns.add(field);
                    // Only a whole-number field named exactly "id" becomes the key here. The real
                    // library also takes a field named "_id" or one marked with @Id.
                    if (field.getName().equals(ID) && isWholeNumber(field.getType())) {
                        id = field;
                    }
                }
            }
        }

        String createSql() {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(quote(name)).append(" (");
            for (int i = 0; i < columns.size(); i++) {
                Field field = columns.get(i);
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(quote(field.getName())).append(' ');
                sql.append(field == id ? "INTEGER PRIMARY KEY AUTOINCREMENT"
                        : sqlType(field.getType()));
            }
            return sql.append(')').toString();
        }

        long idOf(Object entity) {
            if (id == null) {
                return 0;
            }
            Object value = get(id, entity);
            return value == null ? 0 : ((Number) value).longValue();
        }

        void setId(Object entity, long value) {
            set(id, entity, toFieldValue(id.getType(), value));
        }

        /** The object's column values, with or without the id column. */
        ContentValues values(Object entity, boolean withId) {
            ContentValues values = new ContentValues();
            for (Field field : columns) {
                if (field == id && !withId) {
                    continue;
                }
                String column = field.getName();
                Object value = get(field, entity);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, ((Boolean) value) ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(column, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).longValue());
                } else {
                    values.put(column, value.toString());
                }
            }
            return values;
        }

        /** A new object (no-arg constructor) filled from the cursor's current row. */
        Object read(Cursor cursor) {
            Object entity;
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                entity = constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + type.getName(), e);
            }
            for (Field field : columns) {
                int index = cursor.getColumnIndex(field.getName());
                if (index < 0) {
                    continue;
                }
                Class<?> fieldType = field.getType();
                if (cursor.isNull(index)) {
                    if (!fieldType.isPrimitive()) {
                        set(field, entity, null);
                    }
                } else if (fieldType == String.class) {
                    set(field, entity, cursor.getString(index));
                } else if ("REAL".equals(sqlType(fieldType))) {
                    double value = cursor.getDouble(index);
                    boolean isFloat = fieldType == float.class || fieldType == Float.class;
                    set(field, entity, isFloat ? (Object) (float) value : (Object) value);
                } else {
                    set(field, entity, toFieldValue(fieldType, cursor.getLong(index)));
                }
            }
            return entity;
        }

        private static Object toFieldValue(Class<?> type, long value) {
            if (type == int.class || type == Integer.class) {
                return (int) value;
            } else if (type == short.class || type == Short.class) {
                return (short) value;
            } else if (type == byte.class || type == Byte.class) {
                return (byte) value;
            } else if (type == boolean.class || type == Boolean.class) {
                return value != 0;
            }
            return value;
        }

        private static boolean isWholeNumber(Class<?> type) {
            return type == int.class || type == Integer.class
                    || type == long.class || type == Long.class;
        }

        /**
         * A field of any other type, such as java.util.Date, char or byte[], gets null here and so
         * is never stored or read back. The real library stores those types through its column
         * converters.
         */
        private static String sqlType(Class<?> type) {
            if (type == String.class) {
                return "TEXT";
            } else if (type == float.class || type == Float.class
                    || type == double.class || type == Double.class) {
                return "REAL";
            } else if (isWholeNumber(type) || type == short.class || type == Short.class
                    || type == byte.class || type == Byte.class
                    || type == boolean.class || type == Boolean.class) {
                return "INTEGER";
            }
            return null;
        }

        private static Object get(Field field, Object entity) {
            try {
                return field.get(entity);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Cannot read " + field, e);
            }
        }

        private static void set(Field field, Object entity, Object value) {
            try {
                field.set(entity, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Cannot write " + field, e);
            }
        }
    }
}
