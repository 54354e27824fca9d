/*
 * Fetches one biddable ad for a single key, or reports null at once when the key is null or blank.
 * loadWithResult goes a step further: it asks that ad to bid and forwards the bid's AdRequest to
 * its result.
 */
package com.pelrizo.support.ad.base.loader.source;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import com.pelrizo.support.ad.base.AdContext;
import com.pelrizo.support.ad.base.AdRequest;
import com.pelrizo.support.ad.base.BiddableAd;

public final class AdKeyLoader {

    private final String adKey;

    public AdKeyLoader(String adKey) {
        this.adKey = adKey;
    }

    public final void load(final Function1<? super BiddableAd, Unit> callback) {
        String key = adKey;
        if (key == null || StringsKt.isBlank(key)) {
            callback.invoke(null);
        } else {
            // The trailing arguments 4 and null leave the third request argument at its default.
            AdContext.requestAds$default(AdContext.INSTANCE, new String[]{adKey != null ? adKey : ""}, new AdKeyLoadListener(callback), null, 4, null);
        }
    }

    public final void loadWithResult(final Function1<? super AdRequest, Unit> result) {
        load(new Function1() {
            public final void onAd(BiddableAd bidAd) {
                Unit handled;
                if (bidAd == null) {
                    handled = null;
                } else {
                    bidAd.bid(new ResultForwarder(result));
                    handled = Unit.INSTANCE;
                }
                // handled is null only when no ad arrived, so result gets null without any bid
                // being made.
                if (handled == null) {
                    result.invoke(null);
                }
            }

            @Override
            public Object invoke(Object o) {
                onAd((BiddableAd) o);
                return Unit.INSTANCE;
            }
        });
    }
}
