/*
 * Process-wide runner for background work: ExecutorFactory builds the pool through Kotlin's lazy
 * on the first execute, and every task is then submitted to that same pool.
 */
package com.pelrizo.support.ad.base.load;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.ThreadPoolExecutor;

public final class BackgroundExecutor {
    public static final BackgroundExecutor INSTANCE = new BackgroundExecutor();
    private static final kotlin.Lazy<ThreadPoolExecutor> executorLazy = kotlin.LazyKt.lazy(ExecutorFactory.INSTANCE);

    private BackgroundExecutor() {}

    private ThreadPoolExecutor getExecutor() {
        return executorLazy.getValue();
    }

    public void execute(Runnable task) {
        Intrinsics.checkNotNullParameter(task, "task");
        getExecutor().submit(task);
    }
}
