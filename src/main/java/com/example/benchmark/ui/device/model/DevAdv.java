/*
 * Holds one ad entry whose fields Gson fills from the JSON keys named in each SerializedName
 * annotation, and which can be passed between components as a Parcelable. The parcel constructor
 * must read the nine strings in the same order writeToParcel writes them, and that order differs
 * from the field declaration order.
 */
package com.example.benchmark.ui.device.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DevAdv implements Parcelable {
    /**
     * Delegates to the Parcel constructor, so the read order lives in one place beside
     * writeToParcel.
     */
    public static final Parcelable.Creator<DevAdv> CREATOR = new Parcelable.Creator<DevAdv>() {
        @Override // android.os.Parcelable.Creator
        public DevAdv createFromParcel(Parcel source) {
            return new DevAdv(source);
        }

        @Override // android.os.Parcelable.Creator
        public DevAdv[] newArray(int size) {
            return new DevAdv[size];
        }
    };
    /**
     * Gson uses the annotated key, so JSON "a_order" lands in order; renaming the Java field does
     * not change the mapping.
     */
    @SerializedName("a_order")
    public String order;
    @SerializedName("app_url")
    public String appUrl;
    @SerializedName("softaid")
    public String softAid;
    @SerializedName("id")
    public String adId;
    @SerializedName("package_name")
    public String packageName;
    @SerializedName("icon")
    public String icon;
    @SerializedName("app_name")
    public String appName;
    @SerializedName("button_name")
    public String buttonName;
    @SerializedName("description")
    public String description;

    /**
     * The no-argument constructor leaves every field null until Gson or the setters fill them.
     */
    public DevAdv() {
    }

    public String getDescription() {
        return this.description;
    }

    public String getAppName() {
        return this.appName;
    }

    public String getButtonName() {
        return this.buttonName;
    }

    public String getIcon() {
        return this.icon;
    }

    public String getAdId() {
        return this.adId;
    }

    public String getOrder() {
        return this.order;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getSoftAid() {
        return this.softAid;
    }

    public String getAppUrl() {
        return this.appUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSoftAid(String softAid) {
        this.softAid = softAid;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    @Override
    public String toString() {
        // Labels here are short forms of the field names, e.g. pn for packageName, not the JSON
        // keys.
        return "DevAdvModel{id='" + this.adId + "', softaid='" + this.softAid + "', pn='" + this.packageName + "', icon='" + this.icon + "', appName='" + this.appName + "', advDesc='" + this.description + "', url='" + this.appUrl + "', btnTxt='" + this.buttonName + "', order='" + this.order + "'}";
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.adId);
        dest.writeString(this.softAid);
        dest.writeString(this.packageName);
        dest.writeString(this.icon);
        dest.writeString(this.appName);
        dest.writeString(this.description);
        dest.writeString(this.appUrl);
        dest.writeString(this.buttonName);
        dest.writeString(this.order);
    }

    /**
     * Reads the nine strings in the write order; reading them in any other order would put values
     * into the wrong fields.
     */
    public DevAdv(Parcel in) {
        this.adId = in.readString();
        this.softAid = in.readString();
        this.packageName = in.readString();
        this.icon = in.readString();
        this.appName = in.readString();
        this.description = in.readString();
        this.appUrl = in.readString();
        this.buttonName = in.readString();
        this.order = in.readString();
    }
}
