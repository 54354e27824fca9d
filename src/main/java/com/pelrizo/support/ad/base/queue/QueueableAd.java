package com.pelrizo.support.ad.base.queue;

import OooO0o.o0Oo0oo.OooO0OO.OooO00o;
import OooO0o.oo000o;

public interface QueueableAd {
    void loadAd();
    void scheduleTimeout(long interval, OooO00o<oo000o> callback);
    /**
     * Start time in ms since epoch; the queue expires entries relative to it.
     */
    long getLoadTime();
}
