package com.pelrizo.support.adp.api;

import OooO0oo.Oooo000;
import OooO0oo.o00000o0.OooO;
import OooO0oo.o00000o0.OooO0OO;
import OooO0oo.o00000o0.o000oOoO;

import com.pelrizo.support.adp.model.ApiResponse;
import com.pelrizo.support.adp.model.DasspInfo;
import com.pelrizo.support.adp.model.DownloadPreInfo;
import com.pelrizo.support.adp.model.DownloadTask;
import com.pelrizo.support.adp.model.MisoperationInfo;
import com.pelrizo.support.adp.model.RewardResult;
import com.pelrizo.support.data.Host;

/**
 * Every path below is relative to these base URLs, which end with a slash. Every endpoint here
 * sends a bundle field. All fields are strings except adDisplayType in uploadAdReport, which is an
 * int.
 */
@Host(releaseUrl = "https://main.example/",
        testUrl = "https://main-test.example/")
public interface AdpService {

    /**
     * 上传缓存信息
     */
    @OooO
    @o000oOoO("common/curStat")
    Oooo000<String> uploadCacheInfo(@OooO0OO("uploadType") String uploadType,
                                    @OooO0OO("cur_aid") String cur_aid,
                                    @OooO0OO("cur_cache") String cur_cache,
                                    @OooO0OO("cur_loaded") String cur_loaded,
                                    @OooO0OO("ib") String ib,
                                    @OooO0OO("bundle") String bundle);

    /**
     * The response body is typed as Object, so callers must check its actual shape themselves
     * before reading it.
     */
    @OooO
    @o000oOoO("common/notice")
    Oooo000<Object> GetNoticeStyleText(@OooO0OO("bundle") String bundle);


    /**
     * 获取误操作积分
     */
    @OooO
    @o000oOoO("Idlttw/mwhd")
    Oooo000<ApiResponse<MisoperationInfo>> getMisoperationResult(
            @OooO0OO("bundle") String bundle,
            @OooO0OO("city") String city,
            @OooO0OO("adType") String adType
    );

    /**
     * 下发任务
     */
    @OooO
    @o000oOoO("Idlttw/doTask")
    Oooo000<ApiResponse<Object>> updataTaskStatus(@OooO0OO("bundle") String bundle,
                                                  @OooO0OO("id") String id,
                                                  @OooO0OO("status") String status);


    /**
     * 领取任务奖励
     */
    @OooO
    @o000oOoO("Idlttw/reward")
    Oooo000<ApiResponse<RewardResult>> receiveRewardsTask(@OooO0OO("bundle") String bundle,
                                                          @OooO0OO("id") String id);

    /**
     * 广告日志上报统计接口
     *
     * @param adKey 广告 key
     * @param adValue 广告
     * @param type 上报类型枚举值
     * @param adDisplayType 广告渲染类型
     */
    @OooO
    @o000oOoO("common/adReport")
    Oooo000<String> uploadAdReport(@OooO0OO("adKey") String adKey,
                                   @OooO0OO("adValue") String adValue,
                                   @OooO0OO("source") String source,
                                   @OooO0OO("siteSet") String siteSet,
                                   @OooO0OO("trigger") String trigger,
                                   @OooO0OO("type") String type,
                                   @OooO0OO("bundle") String bundle,
                                   @OooO0OO("adDisplayType") int adDisplayType,
                                   @OooO0OO("desc") String desc,
                                   @OooO0OO("material") String material,
                                   @OooO0OO("scheme") String scheme,
                                   @OooO0OO("downloadUrl") String downloadUrl,
                                   @OooO0OO("h5Url") String h5Url,
                                   @OooO0OO("adAppName") String adAppName,
                                   @OooO0OO("adAppBundle") String adAppBundle,
                                   @OooO0OO("adAppVersion") String adAppVersion,
                                   @OooO0OO("adAppCompany") String adAppCompany,
                                   @OooO0OO("uuid") String uuid);


    /**
     * 创建下载任务
     */
    @OooO
    @o000oOoO("Idlttw/create")
    Oooo000<ApiResponse<DownloadTask>> createDownloadTask(
            @OooO0OO("bundle") String bundle,
            @OooO0OO("city") String city,
            @OooO0OO("smdid") String smdid
    );

    /**
     * 查询下载任务字体
     */
    @OooO
    @o000oOoO("Idlttw/createPre")
    Oooo000<ApiResponse<DownloadPreInfo>> queryCreateDownloadTaskFont(
            @OooO0OO("bundle") String bundle,
            @OooO0OO("city") String city
    );


    /**
     * Sends bundle and smdid and returns DasspInfo without the ApiResponse wrapper used by the
     * endpoints above.
     */
    @OooO
    @o000oOoO("tzcase/lmpdks")
    Oooo000<DasspInfo> getDasspAddks(@OooO0OO("bundle") String bundle, @OooO0OO("smdid") String smdid);

    /**
     * Same fields and response type as getDasspAddks; only the path differs.
     */
    @OooO
    @o000oOoO("tzcase/lmpdal")
    Oooo000<DasspInfo> getDasspDiadal(@OooO0OO("bundle") String bundle, @OooO0OO("smdid") String smdid);
}
