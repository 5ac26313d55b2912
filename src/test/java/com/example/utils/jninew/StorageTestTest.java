/*
 * Runs StorageTest against a temporary folder. A full run must report progress up to 100, positive
 * speeds for all four phases and a duration, end with no running flag, and leave no file behind. A
 * sequential read that finds a changed byte must throw IOException.
 */
package com.example.utils.jninew;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StorageTestTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void measuresARealFileRoundTrip() throws Exception {
        StorageTest test = new StorageTest(folder.getRoot());
        int[] progress = {0};
        assertTrue(test.run((t, p) -> progress[0] = p));
        assertEquals(100, progress[0]);
        assertTrue(test.seqWriteSpeed > 0 && test.seqReadSpeed > 0 && test.randomWriteSpeed > 0 && test.randomReadSpeed > 0);
        assertTrue(test.duration > 0);
        assertFalse(test.beRunning);
        assertEquals(0, folder.getRoot().listFiles().length);
    }

    @Test(expected = IOException.class)
    public void readBackThatDiffersFails() throws Exception {
        StorageTest test = new StorageTest(folder.getRoot());
        test.seqWrite();
        // Flipping every bit of the byte at offset 5000 in the file that seqWrite left makes the
        // read-back differ from what was written.
        try (RandomAccessFile raf = new RandomAccessFile(new File(folder.getRoot(), "storage_test.dat"), "rw")) {
            raf.seek(5000);
            int b = raf.read();
            raf.seek(5000);
            raf.write(b ^ 0xFF);
        }
        test.seqRead();
    }
}
