/*
 * Is the single point ad code goes through for settings and ad lists. requestAds turns each key's
 * online JSON into AdRequest objects, one GdtBiddingAd per entry, grouped per key in key order.
 * Config, AdTypes, AdManager and Session are fixed sub-objects made with INSTANCE. Every read goes
 * back to OnlineConfig or AdpManager, so nothing parsed is cached and config changes show on the
 * next call.
 */
package com.pelrizo.support.ad.base;

import android.app.Application;

import com.google.gson.Gson;
import com.pelrizo.support.ad.base.bean.AdAppConfig;
import com.pelrizo.support.ad.base.config.BidConfig;
import com.pelrizo.support.ad.base.load.AdLoadListener;
import com.pelrizo.support.ad.base.model.AdGroup;
import com.pelrizo.support.ad.gdt.bidding.GdtBiddingAd;
import com.pelrizo.support.adp.AdpManager;
import com.pelrizo.support.adp.config.OnlineConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * The ad hub. Its settings are AdpManager's; the ads of a key, the networks' app ids, the bid
 * settings and the sub-channel are read from AdpManager's online config group: the key's value is
 * a JSON array of ads, "ad_app_config" holds the app ids, "ad_bid_config" the bid settings and
 * "ad_schannel" the sub-channel.
 */
public final class AdContext {
    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    public static final AdContext INSTANCE = new AdContext();
    private static final Gson gson = new Gson();
    private final Config config = new Config();
    private final AdTypes adTypes = new AdTypes();
    private final AdManager adManager = new AdManager();
    private final Session session = new Session();

    private AdContext() {
    }

    public final Config getConfig() {
        return config;
    }

    public final AdTypes getAdTypes() {
        return adTypes;
    }

    public final AdManager getAdManager() {
        return adManager;
    }

    public final Session getSession() {
        return session;
    }

    public final boolean isDebug() {
        return AdpManager.INSTANCE.isDebug();
    }

    /**
     * Parsed anew on every call. It is null when the value is missing or blank, and a malformed
     * value throws from Gson to the caller.
     */
    public final AdAppConfig getAppConfig() {
        return read("ad_app_config", AdAppConfig.class);
    }

    /**
     * Nothing is held per visit: the config group that the ads come from is refreshed on the same
     * return by FilterConfigManager.
     */
    public final void onBack2App() {
    }

    /**
     * Hands the listener one AdGroup for each key that has ads, or tells it there are none. A
     * value that does not parse fails the whole request.
     */
    public final void requestAds(String[] keys, AdLoadListener listener) {
        // Filled only after every key has parsed, so the listener never gets a partial result.
        List<AdGroup> groups = new ArrayList<>();
        try {
            for (String key : keys) {
                List<AdRequest> ads = new ArrayList<>();
                // A missing or blank value gives null, which the next line treats as an empty
                // array.
                AdEntry[] entries = read(key, AdEntry[].class);
                for (AdEntry e : entries == null ? new AdEntry[0] : entries) {
                    ads.add(e.toRequest(key));
                }
                // A key with no ads adds no group. For keys ["splash","feed"] with two splash
                // entries and no feed value, one group of two ads results.
                if (!ads.isEmpty()) {
                    groups.add(new AdGroup(ads));
                }
            }
        } catch (Throwable th) {
            // The first parse error ends the loop. The listener gets all keys, a null second
            // argument and the error, and groups built so far are dropped.
            listener.onLoadFailed(keys, null, th);
            return;
        }
        // Reached only when every key parsed. Empty means no key had any ads.
        if (groups.isEmpty()) {
            listener.onLoadEmpty();
        } else {
            listener.onLoadSuccessful(groups);
        }
    }

    /**
     * Default-argument bridge of requestAds: mask bit 4 marks the third argument as left out.
     * Nothing reads it, so whatever is passed there is dropped.
     */
    public static void requestAds$default(AdContext context, String[] keys, AdLoadListener listener, Object unused, int defaultsMask, Object marker) {
        context.requestAds(keys, listener);
    }

    /**
     * Reads the config value for key and parses it as type with Gson. A null or blank value
     * returns null without parsing; malformed JSON throws.
     */
    private static <T> T read(String key, Class<T> type) {
        String value = OnlineConfig.INSTANCE.getOnlineParams(key);
        return value == null || value.trim().isEmpty() ? null : gson.fromJson(value, type);
    }

