/*
 * Checks GdtBiddingAd's bid request and its win, loss and show reports against a local
 * AdpTestServer. The group's ad_bid_config sets a bid URL with _~BID~_, _~SI~_ and _~LWP~_
 * placeholders, which the tests read back from the recorded request. bid answers through a
 * callback: the ad itself when a complete reply priced it, null otherwise. Win and loss URLs carry
 * ${AUCTION_...} macros that onWin and onLoss fill. A shown ad fires its tracking URLs once and
 * passes its price into the next bid request.
 */
package com.pelrizo.support.ad.gdt.bidding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.bytedance.sdk.b.a.Vlog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelrizo.support.ad.base.AdRequest;
import com.pelrizo.support.ad.base.loader.source.PriceLevel;
import app.config.store.ConfigManagerTest;

import com.pelrizo.support.adp.AdpTestServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GdtBiddingAdTest {
    @Rule public final MockWebServer server = new MockWebServer();
    private AdpTestServer backend;
    private final List<AdRequest> results = new ArrayList<>();

    @Before
    public void start() throws Exception {
        backend = new AdpTestServer(server);
        String bidUrl = backend.url("/bid") + "?bid=_~BID~_&si=_~SI~_&lwp=_~LWP~_";
        backend.start(new JSONObject().put("ad_bid_config", new JSONObject()
                .put("gdtBidInfo", new JSONObject().put("requestUrl", bidUrl)).toString()));
    }

    /**
     * An ad for reward_video with id 7 and position pos-1. A null or means it has no price, so it
     * may bid. The last argument, "gt", is the tag that the loss seat follows.
     */
    private static GdtBiddingAd ad(String or) {
        return new GdtBiddingAd("reward_video", 7, "pos-1", or, "1", "2",
                List.of(), List.of(), null, null, null, "gt");
    }

    private String bidReply(String data) {
        return "{\"code\":0,\"data\":{" + data + "}}";
    }

    /**
     * A complete reply: token, placement pl-9, price 8.5, win amount 12.349, and the win and loss
     * URLs.
     */
    private String fullBid() {
        return bidReply("\"tk\":\"t\",\"gi\":\"pl-9\",\"bp\":\"8.5\",\"mm\":12.349,"
                + "\"nu\":\"" + backend.url("/win") + "?p=${AUCTION_PRICE}\","
                + "\"lu\":\"" + backend.url("/loss") + "?seat=${AUCTION_SEAT_ID}&code=${AUCTION_LOSS}\"");
    }

    /**
     * Clears results, bids, and waits for the callback, then returns what it passed.
     */
    private AdRequest bid(GdtBiddingAd ad) throws Exception {
        results.clear();
        ad.bid(r -> {
            results.add(r);
            return kotlin.Unit.INSTANCE;
        });
        ConfigManagerTest.await(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void bidAsksTheUrlAndAWinReportsTheFlooredPrice() throws Exception {
        backend.reply("/bid", fullBid());
        GdtBiddingAd ad = ad(null);
        // A complete reply calls back with the same ad object.
        assertSame(ad, bid(ad));
        HttpUrl asked = backend.take("/bid").getRequestUrl();
        assertEquals(com.qq.e.comm.managers.GDTAdSdk.getGDTAdManger().getBuyerId(null), asked.queryParameter("bid"));
        // _~SI~_ is replaced with text built from the position id pos-1.
        assertEquals("stand-in:pos-1", asked.queryParameter("si"));
        // No shown ad has passed a price yet, so _~LWP~_ becomes empty.
        assertEquals("", asked.queryParameter("lwp"));
        // bp becomes the ad's price and gi becomes its placement.
        assertEquals("8.5", ad.getOr());
        assertEquals("pl-9", ad.getPlacement());
        JsonObject extra = JsonParser.parseString(ad.getExtraInfo()).getAsJsonObject();
        // The params text, passed through Vlog.d, parses as JSON holding the bid price and the uid
        // from AdpTestServer's config.
        JsonObject params = JsonParser.parseString(Vlog.d(null, extra.get("params").getAsString())).getAsJsonObject();
        assertEquals("8.5", params.get("bp").getAsString());
        assertEquals("uid-1", params.get("ui").getAsString());

        Locale locale = Locale.getDefault();
        // German formatting would write a decimal comma, so this checks that the reported price
        // still uses a dot.
        Locale.setDefault(Locale.GERMANY);
        try {
            ad.onWin(null);
            ad.onWin(null);
        } finally {
            Locale.setDefault(locale);
        }
        // mm 12.349 is cut to two decimals, giving 12.34 and not 12.35.
        assertEquals("12.34", backend.take("/win").getRequestUrl().queryParameter("p"));

        // Once priced, the ad does not bid again.
        assertNull(bid(ad));
    }

    @Test
    public void lossReportsSeatAndReason() throws Exception {
        backend.reply("/bid", fullBid());
        GdtBiddingAd ad = ad(null);
        bid(ad);
        GdtBiddingAd other = ad("3");
        // Losing to a priced "gt" ad on price gives seat 1 and code 1.
        ad.onLoss(other, PriceLevel.LOW_PRICE);
        HttpUrl loss = backend.take("/loss").getRequestUrl();
        assertEquals("1", loss.queryParameter("seat"));
        assertEquals("1", loss.queryParameter("code"));

        GdtBiddingAd third = ad(null);
        bid(third);
        GdtBiddingAd tt = new GdtBiddingAd("feed", 8, "p", "9", "1", "3", List.of(), List.of(), null, null, null, "tt");
        // Losing to a "tt" ad for another reason gives seat 2 and code 2.
        third.onLoss(tt, PriceLevel.OTHER);
        loss = backend.take("/loss").getRequestUrl();
        assertEquals("2", loss.queryParameter("seat"));
        assertEquals("2", loss.queryParameter("code"));
    }

    @Test
    public void incompleteFailedOrRefusedBidsMakeNone() throws Exception {
        // Without gi, mm and nu the bid counts as incomplete.
        backend.reply("/bid", bidReply("\"tk\":\"t\",\"bp\":\"8.5\",\"lu\":\"x\""));
        assertNull(bid(ad(null)));
        backend.reply("/bid", "{\"code\":1}");
        assertNull(bid(ad(null)));
        // Put into replies directly, because reply() only builds responses with a body and the
        // default status.
        backend.replies.put("/bid", new okhttp3.mockwebserver.MockResponse().setResponseCode(500));
        assertNull(bid(ad(null)));
        backend.reply("/bid", "not json");
        GdtBiddingAd ad = ad(null);
        assertNull(bid(ad));
        // A failed bid leaves the ad without a price.
        assertNull(ad.getOr());
    }

    @Test
    public void shownAdIsTrackedOnceAndItsPriceGoesToTheNextBid() throws Exception {
        backend.reply("/bid", fullBid());
        GdtBiddingAd shown = new GdtBiddingAd("reward_video", 7, "pos-1", "4.2", "1", "2",
                List.of(backend.url("/sus") + "?bp=_~BP~_"), List.of(backend.url("/cus")), null, null, null, "gt");
        shown.trackSus();
        shown.trackSus();
        // Two trackSus calls send one request, with _~BP~_ replaced by the ad's price 4.2.
        assertEquals("4.2", backend.take("/sus").getRequestUrl().queryParameter("bp"));
        shown.trackCus();
        shown.trackCus();
        assertNotNull(backend.take("/cus"));
        bid(ad(null));
        // The shown ad's price 4.2 fills _~LWP~_ in the next bid.
        assertEquals("4.2", backend.take("/bid").getRequestUrl().queryParameter("lwp"));
        // Four requests in all: config fetch, one sus, one cus and one bid, so each track call
        // fired only once.
        assertEquals(4, server.getRequestCount());
    }
}
