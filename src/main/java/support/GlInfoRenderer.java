/*
 * Acts as a GLSurfaceView renderer only to read the driver strings on the GL thread once a context
 * exists. It stores the strings through GpuInfo and then runs GpuInfo's AEP and Vulkan checks. Its
 * drawing callbacks only set the viewport and clear the screen.
 */
package support;

import app.support.GpuInfo;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Reads the GL driver's vendor, renderer, version and extensions once its surface exists, and stores them
 * through GpuInfo for the other screens (hardware info, results, reports).
 */
public class GlInfoRenderer implements GLSurfaceView.Renderer {
    private final Context context;

    public GlInfoRenderer(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        String vendor = gl.glGetString(GL10.GL_VENDOR);
        String renderer = gl.glGetString(GL10.GL_RENDERER);
        String version = gl.glGetString(GL10.GL_VERSION);
        String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
        // A null string leaves whatever value GpuInfo already stored for it unchanged.
        if (vendor != null) {
            GpuInfo.setGpuVendor(context, vendor);
        }
        if (renderer != null) {
            GpuInfo.setGpuRenderer(context, renderer);
        }
        if (version != null) {
            GpuInfo.setGpuVersion(context, version);
        }
        if (extensions != null) {
            GpuInfo.setGlExtensions(context, extensions);
        }
        // These checks run after the strings are stored, each time a surface is created.
        GpuInfo.checkAepSupport(context);
        GpuInfo.detectVulkanSupport(context);
        GpuInfo.detectVulkanVersion(context);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Only the color buffer is cleared; this renderer never draws anything.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
