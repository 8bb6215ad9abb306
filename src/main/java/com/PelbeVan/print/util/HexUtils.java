/*
 * Converts between bytes and hex text and offers small byte and array helpers: formatting bytes,
 * parsing hex, big-endian int encoding and reversing any array through reflection.
 */
package com.PelbeVan.print.util;

import java.lang.reflect.Array;

/**
 * 十六进制与字节的转换
 */
public class HexUtils {

    /**
     * 前 len 个字节，小写，每字节两位，以空格分隔，如 "1b 40 0a"。
     */
    public static String toHexString(byte[] bytes, int len) {
        StringBuilder sb = new StringBuilder(len * 3);
        for (int i = 0; i < len; i++) {
            if (i > 0) sb.append(' ');
            // Masking after the shift makes negative bytes print correctly: 0x9b is -101, and
            // (-101>>4)&0xF is 9, giving "9b".
            sb.append(Character.forDigit((bytes[i] >> 4) & 0xF, 16)).append(Character.forDigit(bytes[i] & 0xF, 16));
        }
        return sb.toString();
    }

    /**
     * 十六进制文本（空白忽略）转为字节。
     */
    public static byte[] hexToBytes(String hex) {
        hex = hex.replaceAll("\\s", "");
        // An odd character count drops the last digit, because the length is halved with integer
        // division.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // A non-hex pair throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * 文本各字节的十六进制（小写，无分隔）。
     */
    public static String stringToHex(String str) {
        // Uses the platform default charset, so non-ASCII text can differ between devices.
        return toHexString(str.getBytes(), str.getBytes().length).replaceAll(" ", "");
    }

    /**
     * 十六进制文本转为字节，同 hexToBytes。
     */
    public static byte[] bytesToInt(String hex) {
        return hexToBytes(hex);
    }

    /**
     * 高位在前的 4 个字节。
     */
    public static byte[] intToBytes(int value) {
        // 0x01020304 becomes {01, 02, 03, 04}.
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * 数组倒序后的副本。
     */
    public static Object reverse(Object array) {
        int n = Array.getLength(array);
        // A new array of the same component type is created, so primitive arrays work as well; a
        // non-array argument throws IllegalArgumentException.
        Object result = Array.newInstance(array.getClass().getComponentType(), n);
        for (int i = 0; i < n; i++) {
            Array.set(result, i, Array.get(array, n - 1 - i));
        }
        return result;
    }
}
