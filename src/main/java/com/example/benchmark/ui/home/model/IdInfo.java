/*
 * Gson maps each field by its @SerializedName key; the ids stay strings, and showPickDevices reads
 * false when absent, so the pick tab stays hidden unless the answer turns it on.
 */
package com.example.benchmark.ui.home.model;

import com.google.gson.annotations.SerializedName;

/**
 * The backend's ids for this device model (getIdInfo): code 1 with data, and whether the pick tab
 * shows with its page.
 */
public class IdInfo {
    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public Data data;

    public static class Data {
        @SerializedName("modelId")
        public String modelId;
        @SerializedName("buId")
        public String buId;
        @SerializedName("showPickDevices")
        public boolean showPickDevices;
        @SerializedName("pickDevicesUrl")
        public String pickDevicesUrl;
    }
}
