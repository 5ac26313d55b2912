/*
 * Static helpers that read device, locale and carrier details from Build, the resource
 * configuration and TelephonyManager. Most lookups that throw return an empty string or zero
 * instead. getDeviceImei chains the identifier sources in order: telephony id, then the secure
 * Android id, then DeviceInfo.getSerial, and finally DeviceIdentifiers.getUniqueId. It caches the
 * outcome in the static imei field so later calls skip the lookups.
 */
package app.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceInfo2 {
    public static final String TAG = "vf0";
    /**
     * Cache for getDeviceImei. An empty value means not yet resolved, so a chain that ended empty
     * is run again on the next call.
     */
    public static String imei = "";
    public static String cachedId;

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String androidId;
        // Above Android P (API 28) the id comes from DeviceIdentifiers. At P and below it is read
        // from Settings.Secure, and a failed read is logged and becomes an empty string.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            androidId = DeviceIdentifiers.getUniqueId(context);
        } else {
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            } catch (Exception e) {
                Logger.error(TAG, "getAndroidId ", e);
                androidId = "";
            }
        }
        return androidId;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getCountry(Context context) {
        try {
            // Any failure along the chain to the configured locale yields an empty string rather
            // than an exception; the same holds for getLanguage and getLocale.
            return context.getResources().getConfiguration().locale.getCountry();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    @SuppressLint("HardwareIds")
    public static String getImei(Context context) {
        // Telephony ids are read only on API 28 and below; newer releases get an empty string
        // without touching TelephonyManager.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            String MEID = "";
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // From API 26 the IMEI is tried first and the MEID is used only when the IMEI is
                // null. Any exception, such as a denied permission, keeps whatever value was found
                // so far.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    MEID = telephonyManager.getImei();
                    if (MEID == null) {
                        MEID = telephonyManager.getMeid();
                    }
                } else {
                    MEID = telephonyManager.getDeviceId();
                    if (TextUtils.isEmpty(MEID) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Fall back to the per-slot ids
                        MEID = telephonyManager.getDeviceId(1);
                        if (TextUtils.isEmpty(MEID)) {
                            MEID = telephonyManager.getDeviceId(2);
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            // A null from any getter is normalised to an empty string, so callers always receive a
            // non-null result.
            return MEID != null ? MEID : "";
        } else {
            return "";
        }
    }

    public static String getDeviceImei(Context context, boolean checkPermission) {
        // With checkPermission set, the raw telephony id is returned directly and neither the
        // cache nor the fallbacks are used.
        if (checkPermission) {
            return getImei(context);
        }
        // Cache hit: a non-empty earlier result is reused without any system lookups.
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        imei = getImei(context);
        if (TextUtils.isEmpty(imei)) {
            imei = getAndroidId(context);
        }
        if (TextUtils.isEmpty(imei)) {
            imei = DeviceInfo.getSerial(context);
        }
        try {
            // Placeholder ids are discarded
            if (!TextUtils.isEmpty(imei) && (imei.startsWith("000000") || imei.startsWith("123456"))) {
                imei = "";
            }
            // Ids shorter than 14 characters, or ones emptied just above, are replaced by
            // DeviceIdentifiers.getUniqueId. For example, a 10-character serial is replaced while
            // a 15-digit IMEI is kept.
            if (TextUtils.isEmpty(imei) || imei.length() < 14) {
                imei = DeviceIdentifiers.getUniqueId(context);
            }
        } catch (Exception e) {
            Logger.error(TAG, "getIMEI ", e);
        }
        return imei;
    }

    public static String getLanguage(Context context) {
        try {
            return context.getResources().getConfiguration().locale.getLanguage();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getLocale(Context context) {
        try {
            return context.getResources().getConfiguration().locale.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getNetworkMcc(Context context) {
        String networkMcc = "";
        try {
            String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
            // The operator string carries the MCC in its first three characters and the MNC after
            // them; strings under five characters are treated as absent. For example, a
            // six-character value splits into a three-character MCC and a three-character MNC.
            if (!TextUtils.isEmpty(operator) && operator.length() >= 5) {
                networkMcc = operator.substring(0, 3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return networkMcc;
    }

    public static String getNetworkMnc(Context context) {
        String networkMnc = "";
        try {
            String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
            // The MNC is everything after the three-character MCC, so it is two or three
            // characters long.
            if (!TextUtils.isEmpty(operator) && operator.length() >= 5) {
                networkMnc = operator.substring(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return networkMnc;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getSimMcc(Context context) {
        String simMcc = "";
        try {
            // Same split as the network variants, but taken from the SIM operator instead of the
            // registered network.
            String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
            if (!TextUtils.isEmpty(operator) && operator.length() >= 5) {
                simMcc = operator.substring(0, 3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return simMcc;
    }

    public static int getSimMccAsInt(Context context) {
        String mcc = getSimMcc(context);
        try {
            // An empty or non-numeric MCC makes parseInt throw, which is reported as 0.
            return Integer.parseInt(mcc);
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getSimMnc(Context context) {
        String simMnc = "";
        try {
            String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
            if (!TextUtils.isEmpty(operator) && operator.length() >= 5) {
                simMnc = operator.substring(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return simMnc;
    }

    public static int getSimMncAsInt(Context context) {
        String mnc = getSimMnc(context);
        try {
            // Leading zeros are lost in parsing, so an MNC of "05" becomes 5; an empty MNC returns
            // 0.
            return Integer.parseInt(mnc);
        } catch (Exception e) {
            return 0;
        }
    }
}
