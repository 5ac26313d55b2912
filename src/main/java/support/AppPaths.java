/*
 * Normalizes a directory path so that a file name can be appended to it directly.
 */
package support;

import java.io.File;

/**
 * Directory paths that file names are appended to.
 */
public final class AppPaths {
    private AppPaths() {
    }

    /** The path with exactly one trailing separator, e.g. "/data/files" gives "/data/files/". */
    public static String withSeparator(String path) {
        // A null or empty path gives the separator alone, so a file name appended to it becomes a
        // path from the root.
        if (path == null || path.isEmpty()) {
            return File.separator;
        }
        return path.endsWith(File.separator) ? path : path + File.separator;
    }
}
