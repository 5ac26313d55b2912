/*
 * Registers one back-facing camera with Robolectric's shadow CameraManager, then checks what
 * CameraUtils reports for it. It checks three things: the sensor size written as an optical
 * format, the hardware level by name, and a number parsed with a comma as its decimal separator.
 */
package com.example.commonutil.hardware;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.SizeF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraUtilsTest {

    @Test
    public void backCameraSensorIsGivenAsOpticalFormat() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CameraCharacteristics chars = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(chars);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // 5.0 x 3.75 mm: a 6.25 mm diagonal, 16 / 6.25 = 2.56
        shadow.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(5.0f, 3.75f));
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        // The characteristics are fully set before they are registered as camera 0 with the shadow
        // of the CameraManager that the application context returns.
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", chars);
        ReflectionHelpers.setStaticField(CameraUtils.class, "instance", null); // an earlier test's screens made one

        CameraUtils.CameraInfo back = CameraUtils.getInstance(context).getBackCameraInfo();
        assertEquals("1/2.56''", back.sensorSize);
        // The static getHardwareLevel(true) is expected to report the level set above by its name,
        // FULL.
        assertEquals("FULL", CameraUtils.getHardwareLevel(true));
        // DecimalFormat writes "12,2" where the comma is the decimal separator
        assertEquals(12.2f, CameraUtils.parseFloat("12,2"), 1e-6f);
    }
}
