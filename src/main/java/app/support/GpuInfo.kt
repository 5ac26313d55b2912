/*
 * Collects and caches facts about the device GPU in one process-wide object. It covers the OpenGL
 * ES strings and version, the extension list, AEP and Vulkan support, and live clock, load,
 * voltage and governor readings from kernel sysfs nodes. The setters and the detect and check
 * methods store each value in a field and write it through to the "_LastScore" PreferenceStore.
 * The getters reload from that store whenever the field is still empty, zero or false, so values
 * captured in an earlier run stay available. The live readers probe a fixed chain of files on
 * first use, record which one answered in clockSource, busySource or voltageSource, and later read
 * only that node.
 */
package app.support

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.text.TextUtils
import java.util.Locale

object GpuInfo {
    /**
     * Extension name for hasGlExtension lookups; matching is an exact, case-sensitive token
     * comparison against the space-separated extension string.
     */
    const val tessellationExtension = "GL_EXT_tessellation_shader"

    /**
     * Looked up the same way as tessellationExtension, through hasGlExtension.
     */
    const val androidExtensionPackEs31a = "GL_ANDROID_extension_pack_es31a"

    // Which sysfs node delivers each value; 0 means not probed yet.
    @JvmField
    var clockSource = 0
    /**
     * Same scheme as clockSource, used by gpuBusy: 1 kgsl, 2 Mali utilization, 3 gk20a load, 4
     * gm20b load, 5 gpusysfs, 6 nothing found, after which every reading returns 0.
     */
    @JvmField
    var busySource = 0
    /**
     * Node choice for gpuVoltage: 1 Mali, 2 gpusysfs, 3 none found, which makes gpuVoltage return
     * 0 without reading any file.
     */
    @JvmField
    var voltageSource = 0
    /**
     * Packed as major << 16 | minor, for example 0x30002 for 3.2. A value of 0 or less counts as
     * unknown and makes getGlEsVersion and isGlEsVersionAtLeast reload it from the store.
     */
    @JvmField
    var glEsVersion = 0
    /**
     * A false value is not treated as final: isAepSupported and isVulkanSupported read the store
     * again on each call until the field turns true.
     */
    @JvmField
    var aepSupported: Boolean = false
    @JvmField
    var vulkanSupported: Boolean = false

    /**
     * Preference keys. Every persisted value goes into the PreferenceStore instance named
     * "_LastScore", which the getters read back while the in-memory fields are empty.
     */
    const val glEsVersionKey = "KEY_GlEs_Version"
    const val gpuVendorKey = "KEY_GPU_Vendor"
    const val gpuRendererKey = "KEY_GPU_Renderer"
    const val gpuVersionKey = "KEY_GPU_Version"
    const val glEsExtensionsKey = "KEY_GlEs_Extensions"
    const val aepSupportedKey = "KEY_Is_AEP_Supported"
    const val vulkanSupportedKey = "KEY_IsVulkanSupported"
    const val vulkanVersionKey = "KEY_VulkanVersion"

    /**
     * Stays empty until setGpuVendor runs or getGpuVendor restores it. It is nullable so a store
     * lookup result can be assigned to it directly.
     */
    @JvmField
    var gpuVendor: String? = ""

    @JvmField
    var gpuRenderer: String? = ""

    @JvmField
    var gpuVersion: String? = ""

    /**
     * Space-separated extension list exactly as handed to setGlExtensions; hasGlExtension splits
     * it on single spaces.
     */
    @JvmField
    var glExtensions: String? = ""

    /**
     * Updates the cached renderer and persists it at once, so a later run can answer
     * getGpuRenderer without capturing the renderer again.
     */
    @JvmStatic
    fun setGpuRenderer(context: Context, renderer: String) {
        gpuRenderer = renderer
        PreferenceStore.getInstance(context, "_LastScore").putString(gpuRendererKey, gpuRenderer)
    }

    /**
     * Same write-through as setGpuRenderer; getGpuVendor falls back to the store only while this
     * field is blank.
     */
    @JvmStatic
    fun setGpuVendor(context: Context, vendor: String) {
        gpuVendor = vendor
        PreferenceStore.getInstance(context, "_LastScore").putString(gpuVendorKey, gpuVendor)
    }

    /**
     * Stores the raw version string. For strings starting with "opengl es 3.0" through "3.3",
     * ignoring case and surrounding spaces, it raises glEsVersion to at least that level and never
     * lowers it. Example: "OpenGL ES 3.2 build 1" becomes "opengl es 3.2 build 1", giving
     * max(0x30002, old), so a prior 0x30001 turns into 0x30002. A blank string returns before
     * anything is persisted, although gpuVersion has already been replaced in memory.
     */
    @JvmStatic
    fun setGpuVersion(context: Context, version: String) {
        gpuVersion = version
        val lowerVersion = version.trim().lowercase(Locale.getDefault())
        if (lowerVersion.isEmpty()) {
            return
        }

        // GLES versions are packed as major << 16 | minor
        if (lowerVersion.startsWith("opengl es 3.0")) {
            glEsVersion = kotlin.math.max(0x30000, glEsVersion)
        } else if (lowerVersion.startsWith("opengl es 3.1")) {
            glEsVersion = kotlin.math.max(0x30001, glEsVersion)
        } else if (lowerVersion.startsWith("opengl es 3.2")) {
            glEsVersion = kotlin.math.max(0x30002, glEsVersion)
        } else if (lowerVersion.startsWith("opengl es 3.3")) {
            glEsVersion = kotlin.math.max(0x30003, glEsVersion)
        }

        // Reached for every non-blank version, so a string such as "OpenGL ES 2.0" still persists
        // the text together with the unchanged glEsVersion.
        PreferenceStore.getInstance(context, "_LastScore").putString(gpuVersionKey, gpuVersion)
        PreferenceStore.getInstance(context, "_LastScore").putInt(glEsVersionKey, glEsVersion)
    }

