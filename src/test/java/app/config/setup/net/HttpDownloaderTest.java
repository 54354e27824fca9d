/*
 * Tests HttpDownloader's resumable download against MockWebServer. Bytes go to a .tmp file named
 * by Md5NameGenerator from the URL and become the final file only on success. Each test queues
 * replies, calls download(), and checks the saved text, the Range header sent, or the failure
 * code. A .tmp file written before the call plays the part of an interrupted earlier run.
 */
package app.config.setup.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import app.config.setup.ConfigSettings;
import app.config.setup.DownloadException;
import app.config.setup.naming.Md5NameGenerator;
import app.config.setup.storage.DefaultStorageChecker;

import com.pelrizo.support.download.entity.DownloadInfo;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpDownloaderTest {
    @Rule public final MockWebServer server = new MockWebServer();
    @Rule public final TemporaryFolder dir = new TemporaryFolder();
    private final ConfigSettings.Builder builder = new ConfigSettings.Builder(RuntimeEnvironment.getApplication());
    /**
     * Holds the last progress report as {bytes done, total}, replaced whole on each callback.
     */
    private long[] progress = new long[2];

    private File saved(String extension) {
        // The same name the downloader uses, as the assertions show: extension "" is the finished
        // file and ".tmp" the partial one.
        return new File(dir.getRoot(), new Md5NameGenerator().generateFileName(server.url("/file").toString()) + extension);
    }

    private String download() throws Exception {
        DownloadInfo target = new DownloadInfo(server.url("/file").toString(), dir.getRoot().getPath());
        new HttpDownloader().download(target, builder.build(), (i, done, max) -> progress = new long[]{done, max});
        // Every reply here totals eleven bytes, so the recorded size must be 11 even when only
        // part of it was transferred.
        assertEquals(11, target.getFileSize());
        // A finished download must leave no partial file behind.
        assertFalse(saved(".tmp").exists());
        return new String(Files.readAllBytes(saved("").toPath()));
    }

    private static MockResponse ranged(String body) {
        return new MockResponse().setHeader("Accept-Ranges", "bytes").setBody(body);
    }

    @Test
    public void downloadsWholeFile() throws Exception {
        server.enqueue(ranged("hello world"));
        assertEquals("hello world", download());
        assertEquals(11, progress[0]);
        assertEquals(11, progress[1]);
        // Even with no partial file, the request asks for a range starting at 0.
        assertEquals("bytes=0-", server.takeRequest().getHeader("Range"));
    }

    @Test
    public void resumesFromTempFileWithRange() throws Exception {
        Files.write(saved(".tmp").toPath(), "hello ".getBytes());
        server.enqueue(ranged("world").setResponseCode(206));
        assertEquals("hello world", download());
        // Six bytes were already on disk, so the range starts at 6 and the 206 body is appended
        // after them.
        assertEquals("bytes=6-", server.takeRequest().getHeader("Range"));

        // A 206 without Accept-Ranges is still the rest of the file.
        Files.delete(saved("").toPath());
        Files.write(saved(".tmp").toPath(), "hello ".getBytes());
        server.enqueue(new MockResponse().setResponseCode(206).setBody("world"));
        assertEquals("hello world", download());

        // 416: the temp file already holds every byte.
        Files.move(saved("").toPath(), saved(".tmp").toPath());
        server.enqueue(new MockResponse().setResponseCode(416));
        assertEquals("hello world", download());
    }

    @Test
    public void startsAgainWhenServerHasNoByteRanges() throws Exception {
        // The reply is a 200 without Accept-Ranges, so the stale bytes are discarded and the whole
        // body is written afresh.
        Files.write(saved(".tmp").toPath(), "junk".getBytes());
        server.enqueue(new MockResponse().setBody("hello world"));
        assertEquals("hello world", download());
    }

    @Test
    public void followsRedirect() throws Exception {
        // The 302 to /moved is followed with a second request, hence two requests counted.
        server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", server.url("/moved")));
        server.enqueue(ranged("hello world"));
        assertEquals("hello world", download());
        assertEquals(2, server.getRequestCount());
    }

    private void assertFailsWithCode(int code) {
        try {
            download();
            fail();
        } catch (DownloadException e) {
            assertEquals(code, e.getCode());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // A failed download must not leave a finished file.
        assertFalse(saved("").exists());
    }

    @Test
    public void failsOnErrorStatusOrMissingSpace() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        assertFailsWithCode(12);

        // The builder's private storageChecker is swapped by reflection for one that always
        // reports too little space.
        java.lang.reflect.Field storageChecker = ConfigSettings.Builder.class.getDeclaredField("storageChecker");
        storageChecker.setAccessible(true);
        storageChecker.set(builder, new DefaultStorageChecker() {
            @Override
            public boolean hasEnoughSpace(File file, long fileSize) {
                return false;
            }
        });
        server.enqueue(ranged("hello world"));
        // A failed space check gives code 11, distinct from the 12 that an error status gives.
        assertFailsWithCode(11);
    }
}
