/*
 * load maps the radio's phone type to a short label; setNetworkType replaces it with any text, and
 * before either runs getNetworkType returns null.
 */
package com.example.benchmark.ui.device.model;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The cellular network the device's radio speaks ("" without one); the backend's alias may name the
 * standards the model supports.
 */
public class NetworkInfo {
    private String networkType;

    public void load(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null service is treated as PHONE_TYPE_NONE, so it ends in the empty label instead of
        // failing.
        int phoneType = telephony != null ? telephony.getPhoneType() : TelephonyManager.PHONE_TYPE_NONE;
        switch (phoneType) {
            case TelephonyManager.PHONE_TYPE_GSM:
                networkType = "GSM";
                break;
            case TelephonyManager.PHONE_TYPE_CDMA:
                networkType = "CDMA";
                break;
            case TelephonyManager.PHONE_TYPE_SIP:
                networkType = "SIP";
                break;
            default:
                // PHONE_TYPE_NONE and any unlisted type land here, so the field is never null
                // after load.
                networkType = "";
        }
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }
}
