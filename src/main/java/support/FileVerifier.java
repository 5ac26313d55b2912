/*
 * Compares a file's SHA-1 hex digest with the text stored in a companion hash file.
 */
package support;

import app.support.DigestUtils;
import app.support.FileUtils;

import java.io.File;

/**
 * Checks a stored file against the hash HashHelper.writeHash wrote for it.
 */
public class FileVerifier {

    /** True only when both files exist and the file's SHA-1 matches the hash file. */
    public static boolean verify(String file, String hashFile) {
        if (!new File(file).isFile() || !new File(hashFile).isFile()) {
            return false;
        }
        String hash = DigestUtils.sha1FileHex(new File(file));
        String stored = FileUtils.readFileContent(hashFile, false);
        // The stored text is trimmed before comparing, so a trailing newline in the hash file does
        // not cause a mismatch; a null or empty digest always fails.
        return hash != null && !hash.isEmpty() && stored != null && hash.equals(stored.trim());
    }
}
