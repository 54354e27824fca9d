/*
 * Wraps one ad unit that can take part in a server-side bidding auction and reports the auction
 * outcome. bid() sends buyer and SDK information to the configured bidding URL, and the inner
 * callback parses the reply into a BidResponse that is stored on the ad. If tk, bp, nu and lu in
 * that reply are all non-blank, bp becomes the or value, gi becomes the placement, and the extra
 * info is rebuilt from both. onWin and onLoss then fill macros in the reply's nu or lu URL and
 * report it, each at most once. trackSus and trackCus report their URL lists once each, adding or
 * under the BP key only while no complete bid data exists.
 */
package com.pelrizo.support.ad.gdt.bidding;

import kotlin.collections.MapsKt;

import com.qq.e.comm.managers.GDTAdSdk;
import com.pelrizo.support.ad.base.AdContext;
import com.pelrizo.support.ad.base.AdParamKey;
import com.pelrizo.support.ad.base.AdRequest;
import com.pelrizo.support.ad.base.BiddableAd;
import com.pelrizo.support.ad.base.config.BidConfig;
import com.pelrizo.support.ad.base.config.GdtBidInfo;
import com.pelrizo.support.ad.base.loader.source.PriceLevel;
import com.pelrizo.support.ad.base.log.AdLogger;
import com.pelrizo.support.ad.base.network.BidRequester;
import com.pelrizo.support.ad.gdt.model.BidResponse;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class GdtBiddingAd implements AdRequest, BiddableAd {
    private final String sourceType;
    private final Integer adId;
    private final String sid;
    private final String pmt;
    private final String adNt;
    private final List<String> sus;
    private final List<String> cus;
    private final String sdkTag;
    /**
     * These placeholders are replaced literally, not as regex, with case counting. The price goes
     * into the nu URL, and the seat and loss codes go into the lu URL.
     */
    private final String priceMacro = "${AUCTION_PRICE}";
    private final String seatMacro = "${AUCTION_SEAT_ID}";
    private final String lossMacro = "${AUCTION_LOSS}";
    /**
     * Holds the price string. While it is non-blank, bid() skips the request, and a successful bid
     * overwrites it with bp.
     */
    private String or;
    private String extraInfo;
    private String placement;
    /**
     * Only the bid callback sets this through setResponse, and it stays null until a reply with
     * code 0 parses. Being transient keeps it out of Java serialization.
     */
    private transient BidResponse response;
    /**
     * Each of the four once-only flags is set before any URL is reported. A second call therefore
     * does nothing, even when the first call sent nothing.
     */
    private boolean susSent;
    private boolean cusSent;
    private boolean winReported;
    private boolean lossReported;

    /**
     * Stores each argument as given. sus and cus are iterated by trackSus and trackCus, so they
     * must be non-null lists by then.
     */
    public GdtBiddingAd(
            String adKey,
            Integer adId,
            String advertId,
            String or,
            String pmt,
            String adNt,
            List<String> sus,
            List<String> cus,
            Map<String, ?> extra,
            String extraInfo,
            String placement,
            String sdkTag) {
        this.sourceType = adKey;
        this.adId = adId;
        this.sid = advertId;
        this.or = or;
        this.pmt = pmt;
        this.adNt = adNt;
        this.sus = sus;
        this.cus = cus;
        this.extraInfo = extraInfo;
        this.placement = placement;
        this.sdkTag = sdkTag;
    }

    /**
     * This overload applies the defaults mask. When bit 2048 (1 << 11, the twelfth parameter) is
     * set, sdkTag becomes "gt". For example, a mask of 2048 gives "gt", and a mask of 0 keeps the
     * passed sdkTag; no other bit changes anything.
     */
    public GdtBiddingAd(
            String adKey,
            Integer adId,
            String advertId,
            String or,
            String pmt,
            String adNt,
            List<String> sus,
            List<String> cus,
            Map extra,
            String extraInfo,
            String placement,
            String sdkTag,
            int defaultMask,
            DefaultConstructorMarker marker) {
        this(
                adKey,
                adId,
                advertId,
                or,
                pmt,
                adNt,
                sus,
                cus,
                extra,
                extraInfo,
                placement,
                (defaultMask & 2048) != 0 ? "gt" : sdkTag);
    }

    public void trackSus() {
        // applyConfig runs before the once-only check, so it runs on every call, including calls
        // after the URLs were already sent.
        applyConfig();
        if (susSent) {
            return;
        }
        susSent = true;
        // The BP value is or only while bid data is incomplete; once complete bid data exists, the
        // value is null.
        Map<String, String> subs = MapsKt.mapOf(TuplesKt.to(AdParamKey.BP.getValue(), hasBidData() ? null : getOr()));
        for (String url : getSus()) {
            reportUrl(appendParams(url, subs));
        }
    }

    /**
     * Works like trackSus except that applyConfig is not called first.
     */
    public void trackCus() {
        if (cusSent) {
            return;
        }
        cusSent = true;
        Map<String, String> subs = MapsKt.mapOf(TuplesKt.to(AdParamKey.BP.getValue(), hasBidData() ? null : getOr()));
        for (String url : getCus()) {
            reportUrl(appendParams(url, subs));
        }
    }

    @Override
    public String getUnitId() {
        // onLoss compares this sdkTag with the winner's unit id to tell a winner from the same
        // network from a third-party one.
        return sdkTag;
    }

    @Override
    public String getAdNt() {
        return adNt;
    }

    @Override
    public String getSourceType() {
        return sourceType;
    }

    @Override
    public String getOr() {
        return or;
    }

    // True only when every field needed for win/loss reporting is present.
    @Override
    public boolean hasBidData() {
        // A key missing from the reply is parsed as an empty string, which counts as blank here,
        // so such a reply is treated as having no bid data.
        return (response != null && response.getTk() != null && !StringsKt.isBlank(response.getTk()))
                && (response != null && response.getBp() != null && !StringsKt.isBlank(response.getBp()))
                && (response != null && response.getNu() != null && !StringsKt.isBlank(response.getNu()))
                && (response != null && response.getLu() != null && !StringsKt.isBlank(response.getLu()));
    }

    @Override
    public String getPlacement() {
        return placement;
    }

    @Override
    public Integer getAdId() {
        return adId;
    }

    @Override
    public String getSid() {
        return sid;
    }

    @Override
    public String getPmt() {
        return pmt;
    }

    /**
     * This method and the four overrides after it forward to the shared AdRequestHelper, passing
     * this ad. bid() uses appendParams, buildRequestJson and selectAdConfig, and the tracking
     * methods use reportUrl.
     */
    @Override
    public String appendParams(String url, Map<String, String> extra) {
        return AdRequest.AdRequestHelper.buildFullUrl(this, url, extra);
    }

    @Override
    public void reportUrl(String url) {
        AdRequest.AdRequestHelper.reportUrl(this, url);
    }

    @Override
    public String buildRequestJson(Map<String, String> extra) {
        return AdRequest.AdRequestHelper.buildRequestJson(this, extra);
    }

    @Override
    public AdRequest selectAdConfig() {
        return AdRequest.AdRequestHelper.selectAdConfig(this);
    }

    @Override
    public void applyConfig() {
        AdRequest.AdRequestHelper.applyConfig(this);
    }

    @Override
    public void onWin(AdRequest nextAd) {
        // The flag is set even when nothing is reported afterwards, for example when there is no
        // response or the bid data is incomplete.
        if (!winReported) {
            winReported = true;
            BidResponse currentResponse = response;
            if (currentResponse != null) {
                String nuUrl = currentResponse.getNu();
                if (nuUrl != null) {
                    String url = !hasBidData() ? null : nuUrl;
                    if (url != null) {
                        BidResponse resp = getResponse();
                        // The price comes from mm through formatPrice. For example, mm 12.345
                        // replaces ${AUCTION_PRICE} with "12.34".
                        String price = resp != null ? formatPrice(resp.getMm()) : null;
                        // An empty price removes the macro from the URL instead of leaving it in
                        // place.
                        if (price == null) {
                            price = "";
                        }
                        String nu = StringsKt.replace(url, priceMacro, price, false);
                        reportUrl(nu);
                    }
                }
            }
        }
    }

    @Override
    public void onLoss(AdRequest winner, PriceLevel lossReason) {
        if (lossReported) {
            return;
        }
        lossReported = true;
        // LOW_PRICE maps to loss code 1, and any other reason, including null, maps to NO_AD_DATA
        // (2).
        LossCode lossCode = lossReason == PriceLevel.LOW_PRICE ? LossCode.LOW_PRICE : LossCode.NO_AD_DATA;
        // When the winner's unit id equals this sdkTag, the seat is BID_GDT (4) if the winner is a
        // BiddableAd with complete bid data, and OTHER_GDT (1) otherwise. A different unit id
        // gives THRID_ADN (2). A null winner counts as having a null unit id.
        final AdSource adSource = Intrinsics.areEqual(winner == null ? null : winner.getUnitId(), getUnitId()) ? (((winner instanceof BiddableAd) && ((BiddableAd) winner).hasBidData()) ? AdSource.BID_GDT : AdSource.OTHER_GDT) : AdSource.THRID_ADN;
        BidResponse currentResponse = response;
        if (currentResponse == null) {
            return;
        }
        String lu = currentResponse.getLu();
        if (lu != null) {
            String url = !hasBidData() ? null : lu;
            if (url != null) {
                // For example, losing on price to a winner with a different unit id fills seat
                // code 2 and loss code 1.
                String lossUrl = StringsKt.replace(url, seatMacro, String.valueOf(adSource.getCode()), false);
                reportUrl(StringsKt.replace(lossUrl, lossMacro, String.valueOf(lossCode.getCode()), false));
            }
        }
    }

    @Override
    public void bid(Function1<? super AdRequest, Unit> result) {
        BidConfig bidConfig = AdContext.INSTANCE.getSession().getBidConfig();
        GdtBidInfo gdtBidInfo;
        String url = bidConfig != null && (gdtBidInfo = bidConfig.getGdtBidInfo()) != null ? gdtBidInfo.getRequestUrl() : null;
        // Returns null to the caller without any network call when no bidding URL is configured or
        // when or already holds a non-blank value.
        if ((url == null || StringsKt.isBlank(url)) || !(getOr() == null || StringsKt.isBlank(getOr()))) {
            result.invoke(null);
            return;
        }
        // A LinkedHashMap keeps the parameters in insertion order: BID, then SI, then LWP.
        Map<String, String> params = new LinkedHashMap<>();
        params.put(AdParamKey.BID.getValue(), GDTAdSdk.getGDTAdManger().getBuyerId(new LinkedHashMap<>()));
        params.put(AdParamKey.SI.getValue(), GDTAdSdk.getGDTAdManger().getSDKInfo(getSid()));
        // LWP carries the or of the ad config chosen by selectAdConfig, or null when it returns
        // none.
        AdRequest lastShown = selectAdConfig();
        params.put(AdParamKey.LWP.getValue(), lastShown == null ? null : lastShown.getOr());
        // The result callback receives this ad when the bid is usable and null otherwise, whenever
        // BidRequester invokes the callback.
        BidRequester.INSTANCE.request(appendParams(url, params), new BidResultCallback(result));
    }

    @Override
    public String getExtraInfo() {
        return extraInfo;
    }

    @Override
    public List<String> getSus() {
        return sus;
    }

    @Override
    public List<String> getCus() {
        return cus;
    }

    public final BidResponse getResponse() {
        return response;
    }

    /**
     * This setter is public, so code other than the bid callback can replace or clear the response
     * that onWin and onLoss read.
     */
    public final void setResponse(BidResponse response) {
        this.response = response;
    }

    @Override
    public void setOr(String or) {
        this.or = or;
    }

    @Override
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    @Override
    public void setPlacement(String placement) {
        this.placement = placement;
    }

    // Intentionally does nothing.
    public final void ignoreString(String value) {
    }

    // Intentionally does nothing.
    public final void ignoreText(String text) {
    }

    /**
     * "0.##" with FLOOR keeps at most two decimals, truncated rather than rounded, with a '.' in
     * every locale. For example, 3.999 -> "3.99" and 5.0 -> "5".
     */
    private String formatPrice(double number) {
        DecimalFormat format = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        // FLOOR rounds toward negative infinity, so a negative mm such as -1.234 gives "-1.24".
        format.setRoundingMode(RoundingMode.FLOOR);
        return format.format(number);
    }

    // Parses the bidding response; a missing body or any failure reports no bid.
    private final class BidResultCallback implements Function1<String, Unit> {
        BidResultCallback(Function1<? super AdRequest, Unit> onResult) {
            this.onResult = onResult;
        }

        @Override
        public Unit invoke(String body) {
            onBody(body);
            return Unit.INSTANCE;
        }

        public void onBody(String body) {
            if (body == null) {
                onResult.invoke(null);
                return;
            }
            try {
                // The raw body is logged before parsing, so a body that fails to parse is still
                // logged.
                AdLogger.log(AdContext.INSTANCE.getConfig().getApplication(), "ad_bidding", body);
                JSONObject jsonResp = new JSONObject(body);
                // getInt throws when code is missing or not numeric, and the catch then reports
                // null. Any code other than 0 is also treated as no bid.
                int status = jsonResp.getInt("code");
                if (status == 0) {
                    // A missing data object throws, which also ends in a null result.
                    JSONObject jsonObject = jsonResp.getJSONObject("data");
                    // Absent keys default to empty strings and mm defaults to 0.0. A reply missing
                    // tk, bp, nu or lu therefore fails hasBidData.
                    BidResponse bidResponse = new BidResponse(
                            jsonObject.has("tk") ? jsonObject.getString("tk") : "",
                            jsonObject.has("gi") ? jsonObject.getString("gi") : "",
                            jsonObject.has("bp") ? jsonObject.getString("bp") : "",
                            jsonObject.has("nu") ? jsonObject.getString("nu") : "",
                            jsonObject.has("lu") ? jsonObject.getString("lu") : "",
                            jsonObject.has("mm") ? jsonObject.getDouble("mm") : 0.0d
                    );
                    // The reply is stored before it is checked, so an incomplete reply still
                    // replaces any earlier response.
                    setResponse(bidResponse);
                    if (hasBidData()) {
                        BidResponse resp = getResponse();
                        // For example, gi "g1" and bp "9.5" set placement to g1 and or to 9.5. The
                        // map {gi=g1, bp=9.5} is then passed to buildRequestJson as the new extra
                        // info.
                        setOr(resp == null ? null : resp.getBp());
                        BidResponse resp2 = getResponse();
                        setPlacement(resp2 == null ? null : resp2.getGi());
                        Map<String, String> pair = MapsKt.mapOf(
                                TuplesKt.to("gi", getPlacement()),
                                TuplesKt.to("bp", getOr())
                        );
                        setExtraInfo(buildRequestJson(pair));
                        // This is the only path that hands the ad to the caller; every other path
                        // passes null.
                        onResult.invoke(GdtBiddingAd.this);
                    } else {
                        onResult.invoke(null);
                    }
                } else {
                    onResult.invoke(null);
                }
            } catch (Throwable th) {
                onResult.invoke(null);
            }
        }

        /**
         * This is the result callback passed to bid().
         */
        private final Function1<? super AdRequest, Unit> onResult;
    }
}
