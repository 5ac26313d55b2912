/*
 * Thin wrappers over DigestUtils' SHA-1 helpers: hash returns a string's hex digest, and writeHash
 * stores a file's digest as UTF-8 text, replacing whatever the hash file held.
 */
package app.support;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Short digests: the SHA-1 hex of a string (the "y=" field of signed URLs) or of a file.
 */
public class HashHelper {

    public static String hash(String text) {
        return DigestUtils.sha1StringHex(text);
    }

    /**
     * Writes the SHA-1 hex of file into hashFile; a file that cannot be read gives an empty hash file.
     */
    public static void writeHash(String file, String hashFile) {
        String hash = DigestUtils.sha1FileHex(new File(file));
        try {
            Files.write(new File(hashFile).toPath(), (hash == null ? "" : hash).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A failed write is only logged, so the caller cannot tell that it happened.
            Logger.error(DigestUtils.TAG, "writeHash ", e);
        }
    }
}
