/*
 * Holds the signed-in account's nickname, picture URL, token, phone and checkTokenTime. Gson fills
 * them from the JSON keys on each field, or the constructors set them, and Parcelable copies them
 * across components. The Parcel constructor reads the five values in exactly the order
 * writeToParcel writes them, and CREATOR builds instances through it.
 */
package com.example.benchmark.ui.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserInfo implements Parcelable {

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    @SerializedName("checkTokenTime")
    public long checkTokenTime;
    /**
     * Sets all five fields, including the time that the four-argument form leaves out.
     */
    public UserInfo(String nickname, String profilePicUrl, String token, String phone, long checkTokenTime) {
        this.nickname = nickname;
        this.profilePicUrl = profilePicUrl;
        this.token = token;
        this.phone = phone;
        this.checkTokenTime = checkTokenTime;
    }


    @SerializedName("nickname")
    public String nickname;

    @SerializedName("profilePicUrl")
    public String profilePicUrl;

    @SerializedName("token")
    public String token;

    @SerializedName("phone")
    public String phone;


    /**
     * checkTokenTime stays at its default of 0 here, so a caller that needs a check time must use
     * the five-argument form or setCheckTokenTime.
     */
    public UserInfo(String nickname, String profilePicUrl, String token, String phone) {
        this.nickname = nickname;
        this.profilePicUrl = profilePicUrl;
        this.token = token;
        this.phone = phone;
    }

    public String getToken() {
        return token;
    }

    public long getCheckTokenTime() {
        return checkTokenTime;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setCheckTokenTime(long checkTokenTime) {
        this.checkTokenTime = checkTokenTime;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.nickname);
        dest.writeString(this.profilePicUrl);
        dest.writeString(this.token);
        dest.writeString(this.phone);
        // The long comes last on both the write and read side. Moving it ahead of the strings in
        // only one method would make the reader take string data as the time and shift every later
        // field.
        dest.writeLong(this.checkTokenTime);
    }

    public UserInfo(Parcel in) {
        this.nickname = in.readString();
        this.profilePicUrl = in.readString();
        this.token = in.readString();
        this.phone = in.readString();
        this.checkTokenTime = in.readLong();
    }
}
