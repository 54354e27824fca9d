package com.pelrizo.support.ad.base.queue;

import OooO0o.o0Oo0oo.OooO0OO.OooO00o;
import OooO0o.o0Oo0oo.OooO0Oo.o0000Ooo;
import OooO0o.oo000o;

public final class AdLoadManager {
    public final static AdLoadManager INSTANCE = new AdLoadManager();
    /**
     * One shared queue for all callers, limited by the TT config.
     */
    private static final AdLoadQueue queue = new AdLoadQueue(LoadQueueConfig.TT);
    private AdLoadManager() {}

    public final void enqueue(OooO00o<oo000o> loadAd) {
        o0000Ooo.OooO0o0(loadAd, "loadAd");
        // Mask 6 forces the 30000 ms self-start timeout and loaded false, so the 0L and false
        // given here are ignored.
        queue.enqueue(new TimedAdLoader(loadAd, 0L, false, 6, null));
    }
}
