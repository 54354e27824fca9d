/*
 * Opens the SQLite database at version 1 and lets the TableSchema create the table on first
 * creation.
 */
package com.welbelio;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DbOpenHelper extends SQLiteOpenHelper {

    private TableSchema schema;

    public DbOpenHelper(Context context, String name, TableSchema tableSchema) {
        super(context, name, null, 1);
        this.schema = tableSchema;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        this.schema.createTable(db);
    }

    /**
     * Empty, so nothing is changed on upgrade.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
