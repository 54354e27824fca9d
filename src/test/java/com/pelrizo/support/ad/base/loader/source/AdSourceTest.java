/*
 * Checks how AdSource and AdKeyLoader load the ads listed under an online config key, bidding
 * included. Before each test, AdpTestServer serves a group whose ad_bid_config points bidding at
 * the local /bid path and whose other keys hold ad lists. bidsAt sets the bid reply, whose win and
 * loss URLs carry ${AUCTION_...} macros that the code fills in. Loads answer through Kotlin
 * callbacks, which the tests collect and wait on with ConfigManagerTest.await.
 */
package com.pelrizo.support.ad.base.loader.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.pelrizo.support.ad.base.AdRequest;
import app.config.store.ConfigManagerTest;

import com.pelrizo.support.adp.AdpTestServer;
import com.pelrizo.support.adp.videocache.VideoAdModel;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdSourceTest {
    @Rule public final MockWebServer server = new MockWebServer();
    private AdpTestServer backend;
    /**
     * Only created, since loading needs an activity but not a resumed one.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();
    private final List<AdRequest> results = new ArrayList<>();

    @Before
    public void start() throws Exception {
        backend = new AdpTestServer(server);
        String bidUrl = backend.url("/bid");
        // reward_video holds an unpriced ad 1 and ad 2 priced at 5. no_load's ad 1 has an empty
        // sid. priced holds only a priced ad, and empty holds none.
        backend.start(new JSONObject()
                .put("ad_bid_config", "{\"gdtBidInfo\":{\"requestUrl\":\"" + bidUrl + "\"}}")
                .put("reward_video", "[{\"adId\":1,\"sid\":\"a\"},{\"adId\":2,\"sid\":\"b\",\"or\":\"5\"}]")
                .put("no_load", "[{\"adId\":1,\"sid\":\"\"},{\"adId\":2,\"sid\":\"b\",\"or\":\"5\"}]")
                .put("priced", "[{\"adId\":3,\"sid\":\"c\",\"or\":\"2\"}]")
                .put("empty", "[]"));
    }

    private void bidsAt(String price) {
        // The price is sent both as the string bp and as the number mm. The win URL reports the
        // price as p; the loss URL reports seat and code.
        backend.reply("/bid", "{\"code\":0,\"data\":{\"tk\":\"t\",\"bp\":\"" + price + "\",\"mm\":" + price
                + ",\"nu\":\"" + backend.url("/win") + "?p=${AUCTION_PRICE}\",\"lu\":\""
                + backend.url("/loss") + "?seat=${AUCTION_SEAT_ID}&code=${AUCTION_LOSS}\"}}");
    }

    private AdRequest loadByKey(String key) throws Exception {
        results.clear();
        // The callback records the loaded request, or null when nothing loaded.
        AdSource.AdSourceHelper.loadAdByKey(new VideoAdModel(activity, key), key, loaded -> {
            results.add(loaded == null ? null : loaded.getRequest());
            return Unit.INSTANCE;
        });
        // The callback may come after loadAdByKey returns, so the test waits for it.
        ConfigManagerTest.await(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void keyLoadsTheHighestPriceFirstAndTheBidWinnerIsTold() throws Exception {
        bidsAt("9");
        AdRequest loaded = loadByKey("reward_video");
        // Unpriced ad 1 bids and gets price 9, which beats ad 2's 5. It is loaded first, and the
        // win URL reports 9.
        assertEquals(Integer.valueOf(1), loaded.getAdId());
        assertEquals("9", loaded.getOr());
        assertEquals("9", backend.take("/win").getRequestUrl().queryParameter("p"));
    }

    @Test
    public void bidAdsWithoutAListStillTryTheBidAd() throws Exception {
        bidsAt("7");
        // With no list, the key's bid ad is still tried, here at price 7.
        AdSource.AdSourceHelper.loadBidAds(new VideoAdModel(activity, "reward_video"), null, loaded -> {
            results.add(loaded == null ? null : loaded.getRequest());
            return Unit.INSTANCE;
        });
        ConfigManagerTest.await(() -> !results.isEmpty());
        assertEquals("7", results.get(0).getOr());
    }

    @Test
    public void adsAreTriedInOrderAndBiddersLoseByPlace() throws Exception {
        bidsAt("9");
        // Ad 1 bids 9 and is tried first, but it does not load, so ad 2 is loaded. Ad 1 is then
        // told it lost, with seat 1 and code 2.
        assertEquals(Integer.valueOf(2), loadByKey("no_load").getAdId());
        HttpUrl loss = backend.take("/loss").getRequestUrl();
        assertEquals("1", loss.queryParameter("seat"));
        assertEquals("2", loss.queryParameter("code"));

        bidsAt("1");
        assertEquals(Integer.valueOf(2), loadByKey("reward_video").getAdId());
        // At bid 1, ad 2 at 5 comes first and loads, and the bidder's loss carries code 1.
        assertEquals("1", backend.take("/loss").getRequestUrl().queryParameter("code"));
    }

    @Test
    public void onlyAFirstAdWithoutPriceBidsAndABlankKeyAnswersAtOnce() throws Exception {
        List<Object> answers = new ArrayList<>();
        new AdKeyLoader(" ").load(ad -> answers.add(ad) ? Unit.INSTANCE : Unit.INSTANCE);
        new AdKeyLoader("priced").load(ad -> answers.add(ad) ? Unit.INSTANCE : Unit.INSTANCE);
        new AdKeyLoader("empty").loadWithResult(ad -> answers.add(ad) ? Unit.INSTANCE : Unit.INSTANCE);
        // All three answered null before the asserts, with no waiting: the blank key, a list whose
        // only ad already has a price, and an empty list.
        assertEquals(3, answers.size());
        for (Object answer : answers) {
            assertNull(answer);
        }
        bidsAt("6");
        new AdKeyLoader("reward_video").loadWithResult(ad -> answers.add(ad) ? Unit.INSTANCE : Unit.INSTANCE);
        ConfigManagerTest.await(() -> answers.size() == 4);
        assertEquals("6", ((AdRequest) answers.get(3)).getOr());
        // At this point the server has seen two requests, the config fetch and this single bid, so
        // the three loaders above sent no bid.
        assertEquals(2, server.getRequestCount());
    }
}
