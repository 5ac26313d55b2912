/*
 * Runs a timed stress benchmark as a foreground service: a start intent launches a BenchmarkThread
 * that repeatedly calls the native benchmark, while a companion ProgressThread samples battery and
 * CPU data every two seconds, broadcasts progress and stops the run once TOTAL_SECONDS pass. Both
 * threads append samples to the shared infos list through recordSample, timed from startTime. A
 * stop intent cancels the thread instead. When a run ends without cancellation, the samples are
 * saved as JSON with a hash file and uploaded, then a finished or stop broadcast is sent and the
 * service stops itself. Run status is kept as bit flags in the static state.
 */
package com.example.benchmark.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import club.antutu.benchmark.R;

import com.example.benchmark.api.ApiClientOfInterface;
import com.example.benchmark.ui.test.logic.TestResultReportHelper;
import com.example.benchmark.ui.teststress.activity.TestStressActivity;
import com.example.benchmark.ui.teststress.model.TestStressInfo;
import com.example.benchmark.ui.teststress.model.TestStressInfos;
import com.example.commonutil.notification.NotificationUtil;
import com.example.utils.jni;

import java.util.List;

import app.support.AppVersionUtil;
import app.support.BatteryReceiver;
import app.support.ConfigManager;
import app.support.CpuFrequencyHelper;
import app.support.ElapsedTimer;
import app.support.FileUtils;
import app.support.HashHelper;
import app.support.Logger;
import androidx.annotation.Nullable;
import support.AppPaths;
import okhttp3.ResponseBody;
import androidx.core.content.ContextCompat;
import app.support.VersionApi;

public class TestStressService extends Service {
	/**
	 * Drives the run: it owns the ProgressThread, whose time limit ends this thread through
	 * requestStop, and it alone writes the result and stops the service.
	 */
	public class BenchmarkThread extends StressThread {
		public ProgressThread progressThread;

		@Override
		public void requestStop() {
			if (progressThread != null)
				progressThread.requestStop();

			jni.benchmarkStop();

			super.requestStop();
		}

		public boolean cancelled = false;

		/**
		 * Marks the run as user-cancelled before stopping, so run skips saving and uploading and
		 * broadcasts ACTION_STOP instead of ACTION_FINISHED.
		 */
		public void cancel() {
			cancelled = true;
			requestStop();
		}

		@Override
		public void run() {
			super.run();
			// startTime must be set before the progress thread starts, since that thread derives
			// elapsed time and progress from it.
			startTime = System.currentTimeMillis();

			progressThread = new ProgressThread(this);
			progressThread.start();

			Context context = getApplicationContext();
			ElapsedTimer timer = new ElapsedTimer();
			// Clears samples from any earlier run on this service instance.
			infos.clear();

			// Each round runs the native benchmark with argument 11 and then 10, recording a
			// sample after each. Inside these thread classes, state is the thread's own field, not
			// the service's static flags. requestStop can set it from another thread, so it is
			// checked after every blocking call to end the round early.
			while (state != STATE_DONE) {
				jni.benchmarkV6(context, 11);

				if (state == STATE_DONE)
					break;

				recordSample(timer.elapsedSeconds());

				if (state == STATE_DONE)
					break;

				jni.benchmarkV6(context, 10);

				if (state == STATE_DONE)
					break;

				recordSample(timer.elapsedSeconds());
			}

			// Polls once a second until the progress thread reports done, before any results are
			// saved.
			while (progressThread.state != progressThread.STATE_DONE) {
				try
				{
					Thread.sleep(1000);
				}catch (Exception ex){}
			}

			if (!cancelled) {
				// The result path ends in last_stress_result.gz in the files directory, and the
				// hash goes to the same path plus .hash.
				String dst_file = AppPaths.withSeparator(TestStressService.this
						.getFilesDir().getAbsolutePath())+"last_stress_result.gz";
				String hash_file = dst_file + ".hash";

				String json = infos.toJson();

				// write json to file
				Logger.debug(getTag(), json);
				FileUtils.writeString(dst_file, json, false);

				HashHelper.writeHash(dst_file, hash_file);

				// uploadResult blocks this thread for about three seconds after starting its
				// upload thread.
				uploadResult(TestStressService.this.getApplicationContext(),
						json);
			}

			// Clears only the running bit, so a new start is accepted; for example, state 3
			// (running and stopping) becomes 2.
			TestStressService.setState(TestStressService.getState()
					& 0xFFFE);
			Intent intent = new Intent();
			intent.setAction(cancelled ? ACTION_STOP
					: TestStressService.ACTION_FINISHED);
			intent.setPackage(TestStressService.this.getPackageName());
			sendBroadcast(intent);

			ConfigManager.getInstance(TestStressService.this).refresh(
					TestStressService.this.getApplicationContext());
			System.gc();
			state = STATE_DONE;
			TestStressService.this.stopForegroundAndSelf();
		}

	}

