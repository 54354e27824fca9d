/*
 * Supplies the table name, used as database file name, and creates the table.
 */
package com.welbelio;

import android.database.sqlite.SQLiteDatabase;

public interface TableSchema {
    String getTableName();

    void createTable(SQLiteDatabase database);
}
