package com.belsatra.weixiao.controller.utils;

import java.security.MessageDigest;

public class StringUtil {

    /** The lower-case hex MD5 of the UTF-8 bytes of str. */
    public static String getMD5Str(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The 0xff mask prints negative bytes as two hex digits, so -1 becomes ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure yields the empty string instead of an exception.
            return "";
        }
    }

    public static boolean isEmpty(String str) {
        // A whitespace-only string counts as empty, as null does.
        return str == null || str.trim().length() == 0;
    }
}
