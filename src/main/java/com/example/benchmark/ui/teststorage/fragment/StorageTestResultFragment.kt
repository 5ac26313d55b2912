/*
 * Fragment that shows the storage test score and the device model name. onCreateView only inflates
 * the layout, and updateView fills both TextViews later through findCachedView. The cache searches
 * the fragment's root view. It is emptied in onDestroyView, so views from a destroyed hierarchy
 * are not reused when the view is created again.
 */
package com.example.benchmark.ui.teststorage.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.support.BaseFragment
import app.support.DeviceProfile
import com.example.ABenchMark.R
import java.util.HashMap

class StorageTestResultFragment : BaseFragment() {
    companion object {
        val TAG = StorageTestResultFragment::class.java.simpleName
    }

    override fun getScreenTitle(): String = TAG

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(club.antutu.benchmark.R.layout.fragment_storage_test_result, container, false)
    }

    /**
     * With no argument the score shows as "0"; before the view exists, every lookup returns null
     * and nothing changes.
     */
    fun updateView(totalScore: Long = 0) {
        (findCachedView(R.id.storageTestResultScore) as TextView?)?.text = totalScore.toString()
        (findCachedView(R.id.storageTestResultDesc) as TextView?)?.text =
            DeviceProfile.getDeviceModelName(findCachedView(R.id.storageTestResultDesc)?.context)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing after the view is destroyed stops the cache from returning views of the old
        // layout.
        clearViewCache()

    }

    // -------- 下面是为了高效findViewById 而制作的缓存 ---------
    var viewCache: HashMap<Int, View?>? = null

    fun clearViewCache() {
        viewCache?.clear()
    }

    fun findCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var v = viewCache?.get(id)

        if (v == null) {
            // 根布局尚未创建或已销毁时返回null
            val root = view ?: return null
            v = (root.findViewById(id))
            // A null result is stored, but it reads back as null, so a missing id is searched
            // again next time.
            viewCache?.put(id, v)
        }
        return v
    }
}
