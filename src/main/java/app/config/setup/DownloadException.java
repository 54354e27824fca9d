/*
 * Carries a numeric failure code next to the message. The one-argument constructor leaves code at
 * 0, and setCode can change it after the exception is created.
 */
package app.config.setup;

/**
 * 下载异常，code 说明失败原因（如 11 空间不足，12 请求失败）
 */
public class DownloadException extends Exception {

    private int code;

    public DownloadException(String message) {
        super(message);
    }

    public DownloadException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
