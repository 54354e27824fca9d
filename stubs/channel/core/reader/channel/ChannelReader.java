package channel.core.reader.channel;

import android.content.Context;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Stand-in for the channel-reader SDK: reads the install channel that packaging wrote into the
 * APK, as an empty entry named META-INF/channel_NAME, and gives the default where there is none.
 */
public final class ChannelReader {
    private static final String PREFIX = "META-INF/channel_";

    private ChannelReader() {
    }

    public static String getChannel(Context context, String defaultChannel) {
        String apk = context.getApplicationInfo().sourceDir;
        if (apk == null) {
            return defaultChannel;
        }
        try (ZipFile zip = new ZipFile(apk)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(PREFIX) && name.length() > PREFIX.length()) {
                    return name.substring(PREFIX.length());
                }
            }
        } catch (Exception ignored) {
        }
        return defaultChannel;
    }
}
