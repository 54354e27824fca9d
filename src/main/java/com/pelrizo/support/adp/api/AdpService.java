/*
 * Retrofit interface for the main backend: each method declares one form-encoded POST and returns
 * an unexecuted Call that the caller must enqueue or execute. Every request carries a bundle
 * field, and the task methods add city or smdid. uploadAdReport sends the whole ad description in
 * one form. The task endpoints wrap their bodies in ApiResponse, while the two upload endpoints
 * return raw String.
 */
package com.pelrizo.support.adp.api;

import retrofit2.Call;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Field;
import retrofit2.http.POST;

import com.pelrizo.support.adp.model.ApiResponse;
import com.pelrizo.support.adp.model.DasspInfo;
import com.pelrizo.support.adp.model.DownloadPreInfo;
import com.pelrizo.support.adp.model.DownloadTask;
import com.pelrizo.support.adp.model.MisoperationInfo;
import com.pelrizo.support.adp.model.RewardResult;
import com.pelrizo.support.data.Host;

/**
 * Relative paths below are resolved against whichever of these two base URLs the reader of the
 * Host annotation selects.
 */
@Host(releaseUrl = "https://main.example/",
        testUrl = "https://main-test.example/")
public interface AdpService {

    /**
     * 上传缓存信息
     */
    @FormUrlEncoded
    @POST("common/curStat")
    Call<String> uploadCacheInfo(@Field("uploadType") String uploadType,
                                    @Field("cur_aid") String cur_aid,
                                    @Field("cur_cache") String cur_cache,
                                    @Field("cur_loaded") String cur_loaded,
                                    @Field("ib") String ib,
                                    @Field("bundle") String bundle);

    /**
     * Declared with an untyped body, so callers must check the shape of the returned notice data
     * themselves.
     */
    @FormUrlEncoded
    @POST("common/notice")
    Call<Object> GetNoticeStyleText(@Field("bundle") String bundle);


    /**
     * 获取误操作积分
     */
    @FormUrlEncoded
    @POST("Idlttw/mwhd")
    Call<ApiResponse<MisoperationInfo>> getMisoperationResult(
            @Field("bundle") String bundle,
            @Field("city") String city,
            @Field("adType") String adType
    );

    /**
     * 下发任务
     */
    @FormUrlEncoded
    @POST("Idlttw/doTask")
    Call<ApiResponse<Object>> updataTaskStatus(@Field("bundle") String bundle,
                                                  @Field("id") String id,
                                                  @Field("status") String status);


    /**
     * 领取任务奖励
     */
    @FormUrlEncoded
    @POST("Idlttw/reward")
    Call<ApiResponse<RewardResult>> receiveRewardsTask(@Field("bundle") String bundle,
                                                          @Field("id") String id);

    /**
     * 广告日志上报统计接口
     *
     * @param adKey 广告 key
     * @param adValue 广告
     * @param type 上报类型枚举值
     * @param adDisplayType 广告渲染类型
     */
    @FormUrlEncoded
    @POST("common/adReport")
    Call<String> uploadAdReport(@Field("adKey") String adKey,
                                   @Field("adValue") String adValue,
                                   @Field("source") String source,
                                   @Field("siteSet") String siteSet,
                                   @Field("trigger") String trigger,
                                   @Field("type") String type,
                                   @Field("bundle") String bundle,
                                   @Field("adDisplayType") int adDisplayType,
                                   @Field("desc") String desc,
                                   @Field("material") String material,
                                   @Field("scheme") String scheme,
                                   @Field("downloadUrl") String downloadUrl,
                                   @Field("h5Url") String h5Url,
                                   @Field("adAppName") String adAppName,
                                   @Field("adAppBundle") String adAppBundle,
                                   @Field("adAppVersion") String adAppVersion,
                                   @Field("adAppCompany") String adAppCompany,
                                   @Field("uuid") String uuid);


    /**
     * 创建下载任务
     */
    @FormUrlEncoded
    @POST("Idlttw/create")
    Call<ApiResponse<DownloadTask>> createDownloadTask(
            @Field("bundle") String bundle,
            @Field("city") String city,
            @Field("smdid") String smdid
    );

    /**
     * 查询下载任务字体
     */
    @FormUrlEncoded
    @POST("Idlttw/createPre")
    Call<ApiResponse<DownloadPreInfo>> queryCreateDownloadTaskFont(
            @Field("bundle") String bundle,
            @Field("city") String city
    );


    /**
     * Returns DasspInfo directly, not wrapped in ApiResponse like the task endpoints above.
     */
    @FormUrlEncoded
    @POST("tzcase/lmpdks")
    Call<DasspInfo> getDasspAddks(@Field("bundle") String bundle, @Field("smdid") String smdid);

    /**
     * Takes the same form fields as getDasspAddks but posts to a different path.
     */
    @FormUrlEncoded
    @POST("tzcase/lmpdal")
    Call<DasspInfo> getDasspDiadal(@Field("bundle") String bundle, @Field("smdid") String smdid);
}
