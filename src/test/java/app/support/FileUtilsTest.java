/*
 * Writes small temporary files and checks how FileUtils reads numbers from them: a field after a
 * key and separator, and a long from a line with surrounding space. The TemporaryFolder rule gives
 * each test fresh files, so no state passes between tests.
 */
package app.support;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Returns the path of a new UTF-8 file holding exactly the given text, the input the FileUtils
     * readers take.
     */
    private String file(String text) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /** A field is found after a separator that a pattern would read otherwise, such as '*'. */
    @Test
    public void readsTheFieldAfterTheSeparatorGiven() throws Exception {
        // Expects 6, the field right after "cpus", even though '*' would act as a quantifier if
        // the separator were used as a regex.
        assertEquals(6, FileUtils.readIntFieldFromFile(file("cpus*6*x\n"), "cpus", "*", -1));
    }

    /** Space around a line's number doesn't hide it. */
    @Test
    public void readsNumbersWithSpaceAround() throws Exception {
        assertEquals(Long.valueOf(1500), FileUtils.readLongByKey(file(" 1500 \n"), "now", "max", 0));
        // The "now: 12" line is expected to give -12, while the bare " 1500 " line gives 1500
        // unchanged.
        assertEquals(Long.valueOf(-12), FileUtils.readLongByKey(file("now: 12 \n"), "now", "max", 0));
    }
}
