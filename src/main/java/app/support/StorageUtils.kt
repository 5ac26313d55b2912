/*
 * Reports storage capacity and finds storage mount points on Android. Capacity getters build a
 * StatFs on a chosen directory and multiply block size by the total or available block count, or
 * on API 26+ ask StorageStatsManager about the default volume. External-card discovery calls
 * StorageManager's getVolumePaths through reflection, keeping the platform StorageManager and the
 * longest path list seen in private fields, while getStoragePaths merges /mnt/sdcard, vold.fstab
 * entries and df output read through a shell. Most failures are swallowed and turned into 0 or -1
 * sizes, null, empty strings or partial lists.
 */
package app.support

import android.annotation.TargetApi
import android.app.usage.StorageStatsManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.text.format.Formatter
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.io.LineNumberReader
import java.lang.reflect.Method
import java.util.UUID
import java.util.regex.Pattern

/**
 * 功能：硬盘信息
 */
object StorageUtils {
    /**
     * 总内存
     */
    @JvmStatic
    val rootTotalBytes: Long get() {
        // A missing path makes StatFs throw; the exception is swallowed and 0 is returned.
        // Example: a block size of 4096 and 1,000,000 blocks give 4,096,000,000 bytes.
        var total: Long = 0
        try {
            val sf = StatFs("/")
            // Above API 17 the Long getters are used. Below it, blockCount.toLong() makes the
            // multiplication run in Long, so large volumes do not wrap around Int's range.
            total = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                sf.blockSizeLong * sf.blockCountLong
            } else {
                sf.blockSize * sf.blockCount.toLong()
            }
        } catch (ignored: Exception) {
        }
        return total
    }

    /**
     * 系统内存
     */
    @JvmStatic
    val systemTotalBytes: Long get() {
        // Measures the partition that holds the system root directory, and returns 0 when StatFs
        // fails.
        var total: Long = 0
        val path = Environment.getRootDirectory().absolutePath
        if (path != null) {
            try {
                val sf = StatFs(path)
                total = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    sf.blockSizeLong * sf.blockCountLong
                } else {
                    sf.blockSize * sf.blockCount.toLong()
                }
            } catch (ignored: Exception) {
            }
        }
        return total
    }

    /**
     * Free bytes on the data partition, counted as availableBlocks, which are the blocks usable by
     * apps. Returns 0 when StatFs fails.
     */
    @JvmStatic
    val dataAvailableBytes: Long get() {
        var total: Long = 0
        val path = Environment.getDataDirectory().absolutePath
        if (path != null) {
            try {
                val sf = StatFs(path)
                total = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    sf.blockSizeLong * sf.availableBlocksLong
                } else {
                    sf.blockSize * sf.availableBlocks.toLong()
                }
            } catch (ignored: Exception) {
            }
        }
        return total
    }

    /**
     * 内存 Data总量
     */
    @JvmStatic
    val dataTotalBytes: Long get() {
        // Starts at -1, so a StatFs failure returns -1 rather than the 0 that the getters above
        // return.
        var total: Long = -1
        val path = Environment.getDataDirectory().absolutePath
        if (path != null) {
            try {
                val sf = StatFs(path)
                total = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    sf.blockSizeLong * sf.blockCountLong
                } else {
                    sf.blockSize * sf.blockCount.toLong()
                }
            } catch (ignored: Exception) {
            }
        }
        return total
    }

    @JvmStatic
    val expandDirectoryPath: String?
        get() {
            // A null or blank cached value triggers a fresh lookup. A path that is found is stored
            // in expandDirectoryCache and returned on later calls without reflection.
            if (expandDirectoryCache == null || expandDirectoryCache!!.isBlank()) {
                try {
                    val getExpandDirectory: Method
                    // Looks up a public no-argument getExpandDirectory on Environment by
                    // reflection and invokes it statically with a null receiver. If the lookup or
                    // the call throws, null is returned and the cache stays unset, so the next
                    // call tries again.
                    getExpandDirectory = Class.forName("android.os.Environment").getMethod("getExpandDirectory")
                    getExpandDirectory.isAccessible = true
                    val `object` = getExpandDirectory.invoke(null)
                    if (`object` is File) {
                        expandDirectoryCache = `object`.absolutePath
                        return expandDirectoryCache
                    } else {
                        // A result that is not a File clears the cache, so the lookup is repeated
                        // on every call.
                        expandDirectoryCache = null
                        return null
                    }
                } catch (e: Throwable) {
                    return null
                }
            } else {
                return expandDirectoryCache
            }
        }

    @JvmStatic
    val expandTotalBytes: Long get() {
        // Sizes the directory given by expandDirectoryPath. Returns 0 when there is no such path
        // or StatFs fails; expandAvailableBytes below follows the same pattern for free blocks.
        var total: Long = 0
        val path = expandDirectoryPath
        if (path != null) {
            try {
                val sf = StatFs(path)
                total = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    sf.blockSizeLong * sf.blockCountLong
                } else {
                    sf.blockSize * sf.blockCount.toLong()
                }
            } catch (ignored: Exception) {
            }
        }
        return total
    }

    @JvmStatic
    val expandAvailableBytes: Long get() {
        var total: Long = 0
        val path = expandDirectoryPath
        if (path != null) {
            try {
                val sf = StatFs(path)
                total = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    sf.blockSizeLong * sf.availableBlocksLong
                } else {
                    sf.blockSize * sf.availableBlocks.toLong()
                }
            } catch (ignored: Exception) {
            }
        }
        return total
    }

    /**
     * 外部存储不可移除时，返回其路径作为内置存储路径
     */
    @JvmStatic
    val internalStoragePath: String?
        get() {
            var path: String? = null
            // Only a non-removable primary external storage counts as internal. When it is
            // removable the getter returns null, and the pre-API-26 branches of
            // getInternalTotalBytes and getInternalAvailableBytes then keep their -1 and 0
            // defaults.
            val absolute = !Environment.isExternalStorageRemovable()
            if (absolute) {
                path = Environment.getExternalStorageDirectory().absolutePath
            }
            return path
        }

    @JvmStatic
    fun getExternalStoragePath(context: Context): String? {
        var storagePath: String? = null
        val internalPath = internalStoragePath
        val removable = Environment.isExternalStorageRemovable()
        // Volumes are searched only when primary external storage is non-removable; otherwise null
        // is returned straight away.
        if (!removable) {
            val paths = getVolumePaths(context)
            if (paths != null) {
                // Takes the first volume path that differs from the internal path, ignoring case.
                // Example: volume paths [/storage/emulated/0, /storage/sd1] with internal path
                // /storage/emulated/0 give /storage/sd1.
                for (path in paths) {
                    if (!path.equals(internalPath, ignoreCase = true)) {
                        Logger.info("111::", path)
                        // Marks the shared StorageHelper as having external storage. This method
                        // only ever sets the flag to true.
                        StorageHelper.instance.setHasExternalStorage(true)
                        storagePath = path
                        break
                    }
                }
            }
        }
        return storagePath
    }

    @JvmStatic
    fun getInternalTotalBytes(context: Context?): Long {
        var total: Long = -1
        if (context != null) {
            // From API 26 the total comes from StorageStatsManager for the default volume; earlier
            // it comes from StatFs over internalStoragePath. A result of -1 means there was no
            // context, no internal path, or a StatFs failure.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val storageStatsManager = context.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager
                total = storageStatsManager.getTotalBytes(StorageManager.UUID_DEFAULT)
            } else {
                val path = internalStoragePath
                if (path != null) {
                    try {
                        val sf = StatFs(path)
                        total = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            sf.blockSizeLong * sf.blockCountLong
                        } else {
                            sf.blockSize * sf.blockCount.toLong()
                        }
                    } catch (ignored: Exception) {
                    }
                }
            }
        }
        return total
    }

    @JvmStatic
    fun getExternalTotalBytes(context: Context?): Long {
        var total: Long = -1
        if (context != null) {
            // The card path comes from getExternalStoragePath, which also sets the StorageHelper
            // flag as a side effect. Returns -1 when no card path is found.
            val path = getExternalStoragePath(context)
            if (path != null) {
                try {
                    val sf = StatFs(path)
                    total = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        sf.blockSizeLong * sf.blockCountLong
                    } else {
                        sf.blockSize * sf.blockCount.toLong()
                    }
                } catch (ignored: Exception) {
                }
            }
        }
        return total
    }

    /**
     * 内存可用
     */
    @JvmStatic
    fun getInternalAvailableBytes(context: Context?): Long {
        var available: Long = 0
        if (context != null) {
            // Uses the same branch choice as getInternalTotalBytes but counts free bytes, and
            // returns 0 rather than -1 when nothing can be measured.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val storageStatsManager = context.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager
                available = storageStatsManager.getFreeBytes(StorageManager.UUID_DEFAULT)
            } else {
                val path = internalStoragePath
                if (path != null) {
                    try {
                        val sf = StatFs(path)
                        available = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            sf.blockSizeLong * sf.availableBlocksLong
                        } else {
                            sf.blockSize * sf.availableBlocks.toLong()
                        }
                    } catch (ignored: Exception) {
                    }
                }
            }
        }
        return available
    }

    @JvmStatic
    fun getExternalAvailableBytes(context: Context?): Long {
        var available: Long = 0
        if (context != null) {
            // Returns 0 when there is no context, no secondary volume path, or StatFs fails.
            val path = getExternalStoragePath(context)
            if (path != null) {
                try {
                    val sf = StatFs(path)
                    available = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        sf.blockSizeLong * sf.availableBlocksLong
                    } else {
                        sf.blockSize * sf.availableBlocks.toLong()
                    }
                } catch (ignored: Exception) {
                }
            }
        }
        return available
    }

    /**
     * 利用反射机制，获取所有挂载的内存卡(现在问题：挂载的数据是根据getVolumePath的返回值返回的,且没有状态值【就是没有是否已经挂载】)
     */
    @JvmStatic
    fun getVolumePaths(context: Context?): Array<String>? {
        var paths: Array<String>? = null
        if (context != null) {
            // Each reflective step is guarded separately, so a missing class or method leaves
            // mGetVolumePaths null and the method returns null.
            var c: Class<*>? = null
            try {
                c = Class.forName("android.os.storage.StorageManager")
            } catch (ignored: Exception) {
            }
            var mGetVolumePaths: Method? = null
            if (c != null) {
                try {
                    mGetVolumePaths = c.getMethod("getVolumePaths")
                    if (mGetVolumePaths != null) {
                        try {
                            mGetVolumePaths.isAccessible = true
                        } catch (ignored: Exception) {
                        }
                    }
                } catch (ignored: Exception) {
                }
            }
            if (mGetVolumePaths != null) {
                try {
                    // The platform StorageManager is fetched once and kept in the shared field for
                    // later calls.
                    if (storageManager == null) {
                        storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
                    }
                    val `object` = mGetVolumePaths.invoke(storageManager)
                    if (`object` is Array<*>) {
                        paths = `object` as Array<String>?
                        if (paths != null) {
                            for (path in paths) {
                                Logger.verbose(TAG, "getVolumePath:: $path")
                            }
                            // The cache is replaced only by a list at least as long as the cached
                            // one, and the cached list is what gets returned. Example: with 2
                            // paths cached, a call that finds 1 still returns the 2-entry list,
                            // while a call that finds 3 replaces it.
                            if (volumePathsCache == null || paths.size >= volumePathsCache!!.size) {
                                volumePathsCache = paths
                            }
                            paths = volumePathsCache
                        }
                    }
                } catch (e: Exception) {
                    // Reflection and cast failures are logged rather than thrown.
                    Logger.warn(TAG, "getVolumePath::", e)
                }
            }
        }
        return paths
    }

    @JvmStatic
    @TargetApi(Build.VERSION_CODES.N)
    fun getVolumeList(mode: Int, flags: Int): Array<StorageVolume>? {
        // Looks up a static getVolumeList(int, int) on StorageManager and invokes it with a null
        // receiver.
        var volumes: Array<StorageVolume>? = null
        var c: Class<*>? = null
        try {
            c = Class.forName("android.os.storage.StorageManager")
        } catch (ignored: Exception) {
        }
        var mGetVolumeList: Method? = null
        if (c != null) {
            try {
                // A missing method only leaves mGetVolumeList null, but any other lookup error
                // returns null at once.
                mGetVolumeList = c.getMethod("getVolumeList", Integer.TYPE, Integer.TYPE)
            } catch (ignored: NoSuchMethodException) {
            } catch (ignored: Exception) {
                return volumes
            }
        }
        if (mGetVolumeList != null) {
            try {
                // A failed invoke or cast leaves the result null.
                volumes = mGetVolumeList.invoke(null, mode, flags) as Array<StorageVolume>
            } catch (ignored: Exception) {
            }
        }
        return volumes
    }

    /**
     * android获取SD卡和挂载点路径
     *
     * @return 挂载点路径列表，最少一项
     */
    fun getStoragePaths(): List<String?> {
        // Collects candidate paths in this order: /mnt/sdcard if it is a directory, then
        // vold.fstab mount points confirmed by df, then /Removable/MicroSD moved to the end. When
        // nothing was found, the primary external storage directory is added.
        val storagePaths = ArrayList<String?>()
        var mounts: File
        try {
            mounts = File("/mnt/sdcard")
            if (mounts.isDirectory && mounts.exists()) {
                storagePaths.add(mounts.absolutePath)
            }
        } catch (ignored: Exception) {
        }
        try {
            // The df output is read before vold.fstab so that each fstab mount point can be
            // checked against the mounted paths.
            val mountList = readMountPaths()
            try {
                var tempPath: String
                val inputStream = FileInputStream("/etc/vold.fstab")
                val isr = InputStreamReader(inputStream)
                val buff = LineNumberReader(isr)
                // Reads at most 99 lines of vold.fstab, stopping early at end of file.
                for (i in 1..99) {
                    tempPath = buff.readLine() ?: break
                    try {
                        val line = tempPath.trim { it <= ' ' }
                        if (line.startsWith("dev_mount")) {
                            // Splits on single spaces, so the third field is the mount point only
                            // when fields are separated by exactly one space. Example: 'dev_mount
                            // sdcard /mnt/sdcard auto /devices/x' gives /mnt/sdcard, which is
                            // skipped here because it is already in the list.
                            val lines = line.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            if (lines.size > 3 && !storagePaths.contains(lines[2])) {
                                val tmpFPath = File(lines[2])
                                if (tmpFPath.isDirectory && tmpFPath.exists()) {
                                    val path = tmpFPath.absolutePath
                                    //判断是否存在
                                    val stat = StatFs(path)
                                    // A path is kept only when it has at least one block and
                                    // exactly equals a path read from df.
                                    if (stat.blockCount > 0) {
                                        for (mountPath in mountList) {
                                            if (mountPath.matches(path)) {
                                                storagePaths.add(path)
                                                break
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (ignored: Exception) {
                    }
                }
                buff.close()
            } catch (ignored: Exception) {
            }
            mounts = File("/Removable/MicroSD")
            if (mounts.isDirectory && mounts.exists()) {
                // Removing before adding keeps a single copy and places it last.
                storagePaths.remove("/Removable/MicroSD")
                storagePaths.add("/Removable/MicroSD")
            }
            // This fallback runs only when no exception escaped the steps above.
            if (storagePaths.size < 1) {
                val p = Environment.getExternalStorageDirectory()
                storagePaths.add(p.absolutePath)
            }
        } catch (ignored: Exception) {
        }
        return storagePaths
    }

    //通过 df 命令读取挂载路径
    private fun readMountPaths(): List<MountPath> {
        // Runs df through an interactive sh. The commands are written to stdin, the stream is
        // closed, and the process is awaited before stdout is read.
        val mountPathLines = ArrayList<MountPath>()
        try {
            val process = Runtime.getRuntime().exec("sh")
            val out = DataOutputStream(process.outputStream)
            out.writeBytes("df\n")
            out.writeBytes("exit\n")
            out.flush()
            out.close()
            process.waitFor()
            val `in` = DataInputStream(process.inputStream)
            var inline: String
            var columns: Array<String>
            var pathItem: String
            var splitPosition: Int
            while (true) {
                inline = `in`.readLine() ?: break
                // Lines of 10 characters or fewer are ignored.
                if (inline.length > 10) {
                    if (!inline.startsWith("/mnt/")) {
                        // Lines that do not start with /mnt/ are split on whitespace, and the last
                        // column is taken when there are 5 or 6 columns; other column counts are
                        // skipped. Example: 'tmpfs 1.8G 0 1.8G 4096 /dev' gives /dev.
                        columns = inline.trim { it <= ' ' }.split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        if (columns.size == 5) {
                            pathItem = columns[4]
                            val mp = MountPath()
                            mp.setPath(pathItem)
                            mountPathLines.add(mp)
                        } else if (columns.size == 6) {
                            pathItem = columns[5]
                            val mp = MountPath()
                            mp.setPath(pathItem)
                            mountPathLines.add(mp)
                        }
                    } else {
                        // For /mnt/ lines the path is the text before the first colon, or else
                        // before the first run of three spaces. Example: '/mnt/sdcard: 3.2G total'
                        // gives /mnt/sdcard. A separator at position 0, or none at all, skips the
                        // line.
                        splitPosition = inline.indexOf(":")
                        if (splitPosition < 0) {
                            splitPosition = inline.indexOf("   ")
                        }
                        if (splitPosition > 0) {
                            pathItem = inline.substring(0, splitPosition)
                            val mp = MountPath()
                            mp.setPath(pathItem)
                            mountPathLines.add(mp)
                        }
                    }
                }
            }
        } catch (ignored: Exception) {
        }
        return mountPathLines
    }

    @JvmStatic
    fun logStorageVolumes(context: Context): FloatArray {
        // Only writes logs. On API 26+ each volume's free and total bytes are logged raw, in whole
        // gibibytes, and as formatted sizes; below API 26 nothing is logged. The returned array is
        // the same constant pair in every case.
        try {
            val storageManager = context
                .getSystemService(Context.STORAGE_SERVICE) as StorageManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val storageStatsManager = context
                    .getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager
                val volumeList = storageManager.storageVolumes
                for (volume in volumeList) {
                    val uuidStr = volume.uuid
                    Logger.debug(TAG, "uuidStr: $uuidStr ")
                    Logger.debug(TAG, "uuid: " + StorageManager.UUID_DEFAULT + " ")
                    // A null volume UUID is mapped to UUID_DEFAULT, and other UUIDs are parsed
                    // with UUID.fromString. A parse or query failure ends the loop through the
                    // catch below.
                    val uuid = if (uuidStr == null) StorageManager.UUID_DEFAULT else UUID.fromString(uuidStr)
                    Logger.debug(TAG, "uuidStr: $uuidStr ")
                    val availableSizeInBytes = storageStatsManager.getFreeBytes(uuid)
                    val totalBytes = storageStatsManager.getTotalBytes(uuid)
                    Logger.debug(TAG, "totalBytes: " + totalBytes +
                            " || availableSizeInBytes: " + availableSizeInBytes)
                    // Each division truncates, so 64,000,000,000 bytes are logged as 59.
                    Logger.debug(TAG, "totalBytes: " + totalBytes / 1024 / 1024 / 1024 +
                            " || availableSizeInBytes: " + availableSizeInBytes / 1024 / 1024 / 1024)
                    val log = ("availableSizeInBytes:"
                            + Formatter.formatShortFileSize(context, availableSizeInBytes)
                            + " totalBytes:" + Formatter.formatShortFileSize(context, totalBytes))
                    Logger.debug(TAG, "storageVolume \"" + volume.getDescription(context) + "\" - " + log)
                }
            }
        } catch (e: Exception) {
            Logger.error(TAG, "", e)
        }
        return floatArrayOf(1f, 2f)
    }

    /**
     * 根据存储分区所在物理容量区间来选择分区进行存储
     * 存储分区的可用容量需大于存储分区的总容量的4分之1
     * @param context
     * @param totalGB 总容量
     * @param scores 物理容量区间的边界值
     * @param types 根据总容量所在的物理容量区间取得什么返回值
     * @return totalGB 所在区间对应的 types 项，不满足条件时为空字符串
     */
    @JvmStatic
    fun selectTypeByScore(context: Context?, totalGB: Int = 0, scores: ArrayList<Int?> = arrayListOf(), types: ArrayList<String> = arrayListOf()): String {
        var retType = ""
        // A non-positive totalGB returns an empty string without measuring storage.
        if (totalGB > 0) {
            val internalTotalGB: Long = getInternalTotalBytes(context)
            val internalAvailable: Long = getInternalAvailableBytes(context)
            //计算内部分区的可用容量占比
            val ratioAvailable = internalAvailable.toFloat() / internalTotalGB.toFloat()
            // Internal free space must exceed a quarter of the internal total. Example: 20 GB free
            // of 64 GB is 0.31, so a type is chosen, while 10 of 64 is 0.16 and gives an empty
            // string. With no context the total is -1 and free space is 0, so the ratio is not
            // above 0.25 and the result is empty.
            if (ratioAvailable > 0.25f) {
                //内部存储可用 大于 4分之1的内部空间容量
                if (scores.isNotEmpty() && types.isNotEmpty() && (scores.size == types.size)) {
                    val conditionScores = arrayListOf<Int>()
                    // Counts the bounds strictly below totalGB and uses that count minus one as
                    // the index into types, which matches the interval only when scores are
                    // ascending. Example: scores [32, 64, 128], types [a, b, c] and totalGB 100
                    // give two bounds, index 1, type b; totalGB 32 gives none and an empty string.
                    // A null score throws on the !!.
                    for (score in scores) {
                        if (score!! < totalGB) {
                            conditionScores.add(score)
                        }
                    }
                    val index = conditionScores.size - 1
                    if (index >= 0) retType = types[index]
                }
            } else {
                retType = ""
            }
        }
        return retType
    }

    /**
     * 根据块设备名称判断存储类型
     */
    @JvmStatic
    fun getStorageType(context: Context?): String {
        //列出块设备
        val blocks = CommandUtil.runLines("ls", blockDevicePath)
        // The check for sda comes first, so a listing with both sda and mmc names gives UFS. A
        // listing with neither gives an empty string.
        if (blocks.any { it.contains("sda") }) return "UFS"
        if (blocks.any { it.contains("mmc") }) return "eMMC"
        return ""
    }

    fun readScsiDevices(): List<ScsiDevice> {
        val scsiDevices = ArrayList<ScsiDevice>()
        val scsiInfoLines = FileUtils.readAllLines(scsiFilePath)
        // Each match is a lazy key up to ': ' followed by a lazy value up to the next space.
        // Example: 'Host: scsi0 Channel: 00 Id: 00 Lun: 00' matches Host, Channel and Id, but not
        // Lun, whose value has no trailing space.
        val pattern = Pattern.compile("(.*?): (.*?) ")
        var scsiId: String? = null
        var model: String? = null
        for (line in scsiInfoLines) {
            val m = pattern.matcher(line)
            while (m.find()) {
                val key = m.group(1)
                val value = m.group(2)
                if ("Host".equals(key, ignoreCase = true)) {
                } else if ("Channel".equals(key, ignoreCase = true)) {
                } else if ("Id".equals(key, ignoreCase = true)) scsiId = value else if ("Vendor".equals(key, ignoreCase = true)) {
                } else if ("Model".equals(key, ignoreCase = true)) {
                    model = value
                    // Once a Model value is found, the rest of that line is left unscanned. scsiId
                    // and model keep their values across the following lines.
                    break
                }
            }
        }
        return scsiDevices
    }

    //df 输出中的一个挂载路径
    class MountPath {
        @JvmField
        var Path: String? = null
        /**
         * Uses an exact, case-sensitive comparison, so an unset Path never matches.
         */
        fun matches(path: String): Boolean {
            try {
                if (path == Path) {
                    return true
                }
            } catch (ignored: Exception) {
            }
            return false
        }

        fun setPath(path: String) {
            Path = path
        }
    }

    /**
     * Holds the five fields of one SCSI device entry as strings.
     */
    class ScsiDevice(val host: String, val channel: String, val scsiid: String, val vendor: String, val model: String)

    private val TAG = StorageUtils::class.java.simpleName

    /**
     * Filled in by getVolumePaths and reused after that.
     */
    private var storageManager: StorageManager? = null
    /**
     * The longest volume path list seen so far by getVolumePaths.
     */
    private var volumePathsCache: Array<String>? = null
    /**
     * Set by expandDirectoryPath; a null or blank value means the lookup runs again.
     */
    private var expandDirectoryCache: String? = null
    /**
     * The file read by readScsiDevices.
     */
    private var scsiFilePath = "/proc/scsi/scsi"
    const val fsPattern = "/proc/fs/*"
    /**
     * The directory listed by getStorageType.
     */
    private var blockDevicePath = "/sys/class/block"
}
