/*
 * Full-screen activity that shows a MultiButton and a close icon, where the close icon works like
 * the back key. onCreate makes the window full screen, inflates the layout, and only then calls
 * initView. initView hands this activity to the MultiButton and registers itself as the close
 * icon's click listener. Every view lookup goes through findCachedView, which keeps findViewById
 * results in a map keyed by view id.
 */
package com.example.benchmark.ui.testscreen.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import app.support.BaseActivity
import app.support.StatusBarUtil
import com.example.ABenchMark.R
import com.example.benchmark.ui.testscreen.widget.MultiButton
import java.util.HashMap

class MultiTouchActivity : BaseActivity(), View.OnClickListener {
    companion object {
        val TAG = MultiTouchActivity::class.java.simpleName

        //发射启动MultiTouchActivity的intent
        @JvmStatic
        fun start(context: Context) {
            // The intent names only the target class and carries no extras, so the screen needs no
            // input to start.
            val starter = Intent(context, MultiTouchActivity::class.java)
            context.startActivity(starter)
        }
    }

    //初始化view
    private fun initView() {
        (findCachedView(R.id.multiButton) as MultiButton?)?.initialize(this)
        (findCachedView(R.id.multiTouchClose) as ImageView?)?.setOnClickListener(this)
    }

    //处理用户点击事件
    override fun onClick(v: View?) {
        // A null view gives a null id, which never matches, so the click is ignored.
        if (v?.id == club.antutu.benchmark.R.id.multiTouchClose) {
            onBackPressed()
        }
    }

    //通过布局文件加载界面
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setFullScreen(this)
        setContentView(club.antutu.benchmark.R.layout.activity_multitouch)
        // initView must run after setContentView, because the cached lookups search the inflated
        // layout.
        initView()

    }


    /**
     * Holds found views keyed by id; the map stays null until the first lookup creates it.
     */
    var viewCache: HashMap<Int, View?>? = null

    fun clearViewCache() {
        viewCache?.clear()
    }

    fun findCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var v = viewCache?.get(id)

        // A missing id also stores null, so the lookup is repeated on every later call for that
        // id.
        if (v == null) {
            v = (findViewById(id))
            viewCache?.put(id, v)
        }
        return v
    }
}