	/**
	 * A fixed id, so repeated startForeground calls update the same notification.
	 */
	public static final int NOTIFICATION_ID = 13891;

	/**
	 * Bit flags combined in the static state; both can be set at once while a stop is in progress.
	 */
	public static final int STATE_RUNNING = 1;
	public static final int STATE_STOPPING = 2;

	public BenchmarkThread benchmarkThread;

	/** action to update progress */
	public static final String ACTION_UPDATE_PROGRESS = "teststress.UPDATE_PROGRESS";
	/** action stop benchmark */
	public static final String ACTION_STOP = "teststress.STOP";
	/** action finished benchmark */
	public static final String ACTION_FINISHED = "teststress.FINISHED";

	public static final String ACTION_BENCHMARK_STOP = "teststress.BENCHMARK_STOP";
	public static final String ACTION_BENCHMARK_START = "teststress.BENCHMARK_START";

	public static final String TAG = TestStressService.class.getSimpleName();

	public static String getTag() {
		return TAG;
	}

	public Notification notification;

	/**
	 * Static, so it outlives a service instance; onStartCommand, the benchmark thread and
	 * onDestroy all update it with bitwise operations.
	 */
	public static int state = 0;

	public static int getState() {
		return state;
	}

	public static int setState(int _state) {
		state = _state;
		return state;
	}

	/**
	 * Any value with bit 2 set counts, such as 2 or 3.
	 */
	public static boolean isStopping() {
		return (state & STATE_STOPPING) > 0;
	}

	public static boolean isRunning() {
		return (state & STATE_RUNNING) > 0;
	}

	public BatteryReceiver batteryReceiver = new BatteryReceiver();

	/**
	 * Builds one sample and appends it to infos; any failure is logged and the sample is dropped.
	 * totalScore holds whole seconds since startTime. Voltage is scaled by 100 and temperature by
	 * 10 to keep decimals as ints; for example, 4.25 becomes 425.
	 */
	private void recordSample(double score) {
		try {
			TestStressInfo info = new TestStressInfo();
			info.setTotalScore((int) ((System.currentTimeMillis() - startTime) / 1000));
			info.setScore((int) (score));
			info.setBatteryLevel(batteryReceiver.getLevel());
			info.setBatteryStart(batteryReceiver.getStartLevel());
			info.setBatteryPercent(batteryReceiver.getPercent());
			info.setBatteryVoltage((int) (batteryReceiver.getVoltage() * 100));
			info.setBatteryTemp((int) (batteryReceiver.getTemperature() * 10));
			CpuFrequencyHelper.refresh(this);
			info.setCpuLoad(CpuFrequencyHelper.getCurrentLoadPercent());
			List<CpuFrequencyHelper.SystemSample> samples = CpuFrequencyHelper
					.getCoreSamples(TestStressService.this);
			// The per-core usage and frequency lists stay empty when no core samples are
			// available, and each frequency is divided by 1000.
			if (samples != null) {
				List<Integer> usages = info.getCpuUsages();
				List<Integer> freqs = info.getCpuFrequencies();
				for (CpuFrequencyHelper.SystemSample sample : samples) {
					usages.add(sample.getUsage());
					freqs.add((int) (sample.getFrequency() / 1000));
				}
			}
			infos.add(info);
		} catch (Exception ex) {
			Logger.error(getTag(), "", ex);
		}
	}

