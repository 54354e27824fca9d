/*
 * Maps objects of annotated classes to rows of a SQLite table. The table name comes from the
 * class's Table annotation, and fields marked with Column are read and written by reflection
 * according to a numeric type code. The database file name and the create step come from the
 * TableSchema given to the constructor. Each public operation locks on the schema object, opens
 * the database on demand, and closes it and clears the field before returning, so no connection is
 * kept between calls. Failures in the database calls are logged through ErrorReporter.logException
 * with short tags instead of being thrown.
 */
package com.welbelio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DbManager {

    /**
     * Stays null if construction failed, in which case opening fails inside getReadableDb or
     * getWritableDb, is logged there, and the operation returns without touching the database.
     */
    private DbOpenHelper helper;

    private TableSchema schema;

    /**
     * Shared by all operations under the schema lock and reset to null after each one.
     */
    private SQLiteDatabase database = null;

    /**
     * Caches one TableSchema per class, built with its no-argument constructor; getInstance is
     * synchronized because it checks and fills this map.
     */
    private static Map<Class<? extends TableSchema>, TableSchema> schemaCache = new HashMap<>();

    public DbManager(Context context, TableSchema tableSchema) {
        try {
            // The table name doubles as the database file name, and the application context is
            // used.
            this.helper = new DbOpenHelper(context.getApplicationContext(), tableSchema.getTableName(), tableSchema);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        this.schema = tableSchema;
    }

    private static Field[] getFields(Class<?> cls, boolean includeSuperclass) {
        if (cls == null) {
            return null;
        }
        // With includeSuperclass set, only the direct superclass's declared fields are returned,
        // not the class's own. For example, for class B extending A, the fields come from A alone.
        return includeSuperclass ? cls.getSuperclass().getDeclaredFields() : cls.getDeclaredFields();
    }

    private static ContentValues toContentValues(Object row, Table table) {
        ContentValues contentValues = new ContentValues();
        // Fields without a Column annotation are skipped inside putValue.
        for (Field field : getFields(row.getClass(), table.includeSuperclass())) {
            field.setAccessible(true);
            putValue(row, field, contentValues);
        }
        return contentValues;
    }

    /**
     * Reuses any open handle; on failure it logs "grd" and returns the current field, which may be
     * null.
     */
    private SQLiteDatabase getReadableDb() {
        try {
            if (this.database == null) {
                this.database = this.helper.getReadableDatabase();
            }
        } catch (Throwable th) {
            ErrorReporter.logException(th, "dbs", "grd");
        }
        return this.database;
    }

    /**
     * Exceptions from newInstance, such as a class without an accessible no-argument constructor,
     * reach the caller.
     */
    public static synchronized TableSchema getInstance(Class<? extends TableSchema> cls) throws IllegalAccessException, InstantiationException {
        if (schemaCache.get(cls) == null) {
            schemaCache.put(cls, cls.newInstance());
        }
        return schemaCache.get(cls);
    }

    private SQLiteDatabase getWritableDb() {
        try {
            // A read-only handle is closed and replaced, so the write that follows gets a writable
            // connection.
            if (this.database == null || this.database.isReadOnly()) {
                if (this.database != null) {
                    this.database.close();
                }
                this.database = this.helper.getWritableDatabase();
            }
        } catch (Throwable th) {
            ErrorReporter.logException(th, "dbs", "gwd");
        }
        return this.database;
    }

    /**
     * Type codes: 1 short, 2 int, 3 float, 4 double, 5 long, 6 String, 7 byte[]; any other code
     * leaves the field at its default. field.set unboxes the value, so the field's type must match
     * its code.
     */
    private static <T> T readRow(Cursor cursor, Class<T> cls, Table table) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        Field[] fields = getFields(cls, table.includeSuperclass());
        // The row class needs a no-argument constructor, which may be private because it is made
        // accessible.
        Constructor<T> declaredConstructor = cls.getDeclaredConstructor();
        declaredConstructor.setAccessible(true);
        T newInstance = declaredConstructor.newInstance();
        for (Field field : fields) {
            field.setAccessible(true);
            Column column = field.getAnnotation(Column.class);
            if (column != null) {
                int type = column.type();
                int columnIndex = cursor.getColumnIndex(column.name());
                switch (type) {
                    case 1:
                        field.set(newInstance, cursor.getShort(columnIndex));
                        break;
                    case 2:
                        field.set(newInstance, cursor.getInt(columnIndex));
                        break;
                    case 3:
                        field.set(newInstance, cursor.getFloat(columnIndex));
                        break;
                    case 4:
                        field.set(newInstance, cursor.getDouble(columnIndex));
                        break;
                    case 5:
                        field.set(newInstance, cursor.getLong(columnIndex));
                        break;
                    case 6:
                        field.set(newInstance, cursor.getString(columnIndex));
                        break;
                    case 7:
                        field.set(newInstance, cursor.getBlob(columnIndex));
                        break;
                }
            }
        }
        return newInstance;
    }

    private static Table getTableAnnotation(Class<?> cls) {
        return cls.getAnnotation(Table.class);
    }

    private static String tableNameOf(Table table) {
        // A class without the annotation yields null, which callers treat like an empty name and
        // skip.
        if (table == null) {
            return null;
        }
        return table.name();
    }

    /**
     * Uses the same type codes as readRow; an IllegalAccessException is printed and leaves that
     * column out of the values.
     */
    private static void putValue(Object row, Field field, ContentValues contentValues) {
        Column column = field.getAnnotation(Column.class);
        if (column == null) {
            return;
        }
        switch (column.type()) {
            case 1:
                try {
                    contentValues.put(column.name(), field.getShort(row));
                    return;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    return;
                }
            case 2:
                try {
                    contentValues.put(column.name(), field.getInt(row));
                    return;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    return;
                }
            case 3:
                try {
                    contentValues.put(column.name(), field.getFloat(row));
                    return;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    return;
                }
            case 4:
                try {
                    contentValues.put(column.name(), field.getDouble(row));
                    return;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    return;
                }
            case 5:
                try {
                    contentValues.put(column.name(), field.getLong(row));
                    return;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    return;
                }
            case 6:
                try {
                    contentValues.put(column.name(), (String) field.get(row));
                    return;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    return;
                }
            case 7:
                try {
                    contentValues.put(column.name(), (byte[]) field.get(row));
                    return;
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * The selection is a WHERE clause whose ? take the given arguments. The method returns an empty
     * list when the class has no Table name, no database opens, or the selection is null.
     */
    public final <T> List<T> query(String selection, Class<T> cls, String... args) {
        synchronized (this.schema) {
            List<T> rows = new ArrayList<>();
            Table table = getTableAnnotation(cls);
            String tableName = tableNameOf(table);
            // Reuses a handle left open by a caller in the same lock, such as saveOrUpdate.
            if (this.database == null) {
                this.database = getReadableDb();
            }
            if (this.database == null || TextUtils.isEmpty(tableName)) {
                return rows;
            }
            // A null selection returns no rows rather than the whole table.
            if (selection == null) {
                return rows;
            }
            Cursor cursor = null;
            try {
                try {
                    // Null columns select every column; readRow then looks up each annotated
                    // column by name.
                    cursor = this.database.query(tableName, null, selection, args, null, null, null);
                    // A null cursor closes the handle so the next call reopens it.
                    if (cursor == null) {
                        this.database.close();
                        this.database = null;
                    } else {
                        // An exception while reading a row ends the loop, and the rows read before
                        // it are still returned.
                        while (cursor.moveToNext()) {
                            rows.add(readRow(cursor, cls, table));
                        }
                    }
                } catch (Throwable th) {
                    ErrorReporter.logException(th, "dbs", "sld");
                }
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable t) {
                        ErrorReporter.logException(t, "dbs", "sld");
                    }
                }
                try {
                    // The database is closed after every query, including successful ones.
                    if (this.database != null) {
                        this.database.close();
                        this.database = null;
                    }
                } catch (Throwable t) {
                    ErrorReporter.logException(t, "dbs", "sld");
                }
                return rows;
            } catch (Throwable th) {
                // Cleans up the cursor and database the same way before rethrowing.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable t) {
                        ErrorReporter.logException(t, "dbs", "sld");
                    }
                }
                try {
                    if (this.database != null) {
                        this.database.close();
                        this.database = null;
                    }
                } catch (Throwable t) {
                    ErrorReporter.logException(t, "dbs", "sld");
                }
                throw th;
            }
        }
    }

    /**
     * Inserts the row when the selection matches nothing, and otherwise updates every matching row
     * with all its column values. For example, with selection "id=?" and args {"7"}, no row with
     * id 7 means an insert, while one or more matches are all overwritten. A null selection makes
     * query return an empty list, so it always inserts.
     */
    public final void saveOrUpdate(Object row, String selection, String... args) {
        synchronized (this.schema) {
            // query closes the database before this method opens it again for writing.
            if (query(selection, row.getClass(), args).size() == 0) {
                // The same schema monitor is already held, so this nested lock is reentrant and
                // adds no waiting.
                synchronized (this.schema) {
                    SQLiteDatabase writableDb = getWritableDb();
                    this.database = writableDb;
                    if (writableDb != null) {
                        try {
                            Table table = getTableAnnotation(row.getClass());
                            String tableName = tableNameOf(table);
                            if (!TextUtils.isEmpty(tableName) && writableDb != null) {
                                writableDb.insert(tableName, null, toContentValues(row, table));
                            }
                        } catch (Throwable th) {
                            ErrorReporter.logException(th, "dbs", "itd");
                        } finally {
                            if (this.database != null) {
                                this.database.close();
                                this.database = null;
                            }
                        }
                    }
                }
                return;
            }
            synchronized (this.schema) {
                Table table = getTableAnnotation(row.getClass());
                String tableName = tableNameOf(table);
                if (!TextUtils.isEmpty(tableName)) {
                    // Values are built before the database opens, so a reflection failure does not
                    // leave a handle open.
                    ContentValues contentValues = toContentValues(row, table);
                    SQLiteDatabase writableDb = getWritableDb();
                    this.database = writableDb;
                    if (writableDb != null) {
                        try {
                            writableDb.update(tableName, contentValues, selection, args);
                        } catch (Throwable th) {
                            ErrorReporter.logException(th, "dbs", "udd");
                        } finally {
                            if (this.database != null) {
                                this.database.close();
                                this.database = null;
                            }
                        }
                    }
                }
            }
        }
    }

    public final void delete(String selection, Class<?> cls, String... args) {
        synchronized (this.schema) {
            String tableName = tableNameOf(getTableAnnotation(cls));
            if (TextUtils.isEmpty(tableName)) {
                return;
            }
            SQLiteDatabase writableDb = getWritableDb();
            this.database = writableDb;
            if (writableDb != null) {
                try {
                    // Unlike query, a null selection is passed through, which deletes every row of
                    // the table.
                    writableDb.delete(tableName, selection, args);
                } catch (Throwable th) {
                    ErrorReporter.logException(th, "dbs", "dld");
                } finally {
                    if (this.database != null) {
                        this.database.close();
                        this.database = null;
                    }
                }
            }
        }
    }
}
