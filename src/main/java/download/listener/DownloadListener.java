/*
 * Receives the lifecycle callbacks of one download, each with its DownloadInfo, from waiting
 * through byte progress to an end, completion or existing-file outcome that carries a File or a
 * DownloadException. Only onPrepare and onComplete declare that they may throw DownloadException.
 */
package download.listener;

import app.config.setup.DownloadException;

import com.pelrizo.support.download.entity.DownloadInfo;

import java.io.File;

public interface DownloadListener {

    void onWait(DownloadInfo downloadInfo);

    void onStart(DownloadInfo downloadInfo);

    void onPause(DownloadInfo downloadInfo);

    void onCancel(DownloadInfo downloadInfo);

    void onPrepare(DownloadInfo downloadInfo) throws DownloadException;

    /**
     * 下载过程中回调
     *
     * @param currentBytes 当前进度
     * @param totalBytes   总大小
     */
    void onProgress(DownloadInfo downloadInfo, long currentBytes, long totalBytes);

    void onEnd(DownloadInfo downloadInfo, DownloadException e);

    void onExist(DownloadInfo downloadInfo, File file);

    void onComplete(DownloadInfo downloadInfo, File file) throws DownloadException;

    void onNoMemory(DownloadInfo downloadInfo);
}
