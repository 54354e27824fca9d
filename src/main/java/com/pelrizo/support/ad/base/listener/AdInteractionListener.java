package com.pelrizo.support.ad.base.listener;

/**
 * Lifecycle callbacks of a displayed ad; same method set as AdDisplayListener, but the two types
 * are not interchangeable.
 */
public interface AdInteractionListener {
    /**
     * 广告加载完成
     */
    void onLoaded();

    /**
     * 广告出错
     *
     * @param code    错误码
     * @param message 错误信息
     */
    void onError(int code, String message);

    /**
     * 广告曝光
     */
    void onShow();

    /**
     * 广告点击
     */
    void onClick();

    /**
     * 广告关闭
     */
    void onClose();

    /**
     * 广告渲染成功
     */
    void onRenderSuccess();
}
