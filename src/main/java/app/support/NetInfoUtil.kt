/*
 * Answers network questions for Android callers: whether any, Wi-Fi or cellular connection is up,
 * which transport or mobile generation is active, the local IPv4, IPv6 and hardware addresses, the
 * operator, the Wi-Fi SSID and signal, and which Wi-Fi features the device declares. Connection
 * queries use NetworkCapabilities on API 23 and later and the deprecated NetworkInfo before that.
 * Address lookups walk NetworkInterface enumerations. Every public method is stateless and returns
 * an empty string, 0 or false instead of throwing. getNetworkType hands cellular cases to
 * getMobileGeneration, which may probe for 5G through isNrConnected.
 */
package app.support

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import com.example.commonutil.R
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Enumeration
import java.util.Locale

/**
 * 提供网络状态的查询的支持工具包
 *
 */
object NetInfoUtil {
    /**
     * Log tag passed to Logger.error by the address and SSID lookups.
     */
    private val TAG: String = NetInfoUtil::class.java.simpleName

    /**
     * Returns a fixed proxy host only when the active network is mobile and its lowercased extra
     * info contains one of the listed wap names. Wi-Fi, other network types, missing extra info
     * and no active network all give an empty string.
     */
    @JvmStatic
    fun getApnProxy(context: Context): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // NetWorkInfo得到手机当前的网络状态和网络类型
        val activeNetwork = cm.activeNetworkInfo
        if (activeNetwork != null) {
            when (activeNetwork.type) {
                ConnectivityManager.TYPE_WIFI -> return ""
                ConnectivityManager.TYPE_MOBILE -> {
                    val extraInfo = activeNetwork.extraInfo
                    if (extraInfo != null) {
                        val value = extraInfo.lowercase(Locale.getDefault())
                        // Checks run in order, so a value containing both cmwap and ctwap yields
                        // the first host.
                        if (value.contains("cmwap") || value.contains("3gwap") || value.contains("uniwap")) {
                            return "10.0.0.172"
                        } else if (value.contains("ctwap")) {
                            return "10.0.0.200"
                        }
                    }
                    return ""
                }
                else -> return ""
            }
        } else {
            // 如果手机未获得网络则返回一个空的字符串
            return ""
        }
    }

    /**
     * 检查网络状态并弹出相应提示
     * @param pContext 上下文
     * @return 是否有可用的网络
     */
    @JvmStatic
    fun checkNetworkOrToast(pContext: Context): Boolean {
        // The toast appears only on failure, but the result is returned either way so callers can
        // still branch on it.
        val isConnected = isNetworkConnected(pContext)
        if (!isConnected) {
            ToastHelper.show(pContext, R.string.network_error)
        }
        return isConnected
    }

    /**
     * 获取IP地址 ipv4
     *
     * @param context 上下文
     * @return 获取IPv4地址
     */
    @JvmStatic
    fun getIpv4Address(context: Context): String {
        // Stays empty unless one of the two paths below finds an address; any exception is logged
        // and the empty string is returned.
        var ipAddress = ""
        try {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

            // With Wi-Fi enabled the address is read from WifiInfo as a packed int, which is
            // formatted with the low byte as the first octet.
            if (wifiManager.isWifiEnabled) {
                // Wi-Fi adapter is ON
                val wifiInfo = wifiManager.connectionInfo
                val ipint = wifiInfo.ipAddress
                // Zero is taken as no assigned address, so the result stays empty.
                if (ipint != 0) {
                    ipAddress = "${ipint and 0xff}.${ipint shr 8 and 0xff}.${ipint shr 16 and 0xff}.${ipint shr 24 and 0xff}"
                }
            } else {
                // When isWifiEnabled is false but the state still reads enabled or enabling, the
                // code falls back to scanning the interfaces.
                val wifiState = getWifiState2(context)
                if (wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING) {
                    val networkInterfaces = NetworkInterface.getNetworkInterfaces()
                    // Both loops stop once an address is set, so the result is the first
                    // non-loopback IPv4 address in enumeration order.
                    while (networkInterfaces.hasMoreElements() && ipAddress.isEmpty()) {
                        val networkInterface = networkInterfaces.nextElement()
                        val enumIpAddr = networkInterface.inetAddresses
                        while (enumIpAddr.hasMoreElements() && ipAddress.isEmpty()) {
                            val inetAddress = enumIpAddr.nextElement()
                            if (inetAddress.isLoopbackAddress || inetAddress !is Inet4Address) {
                                continue
                            }
                            // ipv4格式
                            ipAddress = inetAddress.getHostAddress()
                        }
                    }
                }
            }

        } catch (e: Exception) {
            Logger.error(TAG, "getHostIp ", e)
        }
        return ipAddress
    }

    /**
     * 获取IP地址 ipv6
     * @param context 上下文
     * @return 获取IPv6地址
     */
    @JvmStatic
    fun getIpv6Address(context: Context): String {
        // Unlike getIpv4Address there is no WifiManager path: the scan runs only while the Wi-Fi
        // state is enabled or enabling, and otherwise the result stays empty.
        var ipAddress = ""
        try {
            val wifiState = getWifiState2(context)
            if (wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING) {
                val networkInterfaces = NetworkInterface.getNetworkInterfaces()
                // Only loopback addresses are skipped, so the first IPv6 address of any other
                // kind, in enumeration order, is returned.
                while (networkInterfaces.hasMoreElements() && ipAddress.isEmpty()) {
                    val networkInterface = networkInterfaces.nextElement()
                    val enumIpAddr = networkInterface.inetAddresses
                    while (enumIpAddr.hasMoreElements() && ipAddress.isEmpty()) {
                        val inetAddress = enumIpAddr.nextElement()
                        if (inetAddress.isLoopbackAddress || inetAddress !is Inet6Address) {
                            continue
                        }
                        // ipv6格式
                        ipAddress = inetAddress.getHostAddress()
                    }
                }
            }
        } catch (e: Exception) {
            Logger.error(TAG, "getHostIp ", e)
        }

        return ipAddress
    }

    /**
     * 获取MAC地址
     * @param context 上下文
     * @return 获取Mac地址
     */
    @JvmStatic
    @SuppressLint("HardwareIds")
    fun getMacAddress(context: Context?): String {
        // A null context gives an empty string before any lookup.
        if (context == null) {
            return ""
        }
        var macAddress: String?
        try {
            // From API 24 the interface-address route is tried first, and the all-interfaces scan
            // runs only if that route returned empty; earlier versions read WifiInfo.macAddress.
            macAddress = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Android 7.0 之后需要进行适配,先尝试使用设备IP解析获取MAC
                var ipResult = getMacFromIp()
                if (ipResult.isEmpty()) {
                    // 如果之前没拿到再试一次
                    ipResult = getMacFromInterfaces()
                }
                ipResult
            } else {
                val wifiMan =
                    context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                val wifiInfo = wifiMan?.connectionInfo
                wifiInfo?.macAddress ?: ""
            }
        } catch (e: Exception) {
            // A failure from either route becomes an empty string.
            macAddress = ""
        }
        // A null from the platform getter is mapped to empty, so the caller gets a non-null
        // string.
        return if (macAddress == null) "" else macAddress
    }

    /**
     * Picks a non-loopback local address, resolves it back to the interface that owns it, and
     * formats that interface's hardware address as uppercase, colon-separated hex. Any exception
     * is logged and gives an empty string.
     */
    @JvmStatic
    fun getMacFromIp(): String {
        var address: String
        // Calls are serialised on the class object, and address is reset inside the lock for each
        // call.
        synchronized(NetInfoUtil::class.java) {
            address = ""
            try {
                val en: Enumeration<NetworkInterface>? = NetworkInterface.getNetworkInterfaces()
                if (en != null) {
                    // The loops never stop early, so address ends as the last non-loopback address
                    // found across all interfaces.
                    while (en.hasMoreElements()) {
                        val netInterface = en.nextElement()
                        val enumIpAddr = netInterface.inetAddresses
                        while (enumIpAddr.hasMoreElements()) {
                            val mInetAddress = enumIpAddr.nextElement()
                            if (!mInetAddress.isLoopbackAddress) {
                                address = mInetAddress.hostAddress
                            }
                        }
                    }
                }
                val byHost = NetworkInterface.getByInetAddress(InetAddress.getByName(address))
                if (byHost != null) {
                    val mac = byHost.hardwareAddress
                    if (mac != null) {
                        // Each byte becomes two hex digits joined by colons; for example bytes
                        // 0x0A and 0xFF give 0a:ff, which is uppercased to 0A:FF.
                        val buf = StringBuffer(mac.size)
                        for (i in mac.indices) {
                            if (0 != i) {
                                buf.append(':')
                            }
                            // Masking with 0xFF turns a negative byte such as -1 into 255, so
                            // toHexString gives ff and not ffffffff.
                            var str = Integer.toHexString(mac[i].toInt() and 0xFF)
                            if (str.length == 1) {
                                str = "0$str"
                            }
                            buf.append(str)
                        }
                        address = buf.toString().uppercase(Locale.getDefault())
                    }
                }
            } catch (e: Exception) {
                Logger.error(TAG, "getMacAddressFromIp ", e)
                address = ""
            }
        }
        return address
    }

    /**
     * Returns the hardware address of the first interface, in enumeration order, that has a
     * non-empty one, formatted as uppercase colon-separated hex.
     */
    private fun getMacFromInterfaces(): String {
        var enumerationIfs: Enumeration<NetworkInterface>? = null
        // A SocketException here leaves the enumeration null, and the method then returns an empty
        // string.
        try {
            enumerationIfs = NetworkInterface.getNetworkInterfaces()
        } catch (e: SocketException) {
        }

        var address = ""
        if (enumerationIfs != null) {
            while (enumerationIfs.hasMoreElements()) {
                try {
                    val networkIf = enumerationIfs.nextElement()
                    val mac: ByteArray? = networkIf.hardwareAddress
                    // A null or empty hardware address maps to empty and the scan moves on. %02X
                    // pads and uppercases, so byte 0x0A becomes 0A.
                    address = mac?.joinToString(":") { String.format(Locale.US, "%02X", it.toInt() and 0xFF) } ?: ""
                    if (address.isNotEmpty()) {
                        break
                    }
                } catch (e1: SocketException) {
                    // Ignore exception
                }

            }
        }
        return address
    }

    /**
     * Maps the cellular data network type to a generation label. It falls back to MOBILE when
     * telephony is unavailable, READ_PHONE_STATE is not granted, or the type is not listed.
     */
    private fun getMobileGeneration(context: Context): String {
        val tm =
            context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                ?: return "MOBILE"

        if (!PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return "MOBILE"
        }

        // API 28 and later read dataNetworkType; older versions use the deprecated networkType.
        val dataNetworkType =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                tm.dataNetworkType
            } else {
                @Suppress("DEPRECATION")
                tm.networkType
            }

        when (dataNetworkType) {
            TelephonyManager.NETWORK_TYPE_GPRS,        // 1
            TelephonyManager.NETWORK_TYPE_EDGE,        // 2
            TelephonyManager.NETWORK_TYPE_CDMA,        // 4
            TelephonyManager.NETWORK_TYPE_1xRTT,       // 7
            TelephonyManager.NETWORK_TYPE_IDEN,        // 11
            16 /* TelephonyManager.NETWORK_TYPE_GSM */ // 16
            -> return "2G"

            TelephonyManager.NETWORK_TYPE_UMTS,        // 3
            TelephonyManager.NETWORK_TYPE_EVDO_0,      // 5
            TelephonyManager.NETWORK_TYPE_EVDO_A,      // 6
            TelephonyManager.NETWORK_TYPE_HSDPA,       // 8
            TelephonyManager.NETWORK_TYPE_HSUPA,       // 9
            TelephonyManager.NETWORK_TYPE_HSPA,        // 10
            TelephonyManager.NETWORK_TYPE_EVDO_B,      // 12
            TelephonyManager.NETWORK_TYPE_EHRPD,       // 14
            TelephonyManager.NETWORK_TYPE_HSPAP,       // 15
            17 /* TelephonyManager.NETWORK_TYPE_TD_SCDMA */ // 17
            -> return "3G"

            // LTE and IWLAN are reported as 5G only when isNrConnected confirms it through the
            // service state; otherwise they are reported as 4G.
            TelephonyManager.NETWORK_TYPE_LTE,         // 13
            18 /* TelephonyManager.NETWORK_TYPE_IWLAN */ // 18
            -> {
                if (isNrConnected(tm)) return "5G"
                return "4G"
            }

            // Type 20 is reported as 5G directly, without the service-state probe.
            20 -> return "5G"

            else -> return "MOBILE"
        }
    }

    /**
     * Returns the active network's subtype name from the deprecated NetworkInfo, or empty when the
     * context, the service or the active network is missing.
     */
    @JvmStatic
    fun getNetworkSubtypeName(context: Context?): String {
        if (context == null) {
            return ""
        }
        val cm =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        @Suppress("DEPRECATION")
        val subtypeName = cm?.activeNetworkInfo?.subtypeName ?: ""
        return subtypeName
    }

    /**
     * On API 23 and later the transports are checked as ethernet, then Wi-Fi, then cellular, so a
     * network reporting both ethernet and Wi-Fi is named ETHERNET. Earlier versions return
     * NetworkInfo.typeName when the network is available.
     */
    @JvmStatic
    fun getNetworkTransportName(context: Context?): String {
        if (context == null) {
            return ""
        }
        val cm =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return ""

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val caps = cm.getNetworkCapabilities(cm.activeNetwork)
            if (caps == null) ""
            else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) "ETHERNET"
            else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) "WIFI"
            else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) "MOBILE"
            else ""
        } else {
            @Suppress("DEPRECATION")
            cm.activeNetworkInfo?.run {
                if (isAvailable) typeName else ""
            } ?: ""
        }
    }

    @JvmStatic
    fun getNetworkType(context: Context?): String {
        if (context == null) {
            return ""
        }
        // Without ACCESS_NETWORK_STATE it returns empty before touching ConnectivityManager.
        if (!PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            // 缺少权限
            return ""
        }

        val cm =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return ""

        // Wi-Fi is checked before ethernet, the reverse of getNetworkTransportName, and a cellular
        // transport yields a generation label from getMobileGeneration instead of MOBILE.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val caps = cm.getNetworkCapabilities(cm.activeNetwork)
            if (caps == null) ""
            else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) "WIFI"
            else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) "ETHERNET"
            else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) getMobileGeneration(context)
            else ""
        } else {
            @Suppress("DEPRECATION") val net = cm.activeNetworkInfo
            // On the older path a disconnected network gives empty, and any type other than Wi-Fi
            // or ethernet is treated as mobile.
            net?.run {
                if (!isConnected) ""
                else if (type == ConnectivityManager.TYPE_WIFI) "WIFI"
                else if (type == ConnectivityManager.TYPE_ETHERNET) "ETHERNET"
                else getMobileGeneration(
                    context
                )
            } ?: ""
        }
    }

    /**
     * 网络运营商名称
     */
    @JvmStatic
    fun getOperatorName(context: Context?): String {
        if (context == null) {
            return ""
        }
        val tm =
            context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                ?: return ""
        // The operator name is read only when simState equals 5; any other state, or a null name,
        // gives an empty string.
        val operatorName = if (tm.simState == 5) tm.networkOperatorName ?: "" else ""
        return operatorName
    }

    /**
     * 获取WIFI信号
     */
    @JvmStatic
    fun getWifiRssi(context: Context?): Int {
        // Returns the RSSI that WifiInfo reports; a null context or any exception gives 0.
        if (context == null) {
            return 0
        }
        try {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val info = wifiManager.connectionInfo
            val level = info.rssi
            return level
        } catch (ignore: Exception) {
        }
        return 0
    }

    /**
     * 获取wifi名称
     */
    @JvmStatic
    fun getWifiSsid(context: Context?): String {
        if (context == null) {
            return ""
        }
        var ssid = ""
        try {
            val wm = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            ssid = wm.connectionInfo.ssid
        } catch (e: Exception) {
            Logger.error(TAG, "", e)
        }

        // An SSID containing unknown or ssid is treated as unreadable and returned empty; the
        // match is case-sensitive.
        return if (ssid.contains("unknown") || ssid.contains("ssid")) "" else ssid
    }

    /**
     * 返回当前Wifi的状态
     * @param context 上下文
     * @return 当前Wifi的状态
     */
    @JvmStatic
    fun getWifiState2(context: Context): Int {
        // Returns the raw WifiManager state constant. The cast is unchecked, and both address
        // lookups call this inside their try blocks, so a failure there is logged instead of
        // thrown.
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        return wifiManager.wifiState
    }

    /**
     * 是否已通过流量数据连接互联网（是否启用网络流量数据）
     */
    @JvmStatic
    fun isMobileDataConnected(context: Context?): Boolean {
        // On API 23 and later this is true whenever the active network has a cellular transport.
        // Earlier versions also require NetworkInfo to report connected and the mobile type.
        if (context == null) {
            return false
        }
        if (!PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            return false
        }

        val cm =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return false

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val caps = cm.getNetworkCapabilities(cm.activeNetwork)
            caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
        } else {
            @Suppress("DEPRECATION") val net = cm.activeNetworkInfo
            net != null && net.isConnected && ConnectivityManager.TYPE_MOBILE == net.type
        }
    }

    /**
     * 通过反射读取ServiceState中的NR状态，判断是否已连接5G
     */
    private fun isNrConnected(tm: TelephonyManager): Boolean {
        // Calls the TelephonyManager's getServiceState by reflection, then scans the declared
        // methods of the returned object. The first of getNrStatus, getNrState or getHwNetworkType
        // found, in declared order, decides the result by comparing its int with a fixed value. No
        // matching method, a null service state or any reflective failure gives false.
        return try {
            val getServiceState = Class.forName(tm.javaClass.name).getDeclaredMethod("getServiceState")
            val serviceState = getServiceState.invoke(tm)
            val clazzForName = Class.forName(serviceState.javaClass.name)
            val methods = clazzForName.declaredMethods
            var flag = false
            for (method in methods) {
                if (method.name == "getNrStatus" || method.name == "getNrState") {
                    method.isAccessible = true
                    val nrStatus = method.invoke(serviceState) as Int
                    flag = nrStatus == 3
                    break
                } else if (method.name == "getHwNetworkType") {
                    method.isAccessible = true
                    val hwNetworkType = method.invoke(serviceState) as Int
                    flag = hwNetworkType == 20
                    break
                }
            }
            flag
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 是否已连接互联网（是否启用网络流量数据或WIFI）
     */
    @JvmStatic
    fun isNetworkConnected(context: Context?): Boolean {
        // Requires both INTERNET and ACCESS_NETWORK_STATE. On API 23 and later any ethernet,
        // Wi-Fi, cellular or VPN transport counts; earlier versions rely on
        // NetworkInfo.isConnected.
        if (context == null) {
            return false
        }

        if (!PermissionUtils.hasPermission(context, Manifest.permission.INTERNET)) {
            return false
        }

        if (!PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            return false
        }

        val cm =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return false

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val caps = cm.getNetworkCapabilities(cm.activeNetwork)
            caps != null && (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
        } else {
            @Suppress("DEPRECATION")
            val net = cm.activeNetworkInfo
            net != null && net.isConnected
        }
    }

    /**
     * 是否已通过Wi-Fi连接互联网
     */
    @JvmStatic
    fun isWifiConnected(context: Context?): Boolean {
        // Requires ACCESS_WIFI_STATE. Wi-Fi counts as connected only when it is enabled and
        // WifiInfo carries a nonzero IP, so Wi-Fi that is enabled but has no assigned address
        // reads false.
        if (context == null) {
            return false
        }
        if (!PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
            return false
        }

        val wifiManager =
            context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        val wifiInfo = wifiManager?.connectionInfo

        return (wifiManager != null
                && wifiManager.isWifiEnabled
                && (wifiInfo?.ipAddress ?: 0) != 0)
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    fun hasWifiAware(context: Context?): Boolean {
        // The package manager is asked only above N_MR1; older versions, a null context or a null
        // package manager give false.
        if (context == null) {
            return false
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            val pm = context.packageManager
            if (pm != null) {
                return pm.hasSystemFeature(PackageManager.FEATURE_WIFI_AWARE)
            }
        }
        return false
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    fun hasWifiDirect(context: Context?): Boolean {
        // Has no version gate; the run block only scopes pm, and a null package manager falls
        // through to false.
        if (context == null) {
            return false
        }
        run {
            val pm = context.packageManager
            if (pm != null) {
                return pm.hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT)
            }
        }
        return false
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    fun hasWifiPasspoint(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        // The check requires a version strictly above O, so O and earlier report false.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            val pm = context.packageManager
            if (pm != null) {
                return pm.hasSystemFeature(PackageManager.FEATURE_WIFI_PASSPOINT)
            }
        }
        return false
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    fun hasWifiRtt(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        // The check requires a version strictly above O_MR1, so O_MR1 and earlier report false.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            val pm = context.packageManager
            if (pm != null) {
                return pm.hasSystemFeature(PackageManager.FEATURE_WIFI_RTT)
            }
        }
        return false
    }

    @JvmStatic
    fun hasWifi(context: Context?): Boolean {
        // Reports only whether the device declares the Wi-Fi feature, on every version, regardless
        // of whether Wi-Fi is currently on.
        if (context == null) {
            return false
        }
        val pm = context.packageManager
        if (pm != null) {
            return pm.hasSystemFeature(PackageManager.FEATURE_WIFI)
        }
        return false
    }
}
