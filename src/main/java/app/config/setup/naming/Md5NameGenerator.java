/*
 * Names a download file from its URL by taking the MD5 digest of the URL's bytes, reading it as a
 * signed number, making it positive and writing it in base 36. A null or empty URL gives an empty
 * name.
 */
package app.config.setup.naming;

import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 基于MD5的命名生成器
 */
public class Md5NameGenerator implements NameGenerator {

    /**
     * 计算MD5摘要，返回摘要字节数组
     */
    private byte[] md5(byte[] data) {
        MessageDigest digest;
        byte[] md5Data = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            md5Data = digest.digest();
        } catch (NoSuchAlgorithmException ignored) {
        }
        return md5Data;
    }

    /**
     * 生成文件名
     */
    @Override
    public String generateFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        byte[] data = md5(url.getBytes());
        // The digest bytes are read as two's complement, so a first byte of 0x80 or above gives a
        // negative value, which abs then flips.
        BigInteger bigInteger = new BigInteger(data);
        return bigInteger.abs().toString(36);
    }
}
