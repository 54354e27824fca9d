package download.log;

import android.util.Log;

public final class Logger {

    /**
     * Volatile so that a setEnabled call on one thread is seen by logging on other threads.
     */
    private static volatile boolean enabled = true;

    /**
     * Does nothing while disabled. With a throwable, its stack trace is appended after the
     * message, or after the throwable's own message when msg is null.
     */
    private static void println(int priority, Throwable t, String msg) {
        if (!enabled) return;
        if (t != null) {
            if (msg == null) {
                msg = t.getMessage();
            }
            msg = String.format("%1$s\n%2$s", msg, Log.getStackTraceString(t));
        }
        Log.println(priority, "download", msg);
    }

    public static void debug(String msg) {
        println(Log.DEBUG, null, msg);
    }

    public static void error(String msg) {
        println(Log.ERROR, null, msg);
    }

    public static void info(String msg) {
        println(Log.INFO, null, msg);
    }

    public static void setEnabled(boolean isEnabled) {
        Logger.enabled = isEnabled;
    }

    public static void warn(String msg) {
        println(Log.WARN, null, msg);
    }
}
