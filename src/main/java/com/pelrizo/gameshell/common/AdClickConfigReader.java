/*
 * Decides whether to offer an ad click reward. loadConfig reads a JSON string from ConfigManager
 * under a fixed group and parses it into AdConfig with Gson. shouldShowAdClick then compares that
 * config's receive list and videoClick flag with the player's refreshed progress. getStoredString
 * returns the raw value for any key in the same group.
 */
package com.pelrizo.gameshell.common;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelrizo.gameshell.CustomApplication;
import com.pelrizo.gameshell.model.AdConfig;
import com.pelrizo.gameshell.utils.Utils;
import com.pelrizo.gameshell.utils.ProgressUtils;

import app.config.store.ConfigManager;

import java.util.ArrayList;

public class AdClickConfigReader {
    private static Gson gson = new Gson();

    private static AdConfig loadConfig() {
        String adClickPlainText = ConfigManager
                .getInstance()
                .getValue("tomhpsj","ad_click_receive");

        // A missing value gives null, which shouldShowAdClick treats as not showing.
        if (adClickPlainText == null) { return null; }

        AdConfig config;
        try {
            config = gson.fromJson(adClickPlainText, AdConfig.class);
        } catch (JsonSyntaxException ex) {
            // Malformed JSON is logged and then handled exactly like a missing value.
            ex.printStackTrace();
            return null;
        }

        return config;
    }


    /**
     * 获取用来配置的原始字符串
     * */
    public static String getStoredString(String key){
        return ConfigManager
                .getInstance()
                .getValue("tomhpsj", key);
    };

    /**
     * 返回是否应该展示广告
     * */
    public static Boolean shouldShowAdClick(){
        AdConfig config = loadConfig();
        if (config == null){
            return Boolean.FALSE;
        }
        ArrayList<Integer> receive = config.getReceive();
        String videoClick = config.getVideoClick();
        // Progress is refreshed first, so the comparison below uses the current score.
        ProgressUtils.update(CustomApplication.getApp());
        int currentScore = ProgressUtils.getProgress(CustomApplication.getApp());

        // Only the last entry is used as the upper bound. With receive [3,5,8], a score of 5
        // returns TRUE, 6 returns FALSE, and 9 falls through to videoClick. A null or empty list
        // also falls through to videoClick.
        if (receive != null && receive.size() > 0 && receive.get(receive.size() - 1) >= currentScore) {
            for (int i = 0; i < receive.size(); i++) {
                // Comparing an Integer with an int unboxes it, so this compares values, not
                // references.
                if (receive.get(i) == currentScore) {
                    return Boolean.TRUE;
                }
            }

            return Boolean.FALSE;
        } else if (Utils.Companion.isEnabled(videoClick)){
            return Boolean.TRUE;
        }

        return Boolean.FALSE;
    }

}
