/*
 * Runs one benchmark pass as an Android foreground service. A start intent creates a
 * BenchmarkThread, whose runBenchmark walks a fixed chain of native, UX and image tests and hands
 * the refinery and 3D stages to activities in a separate GPU package, or in the lite package.
 * While such an activity runs, the worker polls a flag (testRunning, refineryRunning or uxWaiting)
 * that is cleared by FinishReceiver or by an intent handled in onStartCommand. The persisted
 * benchmark_step preference and a private run-id file let a CONTINUE intent resume after the 3D
 * stage. The ending paths go through finishTest.
 */
package com.example.benchmark.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import club.antutu.benchmark.R;
import com.example.benchmark.ABenchmarkApplication;
import com.example.benchmark.platform.ux.ActivityUXListScrollTest;
import com.example.benchmark.platform.ux.ActivityUXQRCodeTest;
import com.example.benchmark.platform.ux.webview.ActivityTestWebView;
import com.example.benchmark.provider.DataContentProvider;
import com.example.benchmark.settings.TestFactor;
import com.example.benchmark.ui.renderer.GLInfoActivity;
import com.example.benchmark.ui.test.activity.ActivityScoreBench;
import com.example.benchmark.ui.test.logic.TestFailHelper;
import com.example.benchmark.ui.test.logic.TestResultReportHelper;
import com.example.benchmark.ui.test.viewmodel.TestGpuViewModel;
import com.example.commonutil.notification.NotificationUtil;
import com.example.utils.jni;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import app.support.AppPackageUtil;
import app.support.AppVersionUtil;
import app.support.BatteryInfo;
import app.support.BenchmarkNameTable;
import app.support.ConfigManager;
import app.support.CpuFrequencyHelper;
import app.support.DeviceProfile;
import app.support.GpuInfo;
import app.support.Logger;
import app.support.MemoryUtils;
import app.support.PreferenceStore;
import app.support.ResultStore;
import app.support.StorageUtils;
import support.TestNameProvider;
import support.UxTestRunner;

/**
 * Instance flags are written on the main thread (onStartCommand, FinishReceiver) and read by
 * polling loops on the worker thread. The static volatile flags are reached by other components
 * through the static helpers at the end of the class.
 */
public class BenchmarkService extends Service {
   /**
    * The same id is passed to every startForeground call, so repeated calls keep a single
    * notification.
    */
   public final int notificationId = 13891;
   public Notification notification;
   /**
    * Last text sent to the UI. broadcastProgress and broadcastInfo overwrite it; broadcastClear
    * only prints it.
    */
   public String statusText = "";
   /**
    * Set through BenchmarkThread.markForceStop when the service is stopped. checkForceStop reads
    * it after each test, and runBenchmark reads it once the 3D results are processed.
    */
   public boolean forceStop = false;
   /**
    * True while a 3D activity runs. run3DTest and runLite3DTest sleep in 300 ms steps until
    * FinishReceiver or stopBenchmarkService sets it back to false.
    */
   public boolean testRunning = false;
   /**
    * Set by the 3D ERROR broadcast. It makes run3DTest and runLite3DTest return false, and
    * runPreTests then skips benchmarkProcess3D.
    */
   public boolean interrupted3D = false;
   /**
    * Filled at the start of runBenchmark with a fixed file in the app's files directory, then
    * handed to benchmarkProcess3D.
    */
   public String dataFilePath = "";
   /**
    * True while the refinery activity runs. The refinery intent also sets it before starting a new
    * worker, so that runBenchmark neither announces nor relaunches the refinery stage.
    */
   public boolean refineryRunning = false;
   /**
    * Interrupted value from the last refinery intent. A value of 1 makes onStartCommand call
    * finishTest(true, 8) and makes runRefinery return false.
    */
   public int refineryStatus = 0;
   /**
    * Handshake with the UX activities: runUxTest sets uxWaiting and polls; the BENCHMARK_UX intent
    * stores uxInterrupted and uxScore, then clears uxWaiting.
    */
   public boolean uxWaiting = false;
   public boolean uxInterrupted = false;
   public double uxScore = 0.0;
   /**
    * Current worker. BenchmarkThread.run exits at once when it is no longer this instance, so a
    * replaced worker never runs the sequence.
    */
   public BenchmarkService.BenchmarkThread workThread = null;
   public BenchmarkService.FinishReceiver finishReceiver = null;
   public TestNameProvider reporter = null;
   /**
    * One snapshot per test id, in the order first seen. At the end of a pass it goes to
    * TestResultReportHelper together with maxValue.
    */
   public ArrayList<TestFactor> testFactors = new ArrayList<>();
   /**
    * Highest battery temperature among the recorded snapshots.
    */
   public int maxValue = 0;
   /**
    * Private file that holds the run id from the 3D launch until runPreTests has processed the
    * results.
    */
   public String STATE_FILE_NAME = "data_guid";

   public static final String ACTION_BENCHMARK_CONTINUE = "com.example.benchmark.BENCHMARK_CONTINUE";
   public static final String ACTION_BENCHMARK_START = "com.example.benchmark.BENCHMARK_START";
   public static final String ACTION_BENCHMARK_STOP = "com.example.benchmark.BENCHMARK_STOP";
   public static final String ACTION_BENCHMARK_UX = "com.example.benchmark.BENCHMARK_UX";
   public static final String EXTRA_CONTINUE_VALUE = "com.example.benchmark.BENCHMARK_CONTINUE_VALUE";
   public static final String EXTRA_UX_INTERRUPTED = "com.example.benchmark.test.ux.interrupted";
   public static final String EXTRA_UX_SCORE = "com.example.benchmark.test.ux.score";
   public static final String EXTRA_REFINERY_INTERRUPTED = "com.example.benchmark.test.refinery.interrupted";
   public static final String EXTRA_INTERRUPTED = "com.example.benchmark.test.interrupted";
   public static final int RESULT_NONE = 0;
   public static final int RESULT_FIRST = 1;
   public static final int RESULT_SECOND = 2;
   public static final int RESULT_THIRD = 3;
   public static final int RESULT_FOURTH = 4;
   public static final int RESULT_FIFTH = 5;
   public static final int RESULT_SIXTH = 6;
   public static final String ACTION_3D_RUN = "com.example.benchmark.full.3D_RUN";
   public static final String ACTION_RUN_3D = "com.example.benchmark.full.RUN_3D";
   public static final String ACTION_ALLOW_RUNNING = "club.antutu.benchmark.ALLOW_RUNNING";
   public static final String STEP_PREF_KEY = "benchmark_step";
   public static final int STATE_IDLE = 0;
   public static final int STATE_RUNNING = 1;
   public static final int STATE_DONE = 1;
   public static final int STEP_THREE = 3;
   public static final int STEP_FOUR = 4;
   public static final int STEP_FIVE = 5;
   public static final String ACTION_REFINERY = "club.antutu.benchmark.refinery";
   public static final String ACTION_3D_FINISHED = "com.example.benchmark.inter.3D.FINISHED";
   public static final String ACTION_3D_ERROR = "com.example.benchmark.inter.3D.ERROR";
   public static final String LITE_PACKAGE = "com.example.benchmark.lite";
   public static final String LITE_UNITY_ACTIVITY = "com.example.benchmark.lite.UnityPlayerActivity";
   public static final String FULL_PACKAGE = "com.example.benchmark.full";
   public static final String FULL_TRANSFER_ACTIVITY = "com.example.benchmark.full.TransferActivity";
   public static final String REFINERY_TRANSFER_ACTIVITY = "com.example.benchmark.full.RefineryTransferActivity";
   public static final String ANTUTU_PACKAGE = "club.antutu.benchmark";
   public static final String ANTUTU_GPU_PACKAGE = "club.antutu.benchmark.gpu";
   public static final String ALT_GPU_PACKAGE = "com.xy.daozi";
   public static final String OWN_PACKAGE = "com.example.benchmark";
   public static final String FULL_UNITY_ACTIVITY = "com.example.benchmark.full.UnityPlayerActivity";
   public static final String ACTION_FINISHED = "club.antutu.benchmark.FINISHED";
   public static final String ACTION_ERROR = "club.antutu.benchmark.ERROR";
   public static final String ACTION_EXIT = "club.antutu.benchmark.EXIT";
   /**
    * 188743680 is 180 × 1024 × 1024. runBenchmark uses the same literal to decide whether test 1
    * runs.
    */
   public static final long MEMORY_THRESHOLD_BYTES = 188743680L;
   public static final int POLL_INTERVAL_MS = 300;
   public static final int WAIT_TIMEOUT_MS = 5000;
   public static final String ACTION_UPDATE_UI = "com.example.benchmark.update.UI";
   public static final int SECOND_MS = 1000;
   public static final int SOURCE_INIT = 2;
   public static final int SOURCE_GPU = 3;
   public static final int SOURCE_UX = 4;
   public static final int SOURCE_REFINERY = 5;
   public static final int SOURCE_LOW_MEMORY = 6;
   public static final long SIZE_200_MB = 209715200L;
   public static final long SIZE_1_GB = 1073741824L;
   public static final long SIZE_200_MB_ALT = 209715200L;
   public static final long SIZE_3_GB = 3221225472L;
   public static final long SIZE_5_GB = 5368709120L;
   public static final long SIZE_1_GB_ALT = 1073741824L;
   public static final String ACTION_TEST_STOP = "com.example.benchmark.test.STOP";
   public static final String ACTION_TEST_FINISHED = "com.example.benchmark.test.FINISHED";
   public static final long DISK_LIMIT_A = 80000000L;
   public static final long DISK_LIMIT_B = 90000000L;
   public static final long DISK_LIMIT_C = 81000000L;
   public static final long DISK_LIMIT_D = 91000000L;
   public static final int DELAY_MS = 1500;
   public static final String TAG = BenchmarkService.class.getSimpleName();
   /**
    * Set when a worker starts and cleared by stopBenchmarkService and onDestroy. The isRunning
    * checks placed before each external launch keep a stopped pass from opening another activity.
    */
   public static volatile boolean running = false;
   /**
    * Set by continueBenchmark so that repeated reports of the same result send a single CONTINUE.
    * Cleared when runBenchmark starts and when the service stops.
    */
   public static volatile boolean continuePending = false;
   /**
    * True when the worker resumes after a 3D stage run elsewhere. runBenchmark then reads the
    * saved run id and waits for the GPU or lite process to exit, instead of launching 3D again.
    */
   public static volatile boolean run3DPending = false;
   public static final String LOG_TAG = "BenchLog";

