/*
 * Defines the contract for an ad request and a nested helper that supplies the shared behaviour as
 * static methods, each taking the request as its first argument. buildFullUrl swaps the
 * placeholder tokens of AdParamKey in a URL for caller, request, app and device values, and
 * buildRequestJson packs similar values into a JSON envelope. selectAdConfig and applyConfig read
 * and write the per-type request slots held by AdContext's ad manager, chosen by the request's
 * source type. Every helper except macro and reportUrl reads the shared AdContext.INSTANCE, so its
 * config and application must be set before they run.
 */
package com.pelrizo.support.ad.base;

import android.os.Build;

import com.bytedance.sdk.b.a.Vlog;
import com.google.gson.JsonObject;
import com.pelrizo.support.ad.base.bean.AdAppConfig;
import com.pelrizo.support.ad.base.bean.AppIdConfig;
import com.pelrizo.support.ad.base.model.UrlReport;
import com.pelrizo.support.ad.base.report.UrlReporter;
import com.pelrizo.support.data.PayloadEncoder;
import com.pelrizo.support.utils.utils.AppInfo;
import com.pelrizo.support.utils.utils.DeviceId;
import com.pelrizo.support.utils.utils.Logger;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import kotlin.Unit;

/**
 * The getters give the request's identity and targeting values, which the helpers read when
 * filling URLs, building JSON and picking a slot in the ad manager.
 */
public interface AdRequest {
    Integer getAdId();
    String getAdNt();
    String getPmt();
    String getSid();
    String getSourceType();
    String getPlacement();
    String getUnitId();
    String getOr();
    String appendParams(String url, Map<String, String> exp);
    void reportUrl(String url);
    String buildRequestJson(Map<String, String> exp);
    AdRequest selectAdConfig();
    void applyConfig();

    final class AdRequestHelper {
        /**
         * A non-null marker always throws; otherwise bit 2 of mask means exp was left out, so null
         * is passed on in its place.
         */
        public static String macro(AdRequest adRequest, String url, Map<String, String> exp, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: macro");
            }
            // For example, mask 2 calls appendParams(url, null) whatever exp holds, while mask 0
            // or 1 passes exp through.
            Map<String, String> expValue = (mask & 2) != 0 ? null : exp;
            return adRequest.appendParams(url, expValue);
        }

        /**
         * Tests the source type in a fixed order: splash, interstitial, reward video, full video,
         * banner, feed. The first match returns that slot's stored request, and a type matching
         * none returns null.
         */
        public static AdRequest selectAdConfig(AdRequest adRequest) {
            if (AdContext.INSTANCE.getAdTypes().isSplash(adRequest.getSourceType())) {
                return AdContext.INSTANCE.getAdManager().getSplashAd();
            } else if (AdContext.INSTANCE.getAdTypes().isInterstitial(adRequest.getSourceType())) {
                return AdContext.INSTANCE.getAdManager().getInterstitialAd();
            } else if (AdContext.INSTANCE.getAdTypes().isRewardVideo(adRequest.getSourceType())) {
                return AdContext.INSTANCE.getAdManager().getRewardVideoAd();
            } else if (AdContext.INSTANCE.getAdTypes().isFullVideo(adRequest.getSourceType())) {
                return AdContext.INSTANCE.getAdManager().getFullVideoAd();
            } else if (AdContext.INSTANCE.getAdTypes().isBanner(adRequest.getSourceType())) {
                return AdContext.INSTANCE.getAdManager().getBannerAd();
            } else if (AdContext.INSTANCE.getAdTypes().isFeed(adRequest.getSourceType())) {
                return AdContext.INSTANCE.getAdManager().getFeedAd();
            } else {
                return null;
            }
        }

        /**
         * Unlike selectAdConfig, these are independent checks, so a source type that satisfies
         * several predicates is stored in every matching slot, and one that satisfies none stores
         * nothing.
         */
        public static void applyConfig(AdRequest adRequest) {
            if (AdContext.INSTANCE.getAdTypes().isSplash(adRequest.getSourceType())) {
                AdContext.INSTANCE.getAdManager().setSplashAd(adRequest);
            }
            if (AdContext.INSTANCE.getAdTypes().isInterstitial(adRequest.getSourceType())) {
                AdContext.INSTANCE.getAdManager().setInterstitialAd(adRequest);
            }
            if (AdContext.INSTANCE.getAdTypes().isRewardVideo(adRequest.getSourceType())) {
                AdContext.INSTANCE.getAdManager().setRewardVideoAd(adRequest);
            }
            if (AdContext.INSTANCE.getAdTypes().isFullVideo(adRequest.getSourceType())) {
                AdContext.INSTANCE.getAdManager().setFullVideoAd(adRequest);
            }
            if (AdContext.INSTANCE.getAdTypes().isBanner(adRequest.getSourceType())) {
                AdContext.INSTANCE.getAdManager().setBannerAd(adRequest);
            }
            if (AdContext.INSTANCE.getAdTypes().isFeed(adRequest.getSourceType())) {
                AdContext.INSTANCE.getAdManager().setFeedAd(adRequest);
            }
        }

