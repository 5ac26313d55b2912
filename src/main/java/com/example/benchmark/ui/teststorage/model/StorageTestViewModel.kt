/*
 * Keeps one StorageTest engine and runs it on a new thread for each start. Every registered
 * listener hears the start, each progress call from the engine, and then a finish or a stop. These
 * calls come on the worker thread, not the main one. The engine outlives the run, so result holds
 * the last run's values until the next start writes over them.
 */
package com.example.benchmark.ui.teststorage.model

import android.content.Context
import androidx.lifecycle.ViewModel
import app.support.AlarmScheduler
import app.support.Logger
import com.example.utils.jninew.StorageTest
import java.io.File
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * Runs the storage engine on a worker thread, in the app's own storage, and tells the listeners how
 * it goes. The engine holds the result too: its speeds and, once a run completes, its duration.
 */
class StorageTestViewModel : ViewModel() {

    interface Listener {
        fun onBenchStart()
        fun onBenchProgress(storageTest: StorageTest, progress: Int)
        fun onBenchFinish()
        fun onBenchStop()
    }

    /**
     * Made on the first start and reused after.
     */
    var storageTest: StorageTest? = null
    val result: StorageTest?
        get() = storageTest

    /**
     * Copy-on-write, so listeners may be added or removed on the UI thread while the worker walks
     * the list.
     */
    private val listeners = CopyOnWriteArrayList<Listener>()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    /** A run that ends early, by requestStop or a failed file call, reaches the listeners as a stop. */
    fun start(context: Context) {
        val test = storageTest
            ?: StorageTest(File(context.getExternalFilesDir(null) ?: context.filesDir, "storage_test"))
        storageTest = test
        thread(name = TAG) {
            listeners.forEach { it.onBenchStart() }
            // run returns whether the run completed; an IOException is logged and counts as not
            // completed.
            val finished = try {
                test.run { storageTest, progress -> listeners.forEach { it.onBenchProgress(storageTest, progress) } }
            } catch (e: IOException) {
                Logger.error(TAG, "storage test failed", e)
                false
            }
            listeners.forEach { if (finished) it.onBenchFinish() else it.onBenchStop() }
        }
    }

    /** The run stops after the measurement under way; the context is the screen that asks. */
    @Suppress("UNUSED_PARAMETER")
    fun requestStop(context: Context) {
        // Before the first start there is no engine, so nothing happens.
        storageTest?.requestStop()
    }

    /** Tells the analytics stand-in that a run was stopped, with what its result holds then. */
    class Notifier {
        fun notifyStopped(context: Context, result: StorageTest?) {
            // Records EVENT_STOPPED with the run's duration, or 0 when there is no result.
            AlarmScheduler.record(context, EVENT_STOPPED, result?.duration ?: 0L)
        }
    }

    companion object {
        private val TAG = StorageTestViewModel::class.java.simpleName
        const val EVENT_STOPPED = 7

        val notifier = Notifier()
    }
}
