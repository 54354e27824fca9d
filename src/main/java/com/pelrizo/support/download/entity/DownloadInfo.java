/*
 * Holds one download's URL and save directory, both fixed at construction, plus a settable file
 * size that reads 0 until setFileSize is called.
 */
package com.pelrizo.support.download.entity;

/**
 * 下载任务实体：下载地址、保存目录和文件大小（-1 表示未知）
 */
public class DownloadInfo {

    private final String url;
    private final String savePath;
    private long fileSize;

    public DownloadInfo(String url, String savePath) {
        this.url = url;
        this.savePath = savePath;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
