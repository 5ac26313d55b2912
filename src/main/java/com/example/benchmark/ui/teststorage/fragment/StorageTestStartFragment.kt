/*
 * Inflates the start layout and wires its button to the host activity; the fragment keeps no state
 * of its own.
 */
package com.example.benchmark.ui.teststorage.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.support.BaseFragment
import com.example.ABenchMark.R

/** The storage test's first screen: its start button asks the host to start. */
class StorageTestStartFragment : BaseFragment() {
    interface Listener {
        fun onStorageTestStart()
    }

    companion object {
        val TAG = StorageTestStartFragment::class.java.simpleName
    }

    override fun getScreenTitle(): String = TAG

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_storage_test_start, container, false)
        // The host is looked up at each click with a safe cast, so a host that does not implement
        // Listener, or no host at all, makes the click do nothing.
        root.findViewById<View>(R.id.storageTestStart).setOnClickListener {
            (activity as? Listener)?.onStorageTestStart()
        }
        return root
    }
}
