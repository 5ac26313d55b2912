/*
 * Runs one resumable HTTP download on whichever thread calls run, through one OkHttpClient shared
 * by all tasks. It requests the bytes after those already in the save file, appends them, and
 * keeps the last reported percent in info.flags so onProgress fires only when the whole percent
 * changes. The run ends with onFinished when the body is exhausted, otherwise with onInterrupted.
 */
package app.support;

import com.example.utils.downloader.DownloadInfos;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One download: fetches the info's address into its save path, going on from the bytes already there, and tells
 * its listener the percent done. pause() ends it before the next block.
 */
public class DownloadTask implements Runnable {
    public interface Listener {
        void onProgress(DownloadInfos info);

        void onFinished(DownloadInfos info);

        void onInterrupted(DownloadInfos info);
    }

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final DownloadInfos info;
    private final Listener listener;
    private volatile boolean paused;

    public DownloadTask(DownloadInfos info, Listener listener) {
        this.info = info;
        this.listener = listener;
    }

    public void pause() {
        paused = true;
    }

    @Override
    public void run() {
        File file = new File(info.getSavePath());
        long done = file.length();
        Request request = new Request.Builder().url(HostSetting.url(info.getUrl()))
                .header("Range", "bytes=" + done + "-").build();
        try (Response response = CLIENT.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            // A reply other than 206 means the range was ignored and the whole file is coming, so
            // writing restarts from byte 0.
            if (response.code() != 206) {
                done = 0;
            }
            // Example: 500 bytes on disk and a 206 body of 1500 bytes give a total of 2000; after
            // 500 more bytes, done is 1000 and the percent is 50.
            long total = done + body.contentLength();
            try (InputStream in = body.byteStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // Truncates the file to the resume point, which drops the old bytes when a full
                // reply restarts at 0.
                out.setLength(done);
                out.seek(done);
                byte[] buffer = new byte[16384];
                int n;
                while (!paused && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != info.flags) {
                        info.flags = percent;
                        listener.onProgress(info);
                    }
                }
            }
            if (paused) {
                listener.onInterrupted(info);
            } else {
                info.flags = 100;
                info.setFinished(true);
                listener.onFinished(info);
            }
        } catch (IOException e) {
            Logger.warn("DownloadTask", "download " + info.getUrl(), e);
            listener.onInterrupted(info);
        }
    }
}
