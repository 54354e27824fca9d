package com.qq.e.ads.rewardvideo;

/**
 * Stand-in for the GDT SDK's reward video listener: what RewardVideoAD reports.
 */
public interface RewardVideoADListener {
    void onADLoad();

    void onADShow();

    void onADClick();

    void onVideoComplete();

    void onADClose();

    void onError(int code, String message);
}
