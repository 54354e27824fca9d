/*
 * Fetches info's URL into a name.tmp file, resuming from that file's length with a Range request,
 * and renames it to the generated name once its length matches the expected size. download runs
 * the steps in this order: check the directory, keep or delete an existing final file, open the
 * ranged connection and follow redirects, handle 416 and error codes, set the size, check free
 * space, then run the append loop. The volatile flags set by pause and cancel are polled between
 * steps and per buffer. Stopping returns quietly and leaves the temp file in place for a later
 * resume.
 */
package app.config.setup.net;

import app.config.setup.ConfigSettings;
import app.config.setup.DownloadException;
import com.pelrizo.support.utils.utils.IoUtils;

import android.text.TextUtils;

import com.pelrizo.support.download.entity.DownloadInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

/**
 * Http下载器
 */
public final class HttpDownloader implements Downloader {

    // 缓冲区大小
    private static final int    BUFFER_SIZE      = 32 * 1024; // 32KB

    // 文件临时扩展名
    private static final String TMP_FILE_EXTEND  = ".tmp";

    // Range标志
    private static final String ACCEPT_RANGES    = "Accept-Ranges";

    // Redirect重定向标志
    private static final String LOCATION         = "Location";

    // Redirect最大次数
    private static final int    MAX_REDIRECTS    = 5;

    private volatile     boolean cancelled        = false;  // 任务是否取消
    private volatile     boolean paused           = false;  // 任务是否暂停

    /**
     * 重定向
     *
     * @param conn  连接
     * @param offset the offset the Range starts at
     *
     * @return 重定向后的连接
     *
     * @throws Exception 连接失败或重定向次数过多
     */
    private HttpURLConnection followRedirects(HttpURLConnection conn, long offset) throws Exception {
        int redirectCount = 0;
        // Follows up to MAX_REDIRECTS 3xx hops; each new request keeps the given Range offset.
        while (conn.getResponseCode() / 100 == 3 && redirectCount < MAX_REDIRECTS) {
            String url = conn.getHeaderField(LOCATION);
            conn = ConnectionFactory.openConnection(url, offset);
            redirectCount++;
            // A stop request ends the loop early and returns the latest connection unchecked;
            // download's own checks come after it.
            if (cancelled || paused) return conn;
        }
        // The cap is checked by count alone: after five followed hops this throws code 10,
        // whatever the fifth response was.
        if (redirectCount >= MAX_REDIRECTS) throw new DownloadException("redirect too many times(>= 5)", 10);
        return conn;
    }

