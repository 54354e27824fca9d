/*
 * Installs a process-wide handler for uncaught exceptions that records crashes through
 * ReportWriter and usage stats through StatsStore, with static entry points that forward to one
 * shared instance. getInstance creates that instance on the first registration of an SdkInfo, and
 * each new SdkInfo queues a stats record on a one-thread pool. Stored reports are uploaded only
 * when this handler took over the default slot and only for the first registration. The static
 * report methods do nothing until an instance exists. destroy shuts the pools, puts back the
 * previous default handler if this one is still installed, and clears the registrations so the
 * next getInstance starts over.
 */
package com.welbelio;

import android.content.Context;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared instance, the previous default handler and the upload flag are fields inherited from
 * ErrorReporter, so the static methods here reach them through instance.
 */
public final class CrashHandler extends ErrorReporter implements Thread.UncaughtExceptionHandler {
    private Context context;

    /**
     * Holds the hash codes of SdkInfo objects already passed to getInstance, so two SdkInfo
     * objects with equal hashCode count as one registration; destroy empties it.
     */
    private static Set<Integer> registeredSdks = Collections.synchronizedSet(new HashSet<>());

    private static ExecutorService threadPool;
    private static WeakReference<Context> contextRef;
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCount = new AtomicInteger(1);

        @Override
        public final Thread newThread(Runnable r) {
            // Threads are named "pama#" with a counter starting at 1, and run swallows any
            // Throwable, so a failing task ends its thread quietly instead of reaching the default
            // uncaught handler, which may be this class.
            Thread thread = new Thread(r, "pama#" + threadCount.getAndIncrement()) {
                @Override
                public final void run() {
                    try {
                        super.run();
                        return;
                    } catch (Throwable e) {
                        return;
                    }
                }
            };
            return thread;
        }
    };

    private CrashHandler(Context context) {
        this.context = context;
        // With no default handler this one is installed and uploads are enabled; otherwise it
        // takes over unless the current handler's toString, which for a plain Object begins with
        // its class name, matches the listed package names, in which case that handler stays and
        // uploads are disabled.
        try {
            this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            if (this.defaultHandler == null) {
                Thread.setDefaultUncaughtExceptionHandler(this);
                this.shouldUpload = true;
                return;
            }
            String name = this.defaultHandler.toString();
            // Another handler of the same SDK family is installed already; leave it in place
            if (!name.startsWith("com.amap.apis.utils.core.dynamiccore")
                    && (name.contains("com.amap.api") || name.contains("com.welbelio"))) {
                this.shouldUpload = false;
                return;
            }
            Thread.setDefaultUncaughtExceptionHandler(this);
            this.shouldUpload = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as reportNetworkError with an empty csid.
     */
    public static void reportError(SdkInfo sdkInfo, String path, String type, String gsid, String code) {
        reportNetworkError(sdkInfo, path, type, gsid, "", code);
    }

    public static synchronized CrashHandler getInstance(Context context, SdkInfo sdkInfo) throws SdkException {
        if (sdkInfo == null) {
            throw new SdkException("sdk info is null");
        }
        if (sdkInfo.getSdkName() == null || "".equals(sdkInfo.getSdkName())) {
            throw new SdkException("sdk name is invalid");
        }
        try {
            // add returns false for a hash code already seen, so a repeat registration returns the
            // current instance without queueing another task.
            if (!registeredSdks.add(sdkInfo.hashCode())) {
                return (CrashHandler) instance;
            }
            if (instance == null) {
                instance = new CrashHandler(context);
            } else {
                // A later SdkInfo turns the shared flag off until destroy. For example, SdkInfo A
                // with no prior handler creates the instance and records stats and uploads;
                // SdkInfo B then records stats only; passing A again returns the instance and
                // queues nothing.
                instance.shouldUpload = false;
            }
            instance.upload(sdkInfo, instance.shouldUpload);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return (CrashHandler) instance;
    }

    public static void reportException(SdkInfo sdkInfo, String path, SdkException exception) {
        if (exception != null) {
            reportNetworkError(sdkInfo, path, exception.getErrorType(), exception.getGsid(), exception.getCsid(), exception.getCode());
        }
    }

    /**
     * Stores one "networkError" event whose content is
     * "path:...,type:...,gsid:...,csid:...,code:..."; null arguments appear as the text "null",
     * and any failure is swallowed.
     */
    public static void reportNetworkError(SdkInfo sdkInfo, String path, String type, String gsid, String csid, String code) {
        try {
            if (instance != null) {
                instance.saveEvent(sdkInfo, "path:" + path + ",type:" + type + ",gsid:" + gsid + ",csid:" + csid + ",code:" + code, "networkError");
            }
        } catch (Throwable th) {
        }
    }

    public static synchronized void destroy() {
        try {
            try {
                if (threadPool != null) {
                    threadPool.shutdown();
                }
                ThreadManager.shutdown();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // The previous handler is put back only while this handler is still the default, so a
            // handler installed later stays in place; when there was no previous handler, this one
            // stays installed.
            if (instance != null && Thread.getDefaultUncaughtExceptionHandler() == instance && instance.defaultHandler != null) {
                Thread.setDefaultUncaughtExceptionHandler(instance.defaultHandler);
            }
            instance = null;
            registeredSdks.clear();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void reportEvent(SdkInfo sdkInfo, String content, String type) {
        try {
            if (instance != null) {
                instance.saveEvent(sdkInfo, content, type);
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Uses the context in contextRef when one is set and still reachable; otherwise asks the
     * instance to flush with its own context, and does nothing if there is none.
     */
    public static void flush() {
        if (contextRef == null || contextRef.get() == null) {
            if (instance != null) {
                instance.flushStats();
            }
        } else {
            StatsStore.flush(contextRef.get());
        }
    }

    public static void reportThrowable(Throwable th, String className, String methodName) {
        try {
            if (instance != null) {
                // Mode 1 marks an exception reported by the caller, while uncaughtException passes
                // 0.
                instance.recordException(th, 1, className, methodName);
            }
        } catch (Throwable t) {
        }
    }

    public static synchronized ExecutorService getThreadPool() {
        synchronized (CrashHandler.class) {
            try {
                if (threadPool == null || threadPool.isShutdown()) {
                    // One worker thread and a queue of 256 tasks; a submit beyond that capacity
                    // throws RejectedExecutionException, which upload ignores. If creation fails,
                    // the old value is returned, possibly null.
                    threadPool = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(256), threadFactory);
                }
            } catch (Throwable th) {
            }
            return threadPool;
        }
    }

    @Override
    protected final void flushStats() {
        StatsStore.flush(this.context);
    }

    @Override
    protected final void saveEvent(final SdkInfo sdkInfo, final String content, final String type) {
        ReportWriter.writeEvent(sdkInfo, this.context, type, content);
    }

    @Override
    protected final void upload(final SdkInfo sdkInfo, final boolean uploadNow) {
        try {
            ExecutorService pool = getThreadPool();
            if (pool != null && !pool.isShutdown()) {
                pool.submit(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            // Recording holds the monitor of the main Looper object, so it cannot
                            // overlap other code synchronized on that same object.
                            synchronized (Looper.getMainLooper()) {
                                StatsStore.record(sdkInfo);
                            }
                            if (uploadNow) {
                                ReportWriter.uploadReports(CrashHandler.this.context);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (RejectedExecutionException e) {
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void recordException(Throwable th, int mode, String className, String methodName) {
        ReportWriter.writeException(this.context, th, mode, className, methodName);
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable th) {
        if (th == null) {
            return;
        }
        // Mode 0 marks a crash caught by this handler; the record is written before control passes
        // on.
        recordException(th, 0, null, null);
        if (defaultHandler != null) {
            try {
                // The previous handler is reinstalled before delegating, so later uncaught
                // exceptions go straight to it; without a previous handler the exception is only
                // recorded.
                Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
            } catch (Throwable e) {
            }
            defaultHandler.uncaughtException(thread, th);
        }
    }
}
