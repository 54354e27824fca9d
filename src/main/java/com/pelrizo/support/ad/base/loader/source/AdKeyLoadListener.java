/*
 * Turns the outcome of one key's ad request into at most one BiddableAd for the callback. Empty
 * and failed requests give null, and a successful one is narrowed to the first request of the
 * first group.
 */
package com.pelrizo.support.ad.base.loader.source;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import com.pelrizo.support.ad.base.AdRequest;
import com.pelrizo.support.ad.base.BiddableAd;
import com.pelrizo.support.ad.base.load.AdLoadListener;
import com.pelrizo.support.ad.base.model.AdGroup;

import java.util.List;

public final class AdKeyLoadListener implements AdLoadListener {

    final Function1<BiddableAd, Unit> callback;

    AdKeyLoadListener(Function1<? super BiddableAd, Unit> callback) {
        this.callback = (Function1<BiddableAd, Unit>) callback;
    }

    @Override
    public void onLoadEmpty() {
        callback.invoke(null);
    }

    @Override
    public void onLoadFailed(String[] keys, String sdkAppId, Throwable throwable) {
        callback.invoke(null);
    }

    @Override
    public void onLoadSuccessful(List<AdGroup> adGroups) {
        AdGroup adGroup = null;
        // An empty group list, a null request list or an empty one all fall through to the final
        // null call.
        List<AdGroup> adList = !adGroups.isEmpty() ? adGroups : null;
        if (adList != null) {
            adGroup = adList.get(0);
        }
        if (adGroup != null) {
            List<AdRequest> adAllList = adGroup.getList();
            if (adAllList != null) {
                List<AdRequest> newAdList = !adAllList.isEmpty() ? adAllList : null;
                if (newAdList != null) {
                    AdRequest adRequest = newAdList.get(0);
                    if (adRequest != null) {
                        // Only a first ad without a price string is handed on
                        String price = adRequest.getOr();
                        // A blank price string counts as no price, so such an ad is still passed
                        // on.
                        if (price != null && !StringsKt.isBlank(price)) {
                            adRequest = null;
                        }
                        if (adRequest != null) {
                            Function1<BiddableAd, Unit> target = this.callback;
                            // A request that is not a BiddableAd also yields null, but returns
                            // here instead of reaching the final call.
                            if (adRequest instanceof BiddableAd) {
                                target.invoke((BiddableAd) adRequest);
                            } else {
                                target.invoke(null);
                            }
                            return;
                        }
                    }
                }
            }
        }
        // Every path that did not return above ends here, so the callback is invoked exactly once
        // per event.
        this.callback.invoke(null);
    }
}
