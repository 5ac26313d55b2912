/*
 * Turns a password into a key of the requested length by hashing it once with SHA-256 and cutting
 * or padding the digest.
 */
package app.support;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Derives a fixed-size key from a password: the first sizeInBytes bytes of its SHA-256 digest (up to 32).
 */
public class KeyDeriver {

    public static byte[] derive(byte[] password, int sizeInBytes) {
        try {
            // Arrays.copyOf truncates the 32-byte digest, pads sizes past 32 with zero bytes and
            // throws for a negative size; derive(p, 16) gives the first 16 digest bytes.
            return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(password), sizeInBytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
