/*
 * Measures storage speed on one file in the given directory. run calls the four phases in order,
 * each storing MB/s in its field, and checks stopRequested only between phases, so a stop takes
 * effect after the current phase ends. The read and random-write phases need the full file;
 * prepare rewrites it when its length is wrong, so each phase also works when called alone.
 * fillBlock derives each block's bytes from the block's number. That lets every read be checked,
 * and lets random writes rewrite a block without changing what later reads expect.
 */
package com.example.utils.jninew;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Random;

/**
 * The app's storage engine: writes and reads a real file in the app's storage and measures the speeds, in MB/s
 * (1 MB = 2^20 bytes); only the file calls are timed. Every block's content follows from its number, so every read
 * is checked against what was written. The file is deleted after each run.
 */
public class StorageTest {
    /**
     * The file is FILE_BLOCKS × BLOCK_SIZE = 4096 × 4096 bytes, 16 MiB. The sequential phases move
     * it in chunks of 64 blocks (256 KiB), 64 chunks in all.
     */
    public static final int BLOCK_SIZE = 4096;
    public static final int FILE_BLOCKS = 4096;
    public static final int CHUNK_BLOCKS = 64;
    /**
     * Each random phase moves 256 blocks, 1 MiB in total.
     */
    public static final int RANDOM_OPS = 256;

    public interface Listener {
        void onProgress(StorageTest storageTest, int progress);
    }

    /**
     * True from the start of run until its finally block; volatile so that other threads see the
     * change.
     */
    public volatile boolean beRunning;
    private volatile boolean stopRequested;
    public double seqWriteSpeed;
    public double seqReadSpeed;
    public double randomWriteSpeed;
    public double randomReadSpeed;
    /** Milliseconds the last complete run took; 0 until one completes. */
    public long duration;

    private final File file;
    /**
     * Unseeded, so the random phases pick different blocks on each run.
     */
    private final Random random = new Random();

    public StorageTest(File dir) {
        dir.mkdirs();
        this.file = new File(dir, "storage_test.dat");
    }

    /**
     * Runs the four measurements (sequential write, sequential read, random write, random read), reporting 25, 50,
     * 75 and 100 % after each. Returns false when requestStop ended it; the speeds measured so far stay set.
     */
    public boolean run(Listener listener) throws IOException {
        beRunning = true;
        stopRequested = false;
        duration = 0L;
        // duration covers the whole run, including block generation and checks, which the speeds
        // leave out.
        long start = System.currentTimeMillis();
        try {
            for (int phase = 0; phase < 4; phase++) {
                if (stopRequested) {
                    return false;
                }
                if (phase == 0) {
                    seqWriteSpeed = seqWrite();
                } else if (phase == 1) {
                    seqReadSpeed = seqRead();
                } else if (phase == 2) {
                    randomWriteSpeed = randomWrite();
                } else {
                    randomReadSpeed = randomRead();
                }
                if (listener != null) {
                    listener.onProgress(this, (phase + 1) * 25);
                }
            }
            duration = System.currentTimeMillis() - start;
            return true;
        } finally {
            // Deletes the file whether the run completed, was stopped or failed with an exception.
            file.delete();
            beRunning = false;
        }
    }

    public void requestStop() {
        stopRequested = true;
    }

