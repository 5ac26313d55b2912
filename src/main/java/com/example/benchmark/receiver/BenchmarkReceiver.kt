/*
 * Receives benchmark lifecycle and OBB download or validation broadcasts and routes each one by
 * its action string. The finish, error and exit actions pass codes 1, 3 and 4 to
 * BenchmarkService.continueBenchmark and then clear the ALLOW_RUNNING preference flag, while the
 * ALLOW_RUNNING action sets that flag. The OBB and Unity3D-opened actions are re-broadcast inside
 * the app under a lock shared by every receiver instance. The refinery action passes its status
 * extra to BenchmarkService.requestRefinery.
 */
package com.example.benchmark.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.support.Logger
import app.support.PreferenceStore
import com.example.benchmark.service.BenchmarkService
import com.example.benchmark.ui.test.model.ObbDownloadInfo

public class BenchmarkReceiver : BroadcastReceiver() {
  /**
   * Writes false under the preference key that matches the ALLOW_RUNNING action string, so the
   * flag is cleared after every finish, error or exit.
   */
  private fun resetAllowRunning3d(context: Context): Unit {
    PreferenceStore.getInstance(context).putBoolean("club.antutu.benchmark.ALLOW_RUNNING", false)
  }

  // Forwards the received state to this app's own receivers under the action with ".INTERNAL" appended.
  private fun sendObbBroadcast(context: Context, intent: Intent): Unit {
    // LOCK lives in the companion, so forwarding is serialized across every receiver instance.
    synchronized (LOCK) {
      // Opening the Unity3D screen also grants permission to run, before the state is forwarded.
      if (intent.action == "club.antutu.benchmark.UNITY3D_OPENED") {
        this.setAllowRunning3d(context)
      }

      val intent1 = Intent()
      // Uses the same suffix as INTERNAL_SUFFIX, so OBB_DOWNLOAD_PERCENT becomes
      // club.antutu.benchmark.OBB_DOWNLOAD_PERCENT.INTERNAL; the non-null assertion holds because
      // onReceive returns early on a null action.
      intent1.action = "${intent.action!!}.INTERNAL"
      // A missing state extra is forwarded as -1.
      intent1.putExtra("state", intent.getIntExtra("state", -1))
      intent1.putExtra("state_desc", intent.getStringExtra("state_desc"))
      intent1.putExtra("step", intent.getStringExtra("step"))
      // Progress details are attached only when the total is positive, so an absent or zero
      // OverallTotal reads as 0 and no info extra is added.
      if (intent.getLongExtra("OverallTotal", 0L) > 0) {
        intent1.putExtra("info", ObbDownloadInfo(intent.getLongExtra("OverallTotal", 0L), intent.getLongExtra("OverallProgress", 0L), intent.getStringExtra("KilobytesPerSecond"), intent.getStringExtra("TimeRemaining"), intent.getStringExtra("DownloadPercent"), intent.getStringExtra("DownloadSize")))
      }

      // Setting the package limits delivery to receivers inside this app.
      intent1.`package` = context.packageName
      context.sendBroadcast(intent1)
    }
  }

  private fun setAllowRunning3d(context: Context): Unit {
    PreferenceStore.getInstance(context).putBoolean("club.antutu.benchmark.ALLOW_RUNNING", true)
  }

  /**
   * The received code is logged and then passed on with a fixed second argument of 1.
   */
  private fun unityBench(context: Context, uid: Int): Unit {
    Logger.log(TAG, "onReceive: ${uid}")
    BenchmarkService.continueBenchmark(context, uid, 1)
  }

  public override fun onReceive(context: Context?, intent: Intent?): Unit {
    if (context != null && intent != null) {
      try {
        Logger.log(TAG, "onReceive: ${intent.action}")
        val action: String? = intent.action
        if (action == null) {
          return
        }

        // Actions not listed, such as ACTION_MAIN_START, fall through to else and are ignored.
        when (action) {
          "club.antutu.benchmark.FINISHED" -> {
            this.unityBench(context, 1)
            this.resetAllowRunning3d(context)
          }
          "club.antutu.benchmark.ERROR" -> {
            this.unityBench(context, 3)
            this.resetAllowRunning3d(context)
          }
          "club.antutu.benchmark.EXIT" -> {
            this.unityBench(context, 4)
            this.resetAllowRunning3d(context)
          }
          "club.antutu.benchmark.refinery" -> BenchmarkService.requestRefinery(context, intent.getIntExtra("status", 0))
          "club.antutu.benchmark.UNITY3D_OPENED", "club.antutu.benchmark.OBB_DOWNLOAD_START", "club.antutu.benchmark.OBB_DOWNLOAD_PERCENT", "club.antutu.benchmark.OBB_DOWNLOAD_ERROR", "club.antutu.benchmark.OBB_DOWNLOAD_FINISHED", "club.antutu.benchmark.OBB_VALIDATE_START", "club.antutu.benchmark.OBB_VALIDATE_FINISHED", "club.antutu.benchmark.OBB_VALIDATE_ERROR", "club.antutu.benchmark.OBB_DOWNLOAD_INTERRUPTED" -> this.sendObbBroadcast(context, intent)
          "club.antutu.benchmark.ALLOW_RUNNING" -> {
            this.setAllowRunning3d(context)
            return
          }
          else -> return
        }
      } catch (e: Exception) {
        // An exception from any handler is logged here and kept from leaving onReceive.
        Logger.logError(TAG, "onReceive", e)
      }
    }

  }

  companion object {
    private const val PACKAGE: String = "club.antutu.benchmark"
    public const val ACTION_MAIN_START: String = "club.antutu.benchmark.MAIN_START"
    public const val ACTION_UNITY3D_OPENED: String = "club.antutu.benchmark.UNITY3D_OPENED"
    public const val ACTION_OBB_DOWNLOAD_START: String = "club.antutu.benchmark.OBB_DOWNLOAD_START"
    public const val ACTION_OBB_DOWNLOAD_PERCENT: String = "club.antutu.benchmark.OBB_DOWNLOAD_PERCENT"
    public const val ACTION_OBB_DOWNLOAD_INTERRUPTED: String = "club.antutu.benchmark.OBB_DOWNLOAD_INTERRUPTED"
    public const val ACTION_OBB_DOWNLOAD_ERROR: String = "club.antutu.benchmark.OBB_DOWNLOAD_ERROR"
    public const val ACTION_OBB_DOWNLOAD_FINISHED: String = "club.antutu.benchmark.OBB_DOWNLOAD_FINISHED"
    public const val ACTION_OBB_VALIDATE_START: String = "club.antutu.benchmark.OBB_VALIDATE_START"
    public const val ACTION_OBB_VALIDATE_ERROR: String = "club.antutu.benchmark.OBB_VALIDATE_ERROR"
    public const val ACTION_OBB_VALIDATE_FINISHED: String = "club.antutu.benchmark.OBB_VALIDATE_FINISHED"
    public const val INTERNAL_SUFFIX: String = ".INTERNAL"
    /**
     * A zero-length array used only as the monitor for sendObbBroadcast.
     */
    private val LOCK: ByteArray = ByteArray(0)
    private val TAG: String = BenchmarkReceiver::class.java.simpleName

  }
}
