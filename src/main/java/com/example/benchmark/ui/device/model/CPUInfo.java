/*
 * Gathers CPU facts for a device-info screen into string fields and passes them between components
 * as a Parcelable. load(Context) fills most fields by reading CpuFrequencyHelper, DeviceProfile,
 * Build and the jni bridge, calling is64Bit and resolveCoreCount along the way. is64Bit caches its
 * answer in bitLevel, and resolveCoreCount reads the hardware field, so both depend on what load
 * has already set. getCurrentFrequency and getCoreInfoList read live per-core samples on every
 * call instead of stored fields, and CoreInfo is the per-core row that getCoreInfoList builds.
 */
package com.example.benchmark.ui.device.model;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.support.CpuFrequencyHelper;
import app.support.DeviceProfile;
import app.support.GpuInfo;
import app.support.NumberParser;

import club.antutu.benchmark.R;

import com.example.commonutil.hardware.HardwareLocal;
import com.example.utils.jni;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class CPUInfo implements Parcelable {
    public String abi;
    /**
     * Bitness cache: 0 means not yet worked out, 1 means 32-bit, 2 means 64-bit. is64Bit only
     * probes while it is 0, and because the value is parceled, a restored instance keeps the
     * answer without probing again.
     */
    public int bitLevel = 0;
    public String chipBrand;
    public String chipName;
    public String chipVendor;
    public String coreCount;
    public String cpuVendor;
    public String frequencyRange;
    public String governor;
    public String hardware;
    public String platform;
    public String processor;
    public float temperature;
    public String usage;
    /**
     * Reads fields in exactly the order writeToParcel writes them, twelve strings then the float
     * and the int; adding or moving a field means changing both places together.
     */
    public static final Parcelable.Creator<CPUInfo> CREATOR = new Parcelable.Creator<CPUInfo>() {
        @Override // android.os.Parcelable.Creator
        public CPUInfo createFromParcel(Parcel source) {
            CPUInfo info = new CPUInfo();
            info.platform = source.readString();
            info.processor = source.readString();
            info.hardware = source.readString();
            info.abi = source.readString();
            info.coreCount = source.readString();
            info.frequencyRange = source.readString();
            info.cpuVendor = source.readString();
            info.usage = source.readString();
            info.governor = source.readString();
            info.chipName = source.readString();
            info.chipVendor = source.readString();
            info.chipBrand = source.readString();
            info.temperature = source.readFloat();
            info.bitLevel = source.readInt();
            return info;
        }

        @Override // android.os.Parcelable.Creator
        public CPUInfo[] newArray(int size) {
            return new CPUInfo[size];
        }
    };

    public CPUInfo() {
    }

    public String getChipBrand() {
        return this.chipBrand;
    }

    public String getChipVendor() {
        return this.chipVendor;
    }

    public String getFrequencyRange() {
        return this.frequencyRange;
    }

    public String getHardware() {
        return this.hardware;
    }

    public String getUsage() {
        return this.usage;
    }

    public int getBitLevel() {
        return this.bitLevel;
    }

    public float getTemperature() {
        return this.temperature;
    }

    public String getCpuVendor() {
        return this.cpuVendor;
    }

    public void setAbi(String abi) {
        this.abi = abi;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setProcessor(String processor) {
        this.processor = processor;
    }

    public void setGovernor(String governor) {
        this.governor = governor;
    }

    public void setCoreCount(String coreCount) {
        this.coreCount = coreCount;
    }

    public void setChipName(String chipName) {
        this.chipName = chipName;
    }

    public void setChipBrand(String chipBrand) {
        this.chipBrand = chipBrand;
    }

    public void setChipVendor(String chipVendor) {
        this.chipVendor = chipVendor;
    }

    public void setFrequencyRange(String frequencyRange) {
        this.frequencyRange = frequencyRange;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public void setBitLevel(int bitLevel) {
        this.bitLevel = bitLevel;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public void setCpuVendor(String cpuVendor) {
        this.cpuVendor = cpuVendor;
    }

    /**
     * Fills the fields in a fixed order: vendor, load, governor and temperature first, then
     * processor and hardware, then abi and core count (which need hardware and bitLevel), then the
     * frequency range and finally the chip names.
     */
    public void load(Context context) {
        this.platform = CpuFrequencyHelper.getCpuId();
        this.cpuVendor = CpuFrequencyHelper.getCpuVendor(context);
        // Load is stored as text, so a reading of 37 becomes "37%".
        this.usage = CpuFrequencyHelper.getCurrentLoadPercent() + "%";
        this.governor = CpuFrequencyHelper.getGovernor(context);
        this.temperature = CpuFrequencyHelper.getTemperature(context);
        DeviceProfile deviceProfile = DeviceProfile.getInstance(context);
        String cpuInfo = deviceProfile.getCpuInfo();
        // When the profile string belongs to a 64-bit CPU yet says ARMv6, it is rewritten to
        // ARMv8; this value survives only if neither helper branch below assigns processor.
        if (cpuInfo != null && cpuInfo.length() > 1 && is64Bit(context) && cpuInfo.contains("ARMv6")) {
            this.processor = cpuInfo.replace("ARMv6", "ARMv8");
        }
        // Type 1 takes the ARM record; otherwise the x86 model names are used when there are any.
        if (CpuFrequencyHelper.cpuInfoType == 1) {
            if (CpuFrequencyHelper.armCpuInfo.processor != null) {
                this.processor = CpuFrequencyHelper.armCpuInfo.processor;
            }
            // Runs after the processor assignment, so a non-null hardware string replaces the
            // processor name and is also kept as hardware.
            if (CpuFrequencyHelper.armCpuInfo.hardware != null) {
                this.processor = CpuFrequencyHelper.armCpuInfo.hardware;
                this.hardware = this.processor;
            }
        } else if (CpuFrequencyHelper.x86CpuInfo.modelNames.size() > 0) {
            int index = 0;
            // The first name starts the text, and each later name is appended on a new line when
            // it differs from the text built so far; a list where every entry equals the first
            // yields a single line.
            for (String itemCPUInfo : CpuFrequencyHelper.x86CpuInfo.modelNames) {
                if (index == 0) {
                    this.processor = itemCPUInfo;
                } else if (!this.processor.equals(itemCPUInfo)) {
                    this.processor = this.processor + "\n" + itemCPUInfo;
                }
                index++;
            }
            this.hardware = this.processor;
        }
        // When no source gave a processor name, Build.HARDWARE fills both processor and hardware
        // so neither stays empty.
        if (TextUtils.isEmpty(this.processor)) {
            this.hardware = Build.HARDWARE;
            this.processor = this.hardware;
        }
        // Whichever is64Bit call comes first settles bitLevel; this and any later call return the
        // cached answer.
        if (is64Bit(context)) {
            this.abi = context.getString(R.string.bit64);
        } else {
            this.abi = context.getString(R.string.bit32);
        }
        // Must run after hardware is assigned, since resolveCoreCount compares this.hardware in
        // its device check.
        this.coreCount = resolveCoreCount(context);
        CpuFrequencyHelper.refresh(context);
        // Helper values are divided by 1,000,000, so 1800000000 becomes 1800.0.
        float minFreq = CpuFrequencyHelper.getMinFrequency(context) / 1000000.0f;
        float maxFreq = CpuFrequencyHelper.getMaxFrequency(context) / 1000000.0f;
        // Only when both helper values are zero do the jni defaults apply, scaled by 1,000
        // instead.
        if (minFreq == 0.0f && maxFreq == 0.0f) {
            minFreq = jni.getMinDef() / 1000.0f;
            maxFreq = jni.getMaxDef() / 1000.0f;
        }
        // With min 300.0 and max 1800.0 this gives "300.0 ~ 1800.0 MHz"; when max is not above min
        // only max is shown, so two zeros give "0.0 MHz".
        if (maxFreq > minFreq) {
            this.frequencyRange = minFreq + " ~ " + maxFreq + " MHz";
        } else {
            this.frequencyRange = maxFreq + " MHz";
        }
        // The chip lookup runs only while all three chip fields are empty, so values set through
        // the setters or by an earlier load are not replaced.
        if (TextUtils.isEmpty(this.chipName) && TextUtils.isEmpty(this.chipVendor) && TextUtils.isEmpty(this.chipBrand)) {
            HardwareLocal.Hardware hardware = HardwareLocal.parseHardware(context, jni.getString(HardwareLocal.getHardwareKey(context), ""));
            if (hardware != null) {
                this.chipName = hardware.getName();
                this.chipVendor = hardware.getVendor();
                this.chipBrand = hardware.getBrand();
            }
        }
    }

    /**
     * Decides bitness once and caches it in bitLevel. The device profile is asked first, then each
     * later check runs only while the answer is still 32-bit, and any single match raises bitLevel
     * to 2. Returns true only for 2.
     */
    private boolean is64Bit(Context context) {
        if (this.bitLevel == 0) {
            DeviceProfile deviceProfile = DeviceProfile.getInstance(context);
            this.bitLevel = deviceProfile.isCpu64Bit() ? 2 : 1;
            if (this.bitLevel < 2 && CpuFrequencyHelper.armCpuInfo.architectures.size() > 0) {
                Iterator<String> it2 = CpuFrequencyHelper.armCpuInfo.architectures.iterator();
                while (true) {
                    if (!it2.hasNext()) {
                        break;
                    }
                    String abi = it2.next();
                    // An ARM architecture entry counts as 64-bit when it contains "arch64" or is
                    // exactly "8".
                    if (abi.contains("arch64") || abi.equals("8")) {
                        this.bitLevel = 2;
                        break;
                    }
                }
            }
            // A flags entry counts when it contains "lm" with whitespace on both sides inside that
            // one string; an entry that is just "lm" does not match.
            if (this.bitLevel < 2 && CpuFrequencyHelper.x86CpuInfo.flags.size() > 0) {
                Iterator<String> it3 = CpuFrequencyHelper.x86CpuInfo.flags.iterator();
                while (true) {
                    if (!it3.hasNext()) {
                        break;
                    } else if (Pattern.matches(".*\\slm\\s.*", it3.next())) {
                        this.bitLevel = 2;
                        break;
                    }
                }
            }
            boolean isThumb2EE = false;
            // Unlike the checks above, this scan runs even when bitLevel is already 2; it only
            // sets a flag, which the test below ignores in that case.
            for (String vendor : CpuFrequencyHelper.armCpuInfo.parts) {
                int v = NumberParser.parseInt(vendor, 0);
                // CPU part numbers 0xD03 and 0xC07
                if (v == 3331 || v == 3079) {
                    isThumb2EE = true;
                }
            }
            if (this.bitLevel < 2 && isThumb2EE) {
                this.bitLevel = 2;
            }
        }
        return this.bitLevel > 1;
    }

    /**
     * Starts from the helper's core count as text, e.g. "8". The hard-coded device match returns
     * "2+2" only when hardware, CPU id, profile string and GPU renderer all equal the listed
     * values.
     */
    private String resolveCoreCount(Context context) {
        String ret = CpuFrequencyHelper.cpuCoreCount + "";
        String plat = CpuFrequencyHelper.getCpuId();
        String cpuInfo = DeviceProfile.getInstance(context).getCpuInfo();
        // Special case for one specific device
        if ("NUFRONT-TL7689-PAD-706".equals(this.hardware) && "0x41-7-0x3-0xc09-0".equals(plat) && "Dual-Core ARMv7 Processor (VFPv3, NEON)".equals(cpuInfo) && "Mali-400 MP".equals(GpuInfo.getGpuRenderer(context))) {
            ret = "2+2";
        } else if (CpuFrequencyHelper.cpuCoreCount < CpuFrequencyHelper.x86CpuInfo.coreCount) {
            ret = CpuFrequencyHelper.x86CpuInfo.coreCount + "";
        }
        return ret;
    }

    public String getAbi() {
        return this.abi;
    }

    /**
     * Averages the sampled core frequencies: it totals all samples, scales the total by 1,000,000
     * with integer division, then divides by the core count. Two cores at 1500000000 and
     * 1000000000 give 2500 / 2 = "1250 MHz". A null list gives "0 MHz", and an empty list skips
     * the division and also gives "0 MHz".
     */
    public String getCurrentFrequency(Context context) {
        long currentTotalFreq = 0;
        List<CpuFrequencyHelper.SystemSample> cpuFrequencyList = CpuFrequencyHelper.getCoreSamples(context);
        if (cpuFrequencyList == null) {
            return 0 + " MHz";
        }
        for (CpuFrequencyHelper.SystemSample core : cpuFrequencyList) {
            currentTotalFreq += core.getFrequency();
        }
        if (cpuFrequencyList.size() > 0) {
            currentTotalFreq = (currentTotalFreq / 1000000) / cpuFrequencyList.size();
        }
        return currentTotalFreq + " MHz";
    }

    public String getPlatform() {
        return this.platform;
    }

    public String getProcessor() {
        return this.processor;
    }

    public String getGovernor() {
        return this.governor;
    }

    /**
     * Builds one CoreInfo per sampled core, named "Core 0", "Core 1" and so on in sample order.
     */
    public List<CoreInfo> getCoreInfoList(Context context) {
        List<CoreInfo> coreInfos = new ArrayList<>();
        int i = 0;
        for (CpuFrequencyHelper.SystemSample core : CpuFrequencyHelper.getCoreSamples(context)) {
            CoreInfo coreInfo = new CoreInfo();
            coreInfo.setName("Core " + i);
            // A negative frequency is shown as the sleep string instead of a number.
            if (core.getFrequency() < 0) {
                coreInfo.setFrequency(context.getString(R.string.sleep));
            } else {
                coreInfo.setFrequency((core.getFrequency() / 1000000) + " MHz");
            }
            // A negative usage leaves the text blank; otherwise usage is capped at 100, so 130
            // shows as "100%".
            if (core.getUsage() < 0) {
                coreInfo.setUsage("");
            } else {
                int usage = core.getUsage();
                if (usage > 100) {
                    usage = 100;
                }
                coreInfo.setUsage(usage + "%");
            }
            coreInfos.add(coreInfo);
            i++;
        }
        return coreInfos;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.platform);
        dest.writeString(this.processor);
        dest.writeString(this.hardware);
        dest.writeString(this.abi);
        dest.writeString(this.coreCount);
        dest.writeString(this.frequencyRange);
        dest.writeString(this.cpuVendor);
        dest.writeString(this.usage);
        dest.writeString(this.governor);
        dest.writeString(this.chipName);
        dest.writeString(this.chipVendor);
        dest.writeString(this.chipBrand);
        dest.writeFloat(this.temperature);
        dest.writeInt(this.bitLevel);
    }

    public String getCoreCount() {
        return this.coreCount;
    }

    public String getChipName() {
        return this.chipName;
    }

    /**
     * One display row per core, holding ready-made text rather than numbers.
     */
    public static class CoreInfo {
        public String name;
        public String usage;
        public String frequency;

        public String getUsage() {
            return this.usage;
        }

        public String getName() {
            return this.name;
        }

        public String getFrequency() {
            return this.frequency;
        }

        public void setUsage(String usage) {
            this.usage = usage;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setFrequency(String frequency) {
            this.frequency = frequency;
        }
    }
}
