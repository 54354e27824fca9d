/*
 * Wraps one ad load so it runs once, either when the queue starts it or when its own main-thread
 * timer fires first. scheduleTimeout swaps that timer for the queue's drain callback. getLoadTime
 * reports the start time that the queue uses to expire the load.
 */
package com.pelrizo.support.ad.base.queue;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import android.os.Handler;
import android.os.Looper;

/**
 * 排队的广告加载：由队列启动，或在超时(单位ms)后自行启动，只加载一次
 */
public final class TimedAdLoader implements QueueableAd {
    private final Function0<Unit> loadAdCallback;
    private final long timeoutMillis;
    private boolean loaded;
    private final Handler handler;
    /**
     * -1 until loadAd first runs; after that, the wall-clock start time in milliseconds.
     */
    private long loadTime;

    public TimedAdLoader(Function0<Unit> callback, long timeoutMillis, boolean loaded) {
        Intrinsics.checkNotNullParameter(callback, "loadAdCallBack");
        this.loadAdCallback = callback;
        this.timeoutMillis = timeoutMillis;
        this.loaded = loaded;
        handler = new Handler(Looper.getMainLooper());
        handler.removeCallbacksAndMessages(null);
        // Self-starts after timeoutMillis unless scheduleTimeout replaces this timer; if the queue
        // has already started the load, loadAd just returns.
        handler.postDelayed(() -> {
            loadAd();
        }, timeoutMillis);
        loadTime = -1;
    }

    @Override
    public void scheduleTimeout(long timeout, Function0<Unit> timeOver) {
        Intrinsics.checkNotNullParameter(timeOver, "timeOver");
        if (timeout > 0) {
            // Removes only this handler's callbacks, including the self-start; a timeout of zero
            // or less keeps the existing timer.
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
        if (loaded) return;
        loaded = true;
        setLoadTime(System.currentTimeMillis());
        loadAdCallback.invoke();
    }

    /**
     * defaultsMask 含 2 时使用默认超时 30000ms，含 4 时 loaded 取 false
     */
    public TimedAdLoader(Function0 callback, long timeoutMillis, boolean loaded, int defaultsMask, DefaultConstructorMarker marker) {
        this(callback, (defaultsMask & 2) != 0 ? 30000L : timeoutMillis, (defaultsMask & 4) != 0 ? false : loaded);
    }
}
