/*
 * Stand-in for blankj utilcode's ConvertUtils: bytes2HexString(bytes) is the upper-case hex text
 * of the bytes, "" for null or empty input.
 */
package com.blankj.utilcode.util;

public final class ConvertUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String bytes2HexString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
