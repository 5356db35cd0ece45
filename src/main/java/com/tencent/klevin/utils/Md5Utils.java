/*
 * Hashes a string's UTF-8 bytes with MD5 and formats the 16 digest bytes as 32 lowercase hex
 * characters.
 */
package com.tencent.klevin.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 十六进制摘要。 */
public final class Md5Utils {
    private Md5Utils() {
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                // Masking with 0xff stops a negative byte from sign-extending, e.g. byte -1
                // formats as "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required of every Java platform, so a missing algorithm is treated as an
            // impossible state.
            throw new IllegalStateException(e);
        }
    }
}