    /**
     * 下载
     */
    @Override
    public void download(DownloadInfo info, ConfigSettings config, Downloader.ProgressListener listener) throws DownloadException {
        if (cancelled || paused) return;
        HttpURLConnection conn;
        RandomAccessFile tmpRandomAccessFile = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            if (!config.getStorageChecker().ensureDirectory(info.getSavePath())) {
                throw new IllegalArgumentException("savePath is invalid");
            }
            String fileName = config.getNameGenerator().generateFileName(info.getUrl());
            File oFile = new File(info.getSavePath(), fileName);
            if (oFile.exists() && oFile.isFile()) {
                // A size of 0 is taken as not yet known, so a request from offset 0 reads
                // Content-Length. getContentLength gives -1 when none is sent, and isComplete then
                // accepts the existing file.
                if (info.getFileSize() == 0) {
                    conn = ConnectionFactory.openConnection(info.getUrl(), 0);
                    conn = followRedirects(conn, 0);
                    info.setFileSize(conn.getContentLength());
                    conn.disconnect();
                }
                if (config.getStorageChecker().isComplete(oFile, info)) {
                    return;
                } else {
                    oFile.delete();
                }
            }
            if (cancelled || paused) return;
            File tmpFile = new File(info.getSavePath(), fileName + TMP_FILE_EXTEND);
            // The Range starts at the temp file's length: with 1000 bytes already saved, the
            // header asks for bytes=1000-.
            conn = ConnectionFactory.openConnection(info.getUrl(), tmpFile.length());
            conn = followRedirects(conn, tmpFile.length());
            // 416: the temp file already holds every byte, so it only takes the final name.
            if (conn.getResponseCode() == 416) {
                info.setFileSize(tmpFile.length());
                if (!tmpFile.renameTo(new File(info.getSavePath(), fileName))) throw new IOException("rename failed");
                return;
            }
            if (conn.getResponseCode() / 100 > 3) {
                DownloadException e = new DownloadException("request failed with respond code " + conn.getResponseCode());
                e.setCode(12);
                throw e;
            }
            // A whole body (no 206) without byte-range support drops the partial temp file; its
            // length then reads 0.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL
                    && !TextUtils.equals(conn.getHeaderField(ACCEPT_RANGES), "bytes") && tmpFile.exists())
                tmpFile.delete();
            // Content-Length counts only the bytes still to come, so the saved length is added:
            // 1000 saved plus 4000 remaining gives 5000. For a fresh file sent without
            // Content-Length, this is -1 + 0 = -1, which turns off progress callbacks.
            info.setFileSize(conn.getContentLength() + tmpFile.length());
            InputStream inputStream = conn.getInputStream();
            if (cancelled || paused) {
                IoUtils.closeQuietly(inputStream);
                return;
            }
            if (conn.getResponseCode() / 100 > 3) {
                IoUtils.closeQuietly(inputStream);
                throw new DownloadException("request failed with respond code " + conn.getResponseCode(), 12);
            }
            // Only the remaining byte count is checked against free space, because the saved part
            // is already on disk.
            if (!config.getStorageChecker().hasEnoughSpace(tmpFile, conn.getContentLength())) {
                IoUtils.closeQuietly(inputStream);
                throw new DownloadException("not enough free space", 11);
            }
            bufferedInputStream = new BufferedInputStream(inputStream, BUFFER_SIZE);
            // Mode rwd writes each chunk's content to the device synchronously. Seeking to the
            // current length appends after the resumed bytes, or starts at 0 for a new file.
            tmpRandomAccessFile = new RandomAccessFile(tmpFile, "rwd");
            tmpRandomAccessFile.seek(tmpFile.length());
            byte[] buffer = new byte[BUFFER_SIZE];
            int length = -1;
            long progress = tmpFile.length();
            while ((length = bufferedInputStream.read(buffer)) != -1) {
                // Returning here keeps the partial temp file. The finally block closes both
                // streams, and the next call resumes from the file's length.
                if (cancelled || paused) return;
                tmpRandomAccessFile.write(buffer, 0, length);
                progress += length;
                if (info.getFileSize() != -1 && listener != null) listener.onProgress(info, progress, info.getFileSize());
            }
            // The final name appears only for a complete file; an incomplete temp file is deleted,
            // so the next attempt starts from zero. A failed rename is an IOException (code 14).
            if (config.getStorageChecker().isComplete(tmpFile, info)) {
                if (!tmpFile.renameTo(new File(info.getSavePath(), fileName))) throw new IOException("rename failed");
            } else {
                tmpFile.delete();
                throw new DownloadException("the download file is incomplete", 9);
            }
        } catch (DownloadException e) {
            throw e;
        } catch (IOException e) {
            // Any IOException, including the rename failures thrown above, leaves as code 14.
            // Other exceptions, such as the invalid savePath, become code 15.
            throw new DownloadException("IOException", 14);
        } catch (Exception e) {
            throw new DownloadException("other exception", 15);
        } finally {
            IoUtils.closeQuietly(bufferedInputStream);
            IoUtils.closeQuietly(tmpRandomAccessFile);
        }
    }

    @Override
    public void cancel() {
        // Neither flag is ever reset, so once stopped, an instance returns at once from every
        // later download call; getDownloader gives a fresh instance for new work.
        cancelled = true;
    }

    @Override
    public Downloader getDownloader() {
        return new HttpDownloader();
    }

    @Override
    public void pause() {
        paused = true;
    }

}
