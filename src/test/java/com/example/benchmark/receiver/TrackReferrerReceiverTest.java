/*
 * Drives the install-referrer path end to end against BackendStub. An intent with another action
 * must leave no job pending. The install-referrer action must schedule job 339696 for
 * TrackReferrerJobService. The test then runs that job itself, passing JobParameters built by
 * reflection around the pending job's extras. It checks that the referrer is stored URL-encoded
 * under gp_referrer, that the same string reaches the /api/referrer report, and that
 * gp_referrer_reported gets written. Both the upload and the reported flag arrive asynchronously,
 * so each is polled with a bounded loop instead of being asserted straight away.
 */
package com.example.benchmark.receiver;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.PersistableBundle;

import com.example.benchmark.service.TrackReferrerJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.util.Map;

import app.support.PreferenceStore;
import stubs.server.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TrackReferrerReceiverTest {

    @Test
    public void installReferrerIsScheduledKeptAndReported() throws Exception {
        // Started first so the job's report to /api/referrer has a server to reach when the job
        // runs.
        BackendStub.start();
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        TrackReferrerReceiver receiver = new TrackReferrerReceiver();
        // The extra alone is not enough: only the install-referrer action schedules anything, so
        // no job with this id may be pending yet.
        receiver.onReceive(app, new Intent("other").putExtra("referrer", "x"));
        assertNull(scheduler.getPendingJob(339696));

        receiver.onReceive(app, new Intent(TrackReferrerReceiver.ACTION_INSTALL_REFERRER)
                .putExtra("referrer", "utm_source=shop&utm_medium=banner"));
        // The id must match the one the receiver schedules under; the service class is then read
        // from the job's component.
        JobInfo job = scheduler.getPendingJob(339696);
        assertEquals(TrackReferrerJobService.class.getName(), job.getService().getClassName());

        // The scheduler does not run the job here, so the test calls onStartJob itself with
        // parameters carrying exactly the extras the receiver put on the pending job.
        Robolectric.setupService(TrackReferrerJobService.class).onStartJob(params(job.getExtras()));
        // Stored percent-encoded: '=' becomes %3D and '&' becomes %26, so
        // utm_source=shop&utm_medium=banner is kept as utm_source%3Dshop%26utm_medium%3Dbanner.
        assertEquals("utm_source%3Dshop%26utm_medium%3Dbanner",
                PreferenceStore.getInstance(app).getString("gp_referrer", null));
        // The upload does not finish on this thread, so this polls up to 100 times at 50 ms, about
        // 5 s, until the stub has recorded a referrer report.
        for (int i = 0; i < 100 && lastReferrer() == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("utm_source%3Dshop%26utm_medium%3Dbanner", lastReferrer());
        // Each round idles the main looper so that work posted there can run, then sleeps 20 ms;
        // at most 100 rounds.
        for (int i = 0; i < 100 && PreferenceStore.getInstance(app).getString("gp_referrer_reported", null) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The default "" keeps startsWith from failing with a NullPointerException if the flag was
        // never written, so the failure shows up as an assertion instead.
        assertTrue(PreferenceStore.getInstance(app).getString("gp_referrer_reported", "").startsWith("utm_source"));
    }

    /**
     * Scans the stub's recorded reports in order and returns the referrer field of the first one
     * whose path is /api/referrer, or null when none has arrived yet; the polling loop reads null
     * as not done.
     */
    private static String lastReferrer() {
        for (Map<String, String> report : BackendStub.store().reports) {
            if ("/api/referrer".equals(report.get("path"))) {
                return report.get("referrer");
            }
        }
        return null;
    }

    /** The system's JobParameters for a job with these extras (its constructor is hidden). */
    private static JobParameters params(PersistableBundle extras) throws Exception {
        // Tries each declared constructor in turn and fills every argument by its type, e.g. types
        // (int, PersistableBundle, boolean, String) get (339696, extras, false, null); the first
        // constructor that takes a PersistableBundle is used.
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            Class<?>[] types = c.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = types[i] == PersistableBundle.class ? extras : types[i] == int.class ? 339696
                        : types[i] == boolean.class ? Boolean.FALSE : null;
            }
            if (java.util.Arrays.asList(types).contains(PersistableBundle.class)) {
                // Without this, newInstance on a non-public constructor throws
                // IllegalAccessException.
                c.setAccessible(true);
                return (JobParameters) c.newInstance(args);
            }
        }
        // Reached only when no declared constructor takes a PersistableBundle, so the test fails
        // loudly instead of running the job with no extras.
        throw new AssertionError("no JobParameters constructor");
    }
}
