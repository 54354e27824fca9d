/*
 * Process-wide SQLiteOpenHelper for the config database, created lazily with double-checked
 * locking and holding the application context.
 */
package app.config.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class ConfigDbHelper extends SQLiteOpenHelper {


	private static final Object lock = new Object();
	private static volatile ConfigDbHelper instance = null;

	private ConfigDbHelper(Context context) {
		// At version 1 onUpgrade does nothing, so raising this number alone leaves the existing
		// table as it is.
		super(context, "clconfig_db_config_v1.sqlite", null, 1);
	}

	private void createTable(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			// Any exception is swallowed, so a failed create leaves no table and no error reaches
			// onCreate's caller.
			db.execSQL("CREATE TABLE 'config' ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'group_key' TEXT NOT " +
				"NULL, 'key' TEXT NOT NULL , 'value' TEXT)");
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception ignored) {

		}
	}


	public static ConfigDbHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new ConfigDbHelper(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
