/*
 * Builds the GL info screen against the shadowed driver and checks that GpuInfo keeps what was
 * read and that the screen then closes on its own.
 */
package com.example.benchmark.ui.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.support.GpuInfo;
import stubs.gl.GlDriverShadow;

@RunWith(RobolectricTestRunner.class)
public class GLInfoActivityTest {
    /** The renderer's strings reach GpuInfo's store, so a fresh process reads them and skips the screen. */
    @Test
    public void storesWhatTheRendererReadsAndFinishes() {
        GLInfoActivity activity = Robolectric.buildActivity(GLInfoActivity.class).setup().get();
        // With the in-memory copies cleared, the getters can only return the driver strings from
        // what was stored.
        GpuInfo.gpuRenderer = "";
        GpuInfo.gpuVendor = "";
        assertEquals(GlDriverShadow.RENDERER, GpuInfo.getGpuRenderer(activity));
        assertEquals(GlDriverShadow.VENDOR, GpuInfo.getGpuVendor(activity));
        assertFalse(GpuInfo.shouldShowGlInfo(activity));
        // Advancing the looper 300 ms lets a delayed finish run.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }
}
