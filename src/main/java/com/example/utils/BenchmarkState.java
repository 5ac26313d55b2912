/*
 * Keeps every test and score in one int array indexed by id, guarded by the class lock, and
 * rewrites the whole file after each change once init has set a directory. updateScores derives
 * the score ids from TREE, and report serialises the nonzero entries. stop works outside the lock
 * through a counter that running tests compare against the value they saw when they began.
 */
package com.example.utils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The engine's results: one score per test id (1..99) and per score id (100..118), kept in a file under the path
 * initPaths gives, so they survive a restart. Score ids are sums of the tests in TREE; 118 is the total of them.
 */
final class BenchmarkState {
    static final int TOTAL = 118;
    static final String FILE_NAME = "bench_scores";

    /**
     * Each row: a score id, then the test ids it sums. 100 RAM, 101 storage app IO, 102 CPU math, 103 CPU common,
     * 104 CPU multi-core, 105 security, 106 data processing, 108 image processing, 109 user experience, 111 to 113
     * and 117 the 3D scenes, 114 sequential read, 115 sequential write, 116 random access.
     */
    static final int[][] TREE = {
            {100, 1, 2, 37}, {101, 12, 38}, {102, 3, 4}, {103, 5, 7, 8, 9}, {104, 10, 11}, {105, 6},
            {106, 14, 15, 16}, {108, 20, 21, 22}, {109, 13, 27, 28, 29}, {111, 24}, {112, 36}, {113, 31},
            {114, 32}, {115, 33}, {116, 34, 35}, {117, 30}};

    /**
     * The index is the id itself, 0..TOTAL; index 0 can be stored but belongs to no row of TREE.
     */
    private static final int[] scores = new int[TOTAL + 1];
    /**
     * This is null until init, and save does nothing then, so scores stay only in memory.
     */
    private static File dir;
    /**
     * Test threads read this without the lock, hence volatile; only a change of value matters, not
     * the value itself.
     */
    private static volatile int stopEpoch;
    static String hostId = "";
    static int oemId;

    private BenchmarkState() {
    }

    /** Points the engine at its directory and loads the scores kept there. */
    static synchronized void init(String path) {
        dir = new File(path);
        load();
    }

    static synchronized File dir() {
        return dir;
    }

    static synchronized int get(int id) {
        // Ids outside 0..TOTAL read as 0 instead of throwing.
        return id >= 0 && id <= TOTAL ? scores[id] : 0;
    }

    static synchronized void put(int id, int score) {
        if (id >= 0 && id <= TOTAL) {
            // Negative scores are stored as 0, and every put rewrites the file.
            scores[id] = Math.max(0, score);
            save();
        }
    }

    /** Recomputes every score id from its tests, and the total from the score ids. */
    static synchronized void updateScores() {
        // For example, tests 1 = 300, 2 = 200 and 37 = 0 make 100 = 500, which is also added to
        // the total at 118. Ids in no row, such as 107 and 110, keep what they had and are not
        // counted.
        int total = 0;
        for (int[] row : TREE) {
            int sum = 0;
            for (int i = 1; i < row.length; i++) {
                sum += scores[row[i]];
            }
            scores[row[0]] = sum;
            total += sum;
        }
        scores[TOTAL] = total;
        save();
    }

    static synchronized void reset() {
        java.util.Arrays.fill(scores, 0);
        save();
    }

    /** Ends the test that is running; a test started later runs normally. */
    static void stop() {
        stopEpoch++;
    }

    static int epoch() {
        return stopEpoch;
    }

    static boolean stoppedSince(int epoch) {
        return stopEpoch != epoch;
    }

    /** The upload: the report fragment the caller built ("key":value, pairs ending in a comma), then the scores. */
    static synchronized String report(String fragment) {
        // The fragment must end in a comma for the hostid key to follow it. With "\"a\":1," and
        // only test 3 scored at 50, the result is
        // {"a":1,"hostid":"…","oemid":0,"scores":{"3":50}}.
        StringBuilder sb = new StringBuilder("{").append(fragment == null ? "" : fragment);
        sb.append("\"hostid\":").append(JSONObject.quote(hostId)).append(",\"oemid\":").append(oemId);
        sb.append(",\"scores\":{");
        boolean first = true;
        // The loop starts at 1, so index 0 is never reported, and zero scores are left out.
        for (int id = 1; id <= TOTAL; id++) {
            if (scores[id] > 0) {
                sb.append(first ? "" : ",").append('"').append(id).append("\":").append(scores[id]);
                first = false;
            }
        }
        return sb.append("}}").toString();
    }

    private static void load() {
        // The array is cleared first so that scores from an earlier directory do not carry over
        // into this one.
        java.util.Arrays.fill(scores, 0);
        File file = new File(dir, FILE_NAME);
        if (!file.exists()) {
            return;
        }
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
            for (String key : props.stringPropertyNames()) {
                int id = Integer.parseInt(key);
                if (id >= 0 && id <= TOTAL) {
                    scores[id] = Integer.parseInt(props.getProperty(key).trim());
                }
            }
        } catch (IOException | NumberFormatException e) {
            // One bad key or value discards the whole file's contents, leaving every score at 0.
            java.util.Arrays.fill(scores, 0);
        }
    }

    private static void save() {
        if (dir == null) {
            return;
        }
        Properties props = new Properties();
        for (int id = 0; id <= TOTAL; id++) {
            // Zeros are not written, because load's cleared array gives them back.
            if (scores[id] != 0) {
                props.setProperty(Integer.toString(id), Integer.toString(scores[id]));
            }
        }
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, FILE_NAME))) {
            props.store(out, null);
        } catch (IOException ignored) {
            // the scores stay in memory; the next write tries again
        }
    }
}
