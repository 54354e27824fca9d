/*
 * Limits how many ad loads are in use at once. A started load counts against capacity until
 * expireSeconds after its load time. enqueue starts an element at once if there is room and
 * otherwise parks it in pending. drainQueue drops expired loads and starts waiting ones in the
 * freed room. While work still waits, it arms a timer on the waiting head that drains again just
 * after the earliest counted load expires.
 */
package com.pelrizo.support.ad.base.queue;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

public final class AdLoadQueue {
    private final LoadQueueConfig config;
    /**
     * Started loads in start order, so index 0 is the earliest still counted.
     */
    private final List<QueueableAd> observers;
    private final LinkedBlockingDeque<QueueableAd> pending;

    public AdLoadQueue(LoadQueueConfig config) {
        Intrinsics.checkNotNullParameter(config, "config");
        this.config = config;
        observers = new ArrayList<>();
        pending = new LinkedBlockingDeque<>();
    }

    /**
     * Static entry point that the drain timers call; it returns drainQueue's count of loads in
     * use.
     */
    public static final int getAvailableCount(AdLoadQueue queue) {
        return queue.drainQueue();
    }

    /**
     * 移除已过期的加载，按剩余容量启动等待中的加载，返回正在计数的加载数
     */
    private final int drainQueue() {
        int counted;
        long currentTimeMillis = System.currentTimeMillis();
        Iterator<QueueableAd> iterator = observers.iterator();
        int live = 0;
        while (iterator.hasNext()) {
            QueueableAd next = iterator.next();
            // The comparison is strict: with a 10 s expiry, a load started at t=0 still counts at
            // t=10000 and is dropped at t=10001.
            if (currentTimeMillis - next.getLoadTime() > config.getExpireSeconds() * 1000) {
                iterator.remove();
            } else {
                live++;
            }
        }
        int capacity = config.getCapacity() - live;
        if (capacity < 1) {
            return live;
        }
        if (capacity > 0) {
            counted = live;
            int round = 0;
            // Runs exactly capacity rounds and takes one waiter per round while any remain; with
            // 47 live loads and a capacity of 50, at most 3 start.
            while (true) {
                int nextRound = round + 1;
                if (pending.size() > 0) {
                    QueueableAd take;
                    try {
                        take = pending.take();
                    } catch (InterruptedException e) {
                        throw sneakyThrow(e);
                    }
                    Intrinsics.checkNotNullExpressionValue(take, "observer");
                    startLoad(take);
                    counted++;
                }
                if (nextRound >= capacity) {
                    break;
                }
                round = nextRound;
            }
        } else {
            counted = live;
        }
        // observers is non-empty here, because work can still be waiting only if every round
        // started a load.
        if (pending.size() > 0) {
            // For example, with the earliest load at t=0, now at t=4000 and a 10 s expiry, it
            // expires in 6000 ms.
            long delayMillis = (observers.get(0).getLoadTime() + ((long) (config.getExpireSeconds() * 1000))) - System.currentTimeMillis();
            final class DrainAgain extends Lambda implements Function0 {
                DrainAgain() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    run();
                    return Unit.INSTANCE;
                }

                public final void run() {
                    getAvailableCount(AdLoadQueue.this);
                }
            }
            // Drains again 10 ms after that expiry, or after 1010 ms if it is already due; for a
            // TimedAdLoader this replaces the head's own self-start.
            pending.getFirst().scheduleTimeout((delayMillis <= 0 ? 1000 : delayMillis) + 10, new DrainAgain());
        }
        return counted;
    }

    private final void startLoad(QueueableAd queueableAd) {
        observers.add(queueableAd);
        queueableAd.loadAd();
    }
    public final void enqueue(QueueableAd element) {
        Intrinsics.checkNotNullParameter(element, "element");
        // Draining first lets expired loads free room before the count is compared; at capacity,
        // observers holds at least capacity entries, so index 0 exists.
        if (drainQueue() >= config.getCapacity()) {
            // Only the first waiter arms a drain timer; later waiters are covered by the drain it
            // triggers, which re-arms on the new head.
            if (pending.size() <= 0) {
                long delayMillis = (observers.get(0).getLoadTime() + ((long) (config.getExpireSeconds() * 1000))) - System.currentTimeMillis();
                final class DrainLater extends Lambda implements Function0 {
                    DrainLater() {
                        super(0);
                    }

                    @Override
                    public Object invoke() {
                        run();
                        return Unit.INSTANCE;
                    }

                    public final void run() {
                        getAvailableCount(AdLoadQueue.this);
                    }
                }
                element.scheduleTimeout((delayMillis <= 0 ? 1000 : delayMillis) + 10, new DrainLater());
            }
            try {
                pending.put(element);
            } catch (InterruptedException e) {
                throw sneakyThrow(e);
            }
            return;
        }
        startLoad(element);
    }

    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The return type lets callers write throw sneakyThrow(e), so the compiler treats that
        // branch as ending.
        throw (T) thrown;
    }
}
