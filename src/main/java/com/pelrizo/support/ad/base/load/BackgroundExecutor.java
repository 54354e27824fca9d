package com.pelrizo.support.ad.base.load;

import OooO0o.o0Oo0oo.OooO0Oo.o0000Ooo;

import java.util.concurrent.ThreadPoolExecutor;

public final class BackgroundExecutor {
    public static final BackgroundExecutor INSTANCE = new BackgroundExecutor();
    private static final OooO0o.OooO executorLazy = OooO0o.OooOO0.OooO0O0(ExecutorFactory.INSTANCE);

    private BackgroundExecutor() {}

    private ThreadPoolExecutor getExecutor() {
        return (ThreadPoolExecutor) executorLazy.getValue();
    }

    public void execute(Runnable task) {
        o0000Ooo.OooO0o0(task, "task");
        // submit wraps the task in a Future that is discarded, so exceptions thrown by the task
        // are not reported.
        getExecutor().submit(task);
    }
}
