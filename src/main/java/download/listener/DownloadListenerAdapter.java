/*
 * Gives empty bodies for most DownloadListener callbacks, so a subclass overrides only the stages
 * it handles; the empty onPrepare and onComplete never throw.
 */
package download.listener;

import app.config.setup.DownloadException;

import com.pelrizo.support.download.entity.DownloadInfo;

import java.io.File;

/**
 * onProgress, onEnd and onExist have no body here, so every concrete subclass must implement those
 * three.
 */
public abstract class DownloadListenerAdapter implements DownloadListener {
    public DownloadListenerAdapter() {
    }

    @Override
    public void onWait(DownloadInfo downloadInfo) {

    }

    @Override
    public void onStart(DownloadInfo downloadInfo) {

    }

    @Override
    public void onPause(DownloadInfo downloadInfo) {

    }

    @Override
    public void onCancel(DownloadInfo downloadInfo) {

    }

    @Override
    public void onPrepare(DownloadInfo downloadInfo) throws DownloadException {

    }

    @Override
    public void onComplete(DownloadInfo downloadInfo, File file) throws DownloadException {

    }

    @Override
    public void onNoMemory(DownloadInfo downloadInfo) {

    }
}
