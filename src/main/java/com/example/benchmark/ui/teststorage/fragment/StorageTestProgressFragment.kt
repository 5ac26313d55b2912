/*
 * Moves the bar and the percent text to the value it is given; the caller works out the percent.
 */
package com.example.benchmark.ui.teststorage.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import app.support.BaseFragment
import com.example.ABenchMark.R

/** Shows how far the running storage test is, in percent. */
class StorageTestProgressFragment : BaseFragment() {
    companion object {
        val TAG = StorageTestProgressFragment::class.java.simpleName
    }

    override fun getScreenTitle(): String = TAG

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_storage_test_progress, container, false)
    }

    fun updateProgress(progress: Int) {
        // Does nothing while the fragment has no view. The bar keeps the value within its range,
        // while the text shows it as given.
        view?.findViewById<ProgressBar>(R.id.storageTestProgressBar)?.progress = progress
        view?.findViewById<TextView>(R.id.storageTestProgressText)?.text = getString(R.string.storage_test_percent, progress)
    }
}
