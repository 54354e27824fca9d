/*
 * Callback set for one ad's lifecycle; only onLoaded and onClose receive the AdRequest, and
 * onError receives a message string.
 */
package com.pelrizo.support.adp.callback;

import com.pelrizo.support.ad.base.AdRequest;

public interface AdListener {
    void onLoaded(AdRequest request);

    void onSuccess();

    void onComplete();

    void onShow();

    void onClose(AdRequest request);

    void onError(String error);

    void onSkippedVideo();

    void onVideoBarClick();
}
