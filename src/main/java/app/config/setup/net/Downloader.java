package app.config.setup.net;

import app.config.setup.ConfigSettings;
import app.config.setup.DownloadException;

import com.pelrizo.support.download.entity.DownloadInfo;

/**
 * 下载器
 */
public interface Downloader {

    /**
     * 下载监听器
     * <p>当下载进度发生变化时候，可以通过此监听器获取下载进度状态</p>
     */
    interface ProgressListener {
        /**
         * 下载进度发生变化监听器
         *
         * @param info     DownloadInfo
         * @param progress 下载的进度
         * @param max      下载文件的大小
         */
        void onProgress(DownloadInfo info, long progress, long max);
    }

    /**
     * 下载文件
     *
     * @param info     下载任务实体
     * @param config   下载配置
     * @param listener 下载文件的进度监听器
     */
    void download(DownloadInfo info, ConfigSettings config, Downloader.ProgressListener listener)
            throws DownloadException;

    /**
     * 取消下载
     */
    void cancel();

    /**
     * 获取一个新的Downloader实例
     *
     * @return 新的Downloader实例
     */
    Downloader getDownloader();

    /**
     * 暂停下载
     */
    void pause();

}
