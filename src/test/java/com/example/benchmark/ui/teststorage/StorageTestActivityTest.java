/*
 * A Robolectric test of the storage test screen. It opens StorageTestActivity through
 * start(Context) and checks that the result fragment starts hidden. It clicks start and pumps the
 * main looper while the run completes on a worker thread. It then compares the measured result in
 * the activity's StorageTestViewModel with the score and write speed shown, and with the
 * relabelled control button.
 */
package com.example.benchmark.ui.teststorage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.example.ABenchMark.R;
import com.example.benchmark.ui.teststorage.activity.StorageTestActivity;
import com.example.benchmark.ui.teststorage.model.StorageTestViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StorageTestActivityTest {

    @Test
    public void startButtonRunsTheEngineAndShowsTheMeasuredResult() throws Exception {
        Activity hub = Robolectric.buildActivity(Activity.class).setup().get();
        StorageTestActivity.start(hub);
        Intent intent = shadowOf(hub).getNextStartedActivity();
        StorageTestActivity activity = Robolectric.buildActivity(StorageTestActivity.class, intent).setup().get();
        // The result fragment is found by its container id; it must be hidden until a run
        // completes.
        Fragment result = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentStorageTestResult);
        assertTrue(result.isHidden());

        activity.findViewById(R.id.storageTestStart).performClick();
        // ViewModelProvider scoped to the same activity returns the instance the activity itself
        // uses, so the test sees the activity's result.
        StorageTestViewModel model = new ViewModelProvider(activity).get(StorageTestViewModel.class);
        long deadline = System.currentTimeMillis() + 30_000;
        // Polls for up to 30 s. Showing the result fragment is the signal that the worker thread's
        // result reached the main thread.
        while (result.isHidden() && System.currentTimeMillis() < deadline) { // the run is on a worker thread
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertTrue(model.getResult().duration > 0);
        assertFalse(result.isHidden());
        // The score text is exactly the duration as a plain number string.
        assertEquals(String.valueOf(model.getResult().duration),
                ((TextView) activity.findViewById(R.id.storageTestResultScore)).getText().toString());
        String seqWrite = ((TextView) activity.findViewById(R.id.storageTestSeqWrite)).getText().toString();
        // The text doubles as the failure message. The prefix check rejects any speed starting
        // "0.0", so a reading below 0.1 MB/s fails too.
        assertTrue(seqWrite, seqWrite.endsWith("MB/s") && !seqWrite.startsWith("0.0"));
        Button control = activity.findViewById(R.id.storageTestControl);
        assertEquals(View.VISIBLE, control.getVisibility());
        // After a run, the control button is visible and offers another run.
        assertEquals(activity.getString(R.string.test_again), control.getText().toString());
    }
}
