/*
 * Reads and writes config groups in the config table through the shared ConfigDbHelper, with each
 * row holding a group key, a key and a value. The read and delete methods catch every error, print
 * it, and then return null, an empty map or nothing.
 */
package app.config.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

class ConfigDao {

	private ConfigDbHelper helper;

	public ConfigDao(Context context) {
		helper = ConfigDbHelper.getInstance(context);
	}

	public void deleteGroup(String groupKey) {
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.delete("config", " group_key = ?", new String[]{groupKey});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public String getValue(String groupKey, String key) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = null;
		try {
			// key is quoted with backticks because it is an SQL keyword.
			cursor = db.rawQuery("select * from config where group_key = ? and `key` = ? ", new String[]{groupKey, key});
			// Only the first matching row is read; any duplicates are ignored.
			while (cursor.moveToNext()) {
				ContentValues values = new ContentValues(cursor.getColumnCount());
				DatabaseUtils.cursorRowToContentValues(cursor, values);
				return values.getAsString("value");
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public Map<String, String> getGroup(String groupKey) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Map<String, String> result = new HashMap<>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from config where group_key = ?", new String[]{groupKey});
			while (cursor.moveToNext()) {
				ContentValues values = new ContentValues(cursor.getColumnCount());
				DatabaseUtils.cursorRowToContentValues(cursor, values);
				// If a group holds the same key twice, the later row overwrites the earlier one in
				// the map.
				result.put(values.getAsString("key"), values.getAsString("value"));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public void saveGroup(JSONObject jsonObject, String groupKey) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Iterator<String> it = jsonObject.keys();
		// The delete and the inserts share one transaction, so a failure leaves the old group in
		// place rather than a partial one.
		db.beginTransaction();
		try {
			db.delete("config", "group_key = ?", new String[]{groupKey});
			while (it.hasNext()) {
				String key = it.next();
				// getString coerces numbers and booleans to their string form, so every value is
				// stored as text.
				String value = jsonObject.getString(key);
				ContentValues values = new ContentValues();
				values.put("group_key", groupKey);
				values.put("key", key);
				values.put("value", value);
				db.insert("config", null, values);
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
}
