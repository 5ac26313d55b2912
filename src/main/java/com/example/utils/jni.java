/*
 * Static entry points that the app calls by these names, each routed to the cipher helpers, the
 * benchmark engine or DeviceReader. The engine's state lives in BenchmarkState and is shared by
 * all callers. Methods that take a Context first call engine, so scores have a directory before
 * they are read or written even if initPaths was never called. benchmarkInit has to run before
 * test 7, and benchmarkUpdateScore has to run before score ids 100-118 hold sums.
 */
package com.example.utils;

/**
 * The app's own engine behind its "native" calls, written in Java: the request/response cipher and the benchmark
 * tests. Each member does the work its callers ask of it.
 */
public class jni {
    /**
     * The request cipher of the app's protocol: AES-256 (AesCrypto, CBC, zero IV) under a key derived from key,
     * over the UTF-8 text padded with zero bytes to whole blocks, written as hex. "" when it fails.
     */
    public static String a(String text, String key) {
        try {
            byte[] plain = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            // Rounds the length up to a multiple of 16 with zero bytes: 20 bytes become 32, 16
            // stay 16, and empty text stays empty.
            byte[] padded = java.util.Arrays.copyOf(plain, (plain.length + 15) / 16 * 16);
            // deriveKey is asked for 32 bytes, which gives the AES-256 key.
            return app.support.HexUtils.encode(app.support.AesCrypto.encrypt(app.support.AesCrypto.deriveKey(key, 32).getEncoded(), padded));
        } catch (Exception e) {
            return "";
        }
    }

