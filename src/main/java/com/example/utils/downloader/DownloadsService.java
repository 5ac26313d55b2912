/*
 * Runs the app's downloads as a started service. startDownload and pauseDownload send it intents,
 * and onStartCommand either starts a task through begin or pauses a running one. running maps each
 * address to its info while the task runs on the cached thread pool. The task reports through
 * onProgress, onFinished and onInterrupted; the last two remove the entry through end, update the
 * provider's record and broadcast. When running is empty, the service stops itself.
 */
package com.example.utils.downloader;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import com.example.benchmark.provider.DownloadProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.support.DownloadDatabase;
import app.support.DownloadTask;

/**
 * Downloads files for the app: one task per address, its record kept in DownloadProvider while it runs, and each
 * step told to the app by the broadcast <package>.download.ACTION_DOWNLOAD_MESSAGE (extra "action": START,
 * DOWNLOADING_PERCENT, INTERRUPTTED or FINISHED; extra "info": the download, percent in flags). A download is
 * known by its address, its fileHash when it has no url.
 */
public class DownloadsService extends Service implements DownloadTask.Listener {
    public static final String ACTION_START = "com.example.utils.downloader.START";
    public static final String ACTION_PAUSE = "com.example.utils.downloader.PAUSE";
    public static final String MESSAGE_SUFFIX = ".download.ACTION_DOWNLOAD_MESSAGE";

    /**
     * Shared by onStartCommand and the task callbacks, so every use holds its lock.
     */
    private final Map<String, DownloadInfos> running = new HashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static void startDownload(Context context, DownloadInfos info) {
        context.startService(new Intent(context, DownloadsService.class).setAction(ACTION_START).putExtra("info", info));
    }

    public static void pauseDownload(Context context, String url) {
        context.startService(new Intent(context, DownloadsService.class).setAction(ACTION_PAUSE).putExtra("url", url));
    }

    /** The download card's tap: pauses the download of url while it runs (status STATE_ACTIVE), else goes on with it. */
    public static void start(Context context, int status, String url) {
        if (status == DownloadInfos.STATE_ACTIVE) {
            pauseDownload(context, url);
        } else {
            // The new info carries only url, as its fileHash. Since its url is unset, address
            // returns that fileHash, so the download is found by the same string it was paused by.
            DownloadInfos info = new DownloadInfos();
            info.setFileHash(url);
            startDownload(context, info);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_START.equals(intent.getAction())) {
            DownloadInfos info = intent.getParcelableExtra("info");
            if (info != null) {
                begin(info);
            }
        } else if (intent != null && ACTION_PAUSE.equals(intent.getAction())) {
            synchronized (running) {
                // A pause for an address that is not running does nothing.
                DownloadInfos info = running.get(intent.getStringExtra("url"));
                if (info != null && info.getTask() != null) {
                    info.getTask().pause();
                }
            }
        }
        // With START_NOT_STICKY, the system does not restart the service for these intents after
        // its process is killed.
        return START_NOT_STICKY;
    }

    private void begin(DownloadInfos info) {
        String url = address(info);
        synchronized (running) {
            // A second start for an address that is already running is dropped, so at most one
            // task runs per address.
            if (running.containsKey(url)) {
                return;
            }
            // Stores the address as the url so that the later lookups, records and end all use the
            // same key.
            info.setUrl(url);
            restore(info);
            // Runs only when no earlier record supplied a path. The file is named after the
            // address's last path segment, or "download" when it has none.
            if (info.getSavePath() == null || info.getSavePath().isEmpty()) {
                String name = Uri.parse(url).getLastPathSegment();
                info.setSavePath(new File(getExternalOrInternalDir(), name == null ? "download" : name).getAbsolutePath());
            }
            info.setStatus(DownloadInfos.STATE_ACTIVE);
            info.setTask(new DownloadTask(info, this));
            running.put(url, info);
        }
        // Recording, broadcasting and starting the task happen outside the lock. The entry is
        // already in running, so another begin for the same address returns early.
        record(info);
        broadcast("ACTION_DOWNLOAD_START", info);
        executor.execute(info.getTask());
    }

    /** A download that ran before goes on into the same file. */
    private void restore(DownloadInfos info) {
        try (Cursor cursor = getContentResolver().query(DownloadProvider.getContentUri(this), null,
                DownloadDatabase.COLUMN_URL + "=?", new String[] {info.getUrl()}, null)) {
            // Only the first matching record is used. Its saved percent goes into flags, which the
            // broadcasts carry as the progress.
            if (cursor != null && cursor.moveToFirst()) {
                info.setSavePath(cursor.getString(cursor.getColumnIndexOrThrow(DownloadDatabase.COLUMN_FILE)));
                info.flags = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadDatabase.COLUMN_PERCENT));
            }
        }
    }

    private void record(DownloadInfos info) {
        ContentValues values = new ContentValues();
        values.put(DownloadDatabase.COLUMN_URL, info.getUrl());
        values.put(DownloadDatabase.COLUMN_FILE, info.getSavePath());
        values.put(DownloadDatabase.COLUMN_TITLE, info.getFileName());
        values.put(DownloadDatabase.COLUMN_PERCENT, info.flags);
        getContentResolver().insert(DownloadProvider.getContentUri(this), values);
    }

    @Override
    public void onProgress(DownloadInfos info) {
        broadcast("ACTION_DOWNLOAD_DOWNLOADING_PERCENT", info);
    }

    @Override
    public void onFinished(DownloadInfos info) {
        end(info);
        // A finished download drops its record, so a later start of the same address begins anew.
        getContentResolver().delete(DownloadProvider.getContentUri(this), DownloadDatabase.COLUMN_URL + "=?",
                new String[] {info.getUrl()});
        broadcast("ACTION_DOWNLOAD_FINISHED", info);
    }

    @Override
    public void onInterrupted(DownloadInfos info) {
        end(info);
        // Writes the record again with the current percent, which restore reads when the download
        // is started next.
        record(info);
        broadcast("ACTION_DOWNLOAD_INTERRUPTTED", info);
    }

    private void end(DownloadInfos info) {
        synchronized (running) {
            running.remove(info.getUrl());
            info.setStatus(DownloadInfos.STATE_IDLE);
            info.setTask(null);
            if (running.isEmpty()) {
                // With nothing left running the service stops, and onDestroy then shuts the
                // executor down.
                stopSelf();
            }
        }
    }

    private void broadcast(String action, DownloadInfos info) {
        Intent intent = new Intent(getPackageName() + MESSAGE_SUFFIX).setPackage(getPackageName());
        sendBroadcast(intent.putExtra("action", action).putExtra("info", info));
    }

    private File getExternalOrInternalDir() {
        // getExternalFilesDir returns null when external storage is not available, and the
        // internal files directory is used instead.
        File dir = getExternalFilesDir(null);
        return dir != null ? dir : getFilesDir();
    }

    private static String address(DownloadInfos info) {
        // An empty url counts as none, and the fileHash becomes the key.
        return info.getUrl() != null && !info.getUrl().isEmpty() ? info.getUrl() : info.getFileHash();
    }

    @Override
    public void onDestroy() {
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
