/*
 * Queue limits for each preset; TT allows 50 loads in use, each counted for 10 seconds from its
 * start.
 */
package com.pelrizo.support.ad.base.queue;

public enum LoadQueueConfig {
    TT(10, 50);

    private final int expireSeconds;
    private final int capacity;

    LoadQueueConfig(int expireSeconds, int capacity) {
        this.expireSeconds = expireSeconds;
        this.capacity = capacity;
    }

    public final int getCapacity() {
        return capacity;
    }

    public final int getExpireSeconds() {
        return expireSeconds;
    }
}
