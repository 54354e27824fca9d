/*
 * Callbacks for a video ad; load and close pass the AdRequest, and skipping and completion are
 * reported separately.
 */
package com.pelrizo.support.ad.base.listener;

import com.pelrizo.support.ad.base.AdRequest;

public interface VideoAdListener {
    void onLoaded(AdRequest adRequest);
    void onError(int code, String message);
    void onShow();
    void onVideoBarClick();
    void onClose(AdRequest adRequest);
    void onSuccess();
    void onSkippedVideo();
    void onVideoComplete();
}