   /**
    * Uses startForegroundService because the service calls startForeground in onCreate and again
    * on every start command. Exceptions are swallowed, so a failed start leaves no trace.
    */
   public static void startBenchmark(Context context) {
      try {
         Intent intent = new Intent(ACTION_BENCHMARK_START, null, context, BenchmarkService.class);
         ContextCompat.startForegroundService(context, intent);
      } catch (Exception e) {
      }
   }

   /**
    * Sends STOP with a plain startService. The service tears down and then rebroadcasts STOP with
    * this interrupted value. ConfigManager is notified even when the service is not running.
    */
   public static void requestStop(Context context, int interrupted) {
      try {
         Logger.info(TAG, "stopBenchmark");
         Intent intent = new Intent(ACTION_BENCHMARK_STOP, null, context, BenchmarkService.class);
         intent.putExtra("com.example.benchmark.test.interrupted", interrupted);
         context.startService(intent);
         ConfigManager.getInstance(context).onStopRequested(context);
      } catch (Exception e) {
      }
   }

   /**
    * The source number only reaches the log: 1 is finishTest, 2 is the STOP intent, 3 is a failed
    * receiver registration.
    */
   private void stopBenchmarkService(int source) {
      Logger.info(TAG, "stopService::" + source);
      // Teardown happens only while a pass is marked running. A second call, such as finishTest
      // after a STOP, only reaches gc and stopSelf.
      if (isRunning()) {
         jni.benchmarkStop();
         this.testRunning = false;
         this.refineryRunning = false;
         // markForceStop does not interrupt the worker. The worker continues until its next
         // checkForceStop, which sees forceStop and calls finishTest; at that point running is
         // already false.
         if (this.workThread != null) {
            this.workThread.markForceStop();
            this.workThread = null;
         }

         // Both resume flags are cleared, so the next START begins a fresh pass.
         continuePending = false;
         run3DPending = false;
         // stopForeground(true) also removes the notification. Nulling it lets a later start
         // command post it again.
         if (this.notification != null) {
            this.stopForeground(true);
            this.notification = null;
         }

         running = false;
         Logger.info(TAG, "stopService :: beRunning = false");
      }

      // Runs on every call, including when nothing was running.
      System.gc();
      this.stopSelf();
      Logger.info(TAG, "stopService::stopSelf::" + source);
   }

   /**
    * Runs after the 3D stage, whether freshly run, resumed or already done. It merges the 3D
    * results natively unless the stage reported an error, announces 24 (lite) or 36 (full), then
    * logs each 3D sub-score through checkForceStop.
    */
   private void runPreTests(Context context) {
      try {
         // Clears the flag that testIsAllowRunning3D sends to the GPU package as delete_prefs.
         DeviceProfile.setDeleteUnityPrefs(context, false);
         if (!this.interrupted3D) {
            jni.benchmarkProcess3D(context, this.dataFilePath);
         }
      } catch (Exception e) {
      }

      if (AppVersionUtil.isLiteVersion()) {
         this.broadcastProgress(24, true);
      } else {
         this.broadcastProgress(36, true);
      }

      // Short-circuit order 30, 24, 36, 23, 9, 21, then 22. Once one check sees forceStop,
      // finishTest has already run and the remaining ids are not logged. Callers learn of this
      // only through forceStop.
      if (!this.checkForceStop(context, 30) || !this.checkForceStop(context, 24)
              || !this.checkForceStop(context, 36) || !this.checkForceStop(context, 23)
              || !this.checkForceStop(context, 9) || !this.checkForceStop(context, 21)) {
         return;
      }
      this.checkForceStop(context, 22);
   }

   /**
    * Records a synthetic score for test 37 or 38 when that item is enabled. Any other id sends
    * 0.0.
    */
   private void processUxScore(Context context, int testId) {
      try {
         boolean enabled = this.checkAndWait(testId, false, 0);
         if (!enabled) {
            return;
         }

         double score = 0.0;
         // Free memory in GiB times 10. For example, 3 GiB available gives 3 × 10 = 30.0.
         if (testId == 37) {
            long memory = MemoryUtils.getAvailableMemory(context);
            double memoryValue = (double)memory;
            score = memoryValue / 1024.0 / 1024.0 / 1024.0 * 10.0;
         }

         // Free internal storage in GiB times 10. For example, 64 GiB free gives 640.0.
         if (testId == 38) {
            long storage = StorageUtils.getInternalAvailableBytes(context);
            double storageValue = (double)storage;
            score = storageValue / 1024.0 / 1024.0 / 1024.0 * 10.0;
         }

         jni.benchmarkProcessUX(context, testId, score);
         this.putTestFactor(testId);
      } catch (Exception e) {
      }
   }

   /**
    * Reads the stored native score for ids 100 through 117, then the total under id 118. It is
    * called only in debug mode (ResultStore.isEnabled) once the pass is complete.
    */
   private void logScores(Context context) {
      BenchmarkNameTable nameTable = new BenchmarkNameTable();

      for(int testId = 100; testId < 118; ++testId) {
         String name = nameTable.getName(testId);
         int score = jni.benchmarkTest(context, testId);
         String line = name + " : " + score;
      }

      int total = jni.benchmarkTest(context, 118);
      String totalLine = "Score_Total : " + total;
   }

   /**
    * Tapping the notification reopens ActivityScoreBench. SINGLE_TOP reuses an instance already on
    * top. It is called from onCreate and on every start command, because a service started with
    * startForegroundService must call startForeground promptly. Failures are only logged.
    */
   private void startForegroundNotification() {
      try {
         Intent intent = new Intent(this, ActivityScoreBench.class);
         intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
         PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
         this.notification = NotificationUtil.createNotification(
                 this, NotificationUtil.ChannelInfo.ANTUTU_TEST, R.mipmap.ic_noti_small, R.mipmap.ic_launcher,
                 this.getString(R.string.app_name), this.getString(R.string.Testing), pendingIntent, false);
         this.startForeground(this.notificationId, this.notification);
      } catch (Exception e) {
         Logger.exception(TAG, "startForeground ", e);
      }
   }

