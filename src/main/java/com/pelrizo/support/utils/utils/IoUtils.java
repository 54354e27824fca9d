package com.pelrizo.support.utils.utils;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

@SuppressWarnings("unused")
public final class IoUtils {

    /** Byte count in 1 KB. */
    public static final BigInteger KB = BigInteger.valueOf(1024);

    /** Byte count in 1 MB. */
    public static final BigInteger MB = KB.multiply(KB);

    /** Byte count in 1 GB. */
    public static final BigInteger GB = KB.multiply(MB);

    /** Byte count in 1 TB. */
    public static final BigInteger TB = KB.multiply(GB);

    /** Byte count in 1 PB. */
    public static final BigInteger PB = KB.multiply(TB);

    /** Byte count in 1 ZB. */
    public static final BigInteger ZB = BigInteger.valueOf(1024).multiply(BigInteger.valueOf(1152921504606846976L));

    static {
        // Separators and the EB / YB sizes are evaluated but not kept.
        char separatorChar = File.separatorChar;
        System.getProperty("line.separator");
        KB.multiply(PB);
        KB.multiply(ZB);
    }

    /**
     * 关闭流
     * @param closeable Closeable
     */
    public static void closeQuietly(Closeable closeable) {
        // Only IOException is swallowed; runtime exceptions from close still propagate.
        try {
            if (null != closeable) {
                closeable.close();
            }
        } catch (IOException ioE) {
            // Do nothing.
        }
    }

    /**
     * Close stream quietly.
     * @param inputStream InputStream
     */
    @Deprecated
    public static void closeQuietlyStream(InputStream inputStream) {
        closeQuietly(inputStream);
    }

    /**
     * copy streams to int
     *
     * @param input InputStream
     * @param output OutputStream
     * @return count of copied bytes.
     * @throws IOException can't read/write
     */
    public static int copyToInt(InputStream input, OutputStream output) throws IOException {
        // When -1 is returned, all bytes have already been copied; only the count exceeded
        // Integer.MAX_VALUE.
        long result = copy(input, output);
        if (result > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) result;
    }

    /**
     * copy streams to Long
     *
     * @param input InputStream
     * @param output OutputStream
     * @return count of copied bytes.
     * @throws IOException can't read/write
     */
    public static long copy(InputStream input, OutputStream output) throws IOException {
        return copyWithBuffer(input, output, new byte[8192]);
    }

    public static byte[] readToBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The count is ignored; the array holds everything read up to end of stream.
        copyToInt(inputStream, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * Reads until -1 and neither closes nor flushes either stream. The buffer must be non-empty: a
     * zero-length read returns 0, never -1, so the loop would not end.
     */
    public static long copyWithBuffer(InputStream input, OutputStream output, byte[] buffer) throws IOException {
        long count = 0;
        int n;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path)) {
            // An empty or null path counts as already deleted.
            return true;
        }
        return delete(new File(path));
    }

    public static boolean delete(File file) {
        if (null == file) {
            return true;
        }
        // A path that does not exist counts as success.
        if (!file.exists()) {
            return true;
        }
        if (file.isFile()) {
            return file.delete();
        }
        if (file.isDirectory()) {
            File[] fileList = file.listFiles();
            // listFiles() returns null when the directory can't be read
            if (null != fileList) {
                // Children are removed depth first and their results ignored; the final directory
                // delete fails if anything was left behind.
                for (File tmpFile : fileList) {
                    if (tmpFile.isFile()) {
                        tmpFile.delete();
                    } else if (tmpFile.isDirectory()) {
                        delete(tmpFile);
                    }
                }
            }
            return file.delete();
        }
        // Something that exists but is neither file nor directory reports false.
        return false;
    }
}
