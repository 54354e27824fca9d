/*
 * Wipes every key in the adp_ad_record preferences in one edit; apply updates the in-memory values
 * at once and writes the file in the background.
 */
package com.pelrizo.support.adp.ad.AdRecord;

import android.content.Context;

import com.pelrizo.support.adp.AdpManager;

public final class AdRecordManager {
    public static final AdRecordManager INSTANCE = new AdRecordManager();

    private AdRecordManager() {
    }

    /**
     * Drops the ad records kept for the app's last visit.
     */
    public final void clearAdRecordAppData() {
        AdpManager.INSTANCE.getApp().getSharedPreferences("adp_ad_record", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