   /**
    * Returns false only when the 3D activity reports ERROR; runBenchmark then calls
    * finishTest(true, 3). When the allow flag from testIsAllowRunning3D is unset, it returns true
    * without launching or saving a step.
    */
   public boolean run3DTest(Context context, String uid) {
      this.broadcastProgress(30, true);
      run3DPending = false;
      this.interrupted3D = false;
      if (!this.isAllowRunning(context)) {
         return true;
      } else {
         try {
            // Shows GLInfoActivity when GpuInfo asks for it, then rechecks every 100 ms. With
            // attempts 0 through 30 that is at most 31 sleeps, about 3.1 s.
            if (GpuInfo.shouldShowGlInfo(this)) {
               Intent glInfoIntent = new Intent(this, GLInfoActivity.class);
               glInfoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
               this.startActivity(glInfoIntent);
               int attempts = 0;

               while(GpuInfo.shouldShowGlInfo(this) && attempts <= 30) {
                  Thread.sleep(100L);
                  ++attempts;
               }
            }
         } catch (Exception e) {
            Logger.exception(TAG, "GPU needUpdate ", e);
         }

         // Bit mask of the 3D sub-tests to run
         int testMask;
         // Bits map to tests: 1→30, 2→24, 4→21, 8→22, 16→9, 32→36, and 256 is the debug marker.
         // With Vulkan the start is 61 (1+4+8+16+32). Without it the start is 28 (4+8+16), and
         // tests 30 and 36 are saved as unsupported.
         if (GpuInfo.isVulkanSupported(context)) {
            testMask = 61;
         } else {
            testMask = 28;
            TestFailHelper.saveFailReason(context, 30, TestFailHelper.ReasonTypes.NotSupport.getType());
            TestFailHelper.saveFailReason(context, 36, TestFailHelper.ReasonTypes.NotSupport.getType());
         }

         // Adds bit 2 (test 24) when GL ES 3.0 or newer is present.
         if (GpuInfo.isGlEsVersionAtLeast(context, 3, 0)) {
            testMask += 2;
         }

         if (ResultStore.isEnabled()) {
            testMask += 256;
         }

         // For one device codename with one exact driver string, every bit is cleared, including
         // 256, and 30 and 36 are marked unsupported. The mask then takes the no-launch path.
         if ("cepheus".equals(Build.DEVICE) && GpuInfo.getGpuVersion(context).contains("OpenGL ES 3.2 V@357.0 (GIT@f618f24, I3646c1b6a8)")) {
            testMask = 0;
            TestFailHelper.saveFailReason(context, 30, TestFailHelper.ReasonTypes.NotSupport.getType());
            TestFailHelper.saveFailReason(context, 36, TestFailHelper.ReasonTypes.NotSupport.getType());
         }

         // Each disabled test clears its bit only when that bit is set, so a subtraction never
         // borrows from other bits. Example: Vulkan and GL ES 3 give 63; with 24 and 9 disabled
         // this becomes 63 − 2 − 16 = 45.
         boolean enabled = this.checkAndWait(30, false, 0);
         if (!enabled && (testMask & 1) > 0) {
            --testMask;
         }

         enabled = this.checkAndWait(24, false, 0);
         if (!enabled && (testMask & 2) > 0) {
            testMask -= 2;
         }

         enabled = this.checkAndWait(21, false, 0);
         if (!enabled && (testMask & 4) > 0) {
            testMask -= 4;
         }

         enabled = this.checkAndWait(22, false, 0);
         if (!enabled && (testMask & 8) > 0) {
            testMask -= 8;
         }

         enabled = this.checkAndWait(9, false, 0);
         if (!enabled && (testMask & 16) > 0) {
            testMask -= 16;
         }

         enabled = this.checkAndWait(36, false, 0);
         if (!enabled && (testMask & 32) > 0) {
            testMask -= 32;
         }

         // A mask of 0, or only the debug bit 256, means no 3D test remains. Step 3 is still
         // saved, so a resume skips the stage.
         if (testMask != 0 && testMask != 256) {
            TestGpuViewModel.saveTestMask(context, testMask);
            // A 2 s pause before the launch.
            this.waitForCool(2);
            this.testRunning = true;
            Intent intent = new Intent("com.example.benchmark.full.3D_RUN");
            intent.setPackage(getGpuPackage(context));

            Context packageContext;
            try {
               // Flags 3 are CONTEXT_INCLUDE_CODE | CONTEXT_IGNORE_SECURITY. If the package is
               // missing, an explicit ComponentName is built instead, and resolveActivity below
               // decides whether anything can be launched.
               packageContext = createPackageContext(getGpuPackage(context), 3);
            } catch (PackageManager.NameNotFoundException e) {
               packageContext = null;
            }

            if (packageContext != null) {
               intent.setClassName(packageContext, "com.example.benchmark.full.UnityPlayerActivity");
            } else {
               intent.setComponent(new ComponentName(getGpuPackage(context), "com.example.benchmark.full.UnityPlayerActivity"));
            }

            // NEW_TASK is required because the activity is started from a Service context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The same id was written to the state file by runBenchmark, so a resumed worker can
            // read it back.
            intent.putExtra("uid", uid);
            intent.putExtra("com.example.benchmark.3d.what", 1);
            if (intent.resolveActivity(this.getPackageManager()) != null) {
               try {
                  // A stop may arrive between building the mask and the launch. Returning true
                  // skips the launch; forceStop then ends the pass in runPreTests.
                  if (!isRunning()) {
                     return true;
                  }

                  this.startActivity(intent);
                  // Saving step 3 right after the launch means a restart during 3D skips both
                  // refinery and 3D on resume.
                  saveStep(STEP_THREE);
               } catch (Throwable e) {
                  return true;
               }

               try {
                  // The loop ends when FinishReceiver handles FINISHED or ERROR. Those are sent by
                  // CONTINUE handling and by continueBenchmark, or the loop ends when
                  // stopBenchmarkService clears testRunning.
                  while(this.testRunning) {
                     Thread.sleep(300L);
                  }
               } catch (Exception e) {
                  Logger.exception(TAG, "runMarooned ", e);
               }

               return !this.interrupted3D;
            } else {
               saveStep(STEP_THREE);
               return true;
            }
         } else {
            saveStep(STEP_THREE);
            return true;
         }
      }
   }

   /**
    * Same handshake as run3DTest, for the lite package, using bits 2→24, 4→21 and 8→22. There is
    * no allow check and no Vulkan bit. Success saves step 5; an empty mask returns true without
    * saving a step.
    */
   public boolean runLite3DTest(Context context, String uid) {
      run3DPending = false;
      this.interrupted3D = false;

      try {
         if (GpuInfo.shouldShowGlInfo(this)) {
            Intent glInfoIntent = new Intent(this, GLInfoActivity.class);
            glInfoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(glInfoIntent);
            int attempts = 0;

            while(GpuInfo.shouldShowGlInfo(this) && attempts <= 30) {
               Thread.sleep(100L);
               ++attempts;
            }
         }
      } catch (Exception e) {
         Logger.exception(TAG, "GPU needUpdate ", e);
      }

      // Bit mask of the 3D sub-tests to run
      int testMask;
      if (GpuInfo.isGlEsVersionAtLeast(context, 3, 0)) {
         // 14 is 2+4+8. Without GL ES 3.0 the start is 12 (4+8), and test 24 is recorded as
         // unsupported.
         testMask = 14;
      } else {
         testMask = 12;
         TestFailHelper.saveFailReason(context, 24, TestFailHelper.ReasonTypes.NotSupport.getType());
      }

      if (ResultStore.isEnabled()) {
         testMask += 256;
      }

      boolean enabled = this.checkAndWait(24, false, 0);
      if (!enabled && (testMask & 2) > 0) {
         testMask -= 2;
      }

      enabled = this.checkAndWait(21, false, 0);
      if (!enabled && (testMask & 4) > 0) {
         testMask -= 4;
      }

      enabled = this.checkAndWait(22, false, 0);
      if (!enabled && (testMask & 8) > 0) {
         testMask -= 8;
      }

      if (testMask != 0 && testMask != 256) {
         TestGpuViewModel.saveTestMask(context, testMask);
         this.waitForCool(2);
         this.testRunning = true;
         Intent intent = new Intent("com.example.benchmark.full.3D_RUN");
         intent.setPackage(AppVersionUtil.getLitePackage());

         Context packageContext;
         try {
            packageContext = createPackageContext(AppVersionUtil.getLitePackage(), 3);
         } catch (PackageManager.NameNotFoundException e) {
            packageContext = null;
         }

         if (packageContext != null) {
            intent.setClassName(packageContext, "com.example.benchmark.lite.UnityPlayerActivity");
         } else {
            intent.setComponent(new ComponentName(AppVersionUtil.getLitePackage(), "com.example.benchmark.lite.UnityPlayerActivity"));
         }

         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
         intent.putExtra("uid", uid);
         intent.putExtra("com.example.benchmark.3d.what", 1);
         if (intent.resolveActivity(this.getPackageManager()) != null) {
            try {
               // A stop already in progress skips the launch; the caller then reaches runPreTests,
               // where forceStop ends the pass.
               if (!isRunning()) {
                  return true;
               }

               this.startActivity(intent);
               saveStep(STEP_FIVE);
            } catch (Exception e) {
               return true;
            }

            try {
               while(this.testRunning) {
                  Thread.sleep(300L);
               }
            } catch (Exception e) {
               Logger.exception(TAG, "runMarooned ", e);
            }

            return !this.interrupted3D;
         } else {
            saveStep(STEP_FIVE);
            return true;
         }
      } else {
         return true;
      }
   }

