/*
 * Checks XxteaCipher.encrypt against fixed outputs and tests its rules for padding the data and
 * for key length.
 */
package com.welbelio;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class XxteaCipherTest {
    private static String encrypt(String data, String key) {
        byte[] out = XxteaCipher.encrypt(data.getBytes(StandardCharsets.US_ASCII), key.getBytes(StandardCharsets.US_ASCII));
        // BigInteger(1, out) reads the bytes as unsigned, and a width of two digits per byte keeps
        // leading zeros: 8 bytes give 16 hex digits.
        return String.format("%0" + out.length * 2 + "x", new BigInteger(1, out));
    }

    @Test
    public void encryptsPaddedDataWithXxtea() {
        // "hello" + 3,3,3 as two words, reference value from the published XXTEA rounds
        assertEquals("37b506569a6b9e79", encrypt("hello", "0123456789abcdef"));
    }

    @Test
    public void padsToWholeWordsAndAtLeastTwo() {
        // Data that is already a whole number of words still grows by one word, from 8 to 12
        // bytes, while empty data stays empty.
        assertEquals(12, XxteaCipher.encrypt(new byte[8], new byte[16]).length);
        // "ab" + 6,6,6,6,6,6 as two words, encrypted like any other input
        assertEquals("2ae4bf16ef61a573", encrypt("ab", "0123456789abcdef"));
        assertEquals(0, XxteaCipher.encrypt(new byte[0], new byte[16]).length);
    }

    @Test
    public void dropsKeyBytesBeyondAWholeWordAndZeroFillsTheRest() {
        // The fifth key byte is dropped, so this key acts as 0123 with the rest filled with zero
        // bytes, as the next line shows.
        assertEquals("937dcfa24a946f2d", encrypt("hello", "01234"));
        assertEquals(encrypt("hello", "0123"), encrypt("hello", "0123\0\0\0\0"));
    }
}
