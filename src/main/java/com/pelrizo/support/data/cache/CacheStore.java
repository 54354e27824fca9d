/*
 * An Executor that posts each command to a main-looper Handler, so the command runs later on the
 * main thread, in posting order, never inside execute.
 */
package com.pelrizo.support.data.cache;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Hands replies, from the network or from the cache, to the callers' callbacks on the main thread.
 */
public class CacheStore implements Executor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
