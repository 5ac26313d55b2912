/*
 * Full-screen activity that shows a GraffitiView drawing surface and a close icon, where the close
 * icon works like the back key. onCreate makes the window full screen, inflates the layout and
 * wires the close icon through initView. onDestroy empties the GraffitiView's drawPathList before
 * the superclass teardown runs. All views are found through findCachedView, which stores
 * findViewById results in a map keyed by id.
 */
package com.example.benchmark.ui.testscreen.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import app.support.BaseActivity
import app.support.Logger
import app.support.StatusBarUtil
import com.example.ABenchMark.R
import com.example.benchmark.ui.testscreen.widget.GraffitiView
import java.util.HashMap

class TouchAreaActivity : BaseActivity(), View.OnClickListener {
    companion object {
        val TAG = TouchAreaActivity::class.java.simpleName

        @JvmStatic
        fun start(context: Context) {
            val starter = Intent(context, TouchAreaActivity::class.java)
            context.startActivity(starter)
        }

    }

    /**
     * Only the close icon needs wiring; the GraffitiView is used as inflated.
     */
    fun initView() {
        (findCachedView(R.id.touchAreaClose) as ImageView?)?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v?.id == club.antutu.benchmark.R.id.touchAreaClose) {
            onBackPressed()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setFullScreen(this)
        setContentView(club.antutu.benchmark.R.layout.activity_touch_area)
        initView()

    }

    override fun onDestroy() {

        val view = findCachedView(R.id.touchAreaGraffiti)
        // The non-null cast assumes the layout contains this id; if the lookup gives null, the
        // cast throws.
        val graffiti = view as GraffitiView
        // If drawPathList is null, the safe call skips the clear.
        graffiti.drawPathList?.clear()
        Logger.debug(TAG, "onDestroy")
        super.onDestroy()
    }


    /**
     * Maps view ids to found views; it is created lazily on the first lookup.
     */
    var viewCache: HashMap<Int, View?>? = null

    /**
     * After a clear, the next lookups search the view hierarchy again.
     */
    fun clearViewCache() {
        viewCache?.clear()
    }

    fun findCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var v = viewCache?.get(id)

        // A null result is stored, but it reads back as null, so missing ids are searched each
        // time.
        if (v == null) {
            v = (findViewById(id))
            viewCache?.put(id, v)
        }
        return v
    }
}
