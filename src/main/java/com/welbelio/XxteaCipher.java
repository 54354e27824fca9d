package com.welbelio;

/**
 * Pads data and encrypts it with XXTEA; the key is read as little-endian words.
 */
public final class XxteaCipher {

    private static int blockSize = 4;

    /**
     * Pads the data to a multiple of blockSize (every padding byte holds the
     * padding length) and encrypts it with XXTEA.
     */
    public static byte[] encrypt(byte[] data, byte[] key) {
        if (data.length == 0) {
            return data;
        }
        int length = data.length;
        // Padding is between 1 and 4 bytes, and more for inputs of 1 to 3 bytes, which are padded
        // to two words because XXTEA needs at least two. For example, 5 bytes get padding 3 and a
        // padded length of 8, 8 bytes get a whole extra block of padding 4 and a padded length of
        // 12, and 2 bytes get padding 6 and a padded length of 8.
        int paddedLength = Math.max(((length / blockSize) + 1) * blockSize, blockSize * 2);
        int padding = paddedLength - length;
        byte[] padded = new byte[paddedLength];
        System.arraycopy(data, 0, padded, 0, data.length);
        for (; length < paddedLength; length++) {
            padded[length] = (byte) padding;
        }
        int[] values = toIntArray(padded);
        int[] keyWords = toIntArray(key);
        int last = values.length - 1;
        if (last > 0) {
            // A key shorter than 16 bytes is zero-filled to four words. Only words 0 to 3 are ever
            // indexed.
            if (keyWords.length < 4) {
                int[] fullKey = new int[4];
                System.arraycopy(keyWords, 0, fullKey, 0, keyWords.length);
                keyWords = fullKey;
            }
            int z = values[last];
            // For example, two words give 52/2+6 = 32 rounds.
            int rounds = 52 / (last + 1) + 6;
            int sum = 0;
            while (true) {
                int remaining = rounds - 1;
                if (rounds <= 0) {
                    break;
                }
                // sum += 0x9E3779B9
                sum -= 1640531527;
                int e = (sum >>> 2) & 3;
                int p;
                int next;
                for (p = 0; p < last; p = next) {
                    next = p + 1;
                    int y = values[next];
                    int current = values[p];
                    z = ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (y ^ sum) + (z ^ keyWords[p & 3 ^ e])) + current;
                    values[p] = z;
                }
                int y = values[0];
                int current = values[last];
                z = ((z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (y ^ sum) + (z ^ keyWords[e ^ p & 3])) + current;
                values[last] = z;
                rounds = remaining;
            }
        }
        // Unpacks words little-endian, the inverse of toIntArray.
        int outLength = values.length << 2;
        byte[] out = new byte[outLength];
        for (int i = 0; i < outLength; i++) {
            out[i] = (byte) ((values[i >>> 2] >>> ((i & 3) << 3)) & 0xff);
        }
        return out;
    }

    /** Packs bytes into little-endian ints. */
    private static int[] toIntArray(byte[] bytes) {
        // Trailing bytes beyond a multiple of 4 are dropped.
        int[] result = new int[bytes.length >>> 2];
        int length = result.length << 2;
        for (int i = 0; i < length; i++) {
            result[i >>> 2] |= (bytes[i] & 0xff) << ((i & 3) << 3);
        }
        return result;
    }
}
