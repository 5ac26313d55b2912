/*
 * Reports network type changes and signal strength to a single NetChangeListener. register picks
 * the connectivity mechanism by API level: a default-network callback on N and later, a
 * cellular/Wi-Fi NetworkRequest callback on Lollipop to M, and, below that, this receiver itself
 * for the CONNECTIVITY_CHANGE broadcast. On every level it also attaches a SignalStrengthListener
 * to TelephonyManager. Each path asks NetInfoUtil for the current type and calls the listener on
 * the main thread. unregister relies on the fields stored by register, so it must be called on the
 * same instance afterwards.
 */
package app.support

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.telephony.PhoneStateListener
import android.telephony.SignalStrength
import android.telephony.TelephonyManager
import androidx.annotation.RequiresApi
import com.example.commonutil.R

/**
 * 网络状态变化监听器
 */
class NetInfoReceiver : BroadcastReceiver() {

    /**
     * onSignalChanged receives a dBm level and a text such as "-93 dBm(...)" built from string
     * resources, or an empty string when the level has no rating.
     */
    interface NetChangeListener {
        /**
         * 网络状态
         */
        fun onTypeChanged(type: String?)

        /**
         * 信号强度
         */
        fun onSignalChanged(level: Int, description: String?)
    }

    companion object {
        val TAG: String = NetInfoReceiver::class.java.simpleName
    }

    /**
     * Only onReceive reads this field. The callback objects keep their own reference, so clearing
     * it in unregister does not silence them.
     */
    private var listener: NetChangeListener? = null
    /**
     * Set only on API 21 and later; unregister passes it back to ConnectivityManager.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var connectivityManager: ConnectivityManager? = null

    private var telephonyManager: TelephonyManager? = null
    private var phoneListener: SignalStrengthListener? = null


    /**
     * Used only by the pre-Lollipop branch of register.
     */
    private fun createFilter(): IntentFilter {
        val filter = IntentFilter()
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        return filter
    }

    /**
     * Call once per instance: a second call overwrites the stored callback and phone listener, and
     * the earlier ones can then no longer be removed through this object.
     */
    fun register(context: Context, onNetChanged: NetChangeListener) {
        listener = onNetChanged
        connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        // The default-network callback follows whichever network the system currently treats as
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            networkCallback = NetworkChangeCallback(context, onNetChanged)
            connectivityManager?.registerDefaultNetworkCallback(networkCallback!!)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A request with several transport types matches a network that has any of them, so
            // this covers both cellular and Wi-Fi.
            networkCallback = NetworkChangeCallback(context, onNetChanged)
            val builder: NetworkRequest.Builder = NetworkRequest.Builder()
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            connectivityManager?.registerNetworkCallback(builder.build(), networkCallback!!)
        } else {
            // Below Lollipop, updates arrive through onReceive instead of a NetworkCallback.
            context.registerReceiver(this, createFilter())
        }

        // Signal strength is watched on every API level, independent of the branch above.
        phoneListener = SignalStrengthListener(context, onNetChanged)
        telephonyManager?.listen(phoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
    }

    /**
     * The branch must mirror register. On Lollipop and later, a null callback makes this a no-op.
     * Below it, the receiver must have been registered, or unregisterReceiver throws
     * IllegalArgumentException.
     */
    fun unregister(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            networkCallback?.run { connectivityManager?.unregisterNetworkCallback(this) }
        } else {
            context.unregisterReceiver(this)
        }

        if (phoneListener != null) {
            // LISTEN_NONE stops all callbacks to this PhoneStateListener.
            telephonyManager?.listen(phoneListener, PhoneStateListener.LISTEN_NONE)
        }

