/*
 * Results of an ad load, each called on the main thread: the loaded groups, a failure with unit
 * ids, SDK app id and cause, or no ad.
 */
package com.pelrizo.support.ad.base.load;

import androidx.annotation.MainThread;

import com.pelrizo.support.ad.base.model.AdGroup;

import java.util.List;

public interface AdLoadListener {
    /**
     * 广告加载成功
     *
     * @param adGroups 广告数组
     */
    @MainThread
    void onLoadSuccessful(List<AdGroup> adGroups);

    /**
     * 广告加载失败
     *
     * @param error 错误信息
     */
    @MainThread
    void onLoadFailed(String[] unitIds, String sdkAppId, Throwable error);

    /**
     * 广告不可用
     */
    @MainThread
    void onLoadEmpty();
}
