/*
 * Declares the Retrofit form-POST endpoints served from the host named in @Host, covering tasks,
 * SMS codes, phone and account binding, feedback, heartbeat and several lookups. Each method only
 * builds a Call; nothing is sent until the caller executes or enqueues it. Replies are parsed into
 * CommonResponse, DataResponse wrapping a payload type, or a dedicated model such as TaskList.
 * Most endpoints take the app's package name as the "bundle" field so the server can tell which
 * app is calling.
 */
package com.pelrizo.gameshell.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import com.pelrizo.gameshell.model.CommonResponse;
import com.pelrizo.gameshell.model.DataResponse;
import com.pelrizo.gameshell.model.FeedbackItem;
import com.pelrizo.gameshell.model.FollowListModel;
import com.pelrizo.gameshell.model.OwnCreateResult;
import com.pelrizo.gameshell.model.TaskFinishResult;
import com.pelrizo.gameshell.model.TaskList;
import com.pelrizo.gameshell.model.VerifyCodeInfo;
import com.pelrizo.support.data.Host;

import java.util.Map;

@Host(
        releaseUrl = "https://main.host.example/",
        testUrl = "https://main-test.host.example/"
)
public interface MainApi {

    // 获取活跃任务列表
    @FormUrlEncoded
    @POST("activeTask/taskList")
    Call<TaskList> getActiveTasks(@Field("bundle") String packageName);

    /**
     * The city and smdid values are sent exactly as given, alongside the package name.
     */
    @FormUrlEncoded
    @POST("Idlttw/taskList")
    Call<DataResponse<FollowListModel>> getFollowList(
            @Field("bundle") String packageName,
            @Field("city") String city,
            @Field("smdid") String smdid
    );

    // 发送验证码
    @FormUrlEncoded
    @POST("common/sendSms")
    Call<CommonResponse> sendSmsCode(
            @Field("mobile") String mobile,
            @Field("captcha") String captcha,
            @Field("image_code") String imgCode,
            @Field("api_ticket") String apiTicket
    );

    /**
     * The reply payload is a bare string inside DataResponse, so any further parsing is up to the
     * caller.
     */
    @FormUrlEncoded
    @POST("tzcase/nriApp")
    Call<DataResponse<String>> getNriAppInfo(@Field("bundle") String packageName);

    // 获取反馈列表
    @FormUrlEncoded
    @POST("Feedback/getList")
    Call<DataResponse<FeedbackItem>> getFeedbackList(@Field("pos") String pos);

    /**
     * Uses the same bundle, city and smdid fields as getFollowList, plus own_index.
     */
    @FormUrlEncoded
    @POST("Idlttw/createOwn")
    Call<DataResponse<OwnCreateResult>> createOwnIdle(
            @Field("bundle") String packageName,
            @Field("city") String city,
            @Field("own_index") String ownIndex,
            @Field("smdid") String smdid
    );

    // 绑定手机号
    @FormUrlEncoded
    @POST("common/bindPhone")
    Call<CommonResponse> bindPhone(
            @Field("mobile") String mobile,
            @Field("captcha") String code
    );

    // 绑定账号
    @FormUrlEncoded
    @POST("user/bind")
    Call<CommonResponse> bindAccount(
            @Field("authCode") String authCode,
            @Field("bindType") String bindType
    );

    // 任务点击
    @FormUrlEncoded
    @POST("activeTask/taskClick")
    Call<CommonResponse> clickTask(
            @Field("bundle") String packageName,
            @Field("taskId") String taskId
    );

    // 任务完成
    @FormUrlEncoded
    @POST("activeTask/taskFinish")
    Call<TaskFinishResult> finishTask(
            @Field("bundle") String packageName,
            @Field("taskId") String taskId
    );

    // 心跳
    @FormUrlEncoded
    @POST("common/tick")
    Call<CommonResponse> tick(
            @Field("bundle") String packageName,
            @FieldMap Map<String, String> fields
    );

    // 获取验证码
    @POST("common/getVerifyCode")
    Call<DataResponse<VerifyCodeInfo>> getVerifyCode();

    /**
     * Both fields are plain strings, so several images must already be joined into one string by
     * the caller.
     */
    @FormUrlEncoded
    @POST("Feedback/submit")
    Call<CommonResponse> submitFeedback(
            @Field("content") String content,
            @Field("images") String images);

    /**
     * The info argument is sent under the form key dataM.
     */
    @FormUrlEncoded
    @POST("tzcase/iarInfo")
    Call<CommonResponse> getIarInfo(
            @Field("bundle") String packageName,
            @Field("dataM") String info);

    /**
     * The argument is posted unchanged as the single "data" field, so any encryption of the JSON
     * must happen before this call.
     */
    @FormUrlEncoded
    @POST("common/info")
    Call<CommonResponse> getCommonInfo(
            @Field("data") String encryptedJson
    );
}
