/*
 * Builds the workloads of the memory tests and the app-storage test. Each factory sets up its
 * buffers once, and the Workload it returns reuses them on every call, doing one round and
 * returning that round's units.
 */
package com.example.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;

/**
 * The memory and app-storage tests' work, one round at a time; each round returns the units of work it did.
 */
final class MemoryWorkloads {
    /**
     * 32 << 20 is 32 MiB per array, and a bandwidth round moves two of them, 64 MiB in all.
     */
    static final int COPY_BYTES = 32 << 20;
    static final int CHAIN_LENGTH = 4 << 20;
    static final int CHAIN_STEPS = 1 << 20;
    static final int SMALL_FILES = 32;
    static final int SMALL_FILE_BYTES = 4096;

    private MemoryWorkloads() {
    }

    /** Test 1: copies a 32 MiB block there and back; units are bytes copied. */
    static BenchmarkTests.Workload bandwidth() {
        // Both arrays live as long as the workload, 64 MiB together. Filling a writes to its pages
        // before the first round.
        byte[] a = new byte[COPY_BYTES];
        byte[] b = new byte[COPY_BYTES];
        Arrays.fill(a, (byte) 1);
        return () -> {
            System.arraycopy(a, 0, b, 0, COPY_BYTES);
            // Copying back into a makes each round touch both arrays in both directions, so the
            // units are 2 × 33554432 = 67108864 bytes.
            System.arraycopy(b, 0, a, 0, COPY_BYTES);
            return 2L * COPY_BYTES;
        };
    }

    /**
     * Test 2: follows a chain of 4 Mi links (16 MiB) laid out as one random cycle, so each read waits on the one
     * before; units are links followed.
     */
    static BenchmarkTests.Workload latency() {
        int[] next = new int[CHAIN_LENGTH];
        for (int i = 0; i < CHAIN_LENGTH; i++) {
            next[i] = i;
        }
        Random random = new Random(2L);
        // j is always drawn below i and never equals it, so each swap joins two cycles. The
        // shuffle therefore leaves one cycle through all 4194304 slots, and a walk from 0 never
        // returns early to a slot it has already visited.
        for (int i = CHAIN_LENGTH - 1; i > 0; i--) {
            int j = random.nextInt(i);
            int t = next[i];
            next[i] = next[j];
            next[j] = t;
        }
        return () -> {
            // Each round starts at 0, so every round walks the same first CHAIN_STEPS (1048576)
            // links of the cycle.
            int p = 0;
            for (int i = 0; i < CHAIN_STEPS; i++) {
                p = next[p];
            }
            // Adding p to CpuWorkloads.sink makes the walk's result used.
            CpuWorkloads.sink += p;
            return CHAIN_STEPS;
        };
    }

    /** Test 12: what apps do with small files: create and sync, read back and check, delete; units are files. */
    static BenchmarkTests.Workload appIo(File dir) {
        File folder = new File(dir, "bench_io");
        byte[] data = new byte[SMALL_FILE_BYTES];
        byte[] back = new byte[SMALL_FILE_BYTES];
        new Random(12L).nextBytes(data);
        return () -> {
            // Made again on every round in case it is gone; the round deletes its own files.
            folder.mkdirs();
            for (int i = 0; i < SMALL_FILES; i++) {
                File file = new File(folder, "f" + i);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(data);
                    // Syncing forces each file onto the storage device before it is read back.
                    out.getFD().sync();
                }
                try (FileInputStream in = new FileInputStream(file)) {
                    int read = 0;
                    while (read < back.length) {
                        int n = in.read(back, read, back.length - read);
                        if (n < 0) {
                            break;
                        }
                        read += n;
                    }
                }
                // A delete that fails, or a read-back that differs from data, fails the round with
                // an IOException.
                if (!file.delete() || !Arrays.equals(data, back)) {
                    throw new IOException("small file round trip failed");
                }
            }
            return SMALL_FILES;
        };
    }
}
