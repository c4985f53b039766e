package com.melredor.sdk.utils;

/**
 * Standard Base64; decoding skips line breaks so PEM-style keys read too.
 */
public class Base64 {
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
