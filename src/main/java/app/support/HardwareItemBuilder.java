/*
 * Turns device-information model objects into flat lists of HardwareInfo rows for a list display,
 * one builder per section, with each row tagged by the layout resource that renders it. Each
 * section builder follows the same pattern. It adds a section-header row, then label/value text
 * rows only when the value is non-empty (a few rows are added even when empty), then optional
 * button rows, then the ad rows from that section's own list in DevAdvList, and finally a closing
 * empty-layout row. getAppearanceItems may instead return nothing at all. getAllItems asks
 * DeviceInfoHelper for each model once, holds the shared LOCK, and joins the sections in a fixed
 * order, so several sections read the same model instance. getCpuDetailItems builds a separate
 * list of CPU and per-core rows, with no header, under the same lock, and stripParentheses is a
 * standalone string helper.
 */
package app.support;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import club.antutu.benchmark.R;

import com.example.benchmark.ui.device.model.CPUInfo;
import com.example.benchmark.ui.device.model.DevAdv;
import com.example.benchmark.ui.device.model.DevAdvList;
import com.example.benchmark.ui.device.model.HardwareInfo;
import com.example.benchmark.ui.device.model.NetworkInfo;
import com.example.benchmark.ui.device.model.StorageInfo;

import java.util.ArrayList;

/**
 * All members are static and the class keeps no per-instance state; LOCK is the only static field,
 * and the HardwareInfo constructor forms used here are title-only, title with value,
 * DevAdv-carrying, and layout-only.
 */
public class HardwareItemBuilder {

    /**
     * Shared monitor for getCpuDetailItems and getAllItems. Both synchronize on it, so one cannot
     * start building while the other holds it. The individual section builders take no lock, so
     * calling them directly does not go through this serialization. A zero-length array works
     * because only the object's identity is used for locking.
     */
    public static final byte[] LOCK = new byte[0];

    /**
     * 去掉名称尾部的括号说明，如 "KRIN990 5G (Hi1020)" → "KRIN990 5G"
     */
    public static String stripParentheses(String text) {
        // TextUtils.isEmpty is true for both null and "", so either input is returned unchanged,
        // null included, instead of failing in indexOf.
        if (TextUtils.isEmpty(text)) return text;
        // A bracket at position 0 is left in place because the test is > 0, so "(x)abc" comes back
        // unchanged. Everything from the first bracket on is dropped, but the text before it is
        // not trimmed. "KRIN990 5G (Hi1020)" becomes "KRIN990 5G" followed by the space that stood
        // before the bracket.
        int indexPos = text.indexOf("(");
        if (indexPos > 0) text = text.substring(0, indexPos);
        // The full-width bracket is searched in the already-cut string, so when both kinds appear
        // the earlier one decides the result. "A（B）(C)" first loses "(C)" and then "（B）", leaving
        // "A".
        indexPos = text.indexOf("（");
        if (indexPos > 0) text = text.substring(0, indexPos);
        return text;
    }