    /**
     * AdpManager's application, user id, device id provider and debug flag.
     */
    public static final class Config {
        /**
         * Each getter asks AdpManager on every call, so nothing here holds a stale value.
         */
        public final Application getApplication() {
            return AdpManager.INSTANCE.getApp();
        }

        public final Function0<String> getUserIdProvider() {
            return AdpManager.INSTANCE.getConfig().getUid();
        }

        public final Function0<String> getSmDeviceIdProvider() {
            return AdpManager.INSTANCE.getConfig().getSmdid();
        }
    }

    /**
     * The kind of ad a source type (an ad key) stands for: each kind has one key of its name.
     */
    public static final class AdTypes {
        /**
         * Exact, case-sensitive matches; a null sourceType is false for every kind.
         */
        public final boolean isSplash(String sourceType) {
            return "splash".equals(sourceType);
        }

        public final boolean isInterstitial(String sourceType) {
            return "interstitial".equals(sourceType);
        }

        public final boolean isRewardVideo(String sourceType) {
            return "reward_video".equals(sourceType);
        }

        public final boolean isFullVideo(String sourceType) {
            return "full_video".equals(sourceType);
        }

        public final boolean isBanner(String sourceType) {
            return "banner".equals(sourceType);
        }

        public final boolean isFeed(String sourceType) {
            return "feed".equals(sourceType);
        }
    }

    /**
     * The last shown ad of each kind, whose price bids are told as the last win price.
     */
    public static final class AdManager {
        /**
         * Plain fields written by the setters, with no copying or locking; each stays null until
         * its setter is first called.
         */
        private AdRequest splashAd;
        private AdRequest interstitialAd;
        private AdRequest rewardVideoAd;
        private AdRequest fullVideoAd;
        private AdRequest bannerAd;
        private AdRequest feedAd;

        public final AdRequest getSplashAd() {
            return splashAd;
        }

        public final void setSplashAd(AdRequest ad) {
            splashAd = ad;
        }

        public final AdRequest getInterstitialAd() {
            return interstitialAd;
        }

        public final void setInterstitialAd(AdRequest ad) {
            interstitialAd = ad;
        }

        public final AdRequest getRewardVideoAd() {
            return rewardVideoAd;
        }

        public final void setRewardVideoAd(AdRequest ad) {
            rewardVideoAd = ad;
        }

        public final AdRequest getFullVideoAd() {
            return fullVideoAd;
        }

        public final void setFullVideoAd(AdRequest ad) {
            fullVideoAd = ad;
        }

        public final AdRequest getBannerAd() {
            return bannerAd;
        }

        public final void setBannerAd(AdRequest ad) {
            bannerAd = ad;
        }

        public final AdRequest getFeedAd() {
            return feedAd;
        }

        public final void setFeedAd(AdRequest ad) {
            feedAd = ad;
        }

        /**
         * Read from the online config on every call, so a refresh shows at once.
         */
        public final String getSChannel() {
            return OnlineConfig.INSTANCE.getOnlineParams("ad_schannel");
        }
    }

    public static final class Session {
        /**
         * Parsed anew on each call, with the same null and error cases as read.
         */
        public final BidConfig getBidConfig() {
            return read("ad_bid_config", BidConfig.class);
        }
    }

    /**
     * One ad of a key as the config gives it; an absent "unitId" means GDT ("gt").
     */
    private static final class AdEntry {
        Integer adId;
        String sid;
        String or;
        String pmt;
        String adNt;
        List<String> sus;
        List<String> cus;
        String extraInfo;
        String placement;
        String unitId;

        /**
         * Null sus or cus become empty lists, so the request never holds a null list. adId passes
         * through as read and may be null, the ninth argument is always null, and a missing unitId
         * becomes "gt".
         */
        AdRequest toRequest(String key) {
            return new GdtBiddingAd(key, adId, sid, or, pmt, adNt,
                    sus == null ? Collections.emptyList() : sus, cus == null ? Collections.emptyList() : cus,
                    null, extraInfo, placement, unitId == null ? "gt" : unitId);
        }
    }
}
