/*
 * Builds display strings describing the device's rear and front cameras, plus ISP and camera
 * hardware-level text. loadCameraInfo walks the back-camera list and then the front-camera list
 * from CameraUtils. The first camera in each list supplies the detail fields, and every camera
 * adds a megapixel entry to the resolution strings. The resolution strings are appended to with +=
 * rather than reset, so they keep the output of every call on the same instance. isp and hw are
 * looked up only while they are still blank.
 */
package app.support

import android.content.Context
import club.antutu.benchmark.R
import com.example.commonutil.hardware.CameraUtils
import com.example.commonutil.hardware.HardwareLocal
import com.example.utils.jni
import java.text.DecimalFormat
import java.util.Locale

data class CameraSpecs(
    var rearFacing: String? = "",
    var rearFacingShort: String? = "",
    var rearFacingVideo: String? = "",
    var rearFocalLength: String? = "",
    var rearISORange: String? = "",
    var rearApertures: String? = "",
    var rearFlash: String? = "",
    var rearVideoStabilization: String? = "",
    var rearOpticalStabilization: String? = "",
    var rearSensor: String? = "",
    var rearSensorSize: String? = "",
    var rearVersion: String? = "",

    var frontFacing: String? = "",
    var frontFacingShort: String? = "",
    var frontFacingVideo: String? = "",
    var frontFocalLength: String? = "",
    var frontISORange: String? = "",
    var frontApertures: String? = "",
    var frontFlash: String? = "",
    var frontVideoStabilization: String? = "",
    var frontOpticalStabilization: String? = "",
    var frontSensor: String? = "",
    var frontSensorSize: String? = "",
    var frontVersion: String? = "",

    var isp: String? = "",
    var hw: String? = ""
) {

    fun loadCameraInfo(context: Context) {
        // Rear
        val rearCameras = CameraUtils.getInstance(context).getBackCameras()
        if (rearCameras != null) {
            // Only index 0 fills the focal length, ISO, aperture, flash, stabilization,
            // sensor-size and version fields. Later cameras add nothing but their resolution
            // entries.
            rearCameras.forEachIndexed { key, camera ->
                if (key == 0) {
                    this.rearFocalLength = String.format(Locale.getDefault(), "%.2f %s", camera.focalLength, "mm")
                    this.rearISORange = camera.isoRange
                    this.rearApertures = camera.apertures
                    this.rearFlash = if (camera.flashSupported) context.getString(R.string.supported) else context.getString(R.string.not_supported)
                    this.rearVideoStabilization = if (camera.videoStabilizationSupported) context.getString(R.string.supported) else context.getString(R.string.not_supported)
                    this.rearOpticalStabilization = if (camera.opticalStabilizationSupported) context.getString(R.string.supported) else context.getString(R.string.not_supported)
                    this.rearSensorSize = camera.sensorSize
                    this.rearVersion = camera.version
                }

                // Pixel counts become megapixels with at most one decimal. For example, 12192768
                // pixels gives 12.192768 and is formatted as "12.2", and 12000000 gives "12".
                // Anything below about 50000 pixels formats to "0".
                val cameraMegaPixel = DecimalFormat("#.#").format((camera.picturePixels.toFloat() / 1000000.0f))
                val videoMegaPixel = DecimalFormat("#.#").format((camera.videoPixels.toFloat() / 1000000.0f))
                // Cameras whose rounded megapixel value is zero are left out of both resolution
                // strings entirely.
                if (CameraUtils.parseFloat(cameraMegaPixel) > 0.0f) {
                    rearFacing += String.format(Locale.getDefault(), "%s %s (%dx%d)", cameraMegaPixel, context.getString(R.string.mega_pixel), camera.pictureWidth, camera.pictureHeight)
                    rearFacingShort += String.format(Locale.getDefault(), "%s %s", cameraMegaPixel, context.getString(R.string.mega_pixel))

                    // The separator depends only on the camera's position, not on whether a later
                    // camera is written. With cameras of 12 and 8 megapixels, the short form reads
                    // "12 <unit>+8 <unit>". If the last camera is skipped for zero megapixels, the
                    // separator added before it stays at the end of the string.
                    if (key + 1 < rearCameras.size) {
                        rearFacing += "\n"
                        rearFacingShort += "+"
                    }
                }

                // Video resolution is filtered and separated the same way as stills, but on its
                // own. A camera can therefore appear in the video string and not the photo string,
                // or the other way round.
                if (CameraUtils.parseFloat(videoMegaPixel) > 0.0f) {
                    rearFacingVideo += String.format(Locale.getDefault(), "%s %s (%dx%d)", videoMegaPixel, context.getString(R.string.mega_pixel), camera.videoWidth, camera.videoHeight)
                    if (key + 1 < rearCameras.size)
                        rearFacingVideo += "\n"
                }
            }
        }

        // Front
        val frontCameras = CameraUtils.getInstance(context).getFrontCameras()
        // Front cameras follow the same steps as the rear loop, with the same first-camera and
        // zero-megapixel rules, and write to the front fields.
        if (frontCameras != null) {
            frontCameras.forEachIndexed { key, camera ->
                if (key == 0) {
                    this.frontFocalLength = String.format(Locale.getDefault(), "%.2f %s", camera.focalLength, "mm")
                    this.frontISORange = camera.isoRange
                    this.frontApertures = camera.apertures
                    this.frontFlash = if (camera.flashSupported) context.getString(R.string.supported) else context.getString(R.string.not_supported)
                    this.frontVideoStabilization = if (camera.videoStabilizationSupported) context.getString(R.string.supported) else context.getString(R.string.not_supported)
                    this.frontOpticalStabilization = if (camera.opticalStabilizationSupported) context.getString(R.string.supported) else context.getString(R.string.not_supported)
                    this.frontSensorSize = camera.sensorSize
                    this.frontVersion = camera.version
                }

                val cameraMegaPixel = DecimalFormat("#.#").format((camera.picturePixels.toFloat() / 1000000.0f))
                val videoMegaPixel = DecimalFormat("#.#").format((camera.videoPixels.toFloat() / 1000000.0f))
                if (CameraUtils.parseFloat(cameraMegaPixel) > 0.0f) {
                    frontFacing += String.format(Locale.getDefault(), "%s %s (%dx%d)", cameraMegaPixel, context.getString(R.string.mega_pixel), camera.pictureWidth, camera.pictureHeight)
                    frontFacingShort += String.format(Locale.getDefault(), "%s %s", cameraMegaPixel, context.getString(R.string.mega_pixel))

                    if (key + 1 < frontCameras.size) {
                        frontFacing += "\n"
                        frontFacingShort += "+"
                    }
                }

                if (CameraUtils.parseFloat(videoMegaPixel) > 0.0f) {
                    frontFacingVideo += String.format(Locale.getDefault(), "%s %s (%dx%d)", videoMegaPixel, context.getString(R.string.mega_pixel), camera.videoWidth, camera.videoHeight)
                    if (key + 1 < frontCameras.size)
                        frontFacingVideo += "\n"
                }
            }
        }

        // The hardware lookup runs only when isp has no text yet. A null result from parseHardware
        // leaves isp as it was.
        if (isp.isNullOrBlank()) {
            val hardwareStr = jni.b(HardwareLocal.getLocalData(context), "")
            val hardwareInfo = HardwareLocal.parseHardware(context, hardwareStr)
            if (hardwareInfo != null)
                this.isp = hardwareInfo.isp
        }

        // hw is filled only when blank, so a value already set, whether by the constructor or an
        // earlier call, is kept.
        if (hw.isNullOrBlank())
            this.hw = CameraUtils.getHardwareLevel(true)
    }
}
