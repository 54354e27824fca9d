/*
 * Declares one Retrofit endpoint that form-posts a caller-built map of fields to share/appstart on
 * the host named in @Host.
 */
package com.pelrizo.gameshell.api;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import com.pelrizo.gameshell.model.CommonResponse;
import com.pelrizo.support.data.Host;

import java.util.Map;

@Host(
        releaseUrl = "https://ads.host.example/",
        testUrl = "https://ads-test.host.example/"
)
public interface AppStartApi {

    /**
     * Each map entry becomes one form field, so the caller decides the whole body.
     */
    @FormUrlEncoded
    @POST("share/appstart")
    Call<CommonResponse> reportAppStart(
            @FieldMap Map<String, String> fields
    );
}
