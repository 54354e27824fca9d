/*
 * Sets the order between the loader and ads that bid. bid comes first; once a winner loads, it
 * gets onWin and each loser gets onLoss with a PriceLevel reason. hasBidData decides which ads
 * take part in those reports.
 */
package com.pelrizo.support.ad.base;

import com.pelrizo.support.ad.base.loader.source.PriceLevel;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * An ad request that can bid for its price before it loads, and is told whether it won.
 */
public interface BiddableAd {
    /**
     * Asks for a bid; result gets this request with its price set, or null when there is no bid.
     */
    void bid(Function1<? super AdRequest, Unit> result);

    /**
     * This ad won and loaded; nextAd is the one placed after it, or null.
     */
    void onWin(AdRequest nextAd);

    /**
     * The winner loaded instead of this ad, which lost for the given reason.
     */
    void onLoss(AdRequest winner, PriceLevel lossReason);

    /**
     * True once a complete bid reply is held, so the ad takes part in win and loss reports.
     */
    boolean hasBidData();

    /**
     * These accessors expose values the request carries from its config entry. When built by
     * AdContext, sus and cus are never null.
     */
    String getExtraInfo();
    void setExtraInfo(String extraInfo);
    List<String> getSus();
    List<String> getCus();
    void setOr(String or);
    void setPlacement(String placement);
}
