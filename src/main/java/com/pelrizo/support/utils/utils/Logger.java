/*
 * Writes logcat lines under one fixed tag, each prefixed with the caller's line, class and method,
 * but only after the shared enabled flag has been set. Every public method funnels into log,
 * either directly or through logFormatted. log finds the caller by walking the current stack past
 * this class's frames, builds the prefix and calls the android.util.Log method for the level.
 */
package com.pelrizo.support.utils.utils;

import android.util.Log;

@SuppressWarnings("unused")
public final class Logger {
    /**
     * Public and mutable, so callers can switch logging off by writing false; enable() only turns
     * it on.
     */
    public static boolean enabled;

    public static void debug(Object message) {
        log(Log.DEBUG, null, message);
    }

    public static void debug(String format, Object... args) {
        logFormatted(Log.DEBUG, null, format, args);
    }

    public static void error(Object message) {
        log(Log.ERROR, null, message);
    }

    public static void error(String format, Object... args) {
        logFormatted(Log.ERROR, null, format, args);
    }

    public static void enable() {
        enabled = true;
    }

    /**
     * The throwable is logged after the caller prefix with no message text.
     */
    public static void error(Throwable throwable) {
        log(Log.ERROR, throwable, null);
    }

    public static void info(Object message) {
        log(Log.INFO, null, message);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    private static void log(int level, Throwable throwable, Object object) {
        if (!enabled) {
            return;
        }
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        // The caller is the first frame after this class's own, whichever overload it called.
        int depth = 0;
        while (depth < elements.length && !Logger.class.getName().equals(elements[depth].getClassName())) depth++;
        while (depth < elements.length && Logger.class.getName().equals(elements[depth].getClassName())) depth++;
        // If no Logger frame is found, or nothing follows it, the message is dropped silently.
        if (elements.length <= depth) {
            return;
        }
        StackTraceElement element = elements[depth];
        String callerClassName = element.getClassName();
        int lastIndex = callerClassName.lastIndexOf(".");
        // lastIndexOf gives -1 for a class without a package, so substring(0) keeps the whole
        // name; a nested class keeps its $ suffix.
        String className = callerClassName.substring(lastIndex + 1);
        int lineNumber = element.getLineNumber();
        String methodName = element.getMethodName();
        StringBuilder builder = new StringBuilder();
        builder.append("(").append(lineNumber).append(")").append(className).append(".")
                .append(methodName).append("(): ");
        if (null != object) {
            builder.append(object.toString());
        }
        // Any level other than these five writes nothing.
        switch (level) {
            case Log.DEBUG:
                if (null != throwable) {
                    Log.d("WZR-LOG", builder.toString(), throwable);
                } else {
                    Log.d("WZR-LOG", builder.toString());
                }
                break;
            case Log.ERROR:
                if (null != throwable) {
                    Log.e("WZR-LOG", builder.toString(), throwable);
                } else {
                    Log.e("WZR-LOG", builder.toString());
                }
                break;
            case Log.VERBOSE:
                if (null != throwable) {
                    Log.v("WZR-LOG", builder.toString(), throwable);
                } else {
                    Log.v("WZR-LOG", builder.toString());
                }
                break;
            case Log.INFO:
                if (null != throwable) {
                    Log.i("WZR-LOG", builder.toString(), throwable);
                } else {
                    Log.i("WZR-LOG", builder.toString());
                }
                break;
            case Log.WARN:
                if (null != throwable) {
                    Log.w("WZR-LOG", builder.toString(), throwable);
                } else {
                    Log.w("WZR-LOG", builder.toString());
                }
            default:
        }
    }

    private static void logFormatted(int priority, Throwable throwable, String format, Object... args) {
        String message;
        // Without args the format is used as is, so a lone % is not interpreted. With args, a
        // pattern that does not fit them makes String.format throw, and this formatting runs even
        // while logging is disabled.
        if (null == args || 0 == args.length) {
            message = format;
        } else {
            message = String.format(format, args);
        }
        log(priority, throwable, message);
    }

    public static void verbose(Object message) {
        log(Log.VERBOSE, null, message);
    }

    public static void warn(Throwable throwable) {
        log(Log.WARN, throwable, null);
    }
}
