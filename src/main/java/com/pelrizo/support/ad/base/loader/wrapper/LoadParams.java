/*
 * Pairs the request to load with the callback that reports the outcome.
 */
package com.pelrizo.support.ad.base.loader.wrapper;

import com.pelrizo.support.ad.base.AdRequest;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * What a wrapper loads and whom it tells: callback gets true once the ad loaded, false otherwise.
 */
public final class LoadParams {
    private final AdRequest request;
    /**
     * A Kotlin Function1 so Kotlin callers can pass a lambda; Java callers return Unit.INSTANCE.
     */
    private final Function1<Boolean, Unit> callback;

    public LoadParams(AdRequest request, Function1<Boolean, Unit> callback) {
        this.request = request;
        this.callback = callback;
    }

    public final AdRequest getRequest() {
        return request;
    }

    public final Function1<Boolean, Unit> getCallback() {
        return callback;
    }
}
