package com.pelrizo.support.utils.identifier.vivo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * The client of vivo's identifier content provider; supported where the system property says so.
 */
public class MsaIdClient {
    private final Context context;

    public MsaIdClient(Context context) {
        this.context = context;
    }

    public boolean isSupported() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Object value = properties.getMethod("get", String.class, String.class)
                    .invoke(null, "persist.sys.identifierid.supported", "0");
            return "1".equals(value);
        } catch (Exception e) {
            return false;
        }
    }

    /** The OAID, or null when the provider gives none. */
    public String getOaid() {
        try (Cursor cursor = context.getContentResolver().query(
                Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID"), null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex("value");
                return column < 0 ? null : cursor.getString(column);
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
