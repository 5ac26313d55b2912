/*
 * Reads every camera through Camera2 once, on the first getInstance call, and sorts them into back
 * and front lists in the order the platform lists their ids. Each camera becomes a CameraInfo
 * holding its lens, sensor, stabilization, hardware level, and largest photo and video sizes. The
 * singleton keeps these lists for the life of the process, and the static getHardwareLevel reads
 * them through the same instance. A camera whose facing is missing or is neither back nor front is
 * left out of both lists.
 */
package com.example.commonutil.hardware;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.util.Range;
import android.util.Size;
import android.util.SizeF;

import app.support.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's back and front cameras, read once through Camera2.
 */
public class CameraUtils {
    private static final String TAG = CameraUtils.class.getSimpleName();
    /**
     * Set under the class lock in getInstance and never reset, so later calls reuse the first load
     * even if it ended early.
     */
    private static CameraUtils instance;
    private final List<CameraInfo> backCameras = new ArrayList<>();
    private final List<CameraInfo> frontCameras = new ArrayList<>();

    public static synchronized CameraUtils getInstance(Context context) {
        if (instance == null) {
            instance = new CameraUtils();
            // load runs while the lock is held, so a second caller of getInstance waits for
            // complete lists.
            instance.load(context);
        }
        return instance;
    }

