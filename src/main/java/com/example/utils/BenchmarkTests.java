/*
 * run picks a workload for the id and lets rate repeat its rounds for about a second. It then
 * divides the measured rate by that test's constant and stores the rounded result through
 * BenchmarkState. The stop counter is read once before the work and checked between rounds, so a
 * stop ends the test without writing a score. Test 7 needs init to have loaded the asset data, and
 * process3D takes in results measured elsewhere.
 */
package com.example.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.example.utils.jninew.StorageTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.Callable;

import app.support.NanoTimer;

/**
 * Runs the engine's own tests by id and turns what each measured into its score: the work done per second
 * divided by the test's units per point. A test that fails scores 0; one that benchmarkStop ends records nothing.
 */
final class BenchmarkTests {
    /** How long each test repeats its rounds. */
    static final long BUDGET_NANOS = 1_000_000_000L;
    /** Largest amount of the app's assets that benchmarkInit loads as test 7's data. */
    static final int CORPUS_LIMIT = 4 << 20;
    /** The 3D plugin's tests, whose average frame rates benchmarkProcess3D reads. */
    static final int[] PLUGIN_TESTS = {9, 21, 22, 23, 24, 30, 31, 36};
    /**
     * For example, 45.5 frames per second becomes 4550 points.
     */
    static final double POINTS_PER_FPS = 100.0;

    /**
     * This is empty until init and again after cleanup; test 7 then compresses nothing and scores
     * 0.
     */
    private static byte[] corpus = new byte[0];

    /** One round of a test's work; returns the units of work it did. */
    interface Workload {
        long round() throws Exception;
    }

    private BenchmarkTests() {
    }

    static int run(Context context, int id) {
        // The counter is read before any work so that a stop during setup or during the rounds is
        // seen.
        int epoch = BenchmarkState.epoch();
        // Falls back to the app's files directory when init has not set one.
        File dir = BenchmarkState.dir() != null ? BenchmarkState.dir() : context.getFilesDir();
        double points;
        try {
            switch (id) {
                // Each divisor is that test's units per point: here, 4e9 units per second give
                // 2000 points.
                case 1: points = rate(MemoryWorkloads.bandwidth(), epoch) / 2e6; break;
                case 2: points = rate(MemoryWorkloads.latency(), epoch) / 2e3; break;
                case 3: points = rate(CpuWorkloads.floatingPoint(), epoch) / 5e1; break;
                case 4: points = rate(CpuWorkloads.integer(), epoch) / 2e5; break;
                case 5: points = rate(CpuWorkloads.gomoku(), epoch) / 10; break;
                case 6: points = rate(CpuWorkloads.security(), epoch) / 1e5; break;
                case 7: points = rate(CpuWorkloads.compression(corpus), epoch) / 2e4; break;
                case 8: points = rate(CpuWorkloads.xiangqi(), epoch) / 1e2; break;
                case 9: points = rate(CpuWorkloads.physics(), epoch) / 5e5; break;
                case 10: points = rateOnAllCores(CpuWorkloads::floatingPoint, epoch) / 5e1; break;
                case 11: points = rateOnAllCores(CpuWorkloads::xiangqi, epoch) / 1e2; break;
                case 12: points = rate(MemoryWorkloads.appIo(dir), epoch) / 0.5; break;
                // Storage results are in MB/s and are scaled instead of divided: 120 MB/s
                // sequential read gives 60 points, and 3 MB/s random read gives 15.
                case 32: points = storage(dir, id) / 2; break;
                case 33: points = storage(dir, id) * 2; break;
                case 34: points = storage(dir, id) * 5; break;
                case 35: points = storage(dir, id) * 200; break;
                // Unknown ids return 0 without storing anything.
                default: return 0;
            }
        } catch (Exception e) {
            // A failing workload or storage call stores 0, which replaces any earlier score.
            points = 0;
        }
        // A stop makes points negative through rate's -1, and returning before put keeps the
        // stored score.
        if (points < 0) {
            return 0;
        }
        int score = (int) Math.round(points);
        BenchmarkState.put(id, score);
        return score;
    }

