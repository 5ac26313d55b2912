/*
 * observe registers the observer, and the first ON_RESUME starts the single ad chain; later
 * resumes do nothing because requested stays set. A network with no ad hands over to the next
 * step, and a dismissed ad finishes directly. finished lets callback.onFinished run at most once
 * and is also set on ON_DESTROY, so nothing is reported after the lifecycle is destroyed.
 */
package com.example.benchmark.ui.ad

import android.app.Activity
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.support.ConfigUtils
import app.support.Logger
import com.example.ads.SplashAdSdk

/**
 * Fills the splash with an ad once the splash is resumed: the first network's container, then the
 * second's when the first has none. Calls back onFinished when the ad is gone or none came, and at
 * once when the server's ad switch is off.
 */
class SplashAdLifecycleObserver(
    private val activity: Activity,
    private val callback: Callback,
    private val firstContainer: FrameLayout,
    private val secondContainer: FrameLayout
) : LifecycleEventObserver {

    interface Callback {
        fun onFinished()
    }

    private var requested = false
    private var finished = false

    fun observe(lifecycle: Lifecycle) {
        lifecycle.addObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME && !requested) {
            requested = true
            if (ConfigUtils.isGameAdEnabled(activity)) {
                // The lambdas nest the fallback: tt is tried only when gdt reports no ad, and
                // finish runs only when tt has none too. E.g. gdt none, then tt shown and
                // dismissed: finish comes from onAdDismissed.
                load(firstContainer, "gdt") { load(secondContainer, "tt") { finish() } }
            } else {
                finish()
            }
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            source.lifecycle.removeObserver(this)
            finished = true
        }
    }

    private fun load(container: FrameLayout, network: String, onNoAd: () -> Unit) {
        SplashAdSdk.load(container, network, object : SplashAdSdk.Listener {
            override fun onAdShown() {
                Logger.debug(TAG, "$network ad shown")
            }

            override fun onAdDismissed() {
                finish()
            }

            override fun onNoAd(reason: String) {
                Logger.debug(TAG, "$network: $reason")
                // Empties the container before moving on, so none of this network's views stay on
                // screen.
                container.removeAllViews()
                onNoAd()
            }
        })
    }

    private fun finish() {
        if (!finished) {
            finished = true
            callback.onFinished()
        }
    }

    companion object {
        private val TAG = SplashAdLifecycleObserver::class.java.simpleName
    }
}
