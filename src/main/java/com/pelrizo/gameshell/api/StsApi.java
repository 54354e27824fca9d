/*
 * Declares one Retrofit endpoint that form-posts the app's bundle to oss/sts and returns the
 * issued token as a string inside DataResponse.
 */
package com.pelrizo.gameshell.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import com.pelrizo.gameshell.model.DataResponse;
import com.pelrizo.support.data.Host;

@Host(
        releaseUrl = "https://main.host.example/",
        testUrl = "https://main-test.host.example/"
)
public interface StsApi {

    @FormUrlEncoded
    @POST("oss/sts")
    Call<DataResponse<String>> getStsToken(
            @Field("bundle") String bundle
    );
}