    private void load(Context context) {
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics chars = manager.getCameraCharacteristics(id);
                Integer facing = chars.get(CameraCharacteristics.LENS_FACING);
                // Cameras without a facing value, and those facing neither back nor front, are
                // skipped.
                if (facing == null) continue;
                if (facing == CameraCharacteristics.LENS_FACING_BACK) backCameras.add(new CameraInfo(chars));
                else if (facing == CameraCharacteristics.LENS_FACING_FRONT) frontCameras.add(new CameraInfo(chars));
            }
        } catch (Exception e) {
            // Any error ends the scan. Cameras read before it stay in the lists, the rest are
            // missing, and nothing is thrown to the caller.
            Logger.error(TAG, "load ", e);
        }
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public List<CameraInfo> getBackCameras() {
        return backCameras;
    }

    public List<CameraInfo> getFrontCameras() {
        return frontCameras;
    }

    /**
     * The first back camera in id order is taken as the main one; the result is null when there is
     * none.
     */
    public CameraInfo getBackCameraInfo() {
        return backCameras.isEmpty() ? null : backCameras.get(0);
    }

    public CameraInfo getFrontCameraInfo() {
        return frontCameras.isEmpty() ? null : frontCameras.get(0);
    }

    /** Reads both "12.2" and "12,2": DecimalFormat writes the decimal separator of the default locale. */
    public static float parseFloat(String text) {
        try {
            // For example, "12,2" becomes "12.2" and parses to 12.2. Null, empty or non-numeric
            // text gives 0 instead of throwing.
            return Float.parseFloat(text.replace(',', '.'));
        } catch (Exception e) {
            return 0f;
        }
    }

    /**
     * The Camera2 hardware level of the main back camera (inUse), or the levels of all cameras,
     * back ones first, joined by ",". Empty before getInstance has run.
     */
    public static String getHardwareLevel(boolean inUse) {
        // Before the first getInstance call there are no lists, so the answer is empty and no load
        // is started.
        if (instance == null) return "";
        if (inUse) {
            CameraInfo main = instance.getBackCameraInfo();
            return main != null ? main.version : "";
        }
        StringBuilder levels = new StringBuilder();
        // Back cameras come first, then front ones: two back cameras at FULL and LIMITED and one
        // front camera at LEGACY give "FULL,LIMITED,LEGACY".
        List<CameraInfo> all = new ArrayList<>(instance.backCameras);
        all.addAll(instance.frontCameras);
        for (CameraInfo info : all) {
            if (levels.length() > 0) levels.append(',');
            levels.append(info.version);
        }
        return levels.toString();
    }

    /**
     * One camera's specification. Sizes are in pixels, the focal length in mm.
     */
    public static class CameraInfo {
        public float focalLength;
        public String isoRange = "";
        public String apertures = "";
        public boolean flashSupported;
        public boolean videoStabilizationSupported;
        public boolean opticalStabilizationSupported;
        /** The optical format, e.g. "1/2.55''". */
        public String sensorSize = "";
        /** The Camera2 hardware level name. */
        public String version = "";
        public int pictureWidth;
        public int pictureHeight;
        public long picturePixels;
        public int videoWidth;
        public int videoHeight;
        public long videoPixels;

        CameraInfo(CameraCharacteristics chars) {
            // Only the first listed focal length is kept; for a lens that reports several, only
            // that one is used.
            float[] focal = chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
            if (focal != null && focal.length > 0) focalLength = focal[0];
            Range<Integer> iso = chars.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
            // For example "100-3200".
            if (iso != null) isoRange = iso.getLower() + "-" + iso.getUpper();
            float[] fNumbers = chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES);
            if (fNumbers != null) {
                StringBuilder sb = new StringBuilder();
                // Joins the f-numbers with ", ", so {1.8, 2.4} gives "f/1.8, f/2.4"; an empty
                // array leaves an empty string.
                for (float f : fNumbers) sb.append(sb.length() > 0 ? ", " : "").append("f/").append(f);
                apertures = sb.toString();
            }
            // A null value counts as no flash.
            flashSupported = Boolean.TRUE.equals(chars.get(CameraCharacteristics.FLASH_INFO_AVAILABLE));
            // True only if the ON mode is among the listed modes; a missing list gives false.
            videoStabilizationSupported = contains(chars.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES),
                    CameraCharacteristics.CONTROL_VIDEO_STABILIZATION_MODE_ON);
            opticalStabilizationSupported = contains(chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION),
                    CameraCharacteristics.LENS_OPTICAL_STABILIZATION_MODE_ON);
            SizeF physical = chars.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
            if (physical != null) sensorSize = opticalFormat(physical.getWidth(), physical.getHeight());
            version = levelName(chars.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL));
            StreamConfigurationMap map = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map != null) {
                // The largest JPEG output size by pixel count is taken as the photo size; for
                // example, 4000x3000 gives 12000000 pixels.
                Size picture = largest(map.getOutputSizes(ImageFormat.JPEG));
                if (picture != null) {
                    pictureWidth = picture.getWidth();
                    pictureHeight = picture.getHeight();
                    // The cast comes before the multiplication, so the pixel count is computed in
                    // long.
                    picturePixels = (long) pictureWidth * pictureHeight;
                }
                // The largest size that MediaRecorder can take as an output stands for the video
                // size.
                Size video = largest(map.getOutputSizes(MediaRecorder.class));
                if (video != null) {
                    videoWidth = video.getWidth();
                    videoHeight = video.getHeight();
                    videoPixels = (long) videoWidth * videoHeight;
                }
            }
        }

        /** A "1 inch" type sensor has a 16 mm diagonal, so a 6.27 mm diagonal is "1/2.55''". */
        static String opticalFormat(float widthMm, float heightMm) {
            // Example: a 5.0 x 3.78 mm sensor has a diagonal of about 6.27 mm, and 16 / 6.27 gives
            // "1/2.55''". Locale.US keeps a point as the separator, and a zero-size sensor gives
            // an empty string instead of an infinite value.
            double diagonal = Math.sqrt(widthMm * widthMm + heightMm * heightMm);
            return diagonal > 0 ? String.format(Locale.US, "1/%.2f''", 16 / diagonal) : "";
        }

        private static boolean contains(int[] values, int wanted) {
            if (values != null) {
                for (int v : values) if (v == wanted) return true;
            }
            return false;
        }

        private static Size largest(Size[] sizes) {
            Size best = null;
            if (sizes != null) {
                for (Size s : sizes) {
                    // Areas are compared in long so large sizes cannot overflow int. Only a
                    // strictly larger area replaces the best, so on a tie the earlier size stays;
                    // 4000x3000 (12000000) beats 4032x2268 (9144576).
                    if (best == null || (long) s.getWidth() * s.getHeight() > (long) best.getWidth() * best.getHeight()) best = s;
                }
            }
            return best;
        }

        private static String levelName(Integer level) {
            if (level == null) return "";
            switch (level) {
                case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED: return "LIMITED";
                case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL: return "FULL";
                case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY: return "LEGACY";
                case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3: return "LEVEL_3";
                case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_EXTERNAL: return "EXTERNAL";
                // A level this switch does not know is written as its number.
                default: return String.valueOf(level);
            }
        }
    }
}