    /**
     * Replaces and persists the whole extension list. hasGlExtension reads this field first and
     * uses the stored copy only while the field is empty.
     */
    @JvmStatic
    fun setGlExtensions(context: Context, extensions: String) {
        glExtensions = extensions
        PreferenceStore.getInstance(context, "_LastScore").putString(glEsExtensionsKey, glExtensions)
    }

    /**
     * Changes only the in-memory value. Unlike loadGlEsVersion and setGpuVersion it writes nothing
     * to the store, so the value is lost with the process.
     */
    @JvmStatic
    fun setGlEsVersion(glEsVersion: Int) {
        this.glEsVersion = glEsVersion
    }

    /**
     * Takes ConfigurationInfo.reqGlEsVersion, which Android already packs as major in the upper 16
     * bits and minor in the lower 16. It overwrites glEsVersion outright and persists it; a later
     * setGpuVersion call can only raise the value.
     */
    @JvmStatic
    fun loadGlEsVersion(context: Context) {
        val info = (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).deviceConfigurationInfo
        glEsVersion = info.reqGlEsVersion
        PreferenceStore.getInstance(context, "_LastScore").putInt(glEsVersionKey, glEsVersion)
    }

    /**
     * Runs only with a context on Android N or later; otherwise vulkanSupported and the store keep
     * whatever they held. The feature check without a version only tells whether any Vulkan
     * version is declared.
     */
    @JvmStatic
    fun detectVulkanSupport(context: Context?) {
        if (context != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            val pm = context.packageManager
            if (pm != null) {
                // This stored flag is what isVulkanSupported reads later while its field is false.
                vulkanSupported = pm.hasSystemFeature("android.hardware.vulkan.version")
                PreferenceStore.getInstance(context, "_LastScore").putBoolean(vulkanSupportedKey, vulkanSupported)
            }
        }
    }

