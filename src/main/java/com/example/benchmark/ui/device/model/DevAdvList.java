/*
 * Groups ad entries into eleven lists, each filled by Gson from the JSON key in its SerializedName
 * annotation, and carries them between components as a Parcelable. Every list starts null and
 * stays null unless Gson finds its key or a setter assigns it. writeToParcel and the Parcel
 * constructor handle the lists in the same fixed sequence, so the two must change together.
 */
package com.example.benchmark.ui.device.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DevAdvList implements Parcelable {
    /**
     * Delegates to the Parcel constructor, which rebuilds each list with DevAdv.CREATOR.
     */
    public static final Parcelable.Creator<DevAdvList> CREATOR = new Parcelable.Creator<DevAdvList>() {
        @Override // android.os.Parcelable.Creator
        public DevAdvList createFromParcel(Parcel source) {
            return new DevAdvList(source);
        }

        @Override // android.os.Parcelable.Creator
        public DevAdvList[] newArray(int size) {
            return new DevAdvList[size];
        }
    };
    /**
     * Gson maps by the annotated key, not the field name; the keys as written run from "7001" to
     * "7009", then "70010" and "70011".
     */
    @SerializedName("7001")
    public ArrayList<DevAdv> adList7001 = null;
    @SerializedName("7002")
    public ArrayList<DevAdv> adList7002 = null;
    @SerializedName("7003")
    public ArrayList<DevAdv> adList7003 = null;
    @SerializedName("7004")
    public ArrayList<DevAdv> adList7004 = null;
    @SerializedName("7005")
    public ArrayList<DevAdv> adList7005 = null;
    @SerializedName("7006")
    public ArrayList<DevAdv> adList7006 = null;
    @SerializedName("7007")
    public ArrayList<DevAdv> adList7007 = null;
    @SerializedName("7008")
    public ArrayList<DevAdv> adList7008 = null;
    @SerializedName("7009")
    public ArrayList<DevAdv> adList7009 = null;
    /**
     * This field reads JSON key "70010", so its name and key do not follow the same pattern as the
     * fields above.
     */
    @SerializedName("70010")
    public ArrayList<DevAdv> adList7010 = null;
    @SerializedName("70011")
    public ArrayList<DevAdv> adList7011 = null;

    public DevAdvList() {
    }

    /**
     * Getters hand back the stored list itself, so changes made through the returned list show up
     * in this object.
     */
    public ArrayList<DevAdv> getAdList7001() {
        return this.adList7001;
    }

    public ArrayList<DevAdv> getAdList7002() {
        return this.adList7002;
    }

    public ArrayList<DevAdv> getAdList7003() {
        return this.adList7003;
    }

    public ArrayList<DevAdv> getAdList7004() {
        return this.adList7004;
    }

    public ArrayList<DevAdv> getAdList7005() {
        return this.adList7005;
    }

    public ArrayList<DevAdv> getAdList7006() {
        return this.adList7006;
    }

    public ArrayList<DevAdv> getAdList7007() {
        return this.adList7007;
    }

    public ArrayList<DevAdv> getAdList7008() {
        return this.adList7008;
    }

    public ArrayList<DevAdv> getAdList7009() {
        return this.adList7009;
    }

    public ArrayList<DevAdv> getAdList7010() {
        return this.adList7010;
    }

    public ArrayList<DevAdv> getAdList7011() {
        return this.adList7011;
    }

    /**
     * Setters replace the whole list reference; null is accepted and is kept as null through a
     * parcel round trip.
     */
    public void setAdList7001(ArrayList<DevAdv> adList7001) {
        this.adList7001 = adList7001;
    }

    public void setAdList7002(ArrayList<DevAdv> adList7002) {
        this.adList7002 = adList7002;
    }

    public void setAdList7003(ArrayList<DevAdv> adList7003) {
        this.adList7003 = adList7003;
    }

    public void setAdList7004(ArrayList<DevAdv> adList7004) {
        this.adList7004 = adList7004;
    }

    public void setAdList7005(ArrayList<DevAdv> adList7005) {
        this.adList7005 = adList7005;
    }

    public void setAdList7006(ArrayList<DevAdv> adList7006) {
        this.adList7006 = adList7006;
    }

    public void setAdList7007(ArrayList<DevAdv> adList7007) {
        this.adList7007 = adList7007;
    }

    public void setAdList7008(ArrayList<DevAdv> adList7008) {
        this.adList7008 = adList7008;
    }

    @Override
    public String toString() {
        // Each list is printed through ArrayList.toString, which calls DevAdv.toString for every
        // entry; a null list prints as null.
        return "DevAdvList{adList7001=" + this.adList7001 + ", adList7002=" + this.adList7002 + ", adList7003=" + this.adList7003 + ", adList7004=" + this.adList7004 + ", adList7005=" + this.adList7005 + ", adList7006=" + this.adList7006 + ", adList7007=" + this.adList7007 + ", adList7008=" + this.adList7008 + ", adList7009=" + this.adList7009 + ", adList7010=" + this.adList7010 + ", adList7011=" + this.adList7011 + '}';
    }

    public void setAdList7009(ArrayList<DevAdv> adList7009) {
        this.adList7009 = adList7009;
    }

    public void setAdList7010(ArrayList<DevAdv> adList7010) {
        this.adList7010 = adList7010;
    }

    public void setAdList7011(ArrayList<DevAdv> adList7011) {
        this.adList7011 = adList7011;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.adList7001);
        dest.writeTypedList(this.adList7002);
        dest.writeTypedList(this.adList7003);
        dest.writeTypedList(this.adList7004);
        dest.writeTypedList(this.adList7005);
        dest.writeTypedList(this.adList7006);
        dest.writeTypedList(this.adList7007);
        dest.writeTypedList(this.adList7008);
        dest.writeTypedList(this.adList7009);
        dest.writeTypedList(this.adList7010);
        dest.writeTypedList(this.adList7011);
    }

    /**
     * Reads the lists in the same 7001-to-7011 sequence writeToParcel uses; each entry is rebuilt
     * through DevAdv.CREATOR, so any change to DevAdv's parcel layout affects these lists too.
     */
    public DevAdvList(Parcel in) {
        this.adList7001 = in.createTypedArrayList(DevAdv.CREATOR);
        this.adList7002 = in.createTypedArrayList(DevAdv.CREATOR);
        this.adList7003 = in.createTypedArrayList(DevAdv.CREATOR);
        this.adList7004 = in.createTypedArrayList(DevAdv.CREATOR);
        this.adList7005 = in.createTypedArrayList(DevAdv.CREATOR);
        this.adList7006 = in.createTypedArrayList(DevAdv.CREATOR);
        this.adList7007 = in.createTypedArrayList(DevAdv.CREATOR);
        this.adList7008 = in.createTypedArrayList(DevAdv.CREATOR);
        this.adList7009 = in.createTypedArrayList(DevAdv.CREATOR);
        this.adList7010 = in.createTypedArrayList(DevAdv.CREATOR);
        this.adList7011 = in.createTypedArrayList(DevAdv.CREATOR);
    }
}