	/** Must be called in background thread */
	private void uploadResult(Context context, final String json) {
		// The report built for the stress type is encrypted natively and sent along with the raw
		// JSON.
		final String encrypted_gpv = jni.encrypt(TestResultReportHelper.getReportJson(context,
				TestResultReportHelper.ReportType.STRESS_TEST.name(), null), "");
		String encrypted_json = "gpv=" + encrypted_gpv + "&json=" + json;
		try {
			// The request runs on its own thread while the caller sleeps three seconds; an
			// interrupt during that sleep just returns.
			new Thread() {
				public void run() {

					try {

						VersionApi api = ApiClientOfInterface.getInstance().buildEncryptedRetrofit()
								.create(VersionApi.class);
						ResponseBody praiseData = api.sendReport(encrypted_gpv, json)
								.execute().body();
						if (praiseData != null) {
							String content = praiseData.string();
							Logger.debug(getTag(), "" + content);
						}
					} catch (Exception ex) {
						Logger.error(getTag(), "", ex);

					}

					super.run();
				}
			}.start();

			Thread.sleep(3000);
		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * Broadcasts are limited to this package, and failures are ignored.
	 */
	private void broadcastProgress(int percent, int elapsedtime) {
		try {
			Intent intent = new Intent();
			intent.setAction(ACTION_UPDATE_PROGRESS);
			intent.putExtra("percent", percent);
			intent.putExtra("elapsedtime", elapsedtime); // MINUTES
			intent.setPackage(this.getPackageName());
			sendBroadcast(intent);
		} catch (Exception ex) {
		}

	}

	/**
	 * Run length in seconds (15 minutes), used for progress and for the time limit.
	 */
	public static final int TOTAL_SECONDS = 15 * 60;

	/**
	 * Samples every two seconds, reports progress and stops the owner when the time limit passes.
	 */
	public class ProgressThread extends StressThread {
		public StressThread owner;

		public ProgressThread(StressThread owner) {
			super();
			this.owner = owner;
		}

		@Override
		public void run() {
			super.run();
			// Sends 0% and the full 15 minutes before the first sample.
			broadcastProgress(0, TOTAL_SECONDS / 60);
			while (true) {
				if (state == STATE_DONE) {
					break;
				}
				// Two one-second sleeps with a check between them let a stop request end the loop
				// within about a second.
				try {
					Thread.sleep(1 * 1000);
					if (state == STATE_DONE) {
						break;
					}
					Thread.sleep(1 * 1000);
				} catch (Exception ignore) {
				}

				if (state == STATE_DONE) {
					break;
				}
				recordSample(0);

				// Elapsed seconds are rounded to the nearest second, and progress is capped at 99,
				// so 100 is never sent. For example, 450 s gives 50% and (450 + 59) / 60 = 8
				// minutes left.
				long elapsed = (System.currentTimeMillis() - startTime + 500) / 1000;
				int progress = (int) ((100.f * elapsed) / TOTAL_SECONDS);
				if (progress >= 100)
					progress = 99;

				if (state == STATE_DONE)
					break;

				// Stopping the owner also stops this thread through BenchmarkThread.requestStop,
				// so the loop ends at its next check after this last broadcast.
				if (elapsed >= TOTAL_SECONDS && owner != null) {
					owner.requestStop();
				}
				// minutes left, rounded up
				int timeleft = (int) ((TOTAL_SECONDS - elapsed) + 59) / 60;
				broadcastProgress(progress, timeleft);
			}
			state = STATE_DONE;
		}

	}

	/**
	 * Base for both threads: requestStop only sets a flag that the subclass loops poll, and every
	 * check compares against STATE_DONE.
	 */
	public class StressThread extends Thread {
		public static final int STATE_IDLE = 1;
		public static final int STATE_ACTIVE = 2;
		public static final int STATE_DONE = 4;

		public void requestStop() {
			state = STATE_DONE;
		}

		public int state = STATE_IDLE;

		@Override
		public void run() {
			state = STATE_ACTIVE;
			super.run();
		}
	}

	/**
	 * Samples shared by both threads, reset at the start of each run.
	 */
	public TestStressInfos infos = new TestStressInfos();
	public long startTime;

	/**
	 * Uses startForegroundService so the start is allowed from the background on newer Android;
	 * onCreate then calls startForeground. Exceptions are swallowed.
	 */
	public static void start2(Context context) {
		try {
			Intent intent = new Intent(ACTION_BENCHMARK_START, null, context,
					TestStressService.class);
			ContextCompat.startForegroundService(context, intent);
		} catch (Exception ex) {

		}
	}

	private void showForegroundNotification() {
		try {
			Intent intent = new Intent(this, TestStressActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
					intent, 0);
			notification = NotificationUtil.createNotification(this,
					NotificationUtil.ChannelInfo.ANTUTU_STRESS_TEST, R.mipmap.ic_noti_small,R.mipmap.ic_launcher, getString(R.string.app_name),
					getString(R.string.Testing), pendingIntent, false);
			startForeground(NOTIFICATION_ID, notification);
		} catch (Exception ex) {

		}
	}

	/**
	 * Delivers the stop action through startService and refreshes the config right away; errors
	 * are swallowed.
	 */
	public static void stop(Context context) {
		try {
			Intent intent = new Intent(ACTION_BENCHMARK_STOP, null, context,
					TestStressService.class);
			context.startService(intent);

			ConfigManager.getInstance(context).refresh(context);
		} catch (Exception ex) {

		}
	}

	private void stopForegroundAndSelf() {
		// stopForeground runs only while a notification is held; clearing it means a second call
		// only runs stopSelf.
		if (notification != null) {
			stopForeground(true);
			notification = null;
		}
		this.stopSelf();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Enters the foreground as soon as the service is created, as Android requires after
		// startForegroundService.
		showForegroundNotification();

		// Native code gets the files directory and OEM id before any benchmark call.
		jni.initPaths(getFilesDir().getAbsolutePath());
		jni.initoemid(AppVersionUtil.getOemId());
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_POWER_CONNECTED);
		filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		batteryReceiver.register(this, filter);
	}

	@Override
	public void onDestroy() {
		try {
			jni.benchmarkStop();
		} catch (Exception ignore) {
		}

		try {
			if (batteryReceiver != null) {
				batteryReceiver.unregister();
			}
		} catch (Exception ex) {
		}

		stopForeground(true);

		// Clears the stopping bit; the running bit is cleared by the benchmark thread or by the
		// error path in onStartCommand.
		state = (state & 0xFFFD);

		super.onDestroy();
	}

	@Override
	public @Nullable
	IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		try {
			String action = intent.getAction();

			// A start while the running bit is set is ignored, so a second benchmark thread is not
			// launched during a run.
			if (ACTION_BENCHMARK_START.equals(action)) {
				if (!isRunning()) {
					state = (state | STATE_RUNNING);
					benchmarkThread = new BenchmarkThread();

					benchmarkThread.start();

					showForegroundNotification();

				}

			} else if (ACTION_BENCHMARK_STOP.equals(action)) {

				// Sets the stopping bit, then cancels the thread so it skips the save and upload,
				// and stops the service.
				state = (state | STATE_STOPPING);

				stopForeground(true);

				if (benchmarkThread != null)
					benchmarkThread.cancel();

				benchmarkThread = null;

				stopForegroundAndSelf();
			}
		} catch (Exception ex) {
			// Any failure, such as a null intent on a restart, clears the running bit so a later
			// start can begin a run.
			state = state & 0xFFFE;
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
