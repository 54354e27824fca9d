/*
 * Retrofit interface for the statistics backend, with two form POSTs that send the same ua, imid
 * and aid fields.
 */
package com.pelrizo.support.adp.api;

import retrofit2.Call;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Field;
import retrofit2.http.POST;

import com.pelrizo.support.adp.model.ApiResponse;
import com.pelrizo.support.adp.model.AppStartInfo;
import com.pelrizo.support.data.Host;

/**
 * Has its own host pair, separate from AdpService, so statistics calls can target a different
 * server.
 */
@Host(releaseUrl = "https://stat.example/",
        testUrl = "https://stat-test.example/")
public interface StatService {

    /**
     * Unlike appForce, this returns a parsed AppStartInfo inside ApiResponse rather than raw text.
     */
    @FormUrlEncoded
    @POST("stat/appStart")
    Call<ApiResponse<AppStartInfo>> appStart(
            @Field("ua") String ua,
            @Field("imid") String imid,
            @Field("aid") String aid
    );


    /**
     * 应用前台上报接口
     */
    @FormUrlEncoded
    @POST("stat/appAwake")
    Call<String> appForce(
            @Field("ua") String ua,
            @Field("imid") String imid,
            @Field("aid") String aid
    );
}
