/*
 * Holds the single Gson that the Retrofit converter uses: a custom one when ApiConfig supplies a
 * GsonBuilder, otherwise a lazily created default one.
 */
package com.pelrizo.support.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonHolder {
    private static Gson gson;

    static void initGson(GsonBuilder gsonBuilder) {
        gson = gsonBuilder.create();
    }

    public static Gson getGson() {
        if (gson == null) {
            // The default parses and writes dates only in the form "yyyy-MM-dd".
            gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd")
                    .create();
        }
        return gson;
    }
}