    // Probes the feature version downwards to find the highest supported Vulkan patch level.
    @JvmStatic
    fun detectVulkanVersion(context: Context?) {
        // hasSystemFeature(name, version) is true when the declared feature version is at least
        // the given one, so every probe below is a lower-bound test. Versions follow the Vulkan
        // packing major << 22 | minor << 12 | patch: 4194304 is 1.0.0, and adding vkMinor shl 12
        // selects 1.vkMinor.0.
        if (context == null) return
        // Before Android N, or without a package manager, the stored version becomes the empty
        // string. When neither the 1.1.0 probe nor the 1.0.0 probe passes, the stored text is
        // "1.0".
        val vulkanVersion: String = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            val pm = context.packageManager
            if (pm == null) {
                ""
            }
            else if (pm.hasSystemFeature("android.hardware.vulkan.version", 4198400)) {
                // 4198400 equals 4194304 + (1 shl 12), the probe that just passed, so the minor
                // version is at least 1. The loop keeps raising it while the next minor is still
                // declared.
                var vkMinor = 1
                while (pm.hasSystemFeature("android.hardware.vulkan.version", 4194304 + ((vkMinor + 1) shl 12))) {
                    vkMinor++
                }
                // Example: a device declaring 1.3.204 passes 1.1.0, 1.2.0 and 1.3.0 but fails
                // 1.4.0. That leaves vkMinor at 3 and base at the packed 1.3.0.
                val base = 4194304 + (vkMinor shl 12)
                // Scans patch levels downwards from 4095, the largest value that fits below the
                // minor field. The first level that passes is the highest declared one, 204 in the
                // example, giving "1.3.204". The scan can take up to 4096 feature queries.
                var minor = 4095
                while (true) {
                    if (minor < 0) {
                        break
                    }

                    if (pm.hasSystemFeature("android.hardware.vulkan.version", minor + base)) {
                        break
                    }

                    minor--
                }
                if (minor < 0) "" else "1." + vkMinor + "." + minor
            }
            else if (pm.hasSystemFeature("android.hardware.vulkan.version", 4194304)) {
                // The device declares 1.0.x but not 1.1.0. The same downward patch scan runs
                // against 1.0.0, so a declared 1.0.61 is reported as "1.0.61".
                var minor = 4095
                while (true) {
                    if (minor < 0) {
                        break
                    }

                    if (pm.hasSystemFeature("android.hardware.vulkan.version", minor + 4194304)) {
                        break
                    }

                    minor--
                }
                if (minor < 0) "" else "1." + 0 + "." + minor
            } else {
                "1.0"
            }
        } else {
            ""
        }
        // The version is only persisted, never kept in a field; getVulkanVersion reads it back
        // from the store. This method leaves vulkanSupported untouched.
        PreferenceStore.getInstance(context, "_LastScore").putString(vulkanVersionKey, vulkanVersion)
    }

    /**
     * Lazily restores the extension list from the store when the field is empty, then compares
     * whole tokens. Example: with "GL_OES_a GL_EXT_tessellation_shader", tessellationExtension
     * matches but "GL_EXT_tessellation" does not. A null extension, or no list at all, returns
     * false.
     */
    @JvmStatic
    fun hasGlExtension(context: Context, extension: String?): Boolean {
        // Only a null or empty list triggers the store lookup; a non-empty list captured in this
        // process is never refreshed from storage.
        if (TextUtils.isEmpty(glExtensions)) {
            glExtensions = PreferenceStore.getInstance(context, "_LastScore").getString(glEsExtensionsKey, null)
        }

        // The local copy lets the null check smart-cast, since the field is a mutable var.
        val glExtensions = glExtensions
        if (glExtensions != null && extension != null) {
            // Splitting on a single space keeps empty tokens that come from double spaces inside
            // the string; only trailing empty tokens are dropped. An empty token never equals a
            // non-empty name.
            val extensions = glExtensions.split(" ").dropLastWhile { it.isEmpty() }
            for (e in extensions) {
                if (e == extension) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Returns the current GPU clock, scaled per node by 1000000 or 1000, or used as read. On the
     * first call (clockSource 0) it walks the candidate files in order and remembers the index of
     * the first readable one. Later calls go straight to that file, with 0 as the read default.
     */
    @JvmStatic
    val gpuClockMhz: Long
        get() {
            var erg: Long
            // 0 means not probed yet. Values 1 to 10 name the node found, and 11 means none was
            // found, so gpuMinFreq stands in.
            when (clockSource) {
                0 -> {
                    // Example: kgsl gpuclk reading 585000000 yields 585 and sets clockSource to 1,
                    // so the next call takes the branch for 1.
                    var clk = FileUtils.readLongFromFile("/sys/class/kgsl/kgsl-3d0/gpuclk", -1)
                    if (clk > -1) {
                        clk /= 1000000
                        clockSource = 1
                        erg = clk
                    } else {
                        clk = FileUtils.readLongFromFile("/sys/class/misc/mali0/device/clock", -1)
                        if (clk > -1) {
                            erg = clk
                            clockSource = 2
                        } else {
                            clk = FileUtils.readLongFromFile("/sys/kernel/debug/clock/virt_38400000_ck/sys_clkin_ck/dpll_per_ck/dpll_per_x2_ck/dpll_per_m7x2_ck/gpu_fck/rate", -1)
                            if (clk > -1) {
                                clk /= 1000000
                                clockSource = 3
                                erg = clk
                            } else {
                                clk = FileUtils.readLongFromFile("/sys/class/devfreq/dfrgx/cur_freq", -1)
                                if (clk > -1) {
                                    clk /= 1000
                                    clockSource = 4
                                    erg = clk
                                } else {
                                    clk = FileUtils.readLongFromFile("/sys/devices/platform/omap/pvrsrvkm.0/sgxfreq/frequency", -1)
                                    if (clk > -1) {
                                        clk /= 1000000
                                        clockSource = 5
                                        erg = clk
                                    } else {
                                        clk = FileUtils.readLongFromFile("/sys/kernel/tegra_gpu/gpu_rate", -1)
                                        if (clk > -1) {
                                            clk /= 1000000
                                            clockSource = 6
                                            erg = clk
                                        } else {
                                            clk = FileUtils.readLongFromFile("/sys/class/devfreq/gr3d/cur_freq", -1)
                                            if (clk > -1) {
                                                clk /= 1000000
                                                clockSource = 7
                                                erg = clk
                                            } else {
                                                clk = FileUtils.readLongFromFile("/sys/class/devfreq/gk20a.0/cur_freq", -1)
                                                if (clk > -1) {
                                                    clk /= 1000000
                                                    clockSource = 8
                                                    erg = clk
                                                } else {
                                                    clk = FileUtils.readLongFromFile("/sys/class/devfreq/devfreq-vpu.0/cur_freq", -1)
                                                    if (clk > -1) {
                                                        clk /= 1000
                                                        clockSource = 9
                                                        erg = clk
                                                    } else {
                                                        clk = FileUtils.readLongFromFile("/sys/class/drm/card0/gt_cur_freq_mhz", -1)
                                                        // If the drm node is missing, the result is 0 and
                                                        // clockSource stays 0, so the whole chain is probed
                                                        // again on the next read.
                                                        if (clk < 0) {
                                                            erg = 0
                                                        }
                                                        else {
                                                            // Reached only when the drm node exists. The
                                                            // gpusysfs clock is used unscaled; if it is absent,
                                                            // clockSource 11 makes every later call fall back to
                                                            // gpuMinFreq.
                                                            clk = FileUtils.readLongFromFile("/sys/devices/platform/gpusysfs/gpu_clock", -1)
                                                            if (clk > -1) {
                                                                clockSource = 10
                                                                erg = clk
                                                            } else {
                                                                clockSource = 11
                                                                erg = gpuMinFreq
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Cached paths use 0 instead of -1 as the read default, so a node that later
                // vanishes reads as 0 rather than a negative clock.
                1 -> erg = FileUtils.readLongFromFile("/sys/class/kgsl/kgsl-3d0/gpuclk", 0) / 1000000
                2 -> erg = FileUtils.readLongFromFile("/sys/class/misc/mali0/device/clock", 0)
                3 -> erg = FileUtils.readLongFromFile("/sys/kernel/debug/clock/virt_38400000_ck/sys_clkin_ck/dpll_per_ck/dpll_per_x2_ck/dpll_per_m7x2_ck/gpu_fck/rate", 0) / 1000000
                4 -> erg = FileUtils.readLongFromFile("/sys/class/devfreq/dfrgx/cur_freq", 0) / 1000
                5 -> erg = FileUtils.readLongFromFile("/sys/devices/platform/omap/pvrsrvkm.0/sgxfreq/frequency", 0) / 1000000
                6 -> erg = FileUtils.readLongFromFile("/sys/kernel/tegra_gpu/gpu_rate", 0) / 1000000
                7 -> erg = FileUtils.readLongFromFile("/sys/class/devfreq/gr3d/cur_freq", 0) / 1000000
                8 -> erg = FileUtils.readLongFromFile("/sys/class/devfreq/gk20a.0/cur_freq", 0) / 1000000
                9 -> erg = FileUtils.readLongFromFile("/sys/class/devfreq/devfreq-vpu.0/cur_freq", 0) / 1000
                10 -> erg = FileUtils.readLongFromFile("/sys/devices/platform/gpusysfs/gpu_clock", 0)
                else -> erg = gpuMinFreq
            }
            return erg
        }

    /**
     * Each call re-runs both probe chains. Example: a minimum of 180 and a maximum of 600 give
     * "180MHz~600MHz", and an unknown end shows as 0.
     */
    @JvmStatic
    fun getGpuClockRange(): String {
        return String.format("%sMHz~%sMHz", gpuMinFreq, gpuMaxFreq)
    }

    /**
     * Falls back to the store while the field is null or empty but does not write the stored value
     * back, so every such call reads the store again. A null context, or nothing stored, gives the
     * empty string.
     */
    @JvmStatic
    fun getGpuRenderer(context: Context?): String {
        if (context != null) {
            val renderer = if (gpuRenderer.isNullOrEmpty()) {
                PreferenceStore.getInstance(context, "_LastScore")
                    .getString(gpuRendererKey, null)
            } else {
                gpuRenderer
            }
            if (renderer != null) {
                return renderer
            }
        }
        return ""
    }

    /**
     * Unlike getGpuRenderer, a blank field, not only an empty one, triggers the reload, and the
     * result is cached in gpuVendor.
     */
    @JvmStatic
    fun getGpuVendor(context: Context): String {
        if (gpuVendor.isNullOrBlank()) {
            gpuVendor = PreferenceStore.getInstance(context, "_LastScore")
                .getString(gpuVendorKey, "")
        }
        return gpuVendor ?: ""
    }

    /**
     * Restores only the version string. glEsVersion is restored separately by getGlEsVersion and
     * is not derived again from this text.
     */
    @JvmStatic
    fun getGpuVersion(context: Context): String {
        if (gpuVersion.isNullOrEmpty()) {
            gpuVersion = PreferenceStore.getInstance(context, "_LastScore")
                .getString(gpuVersionKey, null)
        }
        return gpuVersion ?: ""
    }

    /**
     * Uses the field first. When it is 0 or negative, the stored value (0 if absent) replaces it,
     * so an unknown version reports 0.
     */
    @JvmStatic
    fun getGlEsVersion(context: Context): Int {
        if (glEsVersion <= 0) {
            glEsVersion = PreferenceStore.getInstance(context, "_LastScore").getInt(glEsVersionKey, 0)
        }
        return glEsVersion
    }

    /**
     * Reads the whole file on every access; nothing is cached.
     */
    val dspInfo: String?
        @JvmStatic get() = FileUtils.readFileContent("/proc/dspinfo", false)

    /**
     * Splits the file on whitespace and returns the largest number. It starts from defaultValue,
     * so that value also acts as a floor. Tokens that do not parse are skipped, and any exception
     * while reading returns defaultValue. Example: "180000000 427000000 600000000" with -1 gives
     * 600000000.
     */
    @JvmStatic
    fun readMaxFromFile(file: String, defaultValue: Long): Long {
        val values: Array<String>
        try {
            values = FileUtils.readFileContent(file, false).trim().split("\\s+".toRegex()).toTypedArray()
        } catch (e: Exception) {
            return defaultValue
        }
        var max = defaultValue
        for (value in values) {
            var currentValue: Long
            try {
                currentValue = java.lang.Long.parseLong(value)
            } catch (e: NumberFormatException) {
                continue
            }

            max = kotlin.math.max(max, currentValue)
        }
        return max
    }

    /**
     * Maximum GPU clock from the first node that yields a positive value. It tries the kgsl files,
     * then the Mali, dfrgx, omap, tegra, gr3d, gk20a, devfreq-vpu and gpusysfs nodes, each scaled
     * like the matching branch of gpuClockMhz. Nothing is cached, so every access re-reads files;
     * 0 means no source answered.
     */
    @JvmStatic
    val gpuMaxFreq: Long
        get() {
            var erg: Long
            // kgsl values are divided by 1000000, so 600000000 becomes 600. The fixed max files
            // are tried before the largest entry of the available-frequency list.
            var clk = FileUtils.readLongFromFile("/sys/class/kgsl/kgsl-3d0/devfreq/max_freq", -1L)
            if (clk < 0L) {
                clk = FileUtils.readLongFromFile("/sys/class/kgsl/kgsl-3d0/max_gpuclk", -1L)
                if (clk < 0L) {
                    clk = readMaxFromFile("/sys/class/kgsl/kgsl-3d0/gpu_available_frequencies", -1L)
                }
            }

            // Only a positive kgsl value is accepted; 0 or -1 from all three kgsl files moves on
            // to the other nodes.
            if (clk > 0L) {
                clk /= 1000000
                erg = clk
            }
            else {
                // The Mali dvfs table is taken unscaled, as the largest number in the file.
                clk = readMaxFromFile("/sys/class/misc/mali0/device/dvfs_table", -1L)
                if (clk > 0L) {
                    erg = clk
                }
                else {
                    clk = FileUtils.readLongFromFile("/sys/class/devfreq/dfrgx/max_freq", -1)
                    if (clk > 0L) {
                        clk /= 1000
                        erg = clk
                    }
                    else {
                        clk = readMaxFromFile("/sys/devices/platform/omap/pvrsrvkm.0/sgxfreq/frequency_list", -1L)
                        if (clk > 0L) {
                            clk /= 1000000
                            erg = clk
                        }
                        else {
                            clk = readMaxFromFile("/sys/kernel/tegra_gpu/gpu_available_rates", -1L)
                            if (clk > 0L) {
                                clk /= 1000000
                                erg = clk
                            }
                            else {
                                clk = FileUtils.readLongFromFile("/sys/class/devfreq/gr3d/max_freq", -1L)
                                if (clk > 0L) {
                                    clk /= 1000000
                                    erg = clk
                                }
                                else {
                                    clk = FileUtils.readLongFromFile("/sys/class/devfreq/gk20a.0/max_freq", -1L)
                                    if (clk > 0L) {
                                        clk /= 1000000
                                        erg = clk
                                    }
                                    else {
                                        clk = FileUtils.readLongFromFile("/sys/class/devfreq/devfreq-vpu.0/max_freq", -1L)
                                        if (clk > 0L) {
                                            clk /= 1000
                                            erg = clk
                                        }
                                        else {
                                            // The drm node is only checked for presence. When it
                                            // exists, the gpusysfs maximum is returned unscaled,
                                            // or 0 if that file fails.
                                            val x = FileUtils.readLongFromFile("/sys/class/drm/card0/gt_max_freq_mhz", -1L)
                                            if (x >= 0L) {
                                                clk = readMaxFromFile("/sys/devices/platform/gpusysfs/gpu_max_clock", -1L)
                                                erg = if (clk >= 0L) {
                                                    clk
                                                } else {
                                                    0
                                                }
                                            }
                                            else {
                                                erg = 0
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return erg
        }

    /**
     * Like readMaxFromFile but keeps the smallest value. defaultValue marks that nothing has been
     * parsed yet, so the first parsed token replaces it. Example: "600 427 180" with -1 gives 180.
     */
    @JvmStatic
    fun readMinFromFile(file: String, defaultValue: Long): Long {
        val values: Array<String>
        try {
            values = FileUtils.readFileContent(file, false).trim().split("\\s+".toRegex()).toTypedArray()
        } catch (e: Exception) {
            return defaultValue
        }
        var min = defaultValue
        for (value in values) {
            var currentValue: Long
            try {
                currentValue = java.lang.Long.parseLong(value)
            } catch (e: NumberFormatException) {
                currentValue = defaultValue
            }

            if (min == defaultValue || min > currentValue) {
                min = currentValue
            }
        }
        return min
    }

    /**
     * Mirrors gpuMaxFreq in the same node order and with the same scaling, using the min_* files
     * and readMinFromFile on frequency lists. It returns 0 when no node yields a positive value.
     * gpuClockMhz also returns this value for clockSource 11.
     */
    @JvmStatic
    val gpuMinFreq: Long
        get() {
            var erg: Long
            var clk = FileUtils.readLongFromFile("/sys/class/kgsl/kgsl-3d0/devfreq/min_freq", -1L)
            if (clk < 0L) {
                clk = FileUtils.readLongFromFile("/sys/class/kgsl/kgsl-3d0/min_gpuclk", -1L)
                if (clk < 0L) {
                    clk = readMinFromFile("/sys/class/kgsl/kgsl-3d0/gpu_available_frequencies", -1L)
                }
            }

            // Example: a kgsl min_freq of 180000000 becomes 180.
            if (clk > 0L) {
                clk /= 1000000
                erg = clk
            } else {
                clk = readMinFromFile("/sys/class/misc/mali0/device/dvfs_table", -1)
                if (clk > 0L) {
                    erg = clk
                }
                else {
                    clk = FileUtils.readLongFromFile("/sys/class/devfreq/dfrgx/min_freq", -1)
                    if (clk > 0L) {
                        clk /= 1000
                        erg = clk
                    }
                    else {
                        clk = readMinFromFile("/sys/devices/platform/omap/pvrsrvkm.0/sgxfreq/frequency_list", -1)
                        if (clk > 0L) {
                            clk /= 1000000
                            erg = clk
                        }
                        else {
                            clk = readMinFromFile("/sys/kernel/tegra_gpu/gpu_available_rates", -1)
                            if (clk > 0L) {
                                clk /= 1000000
                                erg = clk
                            }
                            else {
                                clk = FileUtils.readLongFromFile("/sys/class/devfreq/gr3d/min_freq", -1)
                                if (clk > 0L) {
                                    clk /= 1000000
                                    erg = clk
                                }
                                else {
                                    clk = FileUtils.readLongFromFile("/sys/class/devfreq/gk20a.0/min_freq", -1)
                                    if (clk > 0L) {
                                        clk /= 1000000
                                        erg = clk
                                    }
                                    else {
                                        clk = FileUtils.readLongFromFile("/sys/class/devfreq/devfreq-vpu.0/min_freq", -1)
                                        if (clk > 0) {
                                            clk /= 1000
                                            erg = clk
                                        }
                                        else {
                                            val b = FileUtils.readLongFromFile("/sys/class/drm/card0/gt_min_freq_mhz", -1) >= 0L
                                            if (b) {
                                                clk = readMaxFromFile("/sys/devices/platform/gpusysfs/gpu_min_clock", -1)
                                                erg = if (clk >= 0L) {
                                                    clk
                                                } else {
                                                    0
                                                }
                                            }
                                            else {
                                                erg = 0
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return erg
        }

    /**
     * Returns the first non-empty governor name found: the two kgsl files, then the current entry
     * of the Mali governor list, then single-line devfreq and platform nodes in a fixed order. It
     * returns null when none answers, and nothing is cached between calls.
     */
    @JvmStatic
    val gpuGovernor: String?
        get() {
            // The first kgsl path is tried, then the trustzone path when the first is empty or
            // missing.
            var governor: String? = FileUtils.readFirstLine("/sys/class/kgsl/kgsl-3d0/devfreq/governor")
            if (governor.isNullOrEmpty()) {
                governor = FileUtils.readFirstLine("/sys/class/kgsl/kgsl-3d0/pwrscale/trustzone/governor")
            }
            if (governor.isNullOrEmpty()) {
                var curGov: Int

                // Mali lists the governors after a "[List]" line as "[index]name" entries
                val lines = FileUtils.readAllLines("/sys/class/misc/mali0/device/dvfs_governor")
                // The Mali file is parsed in two phases. Lines before the "[List]" marker are
                // ignored. After it, "[Current Governor] N" sets the index, and every other line
                // starting with "[" is collected as a candidate.
                val governorsList: ArrayList<String> = ArrayList()
                var foundList = false
                curGov = -1
                lines.forEach {
                    val line: String = it.trim()
                    if (foundList) {
                        if (line.startsWith("[")) {
                            if (line.startsWith("[Current Governor] ")) {
                                // 19 is the length of the "[Current Governor] " prefix including
                                // its space, so "[Current Governor] 2" yields 2. Unparsable text
                                // gives -1 and disables the lookup.
                                curGov = NumberParser.parseInt(line.substring(19), -1)
                            } else {
                                governorsList.add(line)
                            }
                        }
                    }
                    else {
                        if (line.startsWith("[List]")) {
                            foundList = true
                        }
                    }
                }

                // All three are required: the marker, a parsed current index and at least one
                // entry. Otherwise governor stays empty and the devfreq chain runs.
                if (foundList && curGov != -1 && governorsList.size > 0) {
                    // Example: index 2 builds "[2]", so the entry "[2]interactive" yields
                    // "interactive". Entries of four characters or fewer are skipped.
                    val srcGov = "[".plus(curGov).plus("]")
                    for (gov in governorsList) {
                        if (gov.length > 4) {

                            if (gov.startsWith(srcGov)) {
                                governor = gov.substring(srcGov.length)
                                break
                            }
                        }
                    }

                }

            }

            // Each nested read shadows governor and is returned as soon as it is non-empty. A
            // governor found earlier skips the whole chain through the final else.
            if (governor.isNullOrEmpty()) {
                val governor = FileUtils.readFirstLine("/sys/class/devfreq/dfrgx/governor")
                if (governor.isNullOrEmpty()) {
                    val governor = FileUtils.readFirstLine("/sys/devices/platform/omap/pvrsrvkm.0/sgxfreq/governor")
                    if (governor.isNullOrEmpty()) {
                        val governor = FileUtils.readFirstLine("/sys/class/devfreq/gr3d/governor")
                        if (governor.isNullOrEmpty()) {
                            val governor = FileUtils.readFirstLine("/sys/class/devfreq/gk20a.0/governor")
                            if (governor.isNullOrEmpty()) {
                                val governor = FileUtils.readFirstLine("/sys/class/devfreq/devfreq-vpu.0/governor")
                                if (governor.isNullOrEmpty()) {
                                    val governor = FileUtils.readFirstLine("/sys/devices/platform/gpusysfs/gpu_governor")
                                    // The gpusysfs node is also rejected when it reads "-1".
                                    if (!(governor.isNullOrEmpty() || governor == "-1")) {
                                        return governor
                                    }
                                } else {
                                    return governor
                                }
                            } else {
                                return governor
                            }
                        } else {
                            return governor
                        }
                    } else {
                        return governor
                    }
                } else {
                    return governor
                }
            } else {
                return governor
            }

            return null
        }

    /**
     * Current GPU load in percent, or 0 when nothing usable is found. The first read (busySource
     * 0) probes the nodes in order and records the winner. Later reads use only that node and
     * return 0 for out-of-range values.
     */
    val gpuBusy: Int
        @JvmStatic get() {
            var busy: Int
            when (busySource) {
                0 -> {
                    val gpuBusy = FileUtils.readFirstLine("/sys/class/kgsl/kgsl-3d0/gpubusy")!!
                    busy = if (gpuBusy.isNotEmpty()) parseBusyPercent(gpuBusy) else -1
                    // The kgsl node is kept only when it parses to a valid percent. A kgsl sample
                    // with a zero busy count also parses to -1, so it falls through to the Mali
                    // utilization node as well.
                    if (!gpuBusy.isNotEmpty() || busy <= -1) {
                        busy = FileUtils.readIntFromFile("/sys/class/misc/mali0/device/utilization", -1)
                        if (busy in 0..100) {
                            busySource = 2
                        } else {
                            var load = FileUtils.readIntFromFile("/sys/devices/platform/host1x/gk20a.0/load", -1)
                            if (load in 0..1000) {
                                // The load nodes count from 0 to 1000; integer division by 10
                                // gives percent, so 457 becomes 45.
                                busy = Math.round((load / 10).toFloat())
                                busySource = 3
                            } else {
                                load = FileUtils.readIntFromFile("/sys/devices/platform/host1x/gm20b.0/load", -1)
                                if (load in 0..1000) {
                                    busy = Math.round((load / 10).toFloat())
                                    busySource = 4
                                } else {
                                    // Last candidate: a value in 0..100 sets busySource 5 and is
                                    // returned directly.
                                    busy = FileUtils.readIntFromFile("/sys/devices/platform/gpusysfs/gpu_busy", -1)
                                    // No node worked. busySource 6 routes every later read to the
                                    // else branch, which returns 0.
                                    if (busy < 0 || busy > 100) {
                                        busySource = 6
                                        return 0
                                    }
                                    busySource = 5
                                }
                            }
                        }
                    } else {
                        busySource = 1
                    }
                }
                1 -> {
                    // parseBusyPercent yields -1 for an unreadable or zero sample, and this range
                    // check turns that into 0.
                    busy = parseBusyPercent(FileUtils.readFirstLine("/sys/class/kgsl/kgsl-3d0/gpubusy"))
                    if (busy < 0 || busy > 100) {
                        return 0
                    }
                }
                2 -> {
                    busy = FileUtils.readIntFromFile("/sys/class/misc/mali0/device/utilization", -1)
                    if (busy < 0 || busy > 100) {
                        return 0
                    }
                }
                3 -> {
                    var load = FileUtils.readIntFromFile("/sys/devices/platform/host1x/gk20a.0/load", -1)
                    return if (load in 0..1000) {
                        Math.round((load / 10).toFloat())
                    } else {
                        0
                    }
                }
                4 -> {
                    var load = FileUtils.readIntFromFile("/sys/devices/platform/host1x/gm20b.0/load", -1)
                    return if (load in 0..1000) {
                        Math.round((load / 10).toFloat())
                    } else {
                        0
                    }
                }
                5 -> {
                    busy = FileUtils.readIntFromFile("/sys/devices/platform/gpusysfs/gpu_busy", -1)
                    if (busy < 0 || busy > 100) {
                        return 0
                    }
                }
                else -> return 0
            }
            return busy
        }

    // The kgsl gpubusy file holds "busy total"; returns the busy share in percent or -1.
    private fun parseBusyPercent(gpubusy: String?): Int {
        // Any exception while splitting, including a null input, leaves values null, so the result
        // is -1.
        var values: Array<String>? = null
        try {
            values = gpubusy!!.split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        } catch (e: Exception) {
        }

        var busy = -1
        // At least two fields are needed; any extra fields are ignored.
        if (values != null && values.size > 1) {
            var used: Long = 0
            var total: Long = 0
            // If either number fails to parse, its zero default leads to -1 below.
            try {
                used = java.lang.Long.parseLong(values[0])
                total = java.lang.Long.parseLong(values[1])
            } catch (e: NumberFormatException) {
            }

            // A zero busy or total count gives -1 rather than 0 percent. Otherwise the ratio is
            // rounded, so "300 1000" gives 30 and "1 3" gives 33.
            busy = if (used != 0.toLong() && total != 0.toLong()) {
                Math.round(used.toFloat() * 100.0f / total.toFloat())
            } else {
                -1
            }
            // Ratios above 100 percent, such as "5 4" (125), are reported as -1.
            if (busy !in 0..100) {
                busy = -1
            }
        }
        return busy
    }

    /**
     * Reading divided by 1000, with the same probe-and-cache scheme as gpuClockMhz. Example:
     * 850000 from the Mali node gives 850.
     */
    @JvmStatic
    val gpuVoltage: Int
        get() {
            var erg: Int
            when (voltageSource) {
                0 -> {
                    var value = FileUtils.readIntFromFile("/sys/class/misc/mali0/device/vol", -1)
                    if (value > -1) {
                        value /= 1000
                        voltageSource = 1
                        erg = value
                    } else {
                        value = FileUtils.readIntFromFile("/sys/devices/platform/gpusysfs/gpu_voltage", -1)
                        if (value > -1) {
                            value /= 1000
                            voltageSource = 2
                            erg = value
                        }
                        else {
                            // When neither node is readable, voltageSource 3 stops further probing
                            // and every later call returns 0.
                            voltageSource = 3
                            erg = 0
                        }
                    }
                }
                // Cached reads default to 0, so a missing node gives 0.
                1 -> erg = FileUtils.readIntFromFile("/sys/class/misc/mali0/device/vol", 0) / 1000
                2 -> erg = FileUtils.readIntFromFile("/sys/devices/platform/gpusysfs/gpu_voltage", 0) / 1000
                else -> erg = 0
            }
            return erg
        }

    /**
     * Reads only the stored string written by detectVulkanVersion. It is empty when that method
     * never ran, or when the context is null.
     */
    @JvmStatic
    fun getVulkanVersion(context: Context?): String {
        return context?.let { PreferenceStore.getInstance(context, "_LastScore").getString(vulkanVersionKey, "") } ?: ""
    }

    /**
     * A stored false and an unknown value look the same, so this re-reads the store on every call
     * until the flag is true.
     */
    @JvmStatic
    fun isAepSupported(context: Context): Boolean {
        if (!aepSupported) {
            aepSupported = PreferenceStore.getInstance(context, "_LastScore").getBoolean(aepSupportedKey, false);
        }
        return aepSupported
    }

    /**
     * Reloads glEsVersion from the store when unknown, then compares the major version first and
     * the minor only when the majors are equal. Example: 0x30001 gives major 3 and minor 1, so (3,
     * 0) and (2, 5) are true and (3, 2) is false. An unknown version of 0 passes only (0, 0).
     */
    @JvmStatic
    fun isGlEsVersionAtLeast(context: Context, major: Int, minor: Int): Boolean {
        if (glEsVersion <= 0) {
            glEsVersion = PreferenceStore.getInstance(context, "_LastScore").getInt(glEsVersionKey, 0)
        }
        val version2 = 0XFFFF0000.toInt() and glEsVersion shr 16
        // Infix and and shr bind left to right, so the mask applies before the shift. Here the
        // comparison binds looser than and, so the low 16 bits are what is compared with minor.
        return version2 > major || version2 == major && glEsVersion and 0XFFFF >= minor
    }

    /**
     * Same reload pattern as isAepSupported; detectVulkanSupport is what writes the stored flag.
     */
    @JvmStatic
    fun isVulkanSupported(context: Context): Boolean {
        if (!vulkanSupported) {
            vulkanSupported = PreferenceStore.getInstance(context, "_LastScore").getBoolean(vulkanSupportedKey, false)
        }
        return vulkanSupported
    }

    /**
     * Restores vendor and renderer from the store into their fields, then returns true only when
     * both are still missing. Having either one counts as captured.
     */
    @JvmStatic
    fun isGpuInfoEmpty(context: Context): Boolean {
        if (gpuVendor.isNullOrEmpty())
            gpuVendor = PreferenceStore.getInstance(context, "_LastScore").getString(gpuVendorKey, null)
        if (gpuRenderer.isNullOrEmpty())
            gpuRenderer = PreferenceStore.getInstance(context, "_LastScore").getString(gpuRendererKey, null)
        return gpuVendor.isNullOrEmpty() && gpuRenderer.isNullOrEmpty()
    }

    // GLInfoActivity has to run while no renderer info has been captured yet
    @JvmStatic
    fun shouldShowGlInfo(context: Context): Boolean = isGpuInfoEmpty(context)

    /**
     * Checks the AEP feature flag only on Lollipop or later and with a context, then caches and
     * persists the answer. Otherwise nothing changes.
     */
    @JvmStatic
    fun checkAepSupport(context: Context?) {
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val pm = context.packageManager
            if (pm != null) {
                aepSupported = pm.hasSystemFeature("android.hardware.opengles.aep")
                PreferenceStore.getInstance(context, "_LastScore").putBoolean(aepSupportedKey, aepSupported)
            }
        }
    }
}
