/*
 * Shows the four speeds in four text views, each through the storage_test_speed format.
 * setStorageTest hands a live engine to setResult, which also takes a finished result or null, so
 * the same method serves a running test and a stored one.
 */
package com.example.benchmark.ui.teststorage.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.support.BaseFragment
import com.example.ABenchMark.R
import com.example.utils.jninew.StorageTest

/** The four speeds of the storage test, as a run measures them and as its result holds them. */
class StorageTestProcessFragment : BaseFragment() {
    companion object {
        val TAG = StorageTestProcessFragment::class.java.simpleName
    }

    /**
     * The screen title is the class's simple name.
     */
    override fun getScreenTitle(): String = TAG

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_storage_test_process, container, false)
    }

    fun setStorageTest(storageTest: StorageTest) {
        setResult(storageTest)
    }

    /** Without a result every speed reads 0. */
    fun setResult(result: StorageTest?) {
        show(R.id.storageTestSeqWrite, result?.seqWriteSpeed)
        show(R.id.storageTestSeqRead, result?.seqReadSpeed)
        show(R.id.storageTestRandomWrite, result?.randomWriteSpeed)
        show(R.id.storageTestRandomRead, result?.randomReadSpeed)
    }

    private fun show(id: Int, speed: Double?) {
        // Before the view exists or after it is gone, view is null and nothing happens; a missing
        // speed reads 0.0.
        view?.findViewById<TextView>(id)?.text = getString(R.string.storage_test_speed, speed ?: 0.0)
    }
}
