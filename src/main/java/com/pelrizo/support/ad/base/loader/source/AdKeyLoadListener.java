package com.pelrizo.support.ad.base.loader.source;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import com.pelrizo.support.ad.base.AdRequest;
import com.pelrizo.support.ad.base.BiddableAd;
import com.pelrizo.support.ad.base.load.AdLoadListener;
import com.pelrizo.support.ad.base.model.AdGroup;

import java.util.List;

/**
 * Turns a single-key request into exactly one callback call, with either a BiddableAd or null.
 * Empty, failed and successful loads each end in one call.
 */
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
    public void onLoadFailed(String[] ids, String level, Throwable throwable) {
        callback.invoke(null);
    }

    @Override
    public void onLoadSuccessful(List<AdGroup> ad) {
        AdGroup adGroup = null;
        // "^ true" negates isEmpty(), so the list is kept only when it has entries.
        List<AdGroup> adList = ad.isEmpty() ^ true ? ad : null;
        if (adList != null) {
            adGroup = adList.get(0);
        }
        if (adGroup != null) {
            List adAllList = adGroup.getList();
            if (adAllList != null) {
                List newAdList = adAllList.isEmpty() ^ true ? adAllList : null;
                if (newAdList != null) {
                    AdRequest adRequest = (AdRequest) newAdList.get(0);
                    if (adRequest != null) {
                        // Only a first ad without a price string is handed on
                        String str = adRequest.getOr();
                        if (str != null && !StringsKt.isBlank(str)) {
                            adRequest = null;
                        }
                        if (adRequest != null) {
                            Function1<BiddableAd, Unit> target = this.callback;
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
        this.callback.invoke(null);
    }
}
