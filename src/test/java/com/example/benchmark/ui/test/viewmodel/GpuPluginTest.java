/*
 * Robolectric tests of the GPU plugin handshake. One installs a package under the name
 * BenchmarkService.getGpuPackage gives. It checks that TestGpuViewModel does not accept that
 * package and that check3dPlugin shows a dialog instead. The other sends the allow-running and
 * finished broadcasts to the app. It checks the PreferenceStore flag each leaves and the continue
 * command BenchmarkService is started with.
 */
package com.example.benchmark.ui.test.viewmodel;

import android.app.Application;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import org.robolectric.RuntimeEnvironment;

import com.example.benchmark.service.BenchmarkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.support.PreferenceStore;
import stubs.plugin.GpuPluginStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GpuPluginTest {
    /**
     * One application instance per test class instance; every broadcast, preference read and
     * started-service check below goes through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aPluginSignedByAnotherCertificateIsRefusedAndTheInstallDialogShows() {
        // GpuPluginStub puts a package under the plugin's name on the device; hasGpuPlugin must
        // still report false for it.
        GpuPluginStub.install(app, BenchmarkService.getGpuPackage(app));
        assertFalse(TestGpuViewModel.hasGpuPlugin(app));
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // check3dPlugin needs an activity so it can show its dialog; it returns false when the
        // plugin is not accepted.
        assertFalse(TestGpuViewModel.check3dPlugin(activity));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void thePluginsBroadcastsReachTheManifestReceiver() {
        app.sendBroadcast(new Intent(BenchmarkService.ACTION_ALLOW_RUNNING));
        // Delivery to the manifest receiver is queued on the main looper, so it has to be idled
        // before the preference is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(PreferenceStore.getInstance(app).getBoolean(BenchmarkService.ACTION_ALLOW_RUNNING, false));

        // the plugin's end of a 3D run clears the handshake and continues the benchmark
        app.sendBroadcast(new Intent(BenchmarkService.ACTION_FINISHED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With a default of true, this passes only if false was actually stored under the key.
        assertFalse(PreferenceStore.getInstance(app).getBoolean(BenchmarkService.ACTION_ALLOW_RUNNING, true));
        // Takes the first service start the receiver made from the application context.
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals(BenchmarkService.ACTION_BENCHMARK_CONTINUE, next.getAction());
        assertTrue(next.getBooleanExtra(BenchmarkService.EXTRA_CONTINUE_VALUE, false));
    }
}
