package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for the GDT SDK's reward video ad. loadAD loads the placement (one without an id fails);
 * showAD "plays" a loaded ad once: it reports show, completion and close in that order, with a
 * click after show when the user taps the ad (tapWhilePlaying). Every report reaches the listener
 * on the main thread.
 */
public class RewardVideoAD {
    /** Set by a run: the user taps each ad while it plays. */
    public static boolean tapWhilePlaying;

    private final String posId;
    private final RewardVideoADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;
    private boolean shown;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onError(4001, "no placement id");
            } else {
                loaded = true;
                listener.onADLoad();
            }
        });
    }

    /**
     * True while a loaded ad has not been shown.
     */
    public boolean isValid() {
        return loaded && !shown;
    }

    /**
     * All four reports are queued at once, with no playback between them; GDT's SDK sends them as
     * the video plays and the user closes it.
     */
    public void showAD(Activity activity) {
        if (!isValid()) {
            handler.post(() -> listener.onError(4002, "no ad to show"));
            return;
        }
        shown = true;
        handler.post(listener::onADShow);
        if (tapWhilePlaying) {
            handler.post(listener::onADClick);
        }
        handler.post(listener::onVideoComplete);
        handler.post(listener::onADClose);
    }
}
