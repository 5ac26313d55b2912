/*
 * Saves the referrer extra of its start intent under gp_referrer in the default shared
 * preferences, calls ReferrerUtil.report, and stops itself fifteen seconds later.
 */
package com.example.benchmark.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import app.support.ReferrerUtil;

public class TrackReferrerService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			String referrer = intent.getStringExtra("referrer");

			if (referrer != null && !referrer.isEmpty()) { 
				SharedPreferences.Editor editor = PreferenceManager
						.getDefaultSharedPreferences(this).edit();

				editor.putString("gp_referrer", referrer);
				// commit writes synchronously, so the value is stored before report is called.
				editor.commit(); 
				ReferrerUtil.report(this);


				Map<String, String> queryPairs = new HashMap<>();
				queryPairs.put(referrer, referrer);

				// The delayed stop is scheduled only for a non-empty referrer. The Handler binds
				// to the main looper because onStartCommand runs on the main thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						stopSelf();
					}
				},15*1000);
			}

		} catch (Exception ignore) {
			// On failure, such as a null intent, the service stops at once.
			stopSelf();
		}

		// The system does not restart the service if it is killed.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