    /** The response cipher, the inverse of a: "" when text is no cipher text under key. */
    public static String b(String text, String key) {
        try {
            byte[] plain = app.support.AesCrypto.decrypt(app.support.AesCrypto.deriveKey(key, 32).getEncoded(), app.support.HexUtils.decode(text));
            int length = plain.length;
            // Cuts the trailing zero bytes that a added as padding; text that itself ended in NUL
            // characters loses them too.
            while (length > 0 && plain[length - 1] == 0) {
                length--;
            }
            return new String(plain, 0, length, java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as bad hex or a failed decryption, gives "".
            return "";
        }
    }

    /** The request cipher under the name the stress report uses. */
    public static String encrypt(String text, String key) {
        return a(text, key);
    }

    // ---- The benchmark engine (BenchmarkState, BenchmarkTests and the workloads; ids as BenchmarkState.TREE) ----

    /** The directory the engine keeps its scores in (the app's files directory); loads the scores kept there. */
    public static void initPaths(String path) {
        BenchmarkState.init(path);
    }

    /** The build's OEM id, sent with the results. */
    public static void initoemid(int oemId) {
        BenchmarkState.oemId = oemId;
    }

    /** The app's host id and OEM id, sent with the results. */
    public static void setHostID(String hostId, int oemId) {
        // A null host id is stored as "".
        BenchmarkState.hostId = hostId == null ? "" : hostId;
        BenchmarkState.oemId = oemId;
    }

    /** Reloads the kept scores; returns the last total (0 before initPaths or any run). */
    public static int getLastScore() {
        java.io.File dir = BenchmarkState.dir();
        // With no directory set by initPaths or engine, nothing is reloaded and the score held in
        // memory is returned.
        if (dir != null) {
            BenchmarkState.init(dir.getPath());
        }
        return BenchmarkState.get(BenchmarkState.TOTAL);
    }

    /** Loads the app's assets as the data of test 7, which runs before benchmarkCleanup (the service's flags are 0). */
    public static void benchmarkInit(android.content.Context context, android.content.res.AssetManager assets,
                                     int flags) {
        // context and flags are not used.
        BenchmarkTests.init(assets);
    }

    /** Runs test id (1-12, 32-35) and records its score; returns it (0 for no such test, a failure or a stop). */
    public static int benchmarkV6(android.content.Context context, int id) {
        return BenchmarkTests.run(engine(context), id);
    }

    /** Runs the physics test (id 9) on the processor. */
    public static int testPhysX(android.content.Context context) {
        return BenchmarkTests.run(engine(context), 9);
    }

    /** The recorded score of a test id, or of a score id 100-118 (118 the total). */
    public static int benchmarkTest(android.content.Context context, int id) {
        // Makes sure the scores are loaded before one is read.
        engine(context);
        return BenchmarkState.get(id);
    }

    /** The score of score id 100-118 as benchmarkUpdateScore last summed it (118 the total); a test id's own score. */
    public static int benchmarkScore(android.content.Context context, int id) {
        return benchmarkTest(context, id);
    }

    /** Records a score the app measured itself (UX tests, available memory and storage), or sets a score id. */
    public static void benchmarkProcessUX(android.content.Context context, int id, double score) {
        engine(context);
        // Scores are kept as ints, rounded to the nearest: 12.5 becomes 13 and 12.4 becomes 12.
        BenchmarkState.put(id, (int) Math.round(score));
    }

    /** Takes the 3D plugin's frame rates from the file at path (test id = average fps, one a line). */
    public static void benchmarkProcess3D(android.content.Context context, String path) {
        engine(context);
        BenchmarkTests.process3D(path);
    }

    /** Sums the tests into score ids 100-117 and those into the total, 118. */
    public static void benchmarkUpdateScore(android.content.Context context) {
        engine(context);
        BenchmarkState.updateScores();
    }

    /** Clears every score. */
    public static void benchmarkReset() {
        BenchmarkState.reset();
    }

    /** Ends the test that is running now; it records nothing. */
    public static void benchmarkStop() {
        BenchmarkState.stop();
    }

    /** Frees what benchmarkInit loaded. */
    public static void benchmarkCleanup() {
        BenchmarkTests.cleanup();
    }

    /** The result upload: {report fields, "hostid", "oemid", "scores": {id: score, ...}} (report ends in a comma). */
    public static String benchmarkGetData(android.content.Context context, String report) {
        engine(context);
        return BenchmarkState.report(report);
    }

    /** 0 when the GPU plugin's signing certificate (hex, Signature.toCharsString) is a trusted one, else non-zero. */
    public static int checkPackage(String signature) {
        return PluginSignature.checkPackage(signature);
    }

    /** 0 when the APK at path carries a verified signature by a trusted certificate, else non-zero. */
    public static int checkAPK(String path) {
        return PluginSignature.checkAPK(path);
    }

    public static String getUUID(android.content.Context context) {
        return DeviceReader.uuid(context);
    }

    public static String getCpuInfo() {
        return DeviceReader.cpuName();
    }

    /** 1 ARM, 2 ARMv7, 3 ARM64, 4 x86, 5 x86-64, 6 MIPS, 7 MIPS64, 0 unknown. */
    public static int getCPUType() {
        return DeviceReader.cpuType();
    }

    /** cpu0's lowest frequency in kHz. */
    public static int getMinDef() {
        return DeviceReader.frequencyKhz(false);
    }

    /** cpu0's highest frequency in kHz. */
    public static int getMaxDef() {
        return DeviceReader.frequencyKhz(true);
    }

    /** The query with every value form-encoded in charset ("" for UTF-8). */
    public static String encode(String query, String charset) {
        return DeviceReader.formEncode(query, charset);
    }

    /** The system property key, or def. */
    public static String getString(String key, String def) {
        return DeviceReader.property(key, def);
    }

    /** Before initPaths, the engine keeps its scores in the context's files directory. */
    private static android.content.Context engine(android.content.Context context) {
        // Once a directory has been set, by initPaths or here, this does nothing.
        if (BenchmarkState.dir() == null && context != null) {
            BenchmarkState.init(context.getFilesDir().getAbsolutePath());
        }
        return context;
    }
}
