package download.log;

import android.util.Log;

public final class Logger {

    /**
     * Volatile so that a setEnabled call on one thread is seen by logging on other threads.
     */
    private static volatile boolean enabled = true;

    /**
     * Does nothing while disabled. With a throwable, its stack trace is appended after the
     * message, or after the throwable's own message when str is null.
     */
    private static void println(int priority, Throwable t, String str) {
        if (!enabled) return;
        if (t != null) {
            if (str == null) {
                str = t.getMessage();
            }
            str = String.format("%1$s\n%2$s", str, Log.getStackTraceString(t));
        }
        Log.println(priority, "download", str);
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
