/*
 * Drives DownloadTask, both directly and through TaskMap, against a local MockWebServer and checks
 * the sequence of TaskEvents its listener receives. Each listener call carries an event and an
 * args array. The tests read args[1] as the saved File on COMPLETE and as a DownloadException on
 * FAIL. Pause and cancel are issued from inside the listener, so they land between steps of the
 * same run.
 */
package app.config.setup;

import static app.config.setup.task.TaskEvent.AFTER;
import static app.config.setup.task.TaskEvent.BEFORE;
import static app.config.setup.task.TaskEvent.CANCEL;
import static app.config.setup.task.TaskEvent.COMPLETE;
import static app.config.setup.task.TaskEvent.FAIL;
import static app.config.setup.task.TaskEvent.PAUSE;
import static app.config.setup.task.TaskEvent.START;
import static app.config.setup.task.TaskEvent.UPDATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.config.setup.source.InMemoryTaskSource;
import app.config.setup.task.TaskEvent;

import com.pelrizo.support.download.entity.DownloadInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    @Rule public final MockWebServer server = new MockWebServer();
    @Rule public final TemporaryFolder dir = new TemporaryFolder();
    private final ConfigSettings config = new ConfigSettings.Builder(RuntimeEnvironment.getApplication()).build();
    /**
     * Copy-on-write because TaskMap may call the listener from another thread while the test
     * thread reads the list after the latch.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    /**
     * Each task targets the server's /file and saves into the temporary folder.
     */
    private DownloadInfo info() {
        return new DownloadInfo(server.url("/file").toString(), dir.getRoot().getPath());
    }

    @Test
    public void taskMapRunsTaskAndReportsEventsInOrder() throws Exception {
        server.enqueue(new MockResponse().setBody("hello"));
        CountDownLatch done = new CountDownLatch(1);
        new TaskMap(config).start(info(), (event, args) -> {
            // UPDATE may fire many times; only its first occurrence is kept, so the expected order
            // is fixed.
            if (event != UPDATE || !events.contains(UPDATE)) events.add(event);
            if (event == COMPLETE) {
                events.add(args[1]);
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(List.of(BEFORE, START, UPDATE, AFTER, COMPLETE), events.subList(0, 5));
        assertEquals("hello", new String(Files.readAllBytes(((File) events.get(5)).toPath())));
    }

    @Test
    public void failureEndsTaskWithItsCode() {
        server.enqueue(new MockResponse().setResponseCode(500));
        // Runs on the test thread, and a FAIL is recorded as its exception's code, so the 500
        // reply shows up as 12.
        new DownloadTask(info(), config, (event, args) -> events.add(event == FAIL ? ((DownloadException) args[1]).getCode() : event)).run();
        assertEquals(List.of(BEFORE, START, 12), events);
    }

    @Test
    public void pauseOrCancelCutsTaskShort() {
        // A one-element array lets each listener reach the task it is being built into.
        DownloadTask[] task = new DownloadTask[1];
        task[0] = new DownloadTask(info(), config, (event, args) -> {
            events.add(event);
            // Pausing at START yields PAUSE. Cancelling at BEFORE skips START entirely and yields
            // CANCEL.
            if (event == START) task[0].pause();
        });
        task[0].run();
        task[0] = new DownloadTask(info(), config, (event, args) -> {
            events.add(event);
            if (event == BEFORE) task[0].cancel();
        });
        task[0].run();
        assertEquals(List.of(BEFORE, START, PAUSE, BEFORE, CANCEL), events);
        // Neither run reached the network, and no reply was queued for them.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void taskSourceReportsInitialized() throws Exception {
        CountDownLatch ready = new CountDownLatch(1);
        InMemoryTaskSource.getInstance().initialize((event, args) -> {
            // The latch opens only when DATA_SOURCE_INITIALIZED arrives and the shared source
            // already reports itself initialized at that moment.
            if (event == TaskEvent.DATA_SOURCE_INITIALIZED && InMemoryTaskSource.getInstance().isInitialized()) ready.countDown();
        });
        assertTrue(ready.await(5, TimeUnit.SECONDS));
    }
}
