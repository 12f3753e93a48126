/*
 * Hashes text to a fixed-width hex key, as used to name cached image files.
 */
package com.wellaren.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashHelper {
    private HashHelper() {
    }

    /**
     * The MD5 digest of the text, as 32 hex digits.
     */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Sign flag 1 keeps the number positive, and %032x pads leading zeros. A digest
            // starting with a zero byte therefore still gives 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