    /**
     * 获取 basic info 分区的所有 item
     */
    public static ArrayList<HardwareInfo> getBasicInfoItems(Context mActivity,
                                                            SystemInfo dbsDevInfo, CPUInfo mCpuInfo, DisplayInfo ScreenInfo, CameraSpecs cameraInfo, DevAdvList adInfo) {
        // dbsDevInfo, mCpuInfo, ScreenInfo and cameraInfo are dereferenced without null checks, so
        // each must be non-null or a NullPointerException follows; adInfo alone may be null. Rows
        // appear in the order the checks run, so reordering these blocks reorders the rows on
        // screen.
        ArrayList<HardwareInfo> basicInfoItems = new ArrayList<>();
        // The header comes first and uses the title-only HardwareInfo form, with the section name
        // read from string resources on each call.
        basicInfoItems.add(new HardwareInfo(R.layout.item_hardware_section, mActivity.getResources().getString(R.string.basic_info)));
        // Each optional field gets a row only when its value is neither null nor empty, so an
        // unknown brand leaves no row at all rather than a blank one.
        if (!TextUtils.isEmpty(dbsDevInfo.getBrand())) {
            basicInfoItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Brand), dbsDevInfo.getBrand()));
        }
        if (!TextUtils.isEmpty(dbsDevInfo.getModel())) {
            basicInfoItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Model), dbsDevInfo.getModel()));
        }
        if (!TextUtils.isEmpty(dbsDevInfo.getDevice())) {
            basicInfoItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Device), dbsDevInfo.getDevice()));
        }
        if (!TextUtils.isEmpty(dbsDevInfo.getBoard())) {
            basicInfoItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Board), dbsDevInfo.getBoard()));
        }
        if (!TextUtils.isEmpty(dbsDevInfo.getHardware())) {
            basicInfoItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Hardware), dbsDevInfo.getHardware()));
        }
        // 优先显示 YunOS 版本，没有时显示 Android 版本
        if (!TextUtils.isEmpty(dbsDevInfo.getYunOsVersion())) {
            basicInfoItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.yunos), dbsDevInfo.getYunOsVersion()));
        } else if (!TextUtils.isEmpty(dbsDevInfo.getAndroidVersion())) {
            basicInfoItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Android_Version), dbsDevInfo.getAndroidVersion()));
        }
        if (!TextUtils.isEmpty(dbsDevInfo.getBasebandVersion())) {
            basicInfoItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.basebandVersion), dbsDevInfo.getBasebandVersion()));
        }
        // The CPU model row falls back in three steps: CPUInfo processor, then CPUInfo hardware,
        // then the SystemInfo hardware string. If all three are empty there is no CPU row. The
        // last fallback is the same value the Hardware row above may already show, so a device
        // with only that value shows it under both labels.
        if (!TextUtils.isEmpty(mCpuInfo.getProcessor())) {
            basicInfoItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.CPU_Model), mCpuInfo.getProcessor()));
        } else if (!TextUtils.isEmpty(mCpuInfo.getHardware())) {
            basicInfoItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.CPU_Model), mCpuInfo.getHardware()));
        } else if (!TextUtils.isEmpty(dbsDevInfo.getHardware())) {
            basicInfoItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.CPU_Model), dbsDevInfo.getHardware()));
        }
        // Renderer and resolution come from the same DisplayInfo instance that getDisplayItems
        // receives in getAllItems, so both sections show matching values.
        if (!TextUtils.isEmpty(ScreenInfo.getRenderer())) {
            basicInfoItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Renderer), ScreenInfo.getRenderer()));
        }
        if (!TextUtils.isEmpty(ScreenInfo.getResolution())) {
            basicInfoItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Resolution), ScreenInfo.getResolution()));
        }
        // This section uses the short rear-camera string. getCameraItems shows the full
        // getRearFacing value under the same Rear_Camera label.
        if (!TextUtils.isEmpty(cameraInfo.getRearFacingShort())) {
            basicInfoItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Rear_Camera), cameraInfo.getRearFacingShort()));
        }

        // The IMEI row depends entirely on what SystemInfo returns; an empty or null value
        // produces no row.
        if (!TextUtils.isEmpty(dbsDevInfo.getImei())) {
            basicInfoItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.IMEI), dbsDevInfo.getImei()));
        }

        // Ad rows come from this section's own list, getAdList7001. A null DevAdvList, a null list
        // or null entries are skipped, and each remaining DevAdv becomes one ad-layout row in list
        // order, placed after all text rows.
        if (adInfo != null && adInfo.getAdList7001() != null) {
            for (DevAdv item : adInfo.getAdList7001()) {
                if (item != null) {
                    basicInfoItems.add(new HardwareInfo(R.layout.item_hardware_ad, item));
                }
            }
        }

        // A trailing empty-layout row closes the section, so when getAllItems joins sections it
        // sits between this section's last row and the next header.
        basicInfoItems.add(new HardwareInfo(R.layout.item_hardware_empty));

        return basicInfoItems;
    }

    /**
     * 获取 battery 分区的所有 item
     */
    public static ArrayList<HardwareInfo> getBatteryItems(Context mActivity, BatteryInfo dbsBatteryInfo,BatteryCapacityInfo capInfo, DevAdvList adInfo) {
        // Unlike the other sections, a null main model is handled here: when dbsBatteryInfo is
        // null, placeholder rows are shown. capInfo is read only inside the non-null branch, so it
        // must be non-null whenever dbsBatteryInfo is, but may be null otherwise.
        ArrayList<HardwareInfo> batteryItems = new ArrayList<>();

        batteryItems.add(new HardwareInfo(R.layout.item_hardware_section, mActivity.getResources().getString(R.string.battery)));

        // With data present the section always has exactly six text rows: system capacity,
        // database capacity, technology, voltage, level and temperature. Each may have an empty
        // value, so the row count does not depend on which readings are known.
        if (dbsBatteryInfo != null) {
            // The system capacity prefers capInfo's string, then dbsBatteryInfo.systemCapacity when
            // above 0. If neither is present, the row falls back to the Battery_Capacity label
            // instead of BatteryCapacityBySystem.
            if (!TextUtils.isEmpty(capInfo.getMeasuredCapacity())) {
                // The measured capacity string is shown as-is, with the unit_mAh string appended
                // by plain concatenation, so a value of "4000" is followed directly by the unit
                // text.
                batteryItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.BatteryCapacityBySystem), capInfo.getMeasuredCapacity() + mActivity.getResources().getString(R.string.unit_mAh)));
            } else {
                if (dbsBatteryInfo.systemCapacity > 0) {
                    // systemCapacity is numeric, so concatenation with the unit string turns it
                    // into its decimal text. A value of 0 or below counts as unknown.
                    batteryItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.BatteryCapacityBySystem), dbsBatteryInfo.systemCapacity + mActivity.getResources().getString(R.string.unit_mAh)));
                }else{
                    batteryItems.add(new HardwareInfo(R.layout.item_hardware_text,mActivity.getResources().getString(R.string.Battery_Capacity),""));
                }
            }

            // The database-capacity row is always added in this branch, with an empty value when
            // capInfo has none. This is the row the null branch below lacks.
            if (!TextUtils.isEmpty(capInfo.getDatabaseCapacity())) {
                batteryItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.BatteryCapacityFromDataBase), capInfo.getDatabaseCapacity() + mActivity.getResources().getString(R.string.unit_mAh)));
            } else {
                batteryItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.BatteryCapacityFromDataBase), ""));
            }

            // Technology, voltage, level and temperature keep their rows even when unknown,
            // showing an empty value instead of disappearing.
            if (!TextUtils.isEmpty(dbsBatteryInfo.technology)) {
                batteryItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Battery_Technology), dbsBatteryInfo.technology));
            } else {
                batteryItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Battery_Technology), ""));
            }

            // The numeric voltage only decides whether a value is shown; the displayed text is the
            // prepared voltageText. A voltage of 0 or less shows an empty value whatever
            // voltageText holds.
            if (dbsBatteryInfo.voltage > 0) {
                batteryItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Battery_Voltage), dbsBatteryInfo.voltageText));
            } else {
                batteryItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Battery_Voltage), ""));
            }

            // Level follows the same pattern. A level of exactly 0 is treated as unknown and
            // displays empty, and any positive level shows levelText.
            if (dbsBatteryInfo.level > 0) {
                batteryItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Battery_Level), dbsBatteryInfo.levelText));
            } else {
                batteryItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Battery_Level), ""));
            }

            // The raw temperature (tenths of a degree) decides whether the formatted temperature is shown. A raw reading of
            // 0 or below produces an empty value, including a real reading at or below zero.
            if (dbsBatteryInfo.temperature > 0) {
                // The displayed value comes from temperatureValue passed through
                // ValueFormatter.formatTemperature, not from the temperature field tested above.
                batteryItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.TemperatureC), ValueFormatter.formatTemperature(dbsBatteryInfo.temperatureValue)));
            } else {
                batteryItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.TemperatureC), ""));
            }

        } else {
            // Without battery data, five placeholder rows are added. That is one fewer than the
            // data branch because there is no database-capacity row, and the first row uses the
            // Battery_Capacity label.
            batteryItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Battery_Capacity), ""));
            batteryItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Battery_Technology), ""));
            batteryItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Battery_Voltage), ""));
            batteryItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Battery_Level), ""));
            batteryItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.TemperatureC), ""));
        }

        // Battery ad rows come from getAdList7006, with the same null filtering as the other
        // sections, after whichever branch ran.
        if (adInfo != null && adInfo.getAdList7006() != null) {
            for (DevAdv item : adInfo.getAdList7006()) {
                if (item != null) {
                    batteryItems.add(new HardwareInfo(R.layout.item_hardware_ad, item));
                }
            }
        }
        batteryItems.add(new HardwareInfo(R.layout.item_hardware_empty));
        return batteryItems;
    }

    /**
     * 获取 camera 分区的所有 item
     */
    public static ArrayList<HardwareInfo> getCameraItems(Context mActivity, CameraSpecs cameraInfo, DevAdvList adInfo) {
        // cameraInfo must be non-null, while adInfo may be null. The rear block is emitted before
        // the front block, and within each block the detail rows follow a fixed order: version,
        // video, focal length, ISO, aperture, sensor, sensor size, flash, then both stabilization
        // rows.
        ArrayList<HardwareInfo> cameraItems = new ArrayList<>();

        cameraItems.add(new HardwareInfo(R.layout.item_hardware_section, mActivity.getResources().getString(R.string.info_camera)));

        // The ISP row does not depend on either camera and comes right after the header.
        if (!TextUtils.isEmpty(cameraInfo.getIsp())) {
            cameraItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.ISP), cameraInfo.getIsp()));
        }
        // All rear detail rows are nested under a non-empty getRearFacing. If that string is
        // empty, the rear version, video, lens, sensor, flash and stabilization values are not
        // shown even when they are set.
        if (!TextUtils.isEmpty(cameraInfo.getRearFacing())) {
            cameraItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Rear_Camera), cameraInfo.getRearFacing()));
            // Each detail row still has its own emptiness check, so a present rear camera may show
            // only some of its detail rows.
            if (!TextUtils.isEmpty(cameraInfo.getRearVersion())) {
                cameraItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Camera_Version), cameraInfo.getRearVersion()));
            }
            if (!TextUtils.isEmpty(cameraInfo.getRearFacingVideo())) {
                cameraItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Video_Specification), cameraInfo.getRearFacingVideo()));
            }
            if (!TextUtils.isEmpty(cameraInfo.getRearFocalLength())) {
                cameraItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.focal_length), cameraInfo.getRearFocalLength()));
            }

            if (!TextUtils.isEmpty(cameraInfo.getRearISORange())) {
                cameraItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.iso_range), cameraInfo.getRearISORange()));
            }
            if (!TextUtils.isEmpty(cameraInfo.getRearApertures())) {
                cameraItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.aperture), cameraInfo.getRearApertures()));
            }
            if (!TextUtils.isEmpty(cameraInfo.getRearSensor())) {
                cameraItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Sensor), cameraInfo.getRearSensor()));
            }

            if (!TextUtils.isEmpty(cameraInfo.getRearSensorSize())) {
                cameraItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.sensor_size), cameraInfo.getRearSensorSize()));
            }
            if (!TextUtils.isEmpty(cameraInfo.getRearFlash())) {
                cameraItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.flash), cameraInfo.getRearFlash()));
            }

            if (!TextUtils.isEmpty(cameraInfo.getRearOpticalStabilization())) {
                cameraItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Optical_stabilization), cameraInfo.getRearOpticalStabilization()));
            }
            if (!TextUtils.isEmpty(cameraInfo.getRearVideoStabilization())) {
                cameraItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.video_stabilization), cameraInfo.getRearVideoStabilization()));
            }

        }

        // The front block mirrors the rear block with the same labels. A device with both cameras
        // shows each detail label twice, and the two sets are told apart only by the preceding
        // Rear_Camera or Front_facing_Camera row.
        if (!TextUtils.isEmpty(cameraInfo.getFrontFacing())) {
            cameraItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Front_facing_Camera), cameraInfo.getFrontFacing()));

            if (!TextUtils.isEmpty(cameraInfo.getFrontVersion())) {
                cameraItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Camera_Version), cameraInfo.getFrontVersion()));
            }
            if (!TextUtils.isEmpty(cameraInfo.getFrontFacingVideo())) {
                cameraItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Video_Specification), cameraInfo.getFrontFacingVideo()));
            }
            if (!TextUtils.isEmpty(cameraInfo.getFrontFocalLength())) {
                cameraItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.focal_length), cameraInfo.getFrontFocalLength()));
            }

            if (!TextUtils.isEmpty(cameraInfo.getFrontISORange())) {
                cameraItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.iso_range), cameraInfo.getFrontISORange()));
            }
            if (!TextUtils.isEmpty(cameraInfo.getFrontApertures())) {
                cameraItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.aperture), cameraInfo.getFrontApertures()));
            }
            if (!TextUtils.isEmpty(cameraInfo.getFrontSensor())) {
                cameraItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Sensor), cameraInfo.getFrontSensor()));
            }

            if (!TextUtils.isEmpty(cameraInfo.getFrontSensorSize())) {
                cameraItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.sensor_size), cameraInfo.getFrontSensorSize()));
            }
            if (!TextUtils.isEmpty(cameraInfo.getFrontFlash())) {
                cameraItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.flash), cameraInfo.getFrontFlash()));
            }

            if (!TextUtils.isEmpty(cameraInfo.getFrontOpticalStabilization())) {
                cameraItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Optical_stabilization), cameraInfo.getFrontOpticalStabilization()));
            }
            if (!TextUtils.isEmpty(cameraInfo.getFrontVideoStabilization())) {
                cameraItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.video_stabilization), cameraInfo.getFrontVideoStabilization()));
            }

        }
        // Ad rows come from getAdList7005. With no cameras reported, the section reduces to the
        // header, an optional ISP row, these ads and the closing row.
        if (adInfo != null && adInfo.getAdList7005() != null) {
            for (DevAdv item : adInfo.getAdList7005()) {
                if (item != null) {
                    cameraItems.add(new HardwareInfo(R.layout.item_hardware_ad, item));
                }
            }
        }
        cameraItems.add(new HardwareInfo(R.layout.item_hardware_empty));
        return cameraItems;
    }

    /**
     * 获取 CPU 详情的所有 item
     */
    public static ArrayList<HardwareInfo> getCpuDetailItems(Context context, DeviceInfoHelper deviceInfoHelper) {
        // LOCK is held for the whole build, including the helper calls and the refresh below, so
        // this cannot overlap getAllItems or another call of itself.
        synchronized (LOCK) {
            // Unlike the section builders, this list has no header, no ad rows and no closing
            // empty row; it contains only text rows.
            ArrayList<HardwareInfo> items = new ArrayList<>();

            // The models are requested from the helper on every call instead of being passed in.
            // brandInfo is read only for the last step of the model fallback.
            CPUInfo cpuInfo = deviceInfoHelper.createCpuInfo();
            SystemInfo brandInfo = deviceInfoHelper.createBrandInfo();

            // The vendor is shown under the cpu_model label here, while the processor-based row
            // below uses the Model label. getCpuItems shows the same vendor value under cpu_model
            // too.
            if (!TextUtils.isEmpty(cpuInfo.getCpuVendor())) {
                items.add(new HardwareInfo(R.layout.item_hardware_text,
                        context.getResources().getString(R.string.cpu_model),
                        cpuInfo.getCpuVendor()));
            }

            // Uses the same three-step fallback as getCpuItems: processor, then CPUInfo hardware,
            // then the SystemInfo hardware string. No row is added if all three are empty.
            if (!TextUtils.isEmpty(cpuInfo.getProcessor())) {
                items.add(new HardwareInfo(R.layout.item_hardware_text,
                        context.getResources().getString(R.string.Model),
                        cpuInfo.getProcessor()));
            } else if (!TextUtils.isEmpty(cpuInfo.getHardware())) {
                items.add(new HardwareInfo(R.layout.item_hardware_text,
                        context.getResources().getString(R.string.Model),
                        cpuInfo.getHardware()));
            } else if (!TextUtils.isEmpty(brandInfo.getHardware())) {
                items.add(new HardwareInfo(R.layout.item_hardware_text,
                        context.getResources().getString(R.string.Model),
                        brandInfo.getHardware()));
            }

            // The governor value is shown under the cpu_cache label, matching the row getCpuItems
            // builds from the same getter.
            if (!TextUtils.isEmpty(cpuInfo.getGovernor())) {
                items.add(new HardwareInfo(R.layout.item_hardware_text,
                        context.getResources().getString(R.string.cpu_cache),
                        cpuInfo.getGovernor()));
            }

            // The ABI, core count and frequency range rows each appear only when their string is
            // non-empty, in the same order as in getCpuItems.
            if (!TextUtils.isEmpty(cpuInfo.getAbi())) {
                items.add(new HardwareInfo(R.layout.item_hardware_text,
                        context.getResources().getString(R.string.CPU_Type),
                        cpuInfo.getAbi()));
            }

            if (!TextUtils.isEmpty(cpuInfo.getCoreCount())) {
                items.add(new HardwareInfo(R.layout.item_hardware_text,
                        context.getResources().getString(R.string.Cores),
                        cpuInfo.getCoreCount()));
            }

            if (!TextUtils.isEmpty(cpuInfo.getFrequencyRange())) {
                items.add(new HardwareInfo(R.layout.item_hardware_text,
                        context.getResources().getString(R.string.frequency),
                        cpuInfo.getFrequencyRange()));
            }

            // CpuFrequencyHelper.refresh runs after the static rows are built and before the
            // usage, temperature and per-core values are read, so all of those later reads happen
            // after it.
            CpuFrequencyHelper.refresh(context);
            // CPU 负载只在 Android 8.0 以下显示
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && !TextUtils.isEmpty(cpuInfo.getUsage())) {
                items.add(new HardwareInfo(R.layout.item_hardware_text,
                        context.getResources().getString(R.string.cpu_detail_load),
                        cpuInfo.getUsage()));
            }

            // A temperature of 0 or below is treated as unknown and omitted. The value passed to
            // formatTemperature is the same number that was tested.
            if (cpuInfo.getTemperature() > 0) {
                items.add(new HardwareInfo(R.layout.item_hardware_text,
                        context.getResources().getString(R.string.cpu_detail_temp),
                        ValueFormatter.formatTemperature(cpuInfo.getTemperature())));
            }

            // Adds one row per core from getCoreInfoList(context), in the order returned. The
            // label joins the name and usage with a colon and the value is the frequency, so a
            // core named cpu0 with usage 20% would be labelled cpu0:20%. These rows have no
            // emptiness check, so a core with an empty frequency still gets a row, and an empty
            // list adds nothing.
            for (CPUInfo.CoreInfo coreInfo : cpuInfo.getCoreInfoList(context)) {
                items.add(new HardwareInfo(R.layout.item_hardware_text,
                        coreInfo.getName() + ":" + coreInfo.getUsage(),
                        coreInfo.getFrequency()));
            }

            return items;
        }
    }

    /**
     * 获取 CPU 分区的所有 item
     */
    public static ArrayList<HardwareInfo> getCpuItems(Context mActivity, SystemInfo dbsDevInfo, CPUInfo mCpuInfo, DevAdvList adInfo) {
        // Builds the CPU section from models created by the caller. dbsDevInfo and mCpuInfo must
        // be non-null, and dbsDevInfo is read only for the last step of the model fallback.
        ArrayList<HardwareInfo> cpuItems = new ArrayList<>();
        cpuItems.add(new HardwareInfo(R.layout.item_hardware_section, mActivity.getResources().getString(R.string.info_cpu)));
        if (!TextUtils.isEmpty(mCpuInfo.getCpuVendor())) {
            cpuItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.cpu_model), mCpuInfo.getCpuVendor()));
        }
        // Uses the same fallback chain as the basic section with the same CPU_Model label, so the
        // CPU model appears in both sections with identical text.
        if (!TextUtils.isEmpty(mCpuInfo.getProcessor())) {
            cpuItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.CPU_Model), mCpuInfo.getProcessor()));
        } else if (!TextUtils.isEmpty(mCpuInfo.getHardware())) {
            cpuItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.CPU_Model), mCpuInfo.getHardware()));
        } else if (!TextUtils.isEmpty(dbsDevInfo.getHardware())) {
            cpuItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.CPU_Model), dbsDevInfo.getHardware()));
        }
        if (!TextUtils.isEmpty(mCpuInfo.getGovernor())) {
            cpuItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.cpu_cache), mCpuInfo.getGovernor()));
        }
        if (!TextUtils.isEmpty(mCpuInfo.getAbi())) {
            cpuItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.CPU_Type), mCpuInfo.getAbi()));
        }

        // Core count and frequency range are strings here and are skipped when empty rather than
        // compared numerically.
        if (!TextUtils.isEmpty(mCpuInfo.getCoreCount())) {
            cpuItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Cores), mCpuInfo.getCoreCount()));
        }
        if (!TextUtils.isEmpty(mCpuInfo.getFrequencyRange())) {
            cpuItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.frequency), mCpuInfo.getFrequencyRange()));
        }
        // The chip name, chip brand and chip vendor rows appear only in this section and not in
        // getCpuDetailItems. They are shown under the cpu_Craft, DSP and cpu_Date labels
        // respectively.
        if (!TextUtils.isEmpty(mCpuInfo.getChipName())) {
            cpuItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.cpu_Craft), mCpuInfo.getChipName()));
        }
        if (!TextUtils.isEmpty(mCpuInfo.getChipBrand())) {
            cpuItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.DSP), mCpuInfo.getChipBrand()));
        }
        if (!TextUtils.isEmpty(mCpuInfo.getChipVendor())) {
            cpuItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.cpu_Date), mCpuInfo.getChipVendor()));
        }
        // As in the detail list, a temperature of 0 or below is omitted and a positive one goes
        // through ValueFormatter.formatTemperature.
        if (mCpuInfo.getTemperature() > 0) {
            cpuItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.cpu_detail_temp), ValueFormatter.formatTemperature(mCpuInfo.getTemperature())));
        }
        // The button row is always present, after all text rows and before the ads. Its title is
        // the core_detail string and its value is the More string.
        cpuItems.add(new HardwareInfo(R.layout.item_hardware_btn, mActivity.getResources().getString(R.string.core_detail), mActivity.getResources().getString(R.string.More)));

        // CPU ad rows come from getAdList7003, skipping a null container, a null list and null
        // entries.
        if (adInfo != null && adInfo.getAdList7003() != null) {
            for (DevAdv item : adInfo.getAdList7003()) {
                if (item != null) {
                    cpuItems.add(new HardwareInfo(R.layout.item_hardware_ad, item));
                }
            }
        }

        cpuItems.add(new HardwareInfo(R.layout.item_hardware_empty));
        return cpuItems;
    }

    /**
     * 获取 display 分区的所有 item
     */
    public static ArrayList<HardwareInfo> getDisplayItems(Context mActivity, DisplayInfo ScreenInfo, DevAdvList adInfo) {
        // ScreenInfo must be non-null. mActivity is also passed to GpuInfo.isVulkanSupported, so
        // the Vulkan row depends on that check as well as on ScreenInfo.
        ArrayList<HardwareInfo> displayItems = new ArrayList<>();

        displayItems.add(new HardwareInfo(R.layout.item_hardware_section, mActivity.getResources().getString(R.string.display)));

        // Renderer also appears in the basic section; here it is followed by the vendor, GPU
        // version and GPU frequency rows, each skipped when empty.
        if (!TextUtils.isEmpty(ScreenInfo.getRenderer())) {
            displayItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Renderer), ScreenInfo.getRenderer()));
        }
        if (!TextUtils.isEmpty(ScreenInfo.getVendor())) {
            displayItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Vender), ScreenInfo.getVendor()));
        }
        if (!TextUtils.isEmpty(ScreenInfo.getGpuVersion())) {
            displayItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.GPU_Version), ScreenInfo.getGpuVersion()));
        }
        if (!TextUtils.isEmpty(ScreenInfo.getGpuFrequency())) {
            displayItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.GPU_Frequency), ScreenInfo.getGpuFrequency()));
        }

        // The Vulkan row is always added. With support it shows getVulkanVersion without an
        // emptiness check, so the value can be blank; without support it shows the not_supported
        // string.
        if (GpuInfo.isVulkanSupported(mActivity)) {
            displayItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Vulkan), ScreenInfo.getVulkanVersion()));
        } else {
            displayItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Vulkan), mActivity.getString(R.string.not_supported)));
        }
        if (!TextUtils.isEmpty(ScreenInfo.getDisplayDsp())) {
            displayItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.dsp_display), ScreenInfo.getDisplayDsp()));
        }
        // Refresh rate, resolution, display type, size, material, density, PPI and xdpi/ydpi
        // follow in this order, each skipped when empty.
        if (!TextUtils.isEmpty(ScreenInfo.getRefreshRate())) {
            displayItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Refresh_Rate), ScreenInfo.getRefreshRate()));
        }
        if (!TextUtils.isEmpty(ScreenInfo.getResolution())) {
            displayItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Resolution), ScreenInfo.getResolution()));
        }
        if (!TextUtils.isEmpty(ScreenInfo.getDisplayType())) {
            displayItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.display_technology), ScreenInfo.getDisplayType()));
        }
        if (!TextUtils.isEmpty(ScreenInfo.getScreenSize())) {
            displayItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Size), ScreenInfo.getScreenSize()));
        }
        if (!TextUtils.isEmpty(ScreenInfo.getMaterial())) {
            displayItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Material), ScreenInfo.getMaterial()));
        }
        if (!TextUtils.isEmpty(ScreenInfo.getDensity())) {
            displayItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Density), ScreenInfo.getDensity()));
        }
        if (!TextUtils.isEmpty(ScreenInfo.getPpi())) {
            displayItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.PPI), ScreenInfo.getPpi()));
        }
        if (!TextUtils.isEmpty(ScreenInfo.getXdpiYdpi())) {
            displayItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.xdpi_ydpi), ScreenInfo.getXdpiYdpi()));
        }
        // The multi-touch button row is always added, after all text rows and before the ad rows.
        displayItems.add(new HardwareInfo(R.layout.item_hardware_btn, mActivity.getResources().getString(R.string.Multi_touch), mActivity.getResources().getString(R.string.multi_touch_test)));

        // Display ad rows come from getAdList7004, with the same null filtering as the other
        // sections.
        if (adInfo != null && adInfo.getAdList7004() != null) {
            for (DevAdv item : adInfo.getAdList7004()) {
                if (item != null) {
                    displayItems.add(new HardwareInfo(R.layout.item_hardware_ad, item));
                }
            }
        }

        displayItems.add(new HardwareInfo(R.layout.item_hardware_empty));
        return displayItems;
    }

    /**
     * 获取 connectivity 分区的所有 item
     */
    public static ArrayList<HardwareInfo> getConnectivityItems(Context mActivity, ConnectivityInfo connectivityInfo, DevAdvList adInfo) {
        // connectivityInfo must be non-null. The five rows appear only for non-empty values, so
        // the section can consist of just its header, ads and closing row.
        ArrayList<HardwareInfo> connectivityItems = new ArrayList<>();

        connectivityItems.add(new HardwareInfo(R.layout.item_hardware_section, mActivity.getResources().getString(R.string.info_trans)));

        if (!TextUtils.isEmpty(connectivityInfo.getGps())) {
            connectivityItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.GPS), connectivityInfo.getGps()));
        }
        if (!TextUtils.isEmpty(connectivityInfo.getLocation())) {
            connectivityItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Loc), connectivityInfo.getLocation()));
        }
        if (!TextUtils.isEmpty(connectivityInfo.getWifi())) {
            connectivityItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.WIFI), connectivityInfo.getWifi()));
        }
        if (!TextUtils.isEmpty(connectivityInfo.getBluetooth())) {
            connectivityItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Bluetooth), connectivityInfo.getBluetooth()));
        }
        if (!TextUtils.isEmpty(connectivityInfo.getNfc())) {
            connectivityItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.NFC), connectivityInfo.getNfc()));
        }

        // Connectivity ad rows come from getAdList7009.
        if (adInfo != null && adInfo.getAdList7009() != null) {
            for (DevAdv item : adInfo.getAdList7009()) {
                if (item != null) {
                    connectivityItems.add(new HardwareInfo(R.layout.item_hardware_ad, item));
                }
            }
        }

        connectivityItems.add(new HardwareInfo(R.layout.item_hardware_empty));

        return connectivityItems;
    }

    /**
     * 获取 network 分区的所有 item
     */
    public static ArrayList<HardwareInfo> getNetworkItems(Context mActivity, NetworkInfo netInfo, DevAdvList adInfo) {
        // Combines the NetworkInfo model with live queries made through NetInfoUtil with
        // mActivity. Only netInfo supplies the first row; every later row is read at build time.
        ArrayList<HardwareInfo> networkItems = new ArrayList<>();

        networkItems.add(new HardwareInfo(R.layout.item_hardware_section, mActivity.getResources().getString(R.string.info_net)));

        // The model's network type is shown under the basebandSpeed label and skipped when empty.
        if (!TextUtils.isEmpty(netInfo.getNetworkType())) {
            networkItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.basebandSpeed), netInfo.getNetworkType()));
        }
        // getNetworkType is called twice, once for the test and once for the value, so the shown
        // text comes from the second call. The Access row is always present and falls back to the
        // unavailable string.
        if (!TextUtils.isEmpty(NetInfoUtil.getNetworkType(mActivity))) {
            networkItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Access), NetInfoUtil.getNetworkType(mActivity)));
        } else {
            networkItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Access), mActivity.getString(R.string.unavailable)));
        }

        // WiFi 信号强度：连接 WiFi 时显示
        if (NetInfoUtil.isWifiConnected(mActivity)) {
            // RSSI is bucketed by inclusive lower bounds, checked from the top: -50, -70, -80,
            // -100. For example, -65 fails the first test and passes the second, giving "-65 dBm("
            // plus the very_good string plus ")". There is no space before the bracket.
            int rssi = NetInfoUtil.getWifiRssi(mActivity);
            String rssiDesc = "";
            if (rssi >= -50) {
                rssiDesc = rssi + " dBm("+mActivity.getString(com.base.infoc.R.string.excellent)+")";
            } else if (rssi >= -70) {
                rssiDesc = rssi + " dBm("+mActivity.getString(com.base.infoc.R.string.very_good)+")";
            } else if (rssi >= -80) {
                rssiDesc = rssi + " dBm("+mActivity.getString(com.base.infoc.R.string.good)+")";
            } else if (rssi >= -100) {
                rssiDesc = rssi + " dBm("+mActivity.getString(com.base.infoc.R.string.poor)+")";
            }
            // A reading below -100 matches no bucket and leaves rssiDesc empty, so no signal row
            // is added even while WiFi is connected.
            if (!TextUtils.isEmpty(rssiDesc)) {
                networkItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.signal_strength), rssiDesc));
            }
        }

        // SSID, IPv4, IPv6 and MAC each call their getter twice, once to test and once to display,
        // and appear only when non-empty. The SSID row is not limited to the WiFi-connected case.
        if (!TextUtils.isEmpty(NetInfoUtil.getWifiSsid(mActivity))) {
            networkItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.SSID), NetInfoUtil.getWifiSsid(mActivity)));
        }

        if (!TextUtils.isEmpty(NetInfoUtil.getIpv4Address(mActivity))) {
            networkItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.IPv4), NetInfoUtil.getIpv4Address(mActivity)));
        }
        if (!TextUtils.isEmpty(NetInfoUtil.getIpv6Address(mActivity))) {
            networkItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.IPv6), NetInfoUtil.getIpv6Address(mActivity)));
        }
        if (!TextUtils.isEmpty(NetInfoUtil.getMacAddress(mActivity))) {
            networkItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.MAC), NetInfoUtil.getMacAddress(mActivity)));
        }

        // Network ad rows come from getAdList7010.
        if (adInfo != null && adInfo.getAdList7010() != null) {
            for (DevAdv item : adInfo.getAdList7010()) {
                if (item != null) {
                    networkItems.add(new HardwareInfo(R.layout.item_hardware_ad, item));
                }
            }
        }

        networkItems.add(new HardwareInfo(R.layout.item_hardware_empty));

        return networkItems;
    }

    /**
     * 获取 os 分区的所有 item
     */
    public static ArrayList<HardwareInfo> getOsItems(Context mActivity, SystemInfo dbsDevInfo, DevAdvList adInfo) {
        // dbsDevInfo must be non-null. The OS version row uses the same preference as the basic
        // section, so at most one of the two version labels appears.
        ArrayList<HardwareInfo> osItems = new ArrayList<>();

        osItems.add(new HardwareInfo(R.layout.item_hardware_section, mActivity.getResources().getString(R.string.info_os)));
        if (!TextUtils.isEmpty(dbsDevInfo.getYunOsVersion())) {
            osItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.yunos), dbsDevInfo.getYunOsVersion()));
        } else if (!TextUtils.isEmpty(dbsDevInfo.getAndroidVersion())) {
            osItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Android_Version), dbsDevInfo.getAndroidVersion()));
        }
        if (!TextUtils.isEmpty(dbsDevInfo.getSdkVersion())) {
            osItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Android_SDK_Version), dbsDevInfo.getSdkVersion()));
        }
        if (!TextUtils.isEmpty(dbsDevInfo.getSecurityPatchLevel())) {
            osItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.AndroidSecurityPathLevel), dbsDevInfo.getSecurityPatchLevel()));
        }
        // The Android ID row depends only on what SystemInfo returns and is skipped when empty.
        if (!TextUtils.isEmpty(dbsDevInfo.getAndroidId())) {
            osItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Android_Id), dbsDevInfo.getAndroidId()));
        }

        // The root row is always present and shows the yes or no string depending on isRooted.
        if (dbsDevInfo.isRooted()) {
            osItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.RootedDevice), mActivity.getResources().getString(R.string.yes)));
        } else {
            osItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.RootedDevice), mActivity.getResources().getString(R.string.no)));
        }

        // The baseband version also appears in the basic section, from the same getter.
        if (!TextUtils.isEmpty(dbsDevInfo.getBasebandVersion())) {
            osItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.basebandVersion), dbsDevInfo.getBasebandVersion()));
        }
        // Build rows follow in a fixed order (id, codename, host, fingerprint, incremental, then
        // base OS), and each is skipped when empty.
        if (!TextUtils.isEmpty(dbsDevInfo.getBuildId())) {
            osItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Build_Id), dbsDevInfo.getBuildId()));
        }
        if (!TextUtils.isEmpty(dbsDevInfo.getBuildCodename())) {
            osItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Build_CodeName), dbsDevInfo.getBuildCodename()));
        }
        if (!TextUtils.isEmpty(dbsDevInfo.getBuildHost())) {
            osItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Build_Host), dbsDevInfo.getBuildHost()));
        }
        if (!TextUtils.isEmpty(dbsDevInfo.getBuildFingerprint())) {
            osItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Build_Fingerprint), dbsDevInfo.getBuildFingerprint()));
        }
        if (!TextUtils.isEmpty(dbsDevInfo.getIncremental())) {
            osItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Incremental), dbsDevInfo.getIncremental()));
        }
        if (!TextUtils.isEmpty(dbsDevInfo.getBaseOs())) {
            osItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.BaseOS), dbsDevInfo.getBaseOs()));
        }
        // Runtime rows come next: kernel, Java VM, Java runtime, WebView and locale language, each
        // shown only when non-empty.
        if (!TextUtils.isEmpty(dbsDevInfo.getKernelVersion())) {
            osItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Kernel), dbsDevInfo.getKernelVersion()));
        }
        if (!TextUtils.isEmpty(dbsDevInfo.getJavaVm())) {
            osItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.JavaVM), dbsDevInfo.getJavaVm()));
        }
        if (!TextUtils.isEmpty(dbsDevInfo.getJavaRuntime())) {
            osItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.JavaRuntime), dbsDevInfo.getJavaRuntime()));
        }
        if (!TextUtils.isEmpty(dbsDevInfo.getWebViewVersion())) {
            osItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.WebView), dbsDevInfo.getWebViewVersion()));
        }
        if (!TextUtils.isEmpty(dbsDevInfo.getLocaleLanguage())) {
            osItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.LocaleLanguage), dbsDevInfo.getLocaleLanguage()));
        }
        // OS ad rows come from getAdList7008.
        if (adInfo != null && adInfo.getAdList7008() != null) {
            for (DevAdv item : adInfo.getAdList7008()) {
                if (item != null) {
                    osItems.add(new HardwareInfo(R.layout.item_hardware_ad, item));
                }
            }
        }

        osItems.add(new HardwareInfo(R.layout.item_hardware_empty));

        return osItems;
    }

    /**
     * 获取 sensor 分区的所有 item
     */
    public static ArrayList<HardwareInfo> getSensorItems(Context mActivity, FeatureInfo featureInfo, DevAdvList adInfo) {
        // The section is titled with the info_others string. featureInfo must be non-null, and
        // each of its twenty getters adds a row only when non-empty, so a device without a sensor
        // simply lacks that row.
        ArrayList<HardwareInfo> otherFeatureItems = new ArrayList<>();

        otherFeatureItems.add(new HardwareInfo(R.layout.item_hardware_section, mActivity.getResources().getString(R.string.info_others)));
        if (!TextUtils.isEmpty(featureInfo.getAccelerometer())) {
            otherFeatureItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Acceleration_Sensor), featureInfo.getAccelerometer()));
        }
        if (!TextUtils.isEmpty(featureInfo.getAmbientTemperature())) {
            otherFeatureItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Ambient_Temperature_Sensor), featureInfo.getAmbientTemperature()));
        }
        if (!TextUtils.isEmpty(featureInfo.getGameRotationVector())) {
            otherFeatureItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Game_rotation_vector), featureInfo.getGameRotationVector()));
        }
        if (!TextUtils.isEmpty(featureInfo.getGeomagnetic())) {
            otherFeatureItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Geomagnetic), featureInfo.getGeomagnetic()));
        }
        if (!TextUtils.isEmpty(featureInfo.getGravity())) {
            otherFeatureItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Gravity), featureInfo.getGravity()));
        }
        if (!TextUtils.isEmpty(featureInfo.getGyroscope())) {
            otherFeatureItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Gyroscope), featureInfo.getGyroscope()));
        }
        if (!TextUtils.isEmpty(featureInfo.getGyroscopeUncalibrated())) {
            otherFeatureItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Gyroscope_uncalibrated), featureInfo.getGyroscopeUncalibrated()));
        }
        if (!TextUtils.isEmpty(featureInfo.getHeartRate())) {
            otherFeatureItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Heart_rate), featureInfo.getHeartRate()));
        }
        if (!TextUtils.isEmpty(featureInfo.getLight())) {
            otherFeatureItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Light), featureInfo.getLight()));
        }
        if (!TextUtils.isEmpty(featureInfo.getLinearAcceleration())) {
            otherFeatureItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Linear_acceleration), featureInfo.getLinearAcceleration()));
        }
        if (!TextUtils.isEmpty(featureInfo.getMagneticField())) {
            otherFeatureItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Magnetic_field), featureInfo.getMagneticField()));
        }
        if (!TextUtils.isEmpty(featureInfo.getMagneticFieldUncalibrated())) {
            otherFeatureItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Magnetic_field_uncalibrated), featureInfo.getMagneticFieldUncalibrated()));
        }
        if (!TextUtils.isEmpty(featureInfo.getOrientation())) {
            otherFeatureItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Orientation), featureInfo.getOrientation()));
        }
        if (!TextUtils.isEmpty(featureInfo.getPressure())) {
            otherFeatureItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Pressure), featureInfo.getPressure()));
        }
        if (!TextUtils.isEmpty(featureInfo.getProximity())) {
            otherFeatureItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Proximity), featureInfo.getProximity()));
        }
        if (!TextUtils.isEmpty(featureInfo.getRelativeHumidity())) {
            otherFeatureItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Relative_humidity), featureInfo.getRelativeHumidity()));
        }
        if (!TextUtils.isEmpty(featureInfo.getRotationVector())) {
            otherFeatureItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Rotation_vector), featureInfo.getRotationVector()));
        }
        if (!TextUtils.isEmpty(featureInfo.getSignificantMotion())) {
            otherFeatureItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Significant_motion), featureInfo.getSignificantMotion()));
        }
        if (!TextUtils.isEmpty(featureInfo.getStepCounter())) {
            otherFeatureItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Step_counter), featureInfo.getStepCounter()));
        }
        if (!TextUtils.isEmpty(featureInfo.getStepDetector())) {
            otherFeatureItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Step_detector), featureInfo.getStepDetector()));
        }
        // Sensor ad rows come from getAdList7011.
        if (adInfo != null && adInfo.getAdList7011() != null) {
            for (DevAdv item : adInfo.getAdList7011()) {
                if (item != null) {
                    otherFeatureItems.add(new HardwareInfo(R.layout.item_hardware_ad, item));
                }
            }
        }

        // Sensors are the last section appended in getAllItems, so this closing row is the final
        // row of the combined list.
        otherFeatureItems.add(new HardwareInfo(R.layout.item_hardware_empty));

        return otherFeatureItems;
    }

    /**
     * 获取 storage 分区的所有 item
     */
    public static ArrayList<HardwareInfo> getStorageItems(Context mActivity, StorageInfo storageInfo, DevAdvList adInfo) {
        // storageInfo must be non-null. The memory rows (type, channel, frequency, size) come
        // before the internal, external and storage-type rows.
        ArrayList<HardwareInfo> storageItems = new ArrayList<>();

        storageItems.add(new HardwareInfo(R.layout.item_hardware_section, mActivity.getResources().getString(R.string.storage)));
        if (!TextUtils.isEmpty(storageInfo.getRamType())) {
            storageItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.RAM_types), storageInfo.getRamType()));
        }
        if (!TextUtils.isEmpty(storageInfo.getRamChannel())) {
            storageItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.RAM_channel), storageInfo.getRamChannel()));
        }
        if (!TextUtils.isEmpty(storageInfo.getRamFrequency())) {
            storageItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.RAM_frequencies), storageInfo.getRamFrequency()));
        }
        if (!TextUtils.isEmpty(storageInfo.getRam())) {
            storageItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.RAM), storageInfo.getRam()));
        }
        if (!TextUtils.isEmpty(storageInfo.getInternalStorage())) {
            storageItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Internal_Storage), storageInfo.getInternalStorage()));
        }
        // External storage needs both StorageHelper.isExternalStorageAvailable() and a non-empty
        // value. The availability check runs first and short-circuits, so the model's value is not
        // read when it is false.
        if (StorageHelper.isExternalStorageAvailable() && !TextUtils.isEmpty(storageInfo.getExternalStorage())) {
            storageItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.External_Storage), storageInfo.getExternalStorage()));
        }

        // Storage type prefers getStorageType and falls back to getMemoryTestType under the same
        // label, so at most one such row appears.
        if (!TextUtils.isEmpty(storageInfo.getStorageType())) {
            storageItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Storage_type), storageInfo.getStorageType()));
        } else if (!TextUtils.isEmpty(storageInfo.getMemoryTestType())) {
            storageItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Storage_type), storageInfo.getMemoryTestType()));
        }

        // Storage ad rows come from getAdList7002.
        if (adInfo != null && adInfo.getAdList7002() != null) {
            for (DevAdv item : adInfo.getAdList7002()) {
                if (item != null) {
                    storageItems.add(new HardwareInfo(R.layout.item_hardware_ad, item));
                }
            }
        }
        storageItems.add(new HardwareInfo(R.layout.item_hardware_empty));

        return storageItems;
    }

    /**
     * 获取 appearance 分区的所有 item
     */
    public static ArrayList<HardwareInfo> getAppearanceItems(Context mActivity, SystemInfo dbsDevInfo, DevAdvList adInfo) {
        // dbsDevInfo must be non-null; it is the same SystemInfo the basic and OS sections read
        // when called from getAllItems.
        ArrayList<HardwareInfo> appearanceItems = new ArrayList<>();

        // When weight, dimensions and color are all empty, an empty list is returned: no header,
        // no ad rows from getAdList7007 and no closing row. The section then disappears from
        // getAllItems entirely, and the battery rows run straight into the OS header.
        if (TextUtils.isEmpty(dbsDevInfo.getWeight()) &&
                TextUtils.isEmpty(dbsDevInfo.getDimensions()) &&
                TextUtils.isEmpty(dbsDevInfo.getColor())) {
            return appearanceItems;
        }

        // Once any of the three values is present, the header is added and each non-empty field
        // gets its own row.
        appearanceItems.add(new HardwareInfo(R.layout.item_hardware_section, mActivity.getResources().getString(R.string.info_appearance)));
        if (!TextUtils.isEmpty(dbsDevInfo.getWeight())) {
            appearanceItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Weight), dbsDevInfo.getWeight()));
        }
        if (!TextUtils.isEmpty(dbsDevInfo.getDimensions())) {
            // Dimensions are shown under the Specifications label.
            appearanceItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Specifications), dbsDevInfo.getDimensions()));
        }
        if (!TextUtils.isEmpty(dbsDevInfo.getColor())) {
            appearanceItems.add(new HardwareInfo(R.layout.item_hardware_text, mActivity.getResources().getString(R.string.Color), dbsDevInfo.getColor()));
        }

        // Appearance ad rows come from getAdList7007 and are reached only when the early return
        // above did not fire.
        if (adInfo != null && adInfo.getAdList7007() != null) {
            for (DevAdv item : adInfo.getAdList7007()) {
                if (item != null) {
                    appearanceItems.add(new HardwareInfo(R.layout.item_hardware_ad, item));
                }
            }
        }
        appearanceItems.add(new HardwareInfo(R.layout.item_hardware_empty));

        return appearanceItems;
    }

    /**
     * 获取所有分区的 item 列表
     */
    public static ArrayList<HardwareInfo> getAllItems(Context mActivity, DeviceInfoHelper deviceInfoHelper, DevAdvList adInfo, BatteryInfo dbsBatteryInfo) {
        // The whole build runs under LOCK, including every helper call, so it cannot overlap
        // getCpuDetailItems or another getAllItems call.
        synchronized (LOCK) {
            ArrayList<HardwareInfo> items = new ArrayList<>();
            // Each model is requested once and the same instance is handed to every section that
            // reads it. dbsDevInfo goes to basic, CPU, appearance and OS; mCpuInfo to basic and
            // CPU; ScreenInfo to basic and display; and cameraInfo to basic and camera. Rows
            // repeated across sections therefore show identical values.
            SystemInfo dbsDevInfo = deviceInfoHelper.createBrandInfo();
            CPUInfo mCpuInfo = deviceInfoHelper.createCpuInfo();
            DisplayInfo ScreenInfo = deviceInfoHelper.createScreenInfo();
            CameraSpecs cameraInfo = deviceInfoHelper.createCameraInfo();
            StorageInfo storageInfo = deviceInfoHelper.createStorageInfo();
            // createOsInfo supplies the ConnectivityInfo for the connectivity section, and
            // createModelInfo supplies the BatteryCapacityInfo for the battery section.
            ConnectivityInfo connectivityInfo = deviceInfoHelper.createOsInfo();
            FeatureInfo featureInfo = deviceInfoHelper.createFeatureInfo();
            BatteryCapacityInfo mBatteryCapacityInfo = deviceInfoHelper.createModelInfo();
            // No battery model is requested here. dbsBatteryInfo comes from the caller and may be
            // null, which getBatteryItems handles with placeholder rows.
            NetworkInfo netInfo = deviceInfoHelper.createNetworkInfo();

            // Sections are appended in a fixed order: basic, storage, CPU, display, camera,
            // battery, appearance, OS, connectivity, network, sensors. The same adInfo goes to all
            // of them, and each section reads only its own ad list from it.
            items.addAll(getBasicInfoItems(mActivity, dbsDevInfo, mCpuInfo, ScreenInfo, cameraInfo, adInfo));
            items.addAll(getStorageItems(mActivity, storageInfo, adInfo));
            items.addAll(getCpuItems(mActivity, dbsDevInfo, mCpuInfo, adInfo));
            items.addAll(getDisplayItems(mActivity, ScreenInfo, adInfo));
            items.addAll(getCameraItems(mActivity, cameraInfo, adInfo));
            // If dbsBatteryInfo is null, getBatteryItems never reads mBatteryCapacityInfo;
            // otherwise that object must be non-null.
            items.addAll(getBatteryItems(mActivity, dbsBatteryInfo,mBatteryCapacityInfo,adInfo));
            items.addAll(getAppearanceItems(mActivity, dbsDevInfo, adInfo));
            items.addAll(getOsItems(mActivity, dbsDevInfo, adInfo));
            items.addAll(getConnectivityItems(mActivity, connectivityInfo,adInfo));
            items.addAll(getNetworkItems(mActivity, netInfo,adInfo));
            items.addAll(getSensorItems(mActivity, featureInfo,adInfo));

            // A new list is built on each call, and addAll copies each section's rows into it, so
            // the section lists are not kept after return.
            return items;
        }
    }

}
