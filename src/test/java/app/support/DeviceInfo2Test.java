/*
 * Checks that, without telephony IDs, getDeviceImei falls back to an ID of at least 14 characters
 * that is kept across calls and matches DeviceIdentifiers.getUniqueId.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfo2Test {

    @Test
    public void withoutTelephonyIdsTheReportIdIsTheKeptInstallationId() {
        Context context = RuntimeEnvironment.getApplication();
        String id = DeviceInfo2.getDeviceImei(context, false);
        assertTrue(id.length() >= 14);
        // Clearing the static cache forces a second lookup, which must return the same kept ID and
        // not a new one.
        DeviceInfo2.imei = "";
        assertEquals(id, DeviceInfo2.getDeviceImei(context, false));
        assertEquals(id, DeviceIdentifiers.getUniqueId(context));
    }
}
