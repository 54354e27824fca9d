package com.pelrizo.support.ad.base.queue;

import OooO0o.o0Oo0oo.OooO0OO.OooO00o;
import OooO0o.o0Oo0oo.OooO0Oo.o000000O;
import OooO0o.o0Oo0oo.OooO0Oo.o0000Ooo;
import OooO0o.oo000o;

import android.os.Handler;
import android.os.Looper;

/**
 * 排队的广告加载：由队列启动，或在超时(单位ms)后自行启动，只加载一次
 */
public final class TimedAdLoader implements QueueableAd {
    private final OooO00o<oo000o> loadAdCallback;
    private final long tTimeout;
    private boolean loaded;
    private final Handler handler;
    private long loadTime;

    public TimedAdLoader(OooO00o<oo000o> callback, long timeoutMillis, boolean loaded) {
        o0000Ooo.OooO0o0(callback, "loadAdCallBack");
        this.loadAdCallback = callback;
        this.tTimeout = timeoutMillis;
        this.loaded = loaded;
        handler = new Handler(Looper.getMainLooper());
        handler.removeCallbacksAndMessages(null);
        // Fallback: the ad loads by itself once the timeout passes, even if the queue never starts
        // it.
        handler.postDelayed(() -> {
            TimedAdLoader this_ = TimedAdLoader.this;
            this_.loadAd();
        }, timeoutMillis);
        // -1 means not started. If constructed with loaded true, loadAd never sets a time, so the
        // queue drops it on the next drain.
        loadTime = -1;
    }

    @Override
    public void scheduleTimeout(long timeout, OooO00o<oo000o> timeOver) {
        // Clears every pending post, including the constructor's self-start, so only timeOver
        // fires afterwards; a timeout of 0 or less leaves earlier posts in place.
        o0000Ooo.OooO0o0(timeOver, "timeOver");
        if (timeout > 0) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(() -> {
                timeOver.invoke();
            }, timeout);
        }
    }

    @Override
    public long getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    @Override
    public void loadAd() {
        // The callback runs at most once, whether the queue or the timeout triggers it.
        if (loaded) return;
        loaded = true;
        setLoadTime(System.currentTimeMillis());
        loadAdCallback.invoke();
    }

    /**
     * defaultsMask 含 2 时使用默认超时 30000ms，含 4 时 loaded 取 false
     */
    public TimedAdLoader(OooO00o callback, long timeoutMillis, boolean loaded, int defaultsMask, o000000O marker) {
        // Example: AdLoadManager passes mask 6, giving a 30000 ms timeout and loaded false.
        this(callback, (defaultsMask & 2) != 0 ? 30000L : timeoutMillis, (defaultsMask & 4) != 0 ? false : loaded);
    }
}
