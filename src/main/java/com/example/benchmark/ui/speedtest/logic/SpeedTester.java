/*
 * Measures a network in order on the caller's thread and returns one SpeedTestResult. Repeated TCP
 * connects give the server delay and loss rate, and one connect per AppDelayTest host gives the
 * app delays. Then a timed download and a timed upload run through Meter. The listener hears each
 * running value as it comes. A failed connect only counts as lost, while a failed download or
 * upload throws out of run.
 */
package com.example.benchmark.ui.speedtest.logic;

import android.content.Context;

import com.example.benchmark.api.ApiClientOfLiveUpdate;
import com.example.benchmark.ui.speedtest.logic.SpeedTestHelper.AppDelayTest;
import com.example.benchmark.ui.speedtest.logic.SpeedTestHelper.SpeedTestResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.support.HostSetting;
import app.support.NetInfoUtil;

/**
 * The speed test's measuring part. The delay is the time a TCP connection takes: DELAY_COUNT times to the test
 * server (the failed ones make the loss rate), once to each app's host (AppDelayTest). Then it downloads
 * DOWNLOAD_BYTES from the test server and uploads UPLOAD_BYTES to it. Speeds are in Mibps (2^20 bits a second).
 * Every host goes through HostSetting, so the setting points them all at a stand-in.
 */
public class SpeedTester {
    public static final String SERVER = ApiClientOfLiveUpdate.baseUrl + "speedtest/";
    public static final int DELAY_COUNT = 10;
    public static final int CONNECT_TIMEOUT_MS = 3000;
    /**
     * 16 MiB, that is 16 × 2^20 = 16,777,216 bytes; UPLOAD_BYTES is 8 MiB.
     */
    public static final long DOWNLOAD_BYTES = 16L << 20;
    public static final long UPLOAD_BYTES = 8L << 20;
    /**
     * 200 ms between speed samples.
     */
    public static final long SAMPLE_NANOS = 200_000_000L;

    public static final int PHASE_DELAY = 0;
    public static final int PHASE_DOWNLOAD = 1;
    public static final int PHASE_UPLOAD = 2;

    public interface Listener {
        /** A value measured so far: the delay in ms, or a speed in Mibps. */
        void onMeasure(int phase, double value);
    }

    public static SpeedTestResult run(Context context, Listener listener) throws IOException {
        SpeedTestResult result = new SpeedTestResult();
        String server = HostSetting.url(SERVER);
        result.setServer(server);
        result.setMethod("http");
        result.setNetworkName(NetInfoUtil.getNetworkType(context));
        result.setOperatorName(NetInfoUtil.getOperatorName(context));

        double sum = 0;
        int made = 0;
        // The running mean goes to the listener after each connect that succeeds. If 7 of 10
        // succeed, the mean of those 7 is kept and the loss rate is (10 − 7) × 100 / 10 = 30.
        for (int i = 0; i < DELAY_COUNT; i++) {
            double ms = connectMs(new URL(server));
            if (ms >= 0) {
                sum += ms;
                made++;
                listener.onMeasure(PHASE_DELAY, sum / made);
            }
        }
        // -1 when every connect failed; the screen shows that as a dash.
        result.setDelayAvgMs(made == 0 ? -1 : sum / made);
        result.setDelayLostRatePercent((DELAY_COUNT - made) * 100.0 / DELAY_COUNT);
        // A host that cannot be reached is left out of the result rather than stored as -1.
        for (AppDelayTest app : AppDelayTest.values()) {
            double ms = connectMs(new URL(HostSetting.url("http://" + app.getUrl() + "/")));
            if (ms >= 0) {
                result.putAppDelay(app, ms);
            }
        }

        // The size goes in the query, so the server decides what it sends; the speed uses the
        // bytes actually read.
        Meter down = download(new URL(server + "download?size=" + DOWNLOAD_BYTES), listener);
        result.addAllDownloadBps(down.samples);
        result.setDownloadAvgMibps(down.avgMibps());
        // max and min cannot throw here, because finish always leaves at least one sample; samples
        // are in bits a second, so dividing by MIB gives Mibps.
        result.setDownloadMaxMibps(Collections.max(down.samples) / MIB);
        result.setDownloadMinMibps(Collections.min(down.samples) / MIB);
        // Whole seconds, rounded, so 3.6 s becomes 4.
        result.setDownloadTimeS((int) Math.round(down.nanos / 1e9));
        result.setDownloadSizeMiB(down.bytes / MIB);
        result.setBandwidth((int) Math.round(result.getDownloadAvgMibps()));

        Meter up = upload(new URL(server + "upload"), listener);
        result.addAllUploadBps(up.samples);
        result.setUploadAvgMibps(up.avgMibps());
        result.setUploadMaxMibps(Collections.max(up.samples) / MIB);
        result.setUploadMinMibps(Collections.min(up.samples) / MIB);
        result.setUploadTimeS((int) Math.round(up.nanos / 1e9));
        result.setUploadSizeMiB(up.bytes / MIB);
        return result;
    }

