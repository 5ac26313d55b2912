/*
 * handleMessage always runs on the main thread, since the handler is built on the main looper;
 * activity and pending are plain fields shared with pause and resume, and a message's what is
 * ignored, so any message counts as a finish.
 */
package com.example.benchmark.ui.ad

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * Finishes the splash on its message; one that arrives while the splash is paused waits for resume.
 */
class FinishHandler : Handler(Looper.getMainLooper()) {
    private var activity: Activity? = null
    private var pending = false

    fun pause() {
        activity = null
    }

    fun resume(activity: Activity) {
        this.activity = activity
        if (pending) {
            pending = false
            activity.finish()
        }
    }

    override fun handleMessage(msg: Message) {
        val current = activity
        if (current == null) {
            pending = true
        } else {
            current.finish()
        }
    }
}
