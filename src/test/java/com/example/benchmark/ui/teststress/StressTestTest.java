/*
 * Robolectric tests of the stress test. setUp performs a real run: it starts TestStressService as
 * the screen does and lets it sample for three seconds. It then stops the benchmark thread and
 * waits until the service reports it is no longer running, leaving a stored result file and a
 * report in BackendStub. One test checks the report, the screen's loading of the stored samples,
 * the chart points from StressChartHelper and a Parcel round trip. The other appends to the result
 * file and checks that the screen refuses it. tearDown clears the CameraUtils singleton the report
 * filled.
 */
package com.example.benchmark.ui.teststress;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;

import com.example.benchmark.ABenchmarkApplication;
import com.example.benchmark.service.TestStressService;
import com.example.benchmark.ui.teststress.activity.TestStressActivity;
import com.example.benchmark.ui.teststress.model.TestStressInfo;
import com.example.commonutil.hardware.CameraUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.support.StressChartHelper;
import app.support.StressChartSeries;
import club.antutu.benchmark.R;
import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StressTestTest {
    /**
     * Set in setUp from Robolectric's application, which is fresh for each test.
     */
    private Application app;
    /**
     * The file the run leaves behind; the refusal test appends to it.
     */
    private File result;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // What the Application's onCreate hands to the app's singletons (the report's account)
        ABenchmarkApplication.setContext(app);
        result = new File(app.getFilesDir(), "last_stress_result.gz");
        BackendStub.start();
        // A run: started as the screen starts it, sampled for a few seconds, then ended the way its time limit ends it
        TestStressService.start2(app);
        // Robolectric only records the start, so the service is built from that intent and given
        // one start command by hand.
        Intent start = shadowOf(app).getNextStartedService();
        ServiceController<TestStressService> service = Robolectric.buildService(TestStressService.class, start).create().startCommand(0, 1);
        // Real time for the benchmark thread to take several samples before it is stopped.
        Thread.sleep(3000);
        // Stopping the thread directly ends the run the same way its time limit would.
        service.get().benchmarkThread.requestStop();
        // Waits for up to 200 × 100 ms = 20 s for the service to finish storing and reporting.
        for (int i = 0; i < 200 && TestStressService.isRunning(); i++) {
            Thread.sleep(100);
        }
        assertFalse(TestStressService.isRunning());
    }

    @After
    public void tearDown() {
        // The report read the cameras into CameraUtils' process-wide instance; later tests add their own
        ReflectionHelpers.setStaticField(CameraUtils.class, "instance", null);
    }

    @Test
    public void aRunIsSampledStoredAndShown() {
        boolean reported = false;
        for (Map<String, String> report : BackendStub.store().reports) {
            // Looks for any report posted to "/api/stress" whose JSON body is an array; |= keeps
            // one match true across later reports.
            reported |= "/api/stress".equals(report.get("path")) && report.get("json").startsWith("[");
        }
        assertTrue(reported);
        TestStressActivity activity = Robolectric.buildActivity(TestStressActivity.class).setup().get();
        assertTrue(activity.stressInfos.size() > 1);
        // Child 1 of the switcher is the results view, shown because a stored run was loaded.
        assertEquals(1, activity.stressSwitcher.getDisplayedChild());
        assertTrue(activity.resultAdapter.getCount() > 0);

        // an idle first sample leaves the later ones in the load charts
        List<TestStressInfo> samples = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            TestStressInfo sample = new TestStressInfo();
            // Samples i = 0, 1, 2 get scores 15, 30 and 45, CPU load and a single-core usage of 0,
            // 40 and 80, and one core at frequency 1800.
            sample.setTotalScore(15 * (i + 1));
            sample.setCpuLoad(i * 40);
            sample.setCpuUsages(new ArrayList<>(Arrays.asList(i * 40)));
            sample.setCpuFrequencies(new ArrayList<>(Arrays.asList(1800)));
            samples.add(sample);
        }
        int loadPoints = 0;
        for (StressChartSeries chart : StressChartHelper.buildChartItems(app, samples)) {
            if (chart.title.equals(app.getString(R.string.stress_cpu_load)) || chart.title.equals(app.getString(R.string.stress_cpu_core_load))) {
                loadPoints += chart.data.getEntryCount();
            }
        }
        // The first sample's 0 load is dropped, leaving 40 and 80 in the CPU load chart and 40 and
        // 80 in the core load chart: 2 + 2 = 4.
        assertEquals(4, loadPoints);
        // a sample handed on in a parcel keeps its CPU lists
        Parcel parcel = Parcel.obtain();
        samples.get(1).writeToParcel(parcel, 0);
        // Rewinds the parcel so that createFromParcel reads from the start.
        parcel.setDataPosition(0);
        TestStressInfo copy = TestStressInfo.CREATOR.createFromParcel(parcel);
        // Sample 1 was built with a usage of 40 and a frequency of 1800.
        assertEquals(Arrays.asList(40), copy.getCpuUsages());
        assertEquals(Arrays.asList(1800), copy.getCpuFrequencies());
    }

    @Test
    public void aResultWhoseHashDoesNotMatchIsRefused() throws Exception {
        // Append mode adds one byte to the file setUp left, so its contents no longer match the
        // stored hash.
        try (FileWriter writer = new FileWriter(result, true)) {
            writer.write(" ");
        }
        TestStressActivity activity = Robolectric.buildActivity(TestStressActivity.class).setup().get();
        // A refused file loads no samples and leaves the screen at its start layout.
        assertEquals(0, activity.stressInfos.size());
        assertEquals(View.VISIBLE, activity.startLayout.getVisibility());
    }
}
