/*
 * Runs CrashHandler under Robolectric with a known handler installed as the JVM default, then
 * checks its effects through the rows ReportWriter stores in the database. Each test registers
 * SDKs through getInstance and sends reports or crashes. It then reads the rows back through
 * records(), which has to wait for queued work before it queries. tearDown undoes the
 * registration, the default handler and the report URL, since all three are process-wide and would
 * otherwise carry over into the next test.
 */
package com.welbelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every exception that a handler made by handler() receives, in arrival order; tests compare
     * it to learn whether a crash was passed on, and how many times.
     */
    private final List<Throwable> handed = new ArrayList<>();
    /**
     * The JVM default handler from before the test, put back in tearDown.
     */
    private Thread.UncaughtExceptionHandler saved;
    /**
     * Stands for the app's own handler: the first test checks that CrashHandler passes a crash on
     * to it, and the third checks that destroy restores it.
     */
    private final Thread.UncaughtExceptionHandler previous = handler("app handler");

    /**
     * Makes a handler that adds what it receives to handed and whose toString gives name, so a
     * test can make it print like an instance of another class.
     */
    private Thread.UncaughtExceptionHandler handler(final String name) {
        return new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                handed.add(e);
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }

    @Before
    public void setUp() {
        // Saved before it is replaced, because the default handler belongs to the whole process
        // and outlives the test.
        saved = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    @After
    public void tearDown() {
        // destroy runs first so the SDKs registered here are forgotten and the next test's
        // getInstance registers them anew, as the third test relies on.
        CrashHandler.destroy();
        Thread.setDefaultUncaughtExceptionHandler(saved);
        // Cleared so that a later upload does not go to this test's server, which has been shut
        // down.
        ReportWriter.setReportUrl(null);
    }

    /** Waits for the queued registrations and writes, keeps the registered SDKs, reads the records. */
    private List<ReportWriter.Record> records() throws Exception {
        CrashHandler.getThreadPool().submit(() -> { }).get();
        CrashHandler.flush();
        ThreadManager.getPool().submit(() -> { }).get();
        // An empty selection reads every row of every type, while null would read none (see
        // DbManagerTest).
        return new DbManager(app, DbManager.getInstance(ReportWriter.Schema.class)).query("", ReportWriter.Record.class);
    }

    @Test
    public void recordsReportsAndUncaughtCrashesAndHandsThemOn() throws Exception {
        SdkInfo sdk = new SdkInfo("maps", "1.0");
        // getInstance returns the handler itself and installs it as the JVM default.
        assertSame(CrashHandler.getInstance(app, sdk), Thread.getDefaultUncaughtExceptionHandler());
        CrashHandler.reportEvent(sdk, "opened", "usage");
        CrashHandler.reportNetworkError(sdk, "/route", "http", "g1", "c1", "500");
        CrashHandler.reportThrowable(new IllegalStateException("bad state"), "Router", "plan");
        RuntimeException crash = new RuntimeException("boom");
        // Nothing catches this, so the thread's uncaught exception goes to the default handler,
        // which is now CrashHandler.
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        // The uncaught handler runs on the dying thread before the thread ends, so after join the
        // crash has already been handled and passed on.
        thread.join();

        // Exactly one exception, the same object, reached the previous handler.
        assertEquals(List.of(crash), handed);
        // After the crash the previous handler is the default again, not CrashHandler.
        assertSame(previous, Thread.getDefaultUncaughtExceptionHandler());
        Map<String, ReportWriter.Record> byType = new HashMap<>();
        // Keyed by type: when one type has several rows, the last one read wins, so each check
        // below looks at a single row per type.
        for (ReportWriter.Record record : records()) {
            byType.put(record.type, record);
        }
        assertEquals("maps", byType.get("sdk").sdk);
        assertEquals("opened", byType.get("usage").content);
        // The network error fields are joined as name:value pairs in argument order: path, type,
        // gsid, csid, code.
        assertEquals("path:/route,type:http,gsid:g1,csid:c1,code:500", byType.get("networkError").content);
        // The second and third arguments joined by #, a newline, then the throwable's class and
        // message.
        assertTrue(byType.get("exception").content.startsWith("Router#plan\njava.lang.IllegalStateException: bad state"));
        assertTrue(byType.get("crash").content.startsWith("java.lang.RuntimeException: boom"));
    }

    @Test
    public void registersEachSdkOnceAndLeavesAnSdkHandlerInPlace() throws Exception {
        // A null SdkInfo, or one with an empty name, is refused with SdkException.
        assertThrows(SdkException.class, () -> CrashHandler.getInstance(app, null));
        assertThrows(SdkException.class, () -> CrashHandler.getInstance(app, new SdkInfo("", "1")));
        // Prints as Object's default toString would print an instance of
        // com.amap.api.location.CrashHandler.
        Thread.UncaughtExceptionHandler amap = handler("com.amap.api.location.CrashHandler@1");
        Thread.setDefaultUncaughtExceptionHandler(amap);
        CrashHandler first = CrashHandler.getInstance(app, new SdkInfo("search", "2.0"));
        // The same name and version give back the same instance.
        assertSame(first, CrashHandler.getInstance(app, new SdkInfo("search", "2.0")));
        // The registration left this handler as the default, whereas the first test shows
        // getInstance otherwise installing CrashHandler.
        assertSame(amap, Thread.getDefaultUncaughtExceptionHandler());
        int registered = 0;
        for (ReportWriter.Record record : records()) {
            // Counts rows of any type tagged with this SDK; the two registrations must leave only
            // one.
            registered += "search".equals(record.sdk) ? 1 : 0;
        }
        assertEquals(1, registered);
    }

    @Test
    public void destroyForgetsTheSdksAndRestoresThePreviousHandlerOnlyWhileStillDefault() throws Exception {
        CrashHandler.getInstance(app, new SdkInfo("a", "1"));
        CrashHandler.destroy();
        // destroy put back the handler that was the default when the SDK registered.
        assertSame(previous, Thread.getDefaultUncaughtExceptionHandler());
        // After destroy the same SDK can register again.
        assertNotNull(CrashHandler.getInstance(app, new SdkInfo("a", "1")));
        Thread.UncaughtExceptionHandler later = handler("later");
        // Another handler takes over after the second registration, so destroy must leave that
        // handler in place.
        Thread.setDefaultUncaughtExceptionHandler(later);
        CrashHandler.destroy();
        assertSame(later, Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void uploadsOnlyToTheSetAddressAndDropsWhatWasAccepted() throws Exception {
        CrashHandler.getInstance(app, new SdkInfo("upload", "3.1"));
        // Registration alone leaves at least one row to upload.
        int kept = records().size();
        assertTrue(kept > 0);
        MockWebServer server = new MockWebServer();
        // The first upload gets a 500 and the second the default 200 response.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse());
        ReportWriter.setReportUrl(server.url("/report").toString());

        ReportWriter.uploadReports(app);
        // takeRequest blocks until a request arrives, so this holds whether or not uploadReports
        // sends on the calling thread; the body carries the registered SDK as "sdk":"upload".
        assertTrue(server.takeRequest().getBody().readUtf8().contains("\"sdk\":\"upload\""));
        // A refused upload keeps every row.
        assertEquals(kept, records().size());
        ReportWriter.uploadReports(app);
        assertEquals("POST", server.takeRequest().getMethod());
        // An accepted upload deletes the rows it sent, which here are all of them.
        assertTrue(records().isEmpty());
        server.shutdown();
    }
}