   /**
    * Overwrites the state file with the id in the platform default charset. A failed write is
    * ignored; a later resume then reads an empty id and finishes with reason 2.
    */
   public void saveGuid(String guid) {
      try {
         FileOutputStream stream = this.openFileOutput(this.STATE_FILE_NAME, Context.MODE_PRIVATE);
         stream.write(guid.getBytes());
         stream.close();
      } catch (Exception e) {
      }
   }

   /**
    * STEP_THREE is used here as GL ES major version 3. Below GL ES 3.0 the allow flag is stored as
    * false, which makes run3DTest and runRefinery skip their launches. Otherwise, when the flag is
    * not yet true, the transfer activity of the GPU package is opened and the preference is
    * polled.
    */
   public void testIsAllowRunning3D(Context context) {
      if (!GpuInfo.isGlEsVersionAtLeast(context, STEP_THREE, 0)) {
         PreferenceStore.getInstance(context).putBoolean(ACTION_ALLOW_RUNNING, false);
      } else {
         if (this.isAllowRunning(context)) {
            return;
         }

         try {
            Intent intent = new Intent("com.example.benchmark.full.RUN_3D");
            intent.setPackage(getGpuPackage(context));

            Context packageContext;
            try {
               packageContext = createPackageContext(getGpuPackage(context), 3);
            } catch (PackageManager.NameNotFoundException e) {
               packageContext = null;
            }

            if (packageContext != null) {
               intent.setClassName(packageContext, "com.example.benchmark.full.TransferActivity");
            } else {
               intent.setComponent(new ComponentName(getGpuPackage(context), "com.example.benchmark.full.TransferActivity"));
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Sends this app's package name, an open_source marker and the delete-prefs flag that
            // runPreTests clears after the 3D stage.
            intent.putExtra("bench_package", context.getPackageName());
            intent.putExtra("open_source", 1);
            intent.putExtra("delete_prefs", DeviceProfile.isDeleteUnityPrefs(context));
            this.startActivity(intent);

            // Wait up to about five seconds for the 3D app to grant permission to run
            int waited;
            // waited takes 0, 300, … 4800 before it passes 5000, so there are at most 17 sleeps,
            // about 5.1 s. Afterwards runBenchmark continues whether or not the flag changed.
            for(waited = 0; !this.isAllowRunning(context) && waited <= 5000; waited += 300) {
               Thread.sleep(300L);
            }
         } catch (Exception e) {
            Logger.warn(TAG, "testIsAllowRunning3D ", e);
         }
      }
   }

   private boolean isAllowRunning(Context context) {
      return PreferenceStore.getInstance(context).getBoolean(ACTION_ALLOW_RUNNING, false);
   }

   /**
    * recordFactor takes the battery and CPU snapshot before the test starts. The uid extra carries
    * the test id, and the broadcast is limited to this app's package.
    */
   public void broadcastProgress(int testId, boolean recordFactor) {
      if (recordFactor) {
         this.putTestFactor(testId);
      }

      String name = this.reporter.getName(testId);
      this.statusText = name;
      Intent intent = new Intent();
      intent.setAction("com.example.benchmark.update.UI");
      intent.putExtra("uid", testId);
      intent.putExtra("info", this.statusText);
      intent.setPackage(this.getPackageName());
      this.sendBroadcast(intent);
      // Debug mode logs the debug table name under BenchLog; otherwise the display name is
      // printed.
      if (ResultStore.isEnabled()) {
         BenchmarkNameTable nameTable = new BenchmarkNameTable();
         String debugName = nameTable.getName(testId);
         String line = debugName + " : start";
         Logger.info("BenchLog", line);
      } else {
         Logger.print(this.statusText);
      }
   }

   /**
    * uid −2 marks a free-text message instead of a test id.
    */
   public void broadcastInfo(String info) {
      this.statusText = info;
      Intent intent = new Intent();
      intent.setAction("com.example.benchmark.update.UI");
      intent.putExtra("uid", -2);
      intent.putExtra("info", this.statusText);
      intent.setPackage(this.getPackageName());
      this.sendBroadcast(intent);
      Logger.print(this.statusText);
   }

   /**
    * uid 200 with empty info. runBenchmark sends it when test 21 or 22 already has a score from
    * the 3D stage.
    */
   public void broadcastClear() {
      Intent intent = new Intent();
      intent.setAction("com.example.benchmark.update.UI");
      intent.putExtra("uid", 200);
      intent.putExtra("info", "");
      intent.setPackage(this.getPackageName());
      this.sendBroadcast(intent);
      Logger.print(this.statusText);
   }

   /**
    * Blocks the calling thread. For example, 2 becomes 2000 ms. An interruption is logged and ends
    * the wait early.
    */
   public void waitForCool(int seconds) {
      try {
         Thread.sleep((long)(seconds * 1000));
      } catch (Exception e) {
         Logger.exception(TAG, "waitForCool ", e);
      }
   }

   /**
    * Used on resume. While any running process name contains the given string, it polls every 300
    * ms. Once none matches, it reopens ActivityScoreBench with startBench if that screen has not
    * marked itself started, then returns.
    */
   public void waitForApp(String processName) {
      try {
         boolean found;
         do {
            ActivityManager activityManager = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
            found = false;
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = activityManager.getRunningAppProcesses().iterator();

            while(iterator.hasNext()) {
               ActivityManager.RunningAppProcessInfo info = iterator.next();
               if (info.processName.contains(processName)) {
                  found = true;
                  break;
               }
            }

            try {
               if (found) {
                  Thread.sleep(300L);
               } else if (!ActivityScoreBench.benchStarted) {
                  Intent intent = new Intent(this, ActivityScoreBench.class);
                  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  intent.putExtra("startBench", true);
                  this.startActivity(intent);
               }
            } catch (Exception e) {
               Logger.exception(TAG, "WaitForApp ", e);
            }
         } while(found);
      } catch (Exception e) {
         Logger.exception(TAG, "WaitForApp ", e);
      }
   }

   /**
    * Runs on the worker thread. Stages are refinery and 3D (full) or lite 3D, then the 3D result
    * processing, then the native and UX chain. Each stage is skipped according to the saved step,
    * and any false from runStep, runUxTest or checkForceStop returns at once, because finishTest
    * has then already run.
    */
   public void runBenchmark() {
      if (AppVersionUtil.isLiteVersion()) {
         // The lite build announces 24 unless step 5 is reached or the worker is resuming. The
         // full build announces 31 unless the refinery stage is done or the refinery intent
         // restarted the worker.
         if (getStep() < STEP_FIVE && !run3DPending) {
            this.broadcastProgress(24, false);
         }
      } else if (getStep() < 2 && !this.refineryRunning) {
         this.broadcastProgress(31, false);
      }

      continuePending = false;
      this.forceStop = false;
      Context context = this.getApplicationContext();
      UxTestRunner uxTests = new UxTestRunner();
      Random random = new Random();
      String filesPath = context.getFilesDir().getAbsolutePath();
      String dataPath = filesPath + "/95du3_data.dat";
      this.dataFilePath = dataPath;
      // Settings are loaded before the first isItemEnabled query in this pass.
      ResultStore.loadSettings(this);
      // Id 0 also stores the start snapshot through setTestStartTestFactor.
      this.putTestFactor(0);
      String guid = "";
      if (!AppVersionUtil.isLiteVersion()) {
         this.testIsAllowRunning3D(context);
      }

      if (run3DPending) {
         guid = this.readGuid();
         // Without a saved id the resume cannot be matched, so the pass ends with reason 2.
         if (guid.isEmpty()) {
            this.finishTest(true, 2);
            return;
         }
      } else {
         // Random run id, passed to the 3D app as "uid"
         do {
            int number = random.nextInt(9999);
            guid = guid + number;
         } while(guid.length() < 4);

         this.saveGuid(guid);
         // Step 0 means a new pass: provider rows are deleted with selection "0", native scores
         // are reset, and step 1 is saved. A pass restarted at a later step keeps the earlier
         // results.
         if (getStep() == 0) {
            try {
               Uri uri = DataContentProvider.getContentUri(context);
               context.getContentResolver().delete(uri, "0", null);
            } catch (Exception e) {
               Logger.exception(TAG, "", e);
            }

            jni.benchmarkReset();
            saveStep(1);
         }
      }

      // State 0 marks the pass in progress; it is set to 1 only once every test is done.
      ConfigManager.getInstance(context).setTestState(context, 0);
      this.processUxScore(context, 37);
      this.processUxScore(context, 38);
      if (AppVersionUtil.isLiteVersion()) {
         if (getStep() < STEP_FIVE) {
            if (!run3DPending) {
               if (!this.runLite3DTest(context, guid)) {
                  this.finishTest(true, 7);
                  return;
               }

               // Recorded here so that the snapshot for 24 is taken before runPreTests announces
               // 24, which is then a duplicate and skipped.
               this.putTestFactor(24);
            } else {
               String litePackage = AppVersionUtil.getLitePackage();
               // Resuming: the lite 3D activity already ran, so the worker waits for its process
               // to exit.
               this.waitForApp(litePackage);
            }

            this.runPreTests(context);
            this.deleteGuidFile();
         } else {
            this.runPreTests(context);
            this.deleteGuidFile();
            this.waitForCool(2);
         }
      } else {
         // Refinery runs only before step 2. Its failure ends the pass with reason 6.
         if (getStep() < 2) {
            if (!this.refineryRunning) {
               if (!this.runRefinery(context)) {
                  this.finishTest(true, 6);
                  return;
               }

               this.putTestFactor(31);
            }
         } else {
            this.broadcastProgress(31, false);
            this.waitForCool(2);
         }

         // The 3D stage runs only before step 3. A fresh start launches it; a resume waits for the
         // GPU package process to exit.
         if (getStep() < STEP_THREE) {
            if (!run3DPending) {
               if (!this.run3DTest(context, guid)) {
                  this.finishTest(true, STEP_THREE);
                  return;
               }
            } else {
               String gpuPackage = getGpuPackage(context);
               this.waitForApp(gpuPackage);
            }

            this.runPreTests(context);
            this.deleteGuidFile();
         } else {
            this.runPreTests(context);
            this.deleteGuidFile();
            this.waitForCool(2);
         }
      }

      // Reached after runPreTests saw forceStop and called finishTest. Step 0 is saved again
      // before the worker ends.
      if (this.forceStop) {
         saveStep(0);
         return;
      }

      // The 3D stage may already have produced scores for 21 and 22. A positive score clears the
      // UI text, and the later runs of 21 and 22 are skipped.
      int score21 = jni.benchmarkTest(context, 21);
      if (score21 > 0) {
         this.broadcastClear();
      }

      int score22 = jni.benchmarkTest(context, 22);
      if (score22 > 0) {
         this.broadcastClear();
      }

      // Test 1 runs only when more than 180 MiB is free. Otherwise the chain starts at 2. In both
      // cases a false from runStep ends the worker.
      long memory = MemoryUtils.getAvailableMemory(context);
      if (memory > 188743680L && !this.runStep(context, 1, 2)) {
         return;
      } else if (!this.runStep(context, 2, 2)) {
         return;
      } else if (!this.runStep(context, 12, 2)) {
         return;
      } else if (!this.runStep(context, 32, 2)) {
         return;
      } else if (!this.runStep(context, 33, 2)) {
         return;
      } else if (!this.runStep(context, 34, 2)) {
         return;
      } else if (!this.runStep(context, 35, 2)) {
         return;
      } else {
         // Steps that run Java-side UX code follow one pattern: announce with a snapshot, wait for
         // cooling if enabled, pass the score to the native side, then check for a stop.
         this.broadcastProgress(13, true);
         boolean enabled13 = this.checkAndWait(13, true, 2);
         if (enabled13) {
            double score = uxTests.runContextTest(context);
            jni.benchmarkProcessUX(context, 13, score);
         }

         if (!this.checkForceStop(context, 13)) {
            return;
         } else if (!this.runStep(context, 3, 2)) {
            return;
         } else if (!this.runStep(context, 4, 2)) {
            // Test 5 gets a 6 s cooling pause instead of 2 s.
            return;
         } else if (!this.runStep(context, 5, 6)) {
            return;
         } else {
            // Native init with the app assets comes before test 7, and cleanup right after it; the
            // tests that follow do not reuse that setup.
            jni.benchmarkInit(context, this.getAssets(), 0);
            if (!this.runStep(context, 7, 2)) {
               return;
            } else {
               jni.benchmarkCleanup();
               if (!this.runStep(context, 8, 2)) {
                  return;
               } else if (!this.runStep(context, 10, 2)) {
                  return;
               } else if (!this.runStep(context, 11, 2)) {
                  return;
               } else {
                  // Test 9 runs here only when the 3D stage left no positive score, with a 5 s
                  // cooling pause.
                  int score9 = jni.benchmarkTest(context, 9);
                  if (score9 <= 0) {
                     boolean enabled9 = this.checkAndWait(9, true, 5);
                     if (enabled9) {
                        jni.testPhysX(context);
                        if (!this.checkForceStop(context, 9)) {
                           return;
                        }
                     }
                  }

                  this.waitForCool(2);
                  if (!this.runStep(context, 6, 2)) {
                     return;
                  } else {
                     this.broadcastProgress(16, true);
                     boolean enabled16 = this.checkAndWait(16, true, 4);
                     if (enabled16) {
                        double score = uxTests.runStandaloneTest();
                        jni.benchmarkProcessUX(context, 16, score);
                     }

                     if (!this.checkForceStop(context, 16)) {
                        return;
                     } else {
                        this.broadcastProgress(14, true);
                        boolean enabled14 = this.checkAndWait(14, true, 2);
                        if (enabled14) {
                           String xmlAsset = "person_300.xml";
                           double score = uxTests.parseXml(context, xmlAsset);
                           jni.benchmarkProcessUX(context, 14, score);
                        }

                        if (!this.checkForceStop(context, 14)) {
                           return;
                        } else {
                           this.broadcastProgress(15, true);
                           boolean enabled15 = this.checkAndWait(15, true, 2);
                           if (enabled15) {
                              String jsonAsset = "public_timeline.json";
                              double score = uxTests.parseJson(context, jsonAsset);
                              jni.benchmarkProcessUX(context, 15, score);
                           }

                           if (!this.checkForceStop(context, 15)) {
                              return;
                           } else if (!this.runUxTest(context, 27)) {
                              return;
                           } else if (!this.runUxTest(context, 28)) {
                              return;
                           } else if (!this.runUxTest(context, 29)) {
                              return;
                           } else {
                              this.broadcastProgress(20, true);
                              boolean enabled20 = this.checkAndWait(20, true, 2);
                              if (enabled20) {
                                 int imageRes = R.drawable.img2test;
                                 double score = uxTests.scoreImage(context, imageRes);
                                 jni.benchmarkProcessUX(context, 20, score);
                              }

                              if (!this.checkForceStop(context, 20)) {
                                 return;
                              } else {
                                 // As with 9, tests 21 and 22 run here only when no positive score
                                 // exists yet.
                                 int result21 = jni.benchmarkTest(context, 21);
                                 if (result21 <= 0) {
                                    this.broadcastProgress(21, true);
                                    boolean enabled21 = this.checkAndWait(21, true, 2);
                                    if (enabled21) {
                                       int imageRes = R.drawable.img2test;
                                       uxTests.runImageProcessing(context, imageRes);
                                    }

                                    if (!this.checkForceStop(context, 21)) {
                                       return;
                                    }
                                 }

                                 int result22 = jni.benchmarkTest(context, 22);
                                 if (result22 <= 0) {
                                    this.broadcastProgress(22, true);
                                    boolean enabled22 = this.checkAndWait(22, true, 2);
                                    if (enabled22) {
                                       int imageRes = R.drawable.img2test;
                                       uxTests.runImageRendering(context, imageRes);
                                    }

                                    if (!this.checkForceStop(context, 22)) {
                                       return;
                                    }
                                 }

                                 // Completion: state 1, native score update, listener notice,
                                 // optional reset of score 24, blank status text, factor report
                                 // with the peak temperature, debug logs, optional saved report,
                                 // data upload, then finishTest(false, 4), which broadcasts
                                 // FINISHED.
                                 ConfigManager.getInstance(context).setTestState(context, 1);
                                 jni.benchmarkUpdateScore(context);
                                 ConfigManager.getInstance(context).onScoreUpdated(context);
                                 resetScore(this);
                                 this.broadcastInfo("");
                                 TestResultReportHelper.setTestFinishTemp(context, this.testFactors, this.maxValue);
                                 if (ResultStore.isEnabled()) {
                                    this.logScores(context);
                                 }

                                 if (ResultStore.isLoaded()) {
                                    ResultStore.saveReport(context);
                                 }

                                 TestResultReportHelper.sendData(context, false);
                                 this.finishTest(false, 4);
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Returns false only on a force stop, after native cleanup. A disabled test is still announced,
    * recorded and logged, but neither waits nor runs.
    */
   public boolean runStep(Context context, int testId, int coolSeconds) {
      this.broadcastProgress(testId, true);
      boolean result = ResultStore.isItemEnabled(context, testId);
      if (result) {
         this.waitForCool(coolSeconds);
         jni.benchmarkV6(context, testId);
      }

      result = this.checkForceStop(context, testId);
      if (!result) {
         jni.benchmarkCleanup();
         return false;
      } else {
         return true;
      }
   }

   /**
    * Called once the 3D results are processed. A later CONTINUE with run3DPending then reads an
    * empty id and ends with reason 2.
    */
   public void deleteGuidFile() {
      File filesDir = this.getFilesDir();
      File file = new File(filesDir, this.STATE_FILE_NAME);
      if (file.exists()) {
         file.delete();
      }
   }

   /**
    * reason is only logged: 1 force stop, 2 missing id, 3 3D error, 4 completed, 5 continue
    * without 3D, 6 refinery failed, 7 lite 3D error, 8 refinery interrupted. Both broadcasts carry
    * interrupted 0.
    */
   public void finishTest(boolean stopped, int reason) {
      if (stopped) {
         Logger.info(TAG, "Test Stop : " + reason);
         this.broadcastInterrupted("com.example.benchmark.test.STOP", 0);
      } else {
         Logger.info(TAG, "Test Finish : " + reason);
         this.broadcastInterrupted("com.example.benchmark.test.FINISHED", 0);
      }

      // Step 0 makes the next START a fresh pass.
      saveStep(0);
      this.stopBenchmarkService(1);
   }

   private void broadcastInterrupted(String action, int interrupted) {
      Intent intent = new Intent();
      intent.setAction(action);
      intent.putExtra("com.example.benchmark.test.interrupted", interrupted);
      intent.setPackage(this.getPackageName());
      this.sendBroadcast(intent);
   }

   /**
    * startForeground comes first, to meet the foreground-service deadline. Native paths and the
    * OEM id are set before any worker exists. The receiver is not exported, so only this app's
    * broadcasts reach it, which is why broadcastAction limits the package. A registration failure
    * stops the service.
    */
   @Override
   public void onCreate() {
      super.onCreate();
      this.startForegroundNotification();
      this.testFactors.clear();
      jni.initPaths(this.getFilesDir().getAbsolutePath());
      jni.initoemid(AppVersionUtil.getOemId());
      this.reporter = new TestNameProvider(this.getApplicationContext());

      try {
         IntentFilter filter = new IntentFilter();
         filter.addAction("com.example.benchmark.inter.3D.FINISHED");
         filter.addAction("com.example.benchmark.inter.3D.ERROR");
         this.finishReceiver = new BenchmarkService.FinishReceiver();
         this.registerReceiver(this.finishReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
      } catch (Exception e) {
         this.stopBenchmarkService(3);
      }
   }

   /**
    * Native stop and receiver removal are best-effort. Clearing running and benchStarted lets the
    * next START and waitForApp begin from a clean state.
    */
   @Override
   public void onDestroy() {
      try {
         jni.benchmarkStop();
         if (this.finishReceiver != null) {
            this.unregisterReceiver(this.finishReceiver);
         }
      } catch (Exception e) {
      }

      running = false;
      ActivityScoreBench.benchStarted = false;
      Logger.debug(TAG, "onDestroy");
      super.onDestroy();
   }

   /**
    * Sends CONTINUE with 3D true. With a running worker, this only broadcasts 3D FINISHED when
    * run3DPending is already set.
    */
   @Override
   public void onLowMemory() {
      try {
         Logger.debug(TAG, "LowMemory");
         requestContinue(this, true, 3);
      } catch (Exception e) {
         Logger.exception(TAG, "LowMemory", e);
      }
   }

   @Override
   public IBinder onBind(Intent intent) {
      return null;
   }

   /**
    * Each branch returns the default start mode from super. Any exception, including an intent
    * without an action, is swallowed.
    */
   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      try {
         String action = intent.getAction();
         Logger.info(TAG, "onStartCommand::" + action);
         this.startForegroundNotification();
         if ("com.example.benchmark.BENCHMARK_START".equals(action)) {
            ActivityScoreBench.benchStarted = true;
            // A START while a worker is active is ignored. setRunning comes before start so that
            // the isRunning checks hold from the first step.
            if (this.workThread != null && isRunning()) {
               Logger.info(TAG, "benchTask:: isRunning");
               return super.onStartCommand(intent, flags, startId);
            }

            run3DPending = false;
            this.workThread = new BenchmarkThread();
            setRunning(true);
            this.workThread.start();
            Logger.info(TAG, "benchTask:: create");
         } else if ("com.example.benchmark.BENCHMARK_CONTINUE".equals(action)) {
            this.startForegroundNotification();
            if (this.workThread != null && isRunning()) {
               // A live worker blocked on the 3D activity is released by the FINISHED broadcast,
               // which FinishReceiver turns into testRunning = false.
               if (run3DPending) {
                  Logger.info(TAG, "BENCH_ACTION_CONTINUE :: 3D finish: ");
                  Context appContext = this.getApplicationContext();
                  broadcastAction(appContext, "com.example.benchmark.inter.3D.FINISHED");
                  run3DPending = false;
               }

               return super.onStartCommand(intent, flags, startId);
            }

            // The extra defaults to the current static value. continueBenchmark sets that value
            // before sending, so both agree.
            run3DPending = intent.getBooleanExtra("com.example.benchmark.BENCHMARK_CONTINUE_VALUE", run3DPending);
            Logger.info(TAG, "BENCH_ACTION_CONTINUE :: continueRun3d: " + run3DPending);
            // Without a running worker and without a 3D result to resume, the pass ends with
            // reason 5.
            if (!run3DPending) {
               this.finishTest(true, 5);
               return super.onStartCommand(intent, flags, startId);
            }

            this.startForegroundNotification();
            // The new worker sees run3DPending, reads the saved id and waits for the GPU or lite
            // process; running is set in BenchmarkThread.run.
            this.workThread = new BenchmarkThread();
            this.workThread.start();
            if (run3DPending) {
               Context appContext = this.getApplicationContext();
               broadcastAction(appContext, "com.example.benchmark.inter.3D.FINISHED");
            }
         } else if ("com.example.benchmark.BENCHMARK_UX".equals(action)) {
            this.startForegroundNotification();
            // A UX report that arrives while no test waits is dropped.
            if (this.uxWaiting) {
               this.uxInterrupted = intent.getBooleanExtra("com.example.benchmark.test.ux.interrupted", true);
               this.uxScore = intent.getDoubleExtra("com.example.benchmark.test.ux.score", 0.0);
               this.uxWaiting = false;
               return super.onStartCommand(intent, flags, startId);
            }
         } else if ("club.antutu.benchmark.refinery".equals(action)) {
            this.startForegroundNotification();
            this.refineryStatus = intent.getIntExtra("com.example.benchmark.test.refinery.interrupted", 0);
            // Clearing the flag releases the polling loop in runRefinery, if one is waiting.
            if (this.refineryRunning) {
               this.refineryRunning = false;
            }

            Logger.info(TAG, "TestingRefineryInterrupted::" + this.refineryStatus);
            if (this.refineryStatus == 1) {
               this.finishTest(true, 8);
               return super.onStartCommand(intent, flags, startId);
            }

            // When no worker exists, for example after the process was restarted during refinery,
            // a new one starts with refineryRunning set, so the refinery stage is skipped.
            if (this.workThread == null && !isRunning()) {
               this.refineryRunning = true;
               this.workThread = new BenchmarkThread();
               this.workThread.start();
            }
         } else if ("com.example.benchmark.BENCHMARK_STOP".equals(action)) {
            // Teardown first, then the STOP broadcast that carries the caller's interrupted value.
            this.stopBenchmarkService(2);
            int interrupted = intent.getIntExtra("com.example.benchmark.test.interrupted", 0);
            this.broadcastInterrupted("com.example.benchmark.test.STOP", interrupted);
         }
      } catch (Exception e) {
      }

      return super.onStartCommand(intent, flags, startId);
   }

   /**
    * Sizes the buffer from available(), which for a small private file covers all of it. Any
    * failure, such as a missing file, yields "".
    */
   public String readGuid() {
      String guid = "";

      try {
         FileInputStream stream = this.openFileInput(this.STATE_FILE_NAME);
         int size = stream.available();
         byte[] buffer = new byte[size];
         stream.read(buffer);
         guid = new String(buffer);
      } catch (Exception e) {
      }

      return guid;
   }

   /**
    * Cooling happens only for an enabled item and only when wait is true. checkAndWait(id, false,
    * 0) is a pure enabled check.
    */
   public boolean checkAndWait(int testId, boolean wait, int coolSeconds) {
      boolean enabled = ResultStore.isItemEnabled(this, testId);
      if (enabled) {
         if (wait) {
            this.waitForCool(coolSeconds);
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Logs the stored score of the test, in debug form or display form. On a force stop it ends the
    * pass with reason 1 and returns false, so callers must return at once.
    */
   public boolean checkForceStop(Context context, int testId) {
      if (ResultStore.isEnabled()) {
         BenchmarkNameTable nameTable = new BenchmarkNameTable();
         String name = nameTable.getName(testId);
         int score = jni.benchmarkTest(context, testId);
         String line = name + " : " + score;
         Logger.info("BenchLog", line);
      } else {
         String name = this.reporter.getName(testId);
         int score = jni.benchmarkTest(context, testId);
         String line = name + " : " + score;
         Logger.print(line);
      }

      if (this.forceStop) {
         String message = "force stop::" + testId;
         Logger.debug(TAG, message);
         this.finishTest(true, 1);
         return false;
      } else {
         return true;
      }
   }

   /**
    * Linear scan by test id, so a repeated id keeps its first snapshot. For example, recording 24
    * and then 24 again keeps the earlier battery and CPU values. Errors are dropped and are logged
    * only in debug mode.
    */
   public void putTestFactor(int testId) {
      try {
         boolean isNew = true;
         Iterator<TestFactor> iterator = this.testFactors.iterator();

         do {
            if (!iterator.hasNext()) {
               break;
            }

            TestFactor factor = iterator.next();
            int factorId = factor.getTestId();
            if (factorId == testId) {
               isNew = false;
               break;
            }
         } while(true);

         if (isNew) {
            int temperature = BatteryInfo.getInstance(this).temperature;
            int level = BatteryInfo.calcLevel(BatteryInfo.getInstance(this).level, BatteryInfo.getInstance(this).scale);
            int voltage = BatteryInfo.getInstance(this).voltage;
            long frequency = CpuFrequencyHelper.getCurrentFrequency(this);
            // The snapshot for id 0 is also kept as the start reference of the report.
            if (testId == 0) {
               TestFactor startFactor = new TestFactor(0, "", temperature, level, voltage, frequency);
               TestResultReportHelper.setTestStartTestFactor(this, startFactor);
            }

            if (this.maxValue < temperature) {
               this.maxValue = temperature;
            }

            TestFactor factor = new TestFactor(testId, this.reporter.getName(testId), temperature, level, voltage, frequency);
            this.testFactors.add(factor);
         }
      } catch (Exception e) {
         if (ResultStore.isEnabled()) {
            Logger.exception("BenchLog", "putTestFactor", e);
         }
      }

   }

   /**
    * Returns false only when the refinery intent reports interruption or a force stop is seen. A
    * disabled item, a missing allow flag, an unsupported device or an unresolvable activity all
    * return true, so the pass goes on.
    */
   public boolean runRefinery(Context context) {
      boolean enabled = ResultStore.isItemEnabled(context, 31);
      if (!enabled) {
         return true;
      } else {
         // A 3 s pause happens before the allow check, even when the launch is skipped afterwards.
         this.waitForCool(3);
         boolean allowed = this.isAllowRunning(context);
         if (allowed) {
            this.refineryRunning = true;
            boolean isChromebook = false;

            try {
               String model = Build.MODEL.toLowerCase();
               isChromebook = model.contains("chromebook");
            } catch (Exception e) {
               isChromebook = false;
            }

            long totalMemory = MemoryUtils.getTotalMemory(context);
            boolean gles31 = GpuInfo.isGlEsVersionAtLeast(context, 3, 1);
            if (gles31 && GpuInfo.isAepSupported(context) && GpuInfo.hasGlExtension(context, "GL_EXT_tessellation_shader")) {
               // 1073741824 is 1 GiB. Memory at or below it and an excluded model each save their
               // own fail reason, but only when the GL ES 3.1 extension test passed; otherwise
               // NotSupport is saved.
               if (totalMemory <= 1073741824L) {
                  int reason = TestFailHelper.ReasonTypes.TotalMemory.getType();
                  TestFailHelper.saveFailReason(context, 31, reason);
               } else if (isChromebook) {
                  int reason = TestFailHelper.ReasonTypes.ChromeBook.getType();
                  TestFailHelper.saveFailReason(context, 31, reason);
               }
            } else {
               int reason = TestFailHelper.ReasonTypes.NotSupport.getType();
               TestFailHelper.saveFailReason(context, 31, reason);
            }

            boolean gles32 = GpuInfo.isGlEsVersionAtLeast(context, 3, 2);
            // The launch is skipped when memory is 1 GiB or less, when the model is excluded, or
            // when the device lacks GL ES 3.2 and also lacks GL ES 3.1 with either AEP or
            // tessellation. Step 2 is saved so a resume does not retry.
            if (!gles32 && (!gles31 || !GpuInfo.isAepSupported(context)) && (!gles31 || !GpuInfo.hasGlExtension(context, "GL_EXT_tessellation_shader")) || totalMemory <= 1073741824L || isChromebook) {
               saveStep(2);
               return true;
            } else {
               Intent intent = new Intent("com.example.benchmark.full.3D_RUN");
               intent.setPackage(getGpuPackage(context));

               Context packageContext;
               try {
                  packageContext = createPackageContext(getGpuPackage(context), 3);
               } catch (PackageManager.NameNotFoundException e) {
                  packageContext = null;
               }

               if (packageContext != null) {
                  intent.setClassName(packageContext, "com.example.benchmark.full.RefineryTransferActivity");
               } else {
                  intent.setComponent(new ComponentName(getGpuPackage(context), "com.example.benchmark.full.RefineryTransferActivity"));
               }

               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
               intent.putExtra("com.example.benchmark.3d.what", 1);
               // Always on screen. The smooth-FPS extra follows the DeviceProfile setting as 1 or
               // 0.
               intent.putExtra("com.example.benchmark.full.refinery.OffScreen", 0);
               if (DeviceProfile.isRefinerySmoothMode(context)) {
                  intent.putExtra("com.example.benchmark.full.refinery.SmoothFPSEnabled", 1);
               } else {
                  intent.putExtra("com.example.benchmark.full.refinery.SmoothFPSEnabled", 0);
               }

               if (intent.resolveActivity(this.getPackageManager()) != null) {
                  try {
                     if (!isRunning()) {
                        return true;
                     }

                     this.startActivity(intent);
                     // Step 2 is saved right after the launch, so a restart during refinery does
                     // not relaunch it.
                     saveStep(2);
                  } catch (Throwable e) {
                     Logger.exception(TAG, "runRefinery:", e);
                     return true;
                  }

                  try {
                     // Released by the refinery intent in onStartCommand.
                     while(this.refineryRunning) {
                        Thread.sleep(300L);
                     }
                  } catch (Exception e) {
                     Logger.exception(TAG, "runRefinery ", e);
                  }

                  if (this.refineryStatus == 1) {
                     Logger.error(TAG, "runRefinery  Interrupted");
                     return false;
                  } else {
                     boolean notStopped = this.checkForceStop(context, 31);
                     if (!notStopped) {
                        return false;
                     } else {
                        return true;
                     }
                  }
               } else {
                  return true;
               }
            }
         } else {
            return true;
         }
      }
   }

   /**
    * Returns false only on a force stop. uxInterrupted is not reset here, so after one interrupted
    * report the later UX tests skip their activity and record 0.0.
    */
   public boolean runUxTest(Context context, int testId) {
      this.uxWaiting = false;
      this.broadcastProgress(testId, true);
      boolean enabled = this.checkAndWait(testId, true, 1);
      if (!enabled) {
         return true;
      } else {
         this.uxWaiting = true;
         if (!this.uxInterrupted) {
            Intent intent;
            // An id other than 27, 28 or 29 launches nothing, yet still waits for a BENCHMARK_UX
            // report.
            switch(testId) {
            case 27:
               intent = new Intent(this, ActivityUXListScrollTest.class);
               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
               this.startActivity(intent);
               break;
            case 28:
               intent = ActivityTestWebView.newIntent(this);
               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
               this.startActivity(intent);
               break;
            case 29:
               intent = new Intent(this, ActivityUXQRCodeTest.class);
               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
               this.startActivity(intent);
               break;
            default:
               break;
            }

            // The UX activity reports back through ACTION_BENCHMARK_UX, which clears uxWaiting
            try {
               while(this.uxWaiting) {
                  Thread.sleep(300L);
               }
            } catch (Exception e) {
               Logger.exception(TAG, "runUXTest ", e);
            }
         }

         if (this.uxInterrupted) {
            jni.benchmarkProcessUX(context, testId, 0.0);
         } else {
            jni.benchmarkProcessUX(context, testId, this.uxScore);
         }

         boolean notStopped = this.checkForceStop(context, testId);
         if (!notStopped) {
            return false;
         } else {
            return true;
         }
      }
   }

   public static String getTag() {
      return TAG;
   }

   /**
    * The source is only logged: 2 comes from continueBenchmark and 3 from onLowMemory.
    */
   public static void requestContinue(Context context, boolean continue3D, int source) {
      String message = "continueBenchmark :: source : " + source;
      Logger.debug(TAG, message);

      try {
         Intent intent = new Intent();
         intent.setClass(context, BenchmarkService.class);
         intent.setAction("com.example.benchmark.BENCHMARK_CONTINUE");
         intent.putExtra("com.example.benchmark.BENCHMARK_CONTINUE_VALUE", continue3D);
         ContextCompat.startForegroundService(context, intent);
      } catch (Exception e) {
         Logger.warn(TAG, "continueBenchmark", e);
      }

   }

   /**
    * Maps the result code of an external stage to a CONTINUE. uid 1 or 5 resumes with 3D, 3 or 4
    * broadcasts 3D ERROR first, and 0 only continues. Codes other than 0 and 5 set
    * continuePending, so later calls are ignored until runBenchmark or a stop clears it.
    */
   public static void continueBenchmark(Context context, int uid, int from) {
      String message = "continueBenchmark :: form : " + from + " uid: " + uid;
      Logger.debug(TAG, message);
      if (continuePending) {
         return;
      } else {
         if (5 != uid && uid != 0) {
            continuePending = true;
         }

         run3DPending = false;
         if (uid != 1) {
            if (uid != 3 && uid != 4) {
               if (uid == 5) {
                  run3DPending = true;
               }
            } else {
               broadcastAction(context, "com.example.benchmark.inter.3D.ERROR");
            }
         } else {
            run3DPending = true;
         }

         requestContinue(context, run3DPending, 2);
      }
   }

   public static boolean isRunning() {
      return running;
   }

   /**
    * Limiting the package is what lets the non-exported FinishReceiver receive these broadcasts.
    */
   public static void broadcastAction(Context context, String action) {
      Intent intent = new Intent();
      intent.setAction(action);
      intent.setPackage(context.getPackageName());
      context.sendBroadcast(intent);
   }

   /**
    * Uses the application context, so the static helpers work from any thread. Values seen here
    * are 0, 1, 2, 3 and 5.
    */
   public static void saveStep(int step) {
      PreferenceStore.getInstance(ABenchmarkApplication.getContext()).putInt("benchmark_step", step);
   }

   /**
    * Runs only when test 24 has a positive score and the build asks for a reset. It deletes
    * provider rows with selection "4", zeroes 24 and 111, then recomputes the native total.
    */
   public static void resetScore(Context context) {
      int score = jni.benchmarkTest(context, 24);
      if (score > 0 && AppVersionUtil.shouldResetScore()) {
         try {
            Uri uri = DataContentProvider.getContentUri(context);
            context.getContentResolver().delete(uri, "4", null);
         } catch (Exception e) {
            Logger.exception(TAG, "", e);
         }

         try {
            jni.benchmarkProcessUX(context, 24, 0.0);
            jni.benchmarkProcessUX(context, 111, 0.0);
            jni.benchmarkUpdateScore(context);
         } catch (Exception e) {
            Logger.exception(TAG, " Reset Score: ", e);
         }

      }
   }

   public static void requestRefinery(Context context, int interrupted) {
      Intent intent = new Intent();
      intent.setAction("club.antutu.benchmark.refinery");
      intent.putExtra("com.example.benchmark.test.refinery.interrupted", interrupted);
      intent.setClass(context, BenchmarkService.class);
      ContextCompat.startForegroundService(context, intent);
   }

   public static void requestUx(Context context, boolean interrupted, double score) {
      Intent intent = new Intent();
      intent.setAction("com.example.benchmark.BENCHMARK_UX");
      intent.putExtra("com.example.benchmark.test.ux.interrupted", interrupted);
      intent.putExtra("com.example.benchmark.test.ux.score", score);
      intent.setClass(context, BenchmarkService.class);
      ContextCompat.startForegroundService(context, intent);
   }

   /**
    * Prefers the first GPU package, then the alternative one. When neither is installed it returns
    * the first, and resolveActivity fails later.
    */
   public static String getGpuPackage(Context context) {
      if (AppPackageUtil.isAppInstalled(context, "club.antutu.benchmark.gpu")) {
         return "club.antutu.benchmark.gpu";
      } else if (AppPackageUtil.isAppInstalled(context, "com.xy.daozi")) {
         return "com.xy.daozi";
      } else {
         return "club.antutu.benchmark.gpu";
      }
   }

   /**
    * The static setters return the value they set.
    */
   public static boolean setForceStop(BenchmarkService service, boolean forceStop) {
      service.forceStop = forceStop;
      return forceStop;
   }

   public static boolean setRunning(boolean value) {
      running = value;
      return value;
   }

   public static boolean setInterrupted3D(BenchmarkService service, boolean interrupted) {
      service.interrupted3D = interrupted;
      return interrupted;
   }

   public static boolean setTestRunning(BenchmarkService service, boolean testRunning) {
      service.testRunning = testRunning;
      return testRunning;
   }

   public static int getStep() {
      return PreferenceStore.getInstance(ABenchmarkApplication.getContext()).getInt("benchmark_step", 0);
   }

   /**
    * Turns the 3D FINISHED or ERROR broadcast into the interrupted3D result and clears
    * testRunning, which releases the waiting loop in run3DTest or runLite3DTest.
    */
   public class FinishReceiver extends BroadcastReceiver {
      public FinishReceiver() {
      }

      @Override
      public void onReceive(Context context, Intent intent) {
         try {
            String action = intent.getAction();
            if (action.equals("com.example.benchmark.inter.3D.FINISHED")) {
               BenchmarkService.setInterrupted3D(BenchmarkService.this, false);
               BenchmarkService.setTestRunning(BenchmarkService.this, false);
            } else if (action.equals("com.example.benchmark.inter.3D.ERROR")) {
               BenchmarkService.setInterrupted3D(BenchmarkService.this, true);
               BenchmarkService.setTestRunning(BenchmarkService.this, false);
            }
         } catch (Exception e) {
            Logger.exception(BenchmarkService.getTag(), "ActivityFinishedReceiver ", e);
         }

      }
   }

   /**
    * Worker thread created by the START, CONTINUE and refinery branches of onStartCommand.
    */
   public class BenchmarkThread extends Thread {
      /**
       * Only sets the flag; the worker stops at its next checkForceStop.
       */
      public void markForceStop() {
         BenchmarkService.setForceStop(BenchmarkService.this, true);
      }

      @Override
      public void run() {
         // running is set when the worker starts (START sets it before), unless a newer worker
         // replaced this one. The isRunning checks before each external launch depend on it.
         if (BenchmarkService.this.workThread != this) {
            return;
         }
         BenchmarkService.setRunning(true);
         BenchmarkService.this.runBenchmark();
      }
   }
}
