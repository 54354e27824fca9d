/*
 * Receives the bid result for the extra key ad, adds a non-null one to the shared list and
 * re-sorts that list by price, then runs the continuation.
 */
package com.pelrizo.support.ad.base.loader.source;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import com.pelrizo.support.ad.base.AdRequest;

import java.util.List;

final class AdAppendCallback extends Lambda implements Function1 {

    final Function0 callback;
    final List ads;
    final AdSource source;

    public final void append(AdRequest adRequest) {
        if (adRequest != null) {
            this.ads.add(adRequest);
            AdSource.AdSourceHelper.sortAds(this.source, this.ads);
        }
        // The continuation runs whether or not an ad came back, so the waterfall still starts
        // after a null bid.
        this.callback.invoke();
    }

    @Override
    public Object invoke(Object o) {
        append((AdRequest) o);
        return Unit.INSTANCE;
    }

    AdAppendCallback(Function0 callback, List ads, AdSource source) {
        super(1);
        this.callback = callback;
        this.ads = ads;
        this.source = source;
    }
}