        // Replaces the macro placeholders in the url with request, app and device values.
        public static String buildFullUrl(AdRequest adRequest, String url, Map<String, String> map) {
            // BID, SI, BP and LWP are looked up in map under the token string itself, such as the
            // key "_~BID~_". A null map or a missing key gives an empty string, so the token is
            // removed rather than left in the URL.
            String bid;
            if (map == null || (bid = map.get(AdParamKey.BID.getValue())) == null) {
                bid = "";
            }
            // String.replace swaps every occurrence of the token and leaves the URL unchanged when
            // the token is absent.
            String result = url.replace(AdParamKey.BID.getValue(), bid);
            String si;
            if (map == null || (si = map.get(AdParamKey.SI.getValue())) == null) {
                si = "";
            }
            result = result.replace(AdParamKey.SI.getValue(), si);
            String bp;
            if (map == null || (bp = map.get(AdParamKey.BP.getValue())) == null) {
                bp = "";
            }
            result = result.replace(AdParamKey.BP.getValue(), bp);
            String lwp;
            if (map == null || (lwp = map.get(AdParamKey.LWP.getValue())) == null) {
                lwp = "";
            }
            result = result.replace(AdParamKey.LWP.getValue(), lwp);
            result = result.replace(AdParamKey.BUNDLE.getValue(), AdContext.INSTANCE.getConfig().getApplication().getPackageName());
            result = result.replace(AdParamKey.EXTB.getValue(), AppInfo.getAppExtra(AdContext.INSTANCE.getConfig().getApplication()));
            String sid = adRequest.getSid();
            // String.replace throws NullPointerException on a null replacement, which is why
            // nullable request values such as sid, or, sChannel and adNt are turned into empty
            // strings first.
            result = result.replace(AdParamKey.SID.getValue(), sid == null ? "" : sid);
            // getAdId returns an Integer, and String.valueOf gives the text "null" for a null id,
            // so 12 becomes "12" but a missing id becomes "null".
            result = result.replace(AdParamKey.ID.getValue(), String.valueOf(adRequest.getAdId()));
            String deviceUuid = DeviceId.getInstance(AdContext.INSTANCE.getConfig().getApplication()).getDeviceUuid().toString();
            result = result.replace(AdParamKey.OPENUDID.getValue(), deviceUuid);
            String or = adRequest.getOr();
            result = result.replace(AdParamKey.OR.getValue(), or == null ? "" : or);
            result = result.replace(AdParamKey.BRAND.getValue(), Build.BRAND);
            result = result.replace(AdParamKey.MODEL.getValue(), Build.MODEL);
            result = result.replace(AdParamKey.CHANNEL.getValue(), AppInfo.getChannel(AdContext.INSTANCE.getConfig().getApplication()));
            String schannelKey = AdParamKey.SCHANNEL.getValue();
            String sChannel = AdContext.INSTANCE.getAdManager().getSChannel();
            result = result.replace(schannelKey, sChannel == null ? "" : sChannel);
            String adntKey = AdParamKey.ADNT.getValue();
            String adNt = adRequest.getAdNt();
            result = result.replace(adntKey, adNt == null ? "" : adNt);
            // Unlike ADNT, a null pmt is written as the text "null" rather than an empty string.
            result = result.replace(AdParamKey.PMT.getValue(), String.valueOf(adRequest.getPmt()));
            // The app id depends on the network type. See resolveAppId for the codes, and note
            // that an unknown code gives an empty replacement.
            String appId = resolveAppId(adRequest, adRequest.getAdNt());
            result = result.replace(AdParamKey.AID.getValue(), appId != null ? appId : "");
            result = result.replace(AdParamKey.UA.getValue(), AppInfo.getUserAgent(AdContext.INSTANCE.getConfig().getApplication()));
            String dhKey = AdParamKey.DH.getValue();
            // Height and width are the current display metrics of the application's resources in
            // pixels, so they can differ between portrait and landscape.
            String height = String.valueOf(AdContext.INSTANCE.getConfig().getApplication().getResources().getDisplayMetrics().heightPixels);
            result = result.replace(dhKey, height);
            String dwKey = AdParamKey.DW.getValue();
            String width = String.valueOf(AdContext.INSTANCE.getConfig().getApplication().getResources().getDisplayMetrics().widthPixels);
            result = result.replace(dwKey, width);
            String oaidKey = AdParamKey.OAID.getValue();
            String oaid = AppInfo.getOaid(AdContext.INSTANCE.getConfig().getApplication());
            result = result.replace(oaidKey, oaid);
            String adidKey = AdParamKey.ADID.getValue();
            String androidId = AppInfo.getAndroidId(AdContext.INSTANCE.getConfig().getApplication());
            result = result.replace(adidKey, androidId);
            // The IMEI is passed through PayloadEncoder and lowercased with Locale.ROOT, so the
            // case mapping does not depend on the device's locale.
            String imei = PayloadEncoder.encode(AppInfo.getImei(AdContext.INSTANCE.getConfig().getApplication())).toLowerCase(Locale.ROOT);
            return result.replace(AdParamKey.DIMD.getValue(), imei);
        }