        listener = null
    }

    /**
     * A receiver registered through registerReceiver runs on the main thread by default, so this
     * path needs no Handler post.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        val type = NetInfoUtil.getNetworkType(context)
        listener?.run { onTypeChanged(type) }
    }

    /**
     *API 21 以上的网络状态监听器
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    class NetworkChangeCallback(val context: Context, private val listener: NetChangeListener?) : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            // Network callbacks are delivered off the main thread. Posting to the main looper
            // gives the listener the same thread as onReceive.
            Handler(Looper.getMainLooper()).post {
                listener?.onTypeChanged(NetInfoUtil.getNetworkType(context))
            }
        }

        override fun onLosing(network: Network, maxMsToLive: Int) {
            super.onLosing(network, maxMsToLive)
            Handler(Looper.getMainLooper()).post {
                listener?.onTypeChanged(NetInfoUtil.getNetworkType(context))
            }
        }

        /**
         * The type is read after the loss, so it reflects any network that remains, or the
         * empty/unconnected result.
         */
        override fun onLost(network: Network) {
            super.onLost(network)
            Handler(Looper.getMainLooper()).post {
                listener?.onTypeChanged(NetInfoUtil.getNetworkType(context))
            }
        }
    }

    /**
     * 信号强度监听器
     */
    class SignalStrengthListener(val context: Context, private val listener: NetChangeListener?) : PhoneStateListener() {
        /**
         * Only the listed type strings produce a callback. Any other value returned by NetInfoUtil
         * silently reports nothing.
         */
        override fun onSignalStrengthsChanged(signalStrength: SignalStrength?) {
            super.onSignalStrengthsChanged(signalStrength)
            val networkType = NetInfoUtil.getNetworkType(context)
            when (networkType) {
                "", "MOBILE" ->
                    Handler(Looper.getMainLooper()).post {
                        // With no connection or an unknown mobile generation, the level is 0 with
                        // an empty description.
                        listener?.onSignalChanged(0, "")
                    }
                "2G" -> {
                    // gsmSignalStrength is in ASU and converted with dBm = 2·ASU − 113. For
                    // example, ASU 10 gives −93 dBm, rated very_good because 10 ≥ 8. A value of 99
                    // falls outside 0..98 and gets an empty description. A null signal counts as
                    // 0, giving −113 dBm rated poor.
                    val ints = signalStrength?.gsmSignalStrength ?: 0
                    var level = ints * 2 - 113 // -> dBm
                    val description = when {
                        ints in 0..98 -> {
                            when {
                                ints >= 16 -> "$level dBm(" + context.getString(R.string.excellent) + ")"
                                ints >= 8 -> "$level dBm(" + context.getString(R.string.very_good) + ")"
                                ints >= 4 -> "$level dBm(" + context.getString(R.string.good) + ")"
                                else -> "$level dBm(" + context.getString(R.string.poor) + ")"
                            }
                        }
                        else -> ""
                    }
                    Handler(Looper.getMainLooper()).post {
                        listener?.onSignalChanged(level, description)
                    }
                }
                "3G" -> {
                    // −101 is below every threshold, so the description stays empty unless a
                    // branch below overwrites it.
                    var level = -101

                    val subType = NetInfoUtil.getNetworkSubtypeName(context)
                    if (subType.equals("TD-SCDMA", true)) {
                        // 从 SignalStrength 的文本形式中按空格切分取值
                        val strStrength = signalStrength.toString()
                        // The level is the 15th space-separated token of the textual form. A
                        // non-numeric token leaves −101 unchanged.
                        val parts = strStrength.split(Regex(" "))
                        val signalStrengths = parts
                            .dropLastWhile { it.isEmpty() }
                            .toTypedArray()

                        // size > 14 guarantees that index 14 exists.
                        if (signalStrengths.isNotEmpty() && signalStrengths.size > 14) {
                            level = signalStrengths[14].toIntOrNull() ?: level
                        }
                    } else if (subType.equals("WCDMA", true)) {
                        if (signalStrength != null) {
                            level = signalStrength.gsmSignalStrength * 2 - 113
                        }
                    } else if (subType.equals("CDMA2000", true)) {
                        if (signalStrength != null) {
                            // evdoDbm is already in dBm, so no conversion is applied.
                            level = signalStrength.evdoDbm
                        }
                    } else {
                        // Other subtypes use the ASU formula. A null signal gives −113, below
                        // −100, so the description is empty.
                        level = (signalStrength?.gsmSignalStrength ?: 0) * 2 - 113
                    }
                    // The thresholds are checked top-down. For example, −90 fails −85 but passes
                    // −95, so it is rated good.
                    val description = when {
                        level >= -75 -> "$level dBm(" + context.getString(R.string.excellent) + ")"
                        level >= -85 -> "$level dBm(" + context.getString(R.string.very_good) + ")"
                        level >= -95 -> "$level dBm(" + context.getString(R.string.good) + ")"
                        level >= -100 -> "$level dBm(" + context.getString(R.string.poor) + ")"
                        else -> ""
                    }

                    Handler(Looper.getMainLooper()).post {
                        listener?.onSignalChanged(level, description)
                    }
                }
                "4G" -> {
                    // A null signalStrength becomes the single token "null", which fails the size
                    // check and leaves −101.
                    val strStrength = signalStrength.toString()
                    val parts = strStrength.split(Regex(" "))
                    val signalStrengths = parts
                            .dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                    var level = -101
                    if (signalStrengths.isNotEmpty() && signalStrengths.size > 9) {
                        try {
                            // A parse failure is swallowed and keeps −101, which yields an empty
                            // description.
                            level = signalStrengths[9].toInt()
                        } catch (e: Exception) {
                        }
                    }

                    val description = when {
                        level >= -75 -> "$level dBm(" + context.getString(R.string.excellent) + ")"
                        level >= -85 -> "$level dBm(" + context.getString(R.string.very_good) + ")"
                        level >= -95 -> "$level dBm(" + context.getString(R.string.good) + ")"
                        level >= -100 -> "$level dBm(" + context.getString(R.string.poor) + ")"
                        else -> ""
                    }
                    Handler(Looper.getMainLooper()).post {
                        listener?.onSignalChanged(level, description)
                    }
                }
                "WIFI" -> {
                    // Wi-Fi RSSI uses wider bands than the cellular cases. For example, −60 dBm
                    // fails −50 but passes −70, so it is rated very_good.
                    val level = NetInfoUtil.getWifiRssi(context)
                    val description = when {
                        level >= -50 -> "$level dBm(" + context.getString(R.string.excellent) + ")"
                        level >= -70 -> "$level dBm(" + context.getString(R.string.very_good) + ")"
                        level >= -80 -> "$level dBm(" + context.getString(R.string.good) + ")"
                        level >= -100 -> "$level dBm(" + context.getString(R.string.poor) + ")"
                        else -> ""
                    }
                    Handler(Looper.getMainLooper()).post {
                        listener?.onSignalChanged(level, description)
                    }
                }
            }
        }
    }
}
