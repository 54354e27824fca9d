/*
 * Keeps ad material by ad id in a LinkedHashMap that is mirrored as one JSON text under the
 * "materials" key of the adp_ad_material preferences. adMaterialDataInit must run first to load
 * what was saved. After that, insert and updateSavePath change the map and rewrite the whole JSON.
 * All three share the instance lock, so a save never sees a half-changed map.
 */
package com.pelrizo.support.adp.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrizo.support.ad.base.model.AdInfoModel;
import com.pelrizo.support.adp.AdpManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The material of shown ads (AdInfoModel by ad id), kept on the device.
 */
public final class AdMaterialManager {
    public static final AdMaterialManager INSTANCE = new AdMaterialManager();
    private static final Gson gson = new Gson();
    private final Map<String, AdInfoModel> materials = new LinkedHashMap<>();
    private boolean errorClickEnabled;

    private AdMaterialManager() {
    }

    /**
     * Loads the material kept on the device.
     */
    public final synchronized void adMaterialDataInit() {
        String saved = prefs().getString("materials", null);
        // Clearing first makes a second call replace the map instead of merging into it; with
        // nothing saved, the map stays empty.
        materials.clear();
        if (saved != null) {
            // The TypeToken names LinkedHashMap so that Gson rebuilds the entries in their saved
            // order.
            materials.putAll(gson.<Map<String, AdInfoModel>>fromJson(saved, new TypeToken<LinkedHashMap<String, AdInfoModel>>() {
            }.getType()));
        }
    }

    /**
     * Turns on the handling of mistaken ad clicks.
     */
    public final void enableErrorClick() {
        errorClickEnabled = true;
    }

    public final boolean isErrorClickEnabled() {
        return errorClickEnabled;
    }

    public final synchronized void insert(AdInfoModel model) {
        // An existing id is replaced in place and keeps its position in the order.
        materials.put(model.getAdId(), model);
        save();
    }

    /**
     * Records where the video of a kept ad was saved; an ad not kept is left out.
     */
    public final synchronized void updateSavePath(String adId, String savePath) {
        AdInfoModel model = materials.get(adId);
        if (model != null) {
            model.setSavePath(savePath);
            save();
        }
    }

    private void save() {
        prefs().edit().putString("materials", gson.toJson(materials)).apply();
    }

    private static SharedPreferences prefs() {
        return AdpManager.INSTANCE.getApp().getSharedPreferences("adp_ad_material", Context.MODE_PRIVATE);
    }
}
