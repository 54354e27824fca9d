/*
 * Adapts a typed result function to the untyped function that a bid expects, passing whatever
 * AdRequest arrives through unchanged.
 */
package com.pelrizo.support.ad.base.loader.source;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import com.pelrizo.support.ad.base.AdRequest;

final class ResultForwarder extends Lambda implements Function1 {

    final Function1<AdRequest, Unit> result;

    public final void forward(AdRequest request) {
        result.invoke(request);
    }

    @Override
    public Object invoke(Object o) {
        forward((AdRequest) o);
        return Unit.INSTANCE;
    }

    ResultForwarder(Function1<? super AdRequest, Unit> result) {
        super(1);
        // The cast narrows the wildcard type so that forward can invoke the function with an
        // AdRequest.
        this.result = (Function1<AdRequest, Unit>) result;
    }
}
