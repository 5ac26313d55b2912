/*
 * Builds a 1x1 GLSurfaceView driven by GlInfoRenderer, adds it to the activity's content, and
 * finishes the activity 300 ms after creation. onCreate loads the GL ES version through GpuInfo
 * before choosing the EGL client version. onPause and onResume forward the activity lifecycle to
 * the surface view so its GL thread pauses and resumes with the activity.
 */
package com.example.benchmark.ui.renderer

import android.opengl.GLSurfaceView
import android.os.Bundle
import android.os.Handler
import android.view.ViewGroup
import app.support.BaseActivity
import androidx.core.content.ContextCompat
import support.GlInfoRenderer
import app.support.GpuInfo
import app.support.Logger
import club.antutu.benchmark.R

/**
 * Activity to hold a GLSurfaceView, which is activated to query OpenGL
 * configuration information.
 */
class GLInfoActivity : BaseActivity() {

    private var mGlSurfaceView: GLSurfaceView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            mGlSurfaceView = GLSurfaceView(this).apply {
                setBackgroundColor(ContextCompat.getColor(this@GLInfoActivity, R.color.transparent))
            }
            GpuInfo.loadGlEsVersion(this)
            mGlSurfaceView?.apply {
                if (GpuInfo.isGlEsVersionAtLeast(this@GLInfoActivity, 2, 0)) {
                    // Without this call GLSurfaceView creates an ES 1.x context; version 2 is
                    // requested only when GpuInfo reports at least 2.0, which is why
                    // loadGlEsVersion runs first.
                    setEGLContextClientVersion(2)
                }
                setRenderer(GlInfoRenderer(this@GLInfoActivity))
                // Frames are drawn only when the surface is created or a render is requested, not
                // continuously.
                renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
                layoutParams = ViewGroup.LayoutParams(1, 1)
                addContentView(this, ViewGroup.LayoutParams(1, 1))
            }
        } catch (e: Exception) {
            Logger.error(TAG, "onCreate", e)
        }
        val handler = Handler()
        // The activity closes itself 300 ms after onCreate, even when the setup above threw.
        handler.postDelayed(SplashHandler(), 300)
        Logger.debug(TAG, "onCreate")
    }

    override fun onPause() {
        super.onPause()
        mGlSurfaceView!!.onPause()
    }

    override fun onResume() {
        super.onResume()
        mGlSurfaceView!!.onResume()
    }

    internal inner class SplashHandler : Runnable {
        override fun run() {
            finish()
        }
    }

    companion object {
        private val TAG = GLInfoActivity::class.java.simpleName
    }
}
