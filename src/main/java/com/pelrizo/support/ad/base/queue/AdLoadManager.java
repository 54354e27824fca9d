/*
 * Funnels every ad load into one shared queue limited by the TT settings.
 */
package com.pelrizo.support.ad.base.queue;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class AdLoadManager {
    public final static AdLoadManager INSTANCE = new AdLoadManager();
    private static final AdLoadQueue queue = new AdLoadQueue(LoadQueueConfig.TT);
    private AdLoadManager() {}

    public final void enqueue(Function0<Unit> loadAd) {
        Intrinsics.checkNotNullParameter(loadAd, "loadAd");
        // Mask 6 sets bits 2 and 4, so the given 0L and false are replaced: a 30-second self-start
        // and a not-yet-loaded state.
        queue.enqueue(new TimedAdLoader(loadAd, 0L, false, 6, null));
    }
}
