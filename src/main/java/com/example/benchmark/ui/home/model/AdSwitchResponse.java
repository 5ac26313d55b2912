/*
 * Gson fills each public field by its @SerializedName key; an absent data object leaves data null,
 * and an absent adSwitch reads 0, off.
 */
package com.example.benchmark.ui.home.model;

import com.google.gson.annotations.SerializedName;

/**
 * The ad switch the backend sets for a language: data.adSwitch, 0 off.
 */
public class AdSwitchResponse {
    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public Data data;

    public static class Data {
        @SerializedName("adSwitch")
        public int adSwitch;
    }
}