    /** Repeats rounds for BUDGET_NANOS; returns units per second, or -1 when benchmarkStop came in between. */
    static double rate(Workload workload, int epoch) throws Exception {
        NanoTimer timer = new NanoTimer();
        long units = 0;
        timer.start();
        // At least one round always runs unless a stop came first. A stop is only seen between
        // rounds, so a long round still finishes.
        do {
            if (BenchmarkState.stoppedSince(epoch)) {
                return -1;
            }
            units += workload.round();
        } while (timer.elapsed() < BUDGET_NANOS);
        // elapsed is compared against BUDGET_NANOS and scaled by 1e9. For example, 5 rounds of
        // 1000 units in 1.25e9 ns give 4000 units per second.
        return units * 1e9 / timer.elapsed();
    }

    /** The same work on every core at once; returns the sum of their rates. */
    static double rateOnAllCores(Callable<Workload> factory, int epoch) throws Exception {
        int cores = Runtime.getRuntime().availableProcessors();
        double[] rates = new double[cores];
        Exception[] failure = new Exception[1];
        Thread[] threads = new Thread[cores];
        for (int i = 0; i < cores; i++) {
            int core = i;
            // factory.call runs inside each thread, so every core gets its own workload state.
            threads[i] = new Thread(() -> {
                try {
                    rates[core] = rate(factory.call(), epoch);
                } catch (Exception e) {
                    // Only one failure is kept; if several threads fail, the one that wrote last
                    // is thrown.
                    failure[0] = e;
                }
            });
            threads[i].start();
        }
        double sum = 0;
        for (int i = 0; i < cores; i++) {
            threads[i].join();
            // A stopped thread ends the sum with -1 before any failure is thrown.
            if (rates[i] < 0) {
                return -1;
            }
            sum += rates[i];
        }
        if (failure[0] != null) {
            throw failure[0];
        }
        return sum;
    }

    /** Tests 32 to 35: sequential read, sequential write, random read, random write, in MB/s. */
    private static double storage(File dir, int id) throws IOException {
        // The scratch file sits in the test directory and is deleted in finally, whether the test
        // returns or throws.
        StorageTest test = new StorageTest(new File(dir, "bench_storage"));
        try {
            switch (id) {
                case 32: return test.seqRead();
                case 33: return test.seqWrite();
                case 34: return test.randomRead();
                default: return test.randomWrite();
            }
        } finally {
            test.delete();
        }
    }

    /** Loads the app's assets (up to CORPUS_LIMIT bytes) as the data test 7 compresses. */
    static synchronized void init(AssetManager assets) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            collect(assets, "", out);
        } catch (IOException ignored) {
            // what was read so far is the data
        }
        corpus = out.toByteArray();
    }

    static synchronized void cleanup() {
        corpus = new byte[0];
    }

    private static void collect(AssetManager assets, String path, ByteArrayOutputStream out) throws IOException {
        String[] names = assets.list(path);
        // A path that lists names is a folder, so each child is visited in listing order.
        if (names != null && names.length > 0) {
            for (String name : names) {
                collect(assets, path.isEmpty() ? name : path + "/" + name, out);
            }
            return;
        }
        if (path.isEmpty()) {
            return;
        }
        byte[] buffer = new byte[8192];
        try (InputStream in = assets.open(path)) {
            int n;
            // The size is checked before each read, so files met after the limit are opened but
            // not read. min trims the last write: at 4,190,000 bytes, a full 8192-byte buffer adds
            // only 4,304, reaching exactly 4 MiB.
            while (out.size() < CORPUS_LIMIT && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, Math.min(n, CORPUS_LIMIT - out.size()));
            }
        } catch (IOException emptyFolder) {
            // a folder with nothing in it lists no names and opens as no file
        }
    }

    /**
     * Takes the 3D plugin's results: a properties file of test id = average frames per second it measured. Each
     * plugin test found scores POINTS_PER_FPS per frame per second; the file counts once and is then deleted.
     */
    static void process3D(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        Properties results = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            results.load(in);
        } catch (IOException e) {
            // An unreadable file is kept, so a later call can try it again.
            return;
        }
        for (int id : PLUGIN_TESTS) {
            // Ids in the file that are not in PLUGIN_TESTS are ignored.
            String fps = results.getProperty(Integer.toString(id));
            if (fps != null) {
                try {
                    // This stores test scores only; the score ids change when updateScores next
                    // runs.
                    BenchmarkState.put(id, (int) Math.round(Double.parseDouble(fps.trim()) * POINTS_PER_FPS));
                } catch (NumberFormatException ignored) {
                    // a value that is no number leaves the test unscored
                }
            }
        }
        // The file is deleted even if no id was found, so the same results are never counted
        // twice.
        file.delete();
    }
}
