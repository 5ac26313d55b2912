/*
 * Describes one row of a hardware screen: viewType holds one of the five layout resource ids
 * declared here, and title, subtitle or ad carry the content that row kind needs. Each constructor
 * sets only the fields its row kind uses and leaves the rest at null or 0. The object can be
 * passed between components as a Parcelable.
 */
package com.example.benchmark.ui.device.model;

import android.os.Parcel;
import android.os.Parcelable;

import club.antutu.benchmark.R;

public class HardwareInfo implements Parcelable {
    /**
     * Layout resource ids meant as viewType values; the no-argument constructor leaves viewType at
     * 0, which matches none of them.
     */
    public static final int LAYOUT_AD = R.layout.item_hardware_ad;
    public static final int LAYOUT_BTN = R.layout.item_hardware_btn;
    public static final int LAYOUT_EMPTY = R.layout.item_hardware_empty;
    public static final int LAYOUT_SECTION = R.layout.item_hardware_section;
    public static final int LAYOUT_TEXT = R.layout.item_hardware_text;
    public static final Parcelable.Creator<HardwareInfo> CREATOR = new Parcelable.Creator<HardwareInfo>() {
        @Override // android.os.Parcelable.Creator
        public HardwareInfo createFromParcel(Parcel source) {
            return new HardwareInfo(source);
        }

        @Override // android.os.Parcelable.Creator
        public HardwareInfo[] newArray(int size) {
            return new HardwareInfo[size];
        }
    };
    public DevAdv ad;
    public String subtitle;
    public String title;
    public int viewType;

    public HardwareInfo() {
    }

    public HardwareInfo(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Used for an ad row; title and subtitle stay null.
     */
    public HardwareInfo(int viewType, DevAdv ad) {
        this.viewType = viewType;
        this.ad = ad;
    }

    public HardwareInfo(int viewType, String title) {
        this.viewType = viewType;
        this.title = title;
    }

    public HardwareInfo(int viewType, String title, String subtitle) {
        this.viewType = viewType;
        this.title = title;
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public DevAdv getAd() {
        return this.ad;
    }

    public int getViewType() {
        return this.viewType;
    }

    public String getTitle() {
        return this.title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setAd(DevAdv ad) {
        this.ad = ad;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.viewType);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeParcelable(this.ad, flags);
    }

    public HardwareInfo(Parcel in) {
        this.viewType = in.readInt();
        this.title = in.readString();
        this.subtitle = in.readString();
        // The DevAdv class loader lets readParcelable find DevAdv.CREATOR; a null ad written by
        // writeParcelable comes back as null.
        this.ad = (DevAdv) in.readParcelable(DevAdv.class.getClassLoader());
    }
}
