/*
 * Fetches one ad bid: request builds a UrlApi service, sends a GET to the given URL
 * asynchronously, and turns either outcome into a single call of result, so callers handle one
 * path.
 */
package com.pelrizo.support.ad.base.network;

import com.pelrizo.support.data.ApiClient;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class BidRequester {
    public static final BidRequester INSTANCE = new BidRequester();

    private BidRequester() {
    }

    /**
     * GETs the bid URL; result gets the reply body on the main thread, or null when the request
     * fails or the reply is not a success.
     */
    public final void request(String url, Function1<? super String, Unit> result) {
        ApiClient.createService(UrlApi.class).get(url).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                result.invoke(response.body());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // The Throwable is dropped, so result sees a network error and a refused reply
                // alike, as null.
                result.invoke(null);
            }
        });
    }
}
