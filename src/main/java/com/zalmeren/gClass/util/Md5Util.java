/*
 * Hashes bytes or a string with MD5 and spells the digest in hex; toMD5 passes the string's bytes,
 * in the platform's default charset, to getMessageDigest.
 */
package com.zalmeren.gClass.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /** The MD5 of the bytes as 32 lower-case hex digits. */
    public static String getMessageDigest(byte[] buffer) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(buffer)) {
                // b & 0xff turns the signed byte into 0 to 255, so -1 prints as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toMD5(String text) {
        return getMessageDigest(text.getBytes());
    }
}
