package com.pelrizo.support.utils.identifier.meizu;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * The client of Meizu's identifier content provider; unsupported where the provider is absent.
 */
public class MsaIdReader {
    private static final String AUTHORITY = "com.meizu.flyme.openidsdk";
    private final Context context;

    public MsaIdReader(Context context) {
        this.context = context;
    }

    public boolean isSupported() {
        return context.getPackageManager().resolveContentProvider(AUTHORITY, 0) != null;
    }

    /** The OAID, or null when the provider gives none. */
    public String getOaid() {
        try (Cursor cursor = context.getContentResolver().query(Uri.parse("content://" + AUTHORITY + "/"),
                null, null, new String[]{"oaid"}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex("value");
                return column < 0 ? null : cursor.getString(column);
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
