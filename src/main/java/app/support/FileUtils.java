/*
 * Static helpers that read small files as numbers, text, line lists or raw bytes, and write
 * strings or bytes back to files. Each file reader first checks fileExists and returns its
 * fallback (a default value, empty string, empty list or null) when the path is missing. Most
 * readers then wrap a FileInputStream in an InputStreamReader and BufferedReader, swallow or log
 * failures through Logger under TAG, and release the streams in a finally block through
 * closeStreams. Nothing besides TAG is shared between calls, because every method opens and closes
 * its own streams, so the methods can be called in any order.
 */
package app.support;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    /**
     * Log tag passed to Logger by every error log in this class.
     */
    public static final String TAG = "tg0";

    /**
     * Each line overwrites defaultValue, so the result is the integer on the last line that
     * parses. A parse failure is swallowed and ends the loop with the value held so far; for
     * example, "7\n\n" yields 7 because the empty second line throws. An empty file returns the
     * default.
     */
    public static int readIntFromFile(String path, int defaultValue) {
        if (!fileExists(path)) {
            return defaultValue;
        }
        FileInputStream in = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;
        try {
            in = new FileInputStream(path);
            isr = new InputStreamReader(in);
            reader = new BufferedReader(isr);
            String line = "";
            while ((line = reader.readLine()) != null) {
                defaultValue = Integer.parseInt(line.trim());
            }
        } catch (Exception e) {

        } finally {
            // closeStreams takes one InputStream and one Reader, so two calls are needed: the
            // first closes the file stream and the InputStreamReader, and the second closes the
            // BufferedReader.
            closeStreams(in, null, isr);
            closeStreams(null, null, reader);
        }
        return defaultValue;
    }

    /**
     * Follows the same last-line rule as readIntFromFile but parses longs. Parse errors are logged
     * here rather than swallowed. FileNotFoundException stays silent, for example when the file
     * disappears between the exists check and the open.
     */
    public static long readLongFromFile(String path, long defaultValue) {
        if (!fileExists(path)) {
            return defaultValue;
        }
        FileInputStream in = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;
        try {
            in = new FileInputStream(path);
            isr = new InputStreamReader(in);
            reader = new BufferedReader(isr);
            String line = "";
            while ((line = reader.readLine()) != null) {
                defaultValue = Long.parseLong(line.trim());
            }
        } catch (FileNotFoundException e) {

        } catch (Exception e) {
            Logger.error(TAG, "readFileAsLong ", e);
        } finally {
            closeStreams(in, null, isr);
            closeStreams(null, null, reader);
        }
        return defaultValue;
    }

    /**
     * Scans lines shaped like "key: value" and returns the first nonzero key90 value, or the
     * negated key80 value. A line containing neither key must be a bare number; each such number
     * overwrites the running value.
     */
    public static Long readLongByKey(String path, String key80, String key90, long defaultValue) {
        if (!fileExists(path)) {
            return defaultValue;
        }
        // The value is taken to start right after the key followed by ": ", so both prefixes are
        // built once before the loop.
        String key90Prefix = key90 + ": ";
        String key80Prefix = key80 + ": ";
        FileInputStream in = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;
        try {
            in = new FileInputStream(path);
            isr = new InputStreamReader(in);
            reader = new BufferedReader(isr);
            String line = "";
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // A nonzero key90 value ends the scan at once. A zero or unparsable value falls
                // through, and the key80 check and bare-number parse below then run on the already
                // stripped text.
                if (line.contains(key90)) {
                    line = line.substring(line.indexOf(key90Prefix) + key90Prefix.length());
                    try {
                        defaultValue = Long.parseLong(line);
                        if (defaultValue != 0) {
                            break;
                        }
                    } catch (NumberFormatException e) {
                        Logger.error(TAG, e.getMessage(), e);
                    }
                }
                // The key80 value is always made negative: with key80 "B", both "B: 12" and "B:
                // -12" give -12. The loop stops here even when parsing fails, and the previous
                // value is kept.
                if (line.contains(key80)) {
                    line = line.substring(line.indexOf(key80Prefix) + key80Prefix.length());
                    try {
                        defaultValue = Math.abs(Long.parseLong(line)) * -1;
                    } catch (NumberFormatException e) {
                        Logger.error(TAG, e.getMessage(), e);
                    }
                    break;
                }
                // Any other text on a line without a key throws NumberFormatException into the
                // outer handler. That handler logs it and ends the scan, returning the last value
                // held.
                defaultValue = Long.parseLong(line);
            }
        } catch (FileNotFoundException e) {

        } catch (Exception e) {
            Logger.error(TAG, "readFileAsLong ", e);
        } finally {
            closeStreams(in, null, isr);
            closeStreams(null, null, reader);
        }
        return defaultValue;
    }

    /**
     * @param path            a path of file
     * @param key             a tag of content
     * @param separate        字符串分隔符
     */
    public static int readIntFieldFromFile(String path, String key, String separate, int defaultValue) {
        // An empty key returns the default without opening the file.
        if (!fileExists(path) || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        FileInputStream in = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;
        try {
            in = new FileInputStream(path);
            isr = new InputStreamReader(in);
            reader = new BufferedReader(isr);
            String line = "";
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.contains(key)) {
                    // Maps the separator to a regex for split. "|", "*" and "+" are regex
                    // metacharacters, so they get a leading backslash, and a single backslash
                    // becomes an escaped pair. Any other separator is used as a regex unchanged.
                    // The escaped form matches no case on later matching lines, so escaping
                    // happens only once per call. A null separator throws inside the outer try and
                    // is logged.
                    int type = -1;
                    switch (separate) {
                        case "|":
                            type = 0;
                            break;
                        case "*":
                            type = 1;
                            break;
                        case "+":
                            type = 2;
                            break;
                        case "\\":
                            type = 3;
                            break;
                    }
                    switch (type) {
                        case 0:
                        case 1:
                        case 2:
                            separate = "\\" + separate;
                            break;
                        case 3:
                            separate = "\\\\";
                            break;
                    }

                    // Uses the text after the first separator: "cores|4" with "|" gives 4. A
                    // nonzero value returns immediately. Zero or an unparsable field lets scanning
                    // continue, so 0 is returned if no later matching line holds a nonzero value.
                    String[] content = line.split(separate);
                    if (null != content && 1 < content.length) {
                        try {
                            defaultValue = Integer.parseInt(content[1].trim());
                            if (defaultValue != 0) {
                                return defaultValue;
                            }
                        } catch (NumberFormatException e) {
                            Logger.error(TAG, e.getMessage(), e);
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {

        } catch (Exception e) {
            Logger.error(TAG, "readFileAsLong ", e);
        } finally {
            closeStreams(in, null, isr);
            closeStreams(null, null, reader);
        }
        return defaultValue;
    }

    /**
     * Copies the file byte by byte into memory, then decodes it. A null or empty charset uses the
     * platform default. An unsupported charset name is logged and yields "".
     */
    public static String readFileText(String path, String charset) {
        if (!fileExists(path)) {
            return "";
        }
        InputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            in = new FileInputStream(path);
            out = new ByteArrayOutputStream();
            for (int ch; (ch = in.read()) != -1; ) {
                out.write(ch);
            }
            if (TextUtils.isEmpty(charset)) {
                return out.toString();
            }
            return out.toString(charset);
        } catch (FileNotFoundException ex) {

        } catch (Exception ex) {
            Logger.error(TAG, "readFileAsString ", ex);
        } finally {
            closeStreams(in, out, null);
        }
        return "";
    }

    /**
     * With append true, a "\n" is added after every line, including the last. With append false,
     * lines are joined with no separator. On any error the text read so far is returned.
     */
    public static String readFileContent(String path, boolean append) {
        StringBuilder sb = new StringBuilder();
        if (!fileExists(path)) {
            return sb.toString();
        }
        FileInputStream in = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;
        try {
            in = new FileInputStream(path);
            isr = new InputStreamReader(in);
            reader = new BufferedReader(isr);
            String line = "";
            while ((line = reader.readLine()) != null) {
                if (append) {
                    line += "\n";
                }
                sb.append(line);
            }
        } catch (Exception e) {

        } finally {
            closeStreams(in, null, isr);
            closeStreams(null, null, reader);
        }
        return sb.toString();
    }

    /**
     * Lines are kept untrimmed. On a read error the partially filled list is returned.
     */
    public static List<String> readAllLines(String path) {
        List<String> list = new ArrayList<>();
        if (!fileExists(path)) {
            return list;
        }
        FileInputStream in = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;
        try {
            in = new FileInputStream(path);
            isr = new InputStreamReader(in);
            reader = new BufferedReader(isr);
            String line = "";
            while ((line = reader.readLine()) != null) {
                list.add(line);
            }
        } catch (FileNotFoundException e) {

        } catch (Exception e) {
            Logger.error(TAG, "readFileAsStringList ", e);
        } finally {
            closeStreams(in, null, isr);
            closeStreams(null, null, reader);
        }
        return list;
    }

    /**
     * Only the first line is read, and it is trimmed. An empty file or an error gives "".
     */
    public static String readFirstLine(String path) {
        if (!fileExists(path)) {
            return "";
        }
        FileInputStream in = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;
        try {
            in = new FileInputStream(path);
            isr = new InputStreamReader(in);
            reader = new BufferedReader(isr);
            String line = reader.readLine();
            return null != line ? line.trim() : "";
        } catch (FileNotFoundException e) {

        } catch (Exception e) {
            Logger.error(TAG, "readFileAtFirstLine ", e);
        } finally {
            closeStreams(in, null, isr);
            closeStreams(null, null, reader);
        }
        return "";
    }

    /**
     * RandomAccessFile.readLine maps each byte straight to one char, so multi-byte text is not
     * decoded as it is in readAllLines. Errors during close are printed rather than logged.
     */
    public static List<String> readFileLines(String path) {
        List<String> list = new ArrayList<>();
        if (!fileExists(path)) {
            return list;
        }
        RandomAccessFile in = null;
        try {
            in = new RandomAccessFile(path, "r");
            String str = "";
            while ((str = in.readLine()) != null) {
                list.add(str);
            }
        } catch (FileNotFoundException e) {

        } catch (Exception e) {
            Logger.error(TAG, "readFileAsStringList ", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Runs "cat" with the argument as a separate array element, so no shell parses it and spaces
     * stay inside one argument. The process output is collected line by line. There is no
     * existence check here; any failure silently returns the lines read so far, and the process is
     * destroyed in finally.
     */
    public static List<String> readCommandOutputLines(String cmd) {
        List<String> list = new ArrayList<>();
        Process process = null;
        BufferedReader br = null;
        try {
            List<String> command = new ArrayList<>();
            command.add("cat");
            command.add(cmd);

            process = Runtime.getRuntime().exec(command.toArray(new String[command.size()]));
            InputStream is = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            String line = "";
            while ((line = br.readLine()) != null) {
                list.add(line);
            }
        } catch (Exception e) {

        } finally {
            closeStreams(null, null, br);
            if (process != null) {
                process.destroy();
            }
        }
        return list;
    }

    /**
     * Returns null, not an empty array, when the file is missing or a read fails.
     */
    public static byte[] readFileBytes(String path) {
        if (!fileExists(path)) {
            return null;
        }
        byte[] bytes = null;
        InputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            in = new FileInputStream(path);
            out = new ByteArrayOutputStream();
            for (int ch; (ch = in.read()) != -1; ) {
                out.write(ch);
            }
            bytes = out.toByteArray();
        } catch (FileNotFoundException ex) {

        } catch (Exception ex) {
            Logger.error(TAG, "readFileAsString ", ex);
        } finally {
            closeStreams(in, out, null);
        }
        return bytes;
    }

    /**
     * Any exception from building the File, such as the NullPointerException from a null path, is
     * reported as false.
     */
    public static boolean fileExists(String path) {
        boolean exists = false;
        try {
            File file = new File(path);
            exists = file.exists();
        } catch (Exception ex) {

        }
        return exists;
    }

    /**
     * Text is encoded with the platform default charset. Only IOException is caught, so other
     * exceptions, for example from a null data, reach the caller after the stream is closed in
     * finally.
     */
    public static boolean writeString(String pathFile, String data, boolean append) {
        boolean hasSuccess = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(pathFile, append);
            fos.write(data.getBytes());
            hasSuccess = true;
        } catch (IOException ex) {
            Logger.error(TAG, "writeStringToFile ", ex);
        } finally {
            closeStreams(null, fos, null);
        }
        return hasSuccess;
    }

    /**
     * Catches every exception, so any failure simply returns false after logging.
     */
    public static boolean writeBytes(byte[] bytes, String pathFile, boolean append) {
        boolean hasSuccess = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(pathFile, append);
            fos.write(bytes);
            hasSuccess = true;
        } catch (Exception ex) {
            Logger.error(TAG, "writeBytesToFile ", ex);
        } finally {
            closeStreams(null, fos, null);
        }
        return hasSuccess;
    }

    /**
     * Flushes and closes out first, then in, then reader. All three share one try block, so if an
     * earlier close throws, the later ones are skipped and the error is only logged.
     */
    public static void closeStreams(InputStream in, OutputStream out, Reader reader) {
        try {
            if (null != out) {
                out.flush();
                out.close();
            }
            if (null != in) {
                in.close();
            }
            if (null != reader) {
                reader.close();
            }
        } catch (Exception e) {
            Logger.error(TAG, "close Stream ", e);
        }
    }
}
