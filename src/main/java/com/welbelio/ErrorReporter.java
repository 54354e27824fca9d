package com.welbelio;

/**
 * Base of the process-wide recorder: holds the one instance, the handler it replaced and whether
 * it uploads at registration.
 */
public abstract class ErrorReporter {
    protected static ErrorReporter instance;

    protected Thread.UncaughtExceptionHandler defaultHandler;

    protected boolean shouldUpload = true;

    /**
     * Records an exception the SDK caught itself, tagged with where it was caught. This does
     * nothing until an instance exists. Failures are swallowed.
     */
    public static void logException(Throwable th, String className, String methodName) {
        try {
            if (instance != null) {
                instance.recordException(th, 1, className, methodName);
            }
        } catch (Throwable e) {
        }
    }

    protected abstract void flushStats();

    protected abstract void saveEvent(SdkInfo sdkInfo, String content, String type);

    protected abstract void upload(SdkInfo sdkInfo, boolean uploadNow);

    protected abstract void recordException(Throwable th, int mode, String className, String methodName);
}
