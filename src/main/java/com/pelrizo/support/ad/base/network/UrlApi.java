/*
 * Retrofit service with one method: the @Url value replaces the base URL when it is absolute, and
 * a relative value is resolved against that base.
 */
package com.pelrizo.support.ad.base.network;

import com.pelrizo.support.data.Host;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * A GET of a whole URL (bid requests, tracking and notice URLs) through the backend client. The
 * host below is only the client's base; each call names its own URL.
 */
@Host(releaseUrl = "https://main.example/", needSystemParam = false, needBdloen = false)
public interface UrlApi {
    @GET
    Call<String> get(@Url String url);
}
