/*
 * Tests that RewardAdWrapper pulls an ad's fields out of the ad object's nested fields and sends
 * them in an ad report. The nested static classes mimic the SDK's object graph. There is no
 * accessor anywhere, so the wrapper must find each value by field name, including one declared on
 * a superclass. One test checks that a browser-style ad with absent fields yields empty strings
 * and type 3. The other decodes the report posted to the mock backend and compares every field.
 */
package com.pelrizo.support.adp.videocache.reward;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrizo.support.ad.base.info.AdFormType;
import com.pelrizo.support.ad.base.info.AdSourceType;
import com.pelrizo.support.adp.AdpManager;
import com.pelrizo.support.adp.AdpTestServer;

import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardAdWrapperTest {
    /** The SDK ad object's shape: the template is declared by a parent class. */
    static class BaseAd {
        /**
         * Declared private on the parent and never on KsAd, so the lookup has to walk superclasses
         * to find the template.
         */
        private final Object mAdTemplate = new Template();
    }

    static class KsAd extends BaseAd {
    }

    static class Template {
        /**
         * A one-element list; the expected report values all come from this first entry.
         */
        final List<Object> adInfoList = List.of(new AdInfo());
    }

    /**
     * Groups the three sub-objects the wrapper reads: base info, conversion info and material
     * info.
     */
    static class AdInfo {
        final Object adBaseInfo = new BaseInfo();
        final Object adConversionInfo = new Conversion();
        final Object adMaterialInfo = new MaterialInfo();
    }

    static class BaseInfo {
        final String appName = "Game";
        final String appIconUrl = "icon.png";
        final String corporationName = "Maker";
        final String appPackageName = "com.example.game";
        final String adDescription = "Play";
        final String appVersion = "2.1";
    }

    static class Conversion {
        final String appDownloadUrl = "https://dl.example/game.apk";
    }

    static class MaterialInfo {
        /**
         * The material and cover URLs expected in the report come from this first feature.
         */
        final List<Object> materialFeatureList = List.of(new Feature());
    }

    static class Feature {
        final String materialUrl = "video.mp4";
        final String coverUrl = "cover.jpg";
    }

    /** A browser ad: no package, version or download URL. */
    static class BrowserAd {
        /**
         * Unlike KsAd, the template is declared directly on the ad class.
         */
        private final Object mAdTemplate = new BrowserTemplate();
    }

    static class BrowserTemplate {
        final List<Object> adInfoList = List.of(new BrowserInfo());
    }

    static class BrowserInfo {
        /**
         * Anonymous objects whose String fields stay null, standing for an ad with no package,
         * version or download URL.
         */
        final Object adBaseInfo = new Object() {
            String appPackageName;
            String appVersion;
        };
        final Object adConversionInfo = new Object() {
            String appDownloadUrl;
        };
    }

    @Rule public final MockWebServer server = new MockWebServer();

    @Test
    public void missingFieldsReadAsEmptySoABrowserAdIsTypeThree() {
        // Both getters are passed null here, and the null fields still come back as "" rather than
        // null.
        RewardAdWrapper browser = new RewardAdWrapper(new BrowserAd(), "ad-1", AdFormType.REWARD, AdSourceType.KS);
        assertEquals("", browser.getAdBundle(null));
        assertEquals("", browser.getAdDownloadUrl(null));
        // Type 3 is the expected result when package, version and download URL are all empty.
        assertEquals(3, browser.getKSAdType());
    }

    @Test
    public void rewardReportSendsTheAdFieldsInTheCallsOrder() throws Exception {
        AdpTestServer backend = new AdpTestServer(server);
        // Points AdpManager at the backend's app and config, so the report is posted to the mock
        // server.
        AdpManager.INSTANCE.initConfig(backend.app, backend.config);

        // Arguments map to trigger, uuid and adValue in the report, as the expected table shows.
        new RewardAdWrapper(new KsAd(), "ad-9", AdFormType.REWARD, AdSourceType.KS).rewardReport("click", "/v.mp4", "full");

        // The body is form-encoded, so prefixing a dummy URL lets HttpUrl parse the fields as
        // query parameters.
        String form = backend.take("/common/adReport").getBody().readUtf8();
        String dcne = HttpUrl.get("http://x/?" + form).queryParameter("dcne");
        // The dcne field is Base64 (no line wrapping) of a JSON object holding the report.
        JsonObject sent = JsonParser.parseString(new String(Base64.decode(dcne, Base64.NO_WRAP))).getAsJsonObject();
        // Note that bundle is the host app's package while adAppBundle is the ad's. siteSet
        // repeats adKey, h5Url carries the cover URL, and scheme is empty because the fake ad has
        // none.
        String[][] expected = {{"adKey", "ad-9"}, {"adValue", "full"}, {"source", "4"}, {"siteSet", "ad-9"},
                {"trigger", "click"}, {"type", "4"}, {"bundle", backend.app.getPackageName()}, {"adDisplayType", "1"},
                {"desc", "Play"}, {"material", "video.mp4"}, {"scheme", ""}, {"downloadUrl", "https://dl.example/game.apk"},
                {"h5Url", "cover.jpg"}, {"adAppName", "Game"}, {"adAppBundle", "com.example.game"},
                {"adAppVersion", "2.1"}, {"adAppCompany", "Maker"}, {"uuid", "/v.mp4"}};
        for (String[] field : expected) {
            // The field name is the failure message, so a mismatch names the key that differed.
            assertEquals(field[0], field[1], sent.get(field[0]).getAsString());
        }
    }
}