        public static void reportUrl(AdRequest adRequest, String url) {
            // The request argument is not read. Only the URL goes to the UrlReporter singleton,
            // wrapped in a UrlReport.
            UrlReporter.INSTANCE.report(new UrlReport(url, null, 2, null));
        }

        public static String buildRequestJson(AdRequest adRequest, Map<String, String> exp) {
            // The timestamp is in whole seconds, and gid is a random UUID with its dashes
            // stripped, giving 32 hex characters per call.
            long timestamp = System.currentTimeMillis() / 1000;
            String gid = UUID.randomUUID().toString().replace("-", "");
            try {
                JsonObject json = new JsonObject();

                json.addProperty("ui", AdContext.INSTANCE.getConfig().getUserIdProvider().invoke());
                json.addProperty("gi", gid);
                // The inner tt is stored as a string, and the outer envelope stores the same
                // second value as a number.
                json.addProperty("tt", String.valueOf(timestamp));
                json.addProperty("or", adRequest.getOr());
                json.addProperty("ou", DeviceId.getInstance(AdContext.INSTANCE.getConfig().getApplication()).getDeviceUuid().toString());
                json.addProperty("id", String.valueOf(adRequest.getAdId()));
                json.addProperty("smdid", AdContext.INSTANCE.getConfig().getSmDeviceIdProvider().invoke());
                json.addProperty("bn", AdContext.INSTANCE.getConfig().getApplication().getPackageName());
                json.addProperty("eb", AppInfo.getAppExtra(AdContext.INSTANCE.getConfig().getApplication()));
                // The exp entries are added after the fixed fields. Gson's addProperty replaces an
                // existing member, so an exp key such as "tt" or "id" overwrites the value set
                // above.
                if (exp != null) {
                    for (Map.Entry<String, String> entry : exp.entrySet()) {
                        json.addProperty(entry.getKey(), entry.getValue());
                    }
                }
                // The outer envelope carries only tt, the optional dev flag and params. The inner
                // field set travels solely inside params.
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("tt", timestamp);
                // dev is added only in debug mode, and is left out entirely otherwise.
                if (AdContext.INSTANCE.isDebug()) {
                    jsonObject.addProperty("dev", 1);
                }
                // The inner JSON text is passed with the application to Vlog.i, and its result
                // becomes the params value.
                jsonObject.addProperty("params", Vlog.i(AdContext.INSTANCE.getConfig().getApplication(), json.toString()));
                return jsonObject.toString();
            } catch (Throwable th) {
                th.printStackTrace();
                Logger.error(th);
                return "";
            }
        }

        // Maps the ad network type to the app id configured for that network.
        private static String resolveAppId(AdRequest adRequest, String adNt) {
            // Stays null for a null network type, an unlisted code, a missing app config or a
            // missing entry for that network, and buildFullUrl then writes an empty string.
            String appId = null;
            if (adNt != null) {
                // The switch on a String uses equals, so only the exact codes "2" to "5" match.
                // For example, "02" or " 3" falls to default.
                switch (adNt) {
                    case "2": {
                        // Code "2" reads the gdt entry of the app config, and each later case
                        // follows the same null-checked path for its own entry.
                        AdAppConfig config = AdContext.INSTANCE.getAppConfig();
                        if (config != null) {
                            AppIdConfig gdt = config.getGdt();
                            if (gdt != null) {
                                appId = gdt.getAppid();
                            }
                        }
                        break;
                    }
                    case "3": {
                        AdAppConfig config = AdContext.INSTANCE.getAppConfig();
                        if (config != null) {
                            AppIdConfig tt = config.getTt();
                            if (tt != null) {
                                appId = tt.getAppid();
                            }
                        }
                        break;
                    }
                    case "4": {
                        AdAppConfig config = AdContext.INSTANCE.getAppConfig();
                        if (config != null) {
                            AppIdConfig ks = config.getKs();
                            if (ks != null) {
                                appId = ks.getAppid();
                            }
                        }
                        break;
                    }
                    case "5": {
                        AdAppConfig config = AdContext.INSTANCE.getAppConfig();
                        if (config != null) {
                            AppIdConfig gm = config.getGm();
                            if (gm != null) {
                                appId = gm.getAppid();
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            return appId;
        }
    }
}
