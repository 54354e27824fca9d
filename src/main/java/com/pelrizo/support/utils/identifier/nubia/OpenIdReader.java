package com.pelrizo.support.utils.identifier.nubia;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

/**
 * The client of nubia's identifier content provider; null where the provider is absent.
 */
public class OpenIdReader {
    private final Context context;

    public OpenIdReader(Context context) {
        this.context = context;
    }

    public String getOaid() {
        ContentProviderClient client = context.getContentResolver()
                .acquireUnstableContentProviderClient(Uri.parse("content://cn.nubia.identity/identity"));
        if (client == null) {
            return null;
        }
        try {
            Bundle bundle = client.call("getOAID", null, null);
            return bundle != null && bundle.getInt("code", -1) == 0 ? bundle.getString("id") : null;
        } catch (Exception e) {
            return null;
        } finally {
            client.close();
        }
    }
}
