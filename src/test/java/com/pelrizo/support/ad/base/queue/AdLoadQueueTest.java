/*
 * Checks the timing of ad load scheduling. AdLoadManager starts an enqueued load at once and runs
 * it only once. AdLoadQueue under LoadQueueConfig.TT starts 50 loads within ten seconds and holds
 * the rest. A TimedAdLoader that is never queued runs by itself after 30 seconds. Time moves
 * forward by idling Robolectric's main looper.
 */
package com.pelrizo.support.ad.base.queue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// Instrumented so that the queue reads the test clock.
@Config(instrumentedPackages = "com.pelrizo.support.ad.base.queue")
public class AdLoadQueueTest {
    /**
     * A new instance per test, so each test counts only its own runs.
     */
    private final AtomicInteger runs = new AtomicInteger();

    private void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Each loader adds one to runs when it starts.
     */
    private TimedAdLoader load() {
        return new TimedAdLoader(() -> {
            runs.incrementAndGet();
            return Unit.INSTANCE;
        }, 0L, false, 6, null);
    }

    @Test
    public void managerStartsALoadAtOnceAndOnlyOnce() {
        AdLoadManager.INSTANCE.enqueue(() -> {
            runs.incrementAndGet();
            return Unit.INSTANCE;
        });
        assertEquals(1, runs.get());
        later(31);
        // 31 s passes the 30 s fallback, yet the load does not run a second time.
        assertEquals(1, runs.get());
    }

    @Test
    public void fiftyCountForTenSecondsAndTheRestWait() {
        AdLoadQueue queue = new AdLoadQueue(LoadQueueConfig.TT);
        for (int i = 0; i < 52; i++) {
            queue.enqueue(load());
        }
        assertEquals(50, runs.get());
        // At 9 s the ten-second window is still open, so loads 51 and 52 wait; at 11 s both have
        // started.
        later(9);
        assertEquals(50, runs.get());
        later(2);
        assertEquals(52, runs.get());
    }

    @Test
    public void aWaitingLoadStartsByItselfAfter30Seconds() {
        // The loader is never enqueued, so only its own 30 s timer can start it.
        load();
        later(29);
        assertEquals(0, runs.get());
        later(2);
        assertEquals(1, runs.get());
    }
}