    /** Writes the whole file in chunks and syncs it to the device; returns MB/s. */
    public double seqWrite() throws IOException {
        byte[] chunk = new byte[CHUNK_BLOCKS * BLOCK_SIZE];
        long nanos = 0L;
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int block = 0; block < FILE_BLOCKS; block += CHUNK_BLOCKS) {
                for (int i = 0; i < CHUNK_BLOCKS; i++) {
                    // Block contents are built before the clock starts, so only the write itself
                    // is timed.
                    fillBlock(block + i, chunk, i * BLOCK_SIZE);
                }
                long start = System.nanoTime();
                out.write(chunk);
                nanos += System.nanoTime() - start;
            }
            long start = System.nanoTime();
            // The sync is timed too, so the speed includes getting the data onto the device, not
            // only into buffers.
            out.getFD().sync();
            nanos += System.nanoTime() - start;
        }
        // For example, 16 MiB in 0.5 s of timed calls gives 32 MB/s.
        return speed((long) FILE_BLOCKS * BLOCK_SIZE, nanos);
    }

    /** Reads the whole file back (writing it first if it is not there) and checks every block; returns MB/s. */
    public double seqRead() throws IOException {
        prepare();
        byte[] chunk = new byte[CHUNK_BLOCKS * BLOCK_SIZE];
        byte[] expected = new byte[BLOCK_SIZE];
        long nanos = 0L;
        try (InputStream in = new FileInputStream(file)) {
            for (int block = 0; block < FILE_BLOCKS; block += CHUNK_BLOCKS) {
                long start = System.nanoTime();
                readFully(in, chunk);
                nanos += System.nanoTime() - start;
                for (int i = 0; i < CHUNK_BLOCKS; i++) {
                    fillBlock(block + i, expected, 0);
                    // A block that differs ends the phase with an IOException naming that block.
                    check(Arrays.equals(expected, Arrays.copyOfRange(chunk, i * BLOCK_SIZE, (i + 1) * BLOCK_SIZE)), block + i);
                }
            }
        }
        return speed((long) FILE_BLOCKS * BLOCK_SIZE, nanos);
    }

    /** Rewrites RANDOM_OPS blocks at random places, each written through to the device; returns MB/s. */
    public double randomWrite() throws IOException {
        prepare();
        byte[] data = new byte[BLOCK_SIZE];
        long nanos = 0L;
        // Mode "rwd" writes each block's content through to the device on every write, so every
        // timed write includes that cost.
        try (RandomAccessFile raf = new RandomAccessFile(file, "rwd")) {
            for (int op = 0; op < RANDOM_OPS; op++) {
                int block = random.nextInt(FILE_BLOCKS);
                fillBlock(block, data, 0);
                long start = System.nanoTime();
                // The long cast keeps the offset exact; the last block starts at 4095 × 4096 =
                // 16773120.
                raf.seek((long) block * BLOCK_SIZE);
                raf.write(data);
                nanos += System.nanoTime() - start;
            }
        }
        return speed((long) RANDOM_OPS * BLOCK_SIZE, nanos);
    }

    /** Reads RANDOM_OPS blocks from random places and checks each; returns MB/s. */
    public double randomRead() throws IOException {
        prepare();
        byte[] data = new byte[BLOCK_SIZE];
        byte[] expected = new byte[BLOCK_SIZE];
        long nanos = 0L;
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            for (int op = 0; op < RANDOM_OPS; op++) {
                int block = random.nextInt(FILE_BLOCKS);
                long start = System.nanoTime();
                raf.seek((long) block * BLOCK_SIZE);
                // readFully throws an EOFException when fewer than BLOCK_SIZE bytes remain.
                raf.readFully(data);
                nanos += System.nanoTime() - start;
                fillBlock(block, expected, 0);
                check(Arrays.equals(expected, data), block);
            }
        }
        return speed((long) RANDOM_OPS * BLOCK_SIZE, nanos);
    }

    public void delete() {
        file.delete();
    }

    private void prepare() throws IOException {
        // Any length other than exactly 16777216 bytes, including a missing file (length 0),
        // causes a rewrite, and the speed that seqWrite returns is discarded.
        if (file.length() != (long) FILE_BLOCKS * BLOCK_SIZE) {
            seqWrite();
        }
    }

    private static void fillBlock(int block, byte[] target, int offset) {
        byte[] bytes = new byte[BLOCK_SIZE];
        // Seeding with the block number produces the same 4096 bytes for a block every time.
        new Random(block).nextBytes(bytes);
        System.arraycopy(bytes, 0, target, offset, BLOCK_SIZE);
    }

    private static void readFully(InputStream in, byte[] buffer) throws IOException {
        int read = 0;
        while (read < buffer.length) {
            int n = in.read(buffer, read, buffer.length - read);
            // Reaching the end of the stream before the buffer is full means the file is shorter
            // than a full write leaves it.
            if (n < 0) {
                throw new IOException("storage test file is short");
            }
            read += n;
        }
    }

    private static void check(boolean same, int block) throws IOException {
        if (!same) {
            throw new IOException("block " + block + " read back differs from what was written");
        }
    }

    private static double speed(long bytes, long nanos) {
        // Converts bytes to MiB and nanoseconds to seconds; taking at least 1 ns keeps a zero
        // reading from dividing by zero.
        return bytes / (1024.0 * 1024.0) / (Math.max(nanos, 1L) / 1e9);
    }

    /** Clears the speeds and the duration, as before any run (the storage test screen's result). */
    public void reset() {
        seqWriteSpeed = 0;
        seqReadSpeed = 0;
        randomWriteSpeed = 0;
        randomReadSpeed = 0;
        duration = 0L;
    }
}
