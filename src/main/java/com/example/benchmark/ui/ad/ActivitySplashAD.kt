/*
 * Shows a full-screen splash screen and posts message 0 to a FinishHandler once at least 3 seconds
 * have passed since creation. onCreate creates the handler, the lifecycle registry and the
 * creation time, then branches. Special devices and offline devices schedule the finish directly.
 * Connected devices hand two frame containers to a SplashAdLifecycleObserver, whose onFinished
 * callback schedules it. Pause and resume are forwarded to the handler and the registry, back
 * presses are swallowed, and launch starts the screen in a new task.
 */
package com.example.benchmark.ui.ad

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import app.support.AppVersionUtil
import app.support.BaseActivity
import androidx.lifecycle.LifecycleOwner
import app.support.Logger
import app.support.NetInfoUtil
import app.support.StatusBarUtil
import com.example.ABenchMark.R
import androidx.lifecycle.LifecycleRegistry

class ActivitySplashAD : BaseActivity(), LifecycleOwner {
    private lateinit var lifecycleRegistry: LifecycleRegistry
    private var finishHandler: FinishHandler? = null
    /**
     * Wall-clock creation time in ms, from which scheduleFinish measures the 3-second minimum, so
     * it must be set before any finish is scheduled.
     */
    private var createTime: Long = 0

    private fun initComponents() {
        finishHandler = FinishHandler()
        lifecycleRegistry = LifecycleRegistry(this)
        createTime = System.currentTimeMillis()
    }

    private fun initAll2() {
        Logger.debug(TAG, "initAll() begin")
        // initComponents must run first, because scheduleFinish reads createTime and
        // finishHandler; with createTime still 0 the elapsed time would be huge and the finish
        // would be posted at once.
        initComponents()
        showSplashAd()
        Logger.debug(TAG, "initAll() end")
    }

    private fun showSplashAd() {
        // For any OEM id other than 1301 the OEM logo view is hidden.
        if (AppVersionUtil.getOemId() != 1301) {
            val logoImageView = findViewById<ImageView>(R.id.splashOEMLogo)
            logoImageView.visibility = View.GONE
        }
        // Only a connected, non-special device goes through the ad observer; both other branches
        // schedule the finish right away.
        if (AppVersionUtil.isSpecialDevice()) {
            scheduleFinish()
        } else if (NetInfoUtil.isNetworkConnected(this)) {
            val splashAdLifecycleObserver = SplashAdLifecycleObserver(
                this,
                object : SplashAdLifecycleObserver.Callback {
                    override fun onFinished() {
                        scheduleFinish()
                    }
                },
                findViewById<FrameLayout>(R.id.splashGDTContainer),
                findViewById<FrameLayout>(R.id.splashTTContainer)
            )
            splashAdLifecycleObserver.observe(lifecycle)
            lifecycleRegistry.currentState = Lifecycle.State.CREATED
        } else {
            scheduleFinish()
        }
    }

    // The splash stays visible for at least 3 seconds after creation.
    @Synchronized
    private fun scheduleFinish() {
        val runtime = System.currentTimeMillis() - createTime
        val todoTime = 3000 - runtime
        if (todoTime > 0) {
            finishHandler?.sendEmptyMessageDelayed(0, todoTime)
        } else {
            finishHandler?.sendEmptyMessage(0)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        // The flag is written into the saved-state bundle before super.onCreate receives it; on a
        // first launch the bundle is null and nothing is written.
        bundle?.putBoolean("key_is_full_screen", true)
        StatusBarUtil.setFullScreen(this)
        super.onCreate(bundle)
        setContentView(club.antutu.benchmark.R.layout.activity_splash_ad)
        initAll2()
        Logger.debug(TAG, "onCreate() finished")
    }

    override fun onDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        // Drops a finish message still pending, so it is not delivered after destruction.
        finishHandler?.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    // Back navigation is ignored while the splash is shown.
    override fun onBackPressed() {
    }

    override fun onKeyDown(keyCode: Int, pKeyEvent: KeyEvent): Boolean {
        // Returning true consumes the back key so it cannot close the splash; other keys go to the
        // default handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else super.onKeyDown(keyCode, pKeyEvent)
    }

    override fun onPause() {
        finishHandler?.pause()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        finishHandler?.resume(this)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    companion object Launcher {
        private val TAG = ActivitySplashAD::class.java.simpleName

        @JvmStatic
        fun launch(context: Context?) {
            // A null context makes launch a no-op.
            if (context != null) {
                val intent = Intent()
                intent.setClass(context, ActivitySplashAD::class.java)
                // NEW_TASK lets the activity be started from a non-Activity context such as an
                // application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }
        }
    }
}
