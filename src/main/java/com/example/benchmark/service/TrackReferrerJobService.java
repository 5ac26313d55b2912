/*
 * Saves the install referrer passed in the job extras under gp_referrer, triggers
 * ReferrerUtil.report, and finishes the job straight away.
 */
package com.example.benchmark.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import app.support.PreferenceStore;
import app.support.ReferrerUtil;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TrackReferrerJobService extends JobService {
	private void saveReferrer(JobParameters params) {
		try {
			// A missing or empty referrer is skipped, and any exception, such as a non-string
			// extra, is ignored.
			String referrer = (String) params.getExtras().get(
					"referrer");

			if (referrer != null && !referrer.isEmpty()) {
				PreferenceStore
						.getInstance(TrackReferrerJobService.this)
						.putString("gp_referrer", referrer);
				ReferrerUtil.report(TrackReferrerJobService.this);

				Map<String, String> queryPairs = new HashMap<>();
				queryPairs.put(referrer, referrer);

			}

		} catch (Exception ignore) {
		}
		// Finishes the job without rescheduling, whether or not saving worked.
		jobFinished(params, false);
	}

	@Override
	public boolean onStartJob(JobParameters params) {
		saveReferrer(params);

		return true;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		// Returning false means the job is not retried if the system stops it.
		return false;
	}

}