    /** Milliseconds a TCP connection to the URL's host and port takes, or -1 when none is made. */
    static double connectMs(URL url) {
        // A URL without a port takes its scheme's default, 80 for http.
        int port = url.getPort() < 0 ? url.getDefaultPort() : url.getPort();
        long start = System.nanoTime();
        // The socket closes as soon as it connects; only the connect is timed, and no request is
        // sent.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(url.getHost(), port), CONNECT_TIMEOUT_MS);
            return (System.nanoTime() - start) / 1e6;
        } catch (IOException e) {
            return -1;
        }
    }

    static Meter download(URL url, Listener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        Meter meter = new Meter(PHASE_DOWNLOAD, listener);
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[64 * 1024];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                meter.add(n);
            }
        } finally {
            connection.disconnect();
        }
        return meter.finish(meter.bytes);
    }

    /** The speed counts the bytes that the server says it got. */
    static Meter upload(URL url, Listener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // With a fixed length the body is streamed rather than buffered whole, so each write is
        // timed as it goes out.
        connection.setFixedLengthStreamingMode(UPLOAD_BYTES);
        Meter meter = new Meter(PHASE_UPLOAD, listener);
        try {
            byte[] buffer = new byte[64 * 1024];
            try (OutputStream out = connection.getOutputStream()) {
                // The buffer stays all zeros; the last write is shorter when UPLOAD_BYTES is not a
                // multiple of 64 KiB.
                for (long left = UPLOAD_BYTES; left > 0; left -= buffer.length) {
                    int n = (int) Math.min(left, buffer.length);
                    out.write(buffer, 0, n);
                    meter.add(n);
                }
            }
            try (InputStream in = connection.getInputStream()) {
                // The reply is read as a trimmed decimal byte count; a reply that is not a number
                // throws NumberFormatException out of run.
                return meter.finish(Long.parseLong(new String(in.readAllBytes(), StandardCharsets.UTF_8).trim()));
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * 2^20 as a double, so dividing by it is never integer division.
     */
    static final double MIB = 1 << 20;

    /** Bytes moved and time taken, with a sample of the speed (bits a second) every SAMPLE_NANOS. */
    static class Meter {
        final int phase;
        final Listener listener;
        final List<Long> samples = new ArrayList<>();
        final long start = System.nanoTime();
        /**
         * sampleStart and sampleBytes mark where the current sample began, in time and in bytes.
         */
        long sampleStart = start;
        long sampleBytes;
        long bytes;
        long nanos;

        Meter(int phase, Listener listener) {
            this.phase = phase;
            this.listener = listener;
        }

        /**
         * Example: 3 MiB added within 200 ms gives 3 × 2^20 × 8 × 1e9 / 2e8 = 125,829,120 bps,
         * which the listener hears as 120 Mibps.
         */
        void add(int n) {
            bytes += n;
            long now = System.nanoTime();
            if (now - sampleStart >= SAMPLE_NANOS) {
                long bps = Math.round((bytes - sampleBytes) * 8 * 1e9 / (now - sampleStart));
                samples.add(bps);
                listener.onMeasure(phase, bps / MIB);
                sampleStart = now;
                sampleBytes = bytes;
            }
        }

        /** A transfer shorter than one sample gets its whole speed as its sample. */
        Meter finish(long counted) {
            // At least 1 ns, so the averages never divide by zero.
            nanos = Math.max(System.nanoTime() - start, 1L);
            // The counted bytes replace the sum from add; samples keep the speed of the bytes that
            // went through add.
            bytes = counted;
            if (samples.isEmpty()) {
                // Example: 1 MiB in 100 ms gives 8,388,608 bits × 10 = 83,886,080 bps.
                samples.add(Math.round(bytes * 8 * 1e9 / nanos));
            }
            listener.onMeasure(phase, avgMibps());
            return this;
        }

        double avgMibps() {
            // Example: 16 MiB in 4 s gives 16 × 8 / 4 = 32 Mibps.
            return bytes * 8 * 1e9 / nanos / MIB;
        }
    }
}
