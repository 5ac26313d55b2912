/*
 * Computes SHA-1, SHA-256 and SHA-512 digests of files, strings and byte arrays through
 * java.security.MessageDigest, either as raw bytes or as text from HexUtils.encode. digestFile,
 * digestString and digestBytes do the hashing and report failure by logging and returning null.
 * The *Hex methods wrap those three, and the sha1, sha256 and sha512 methods only fix the
 * algorithm name. Each call gets its own MessageDigest, so calls share no state.
 */
package app.support;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 *  进行 SHA-1、SHA-256、SHA-512 计算
 */
public class DigestUtils {

    /**
     * Standard algorithm names passed to MessageDigest.getInstance; their digests are 20, 32 and
     * 64 bytes long.
     */
    public static final String SHA1_ALGORITHM = "SHA-1";
    public static final String SHA256_ALGORITHM = "SHA-256";
    public static final String SHA512_ALGORITHM = "SHA-512";

    /**
     * Log tag for every error this class reports, equal to the simple class name "DigestUtils".
     */
    public static final String TAG = DigestUtils.class.getSimpleName();

    /**
     * Streams the file through the digest in reads of at most 1024 bytes, so memory use stays
     * fixed whatever the file size; a 2500-byte file might be fed as 1024, 1024 and 452 bytes. A
     * null path, a directory or a missing file returns null. An unknown algorithm or a read error
     * is caught by the broad catch, logged, and also returns null.
     */
    public static byte[] digestFile(File input, String algorithm) {
        if (input == null || !input.isFile() || !input.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            in = new FileInputStream(input);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            return md.digest();
        } catch (Exception e) {
            Logger.error(TAG, "digestFile ", e);
        } finally {
            // The stream is closed on every path, after success or failure; a failed close is only
            // logged and does not change the result already chosen.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.error(TAG, "digestFile ", e);
                }
            }
        }
        return null;
    }

    /**
     * Hashes the string's bytes in the platform default charset, so results for non-ASCII text
     * depend on that charset. Null or empty input returns null without hashing, and an unknown
     * algorithm is logged and gives null.
     */
    public static byte[] digestString(String input, String algorithm) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            return md.digest(input.getBytes());
        } catch (NoSuchAlgorithmException e) {
            Logger.error(TAG, algorithm, e);
        }
        return null;
    }

    /**
     * Unlike digestString, an empty array is hashed and gives the algorithm's empty-input digest;
     * only null returns null.
     */
    public static byte[] digestBytes(byte[] input, String algorithm) {
        if (input == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            return md.digest(input);
        } catch (NoSuchAlgorithmException e) {
            Logger.error(TAG, algorithm, e);
        }
        return null;
    }

    /**
     * Null input returns null directly; any other failure inside digestFile still reaches
     * HexUtils.encode as a null array.
     */
    public static String digestFileHex(File input, String algorithm) {
        if (input == null) {
            return null;
        }
        return HexUtils.encode(digestFile(input, algorithm));
    }

    /**
     * Returns the input itself when it is null or empty, so "" gives "" rather than null.
     */
    public static String digestStringHex(String input, String algorithm) {
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        return HexUtils.encode(digestString(input, algorithm));
    }

    public static String digestBytesHex(byte[] input, String algorithm) {
        if (input == null) {
            return null;
        }
        return HexUtils.encode(digestBytes(input, algorithm));
    }

    /**
     * Each shortcut below fixes the algorithm and keeps the null and failure rules of the method
     * it calls.
     */
    public static byte[] sha1File(File input) {
        return digestFile(input, SHA1_ALGORITHM);
    }

    public static byte[] sha1String(String input) {
        return digestString(input, SHA1_ALGORITHM);
    }

    public static String sha1FileHex(File input) {
        return digestFileHex(input, SHA1_ALGORITHM);
    }

    public static String sha1StringHex(String input) {
        return digestStringHex(input, SHA1_ALGORITHM);
    }

    public static String sha1BytesHex(byte[] input) {
        return digestBytesHex(input, SHA1_ALGORITHM);
    }

    public static byte[] sha256File(File input) {
        return digestFile(input, SHA256_ALGORITHM);
    }

    public static byte[] sha256String(String input) {
        return digestString(input, SHA256_ALGORITHM);
    }

    public static String sha256FileHex(File input) {
        return digestFileHex(input, SHA256_ALGORITHM);
    }

    public static String sha256StringHex(String input) {
        return digestStringHex(input, SHA256_ALGORITHM);
    }

    public static String sha256BytesHex(byte[] input) {
        return digestBytesHex(input, SHA256_ALGORITHM);
    }

    public static byte[] sha512File(File input) {
        return digestFile(input, SHA512_ALGORITHM);
    }

    public static byte[] sha512String(String input) {
        return digestString(input, SHA512_ALGORITHM);
    }

    public static String sha512FileHex(File input) {
        return digestFileHex(input, SHA512_ALGORITHM);
    }

    public static String sha512StringHex(String input) {
        return digestStringHex(input, SHA512_ALGORITHM);
    }

    public static String sha512BytesHex(byte[] input) {
        return digestBytesHex(input, SHA512_ALGORITHM);
    }
}
