/*
 * An element the load queue can start, time and age by its start time.
 */
package com.pelrizo.support.ad.base.queue;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public interface QueueableAd {
    void loadAd();
    void scheduleTimeout(long interval, Function0<Unit> callback);
    long getLoadTime();
}
