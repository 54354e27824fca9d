package app.config.setup.net;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HttpConnection工厂类
 */
public final class ConnectionFactory {

    /**
     * 获取HTTP链接
     *
     * @param url      The url.
     * @param offset   The offset the requested range starts at
     *
     * @return HttpURLConnection
     *
     * @throws IOException if an I/O error occurs
     */
    public static HttpURLConnection openConnection(String url, long offset) throws IOException {
        // Escapes only characters outside this set, so URL delimiters and existing %-escapes pass
        // through unchanged.
        final String encodedUrl = Uri.encode(url, "@#& =*+-_.,:!?()/~'%");
        final URL realUrl = new URL(encodedUrl);
        HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(20000);
        // Asks for bytes from the offset to the end; offset 0 requests the whole file.
        connection.addRequestProperty("RANGE", "bytes=" + offset + "-");
        return connection;
    }

}
