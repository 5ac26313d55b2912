/*
 * Shows a yes/no dialog over an otherwise empty activity. Yes sends DownloadsService a pause for
 * the download in extra "info", and every way of closing the dialog finishes the activity.
 */
package com.example.utils.downloader;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import club.antutu.benchmark.R;

/**
 * Asks whether to stop the 3D plugin's download (extra "info"); yes pauses it, which also tells the user that the
 * 3D test cannot run without it.
 */
public class Stop3DPluginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final DownloadInfos info = getIntent().getParcelableExtra("info");
        new AlertDialog.Builder(this)
                .setMessage(R.string.stop_3d_plugin_download)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (info != null) {
                            // Uses the same address rule as DownloadsService: the url, or the
                            // fileHash when the url is empty, so the pause finds the running
                            // entry.
                            DownloadsService.pauseDownload(Stop3DPluginActivity.this,
                                    info.getUrl() != null && !info.getUrl().isEmpty() ? info.getUrl() : info.getFileHash());
                        }
                    }
                })
                .setNegativeButton(R.string.no, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs on every dismissal, whether by yes, no or back, so the activity
                        // never stays open without its dialog.
                        finish();
                    }
                })
                .show();
    }
}
