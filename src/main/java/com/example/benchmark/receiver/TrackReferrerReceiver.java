/*
 * Receives the install-referrer broadcast and hands the URL-encoded referrer on for tracking.
 * Before Android O it starts TrackReferrerService with the value as an intent extra. From O on it
 * schedules TrackReferrerJobService as a persisted periodic job that carries the value in a
 * PersistableBundle. Broadcasts with another action or without a referrer extra are ignored.
 */
package com.example.benchmark.receiver;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;

import com.example.benchmark.service.TrackReferrerJobService;
import com.example.benchmark.service.TrackReferrerService;

import java.net.URLEncoder;

public class TrackReferrerReceiver extends BroadcastReceiver {
    public static final String EXTRA_REFERRER = "referrer";
    public static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

    @SuppressLint("MissingPermission")
    @Override
    public void onReceive(Context context, Intent data) {
        // The literal key equals EXTRA_REFERRER, so the same name is read here and written for the
        // service or job.
        String referrer = data.getStringExtra("referrer");

        if (ACTION_INSTALL_REFERRER.equals(data.getAction()) && referrer != null) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Intent intent = new Intent(context, TrackReferrerService.class);
                intent.putExtra(EXTRA_REFERRER, URLEncoder.encode(referrer));
                context.startService(intent);
            } else {
                // Background services are restricted from Android O on, so the work is handed to a job.
                try {
                    // With a fixed job id, a later broadcast replaces the pending job with that id
                    // instead of adding a second one.
                    JobInfo.Builder builder = new JobInfo.Builder(339696, new ComponentName(context, TrackReferrerJobService.class));
                    // 10 * 60 * 1000 = 600000 ms, so the job repeats every ten minutes.
                    builder.setPeriodic(10 * 60 * 1000);
                    builder.setPersisted(true);
                    String utf = URLEncoder.encode(referrer);
                    PersistableBundle persistableBundle = new PersistableBundle();
                    persistableBundle.putString(EXTRA_REFERRER, utf);
                    builder.setExtras(persistableBundle);
                    JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    // Any exception while building or scheduling the job is caught and ignored, so
                    // onReceive returns normally.
                    jobScheduler.schedule(builder.build());
                } catch (Exception e) {

                }
            }
        }
    }
}
