/*
 * Holds a token-check reply: Gson maps the JSON keys code, msg and data onto code, message and
 * userInfo, and Parcelable lets the object pass between components. writeToParcel and the Parcel
 * constructor must keep the same order, code then userInfo then message; CREATOR delegates to that
 * constructor.
 */
package com.example.benchmark.ui.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CheckToken implements Parcelable {

    public static final Creator<CheckToken> CREATOR = new Creator<CheckToken>() {
        @Override
        public CheckToken createFromParcel(Parcel in) {
            return new CheckToken(in);
        }

        @Override
        public CheckToken[] newArray(int size) {
            return new CheckToken[size];
        }
    };

    @SerializedName("code")
    public int code;

    @SerializedName("msg")
    public String message;

    @SerializedName("data")
    public UserInfo userInfo;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(code);
        // userInfo is written through UserInfo's own Parcelable code and may be null. Reading
        // passes UserInfo's class loader so the nested type can be resolved.
        dest.writeParcelable(this.userInfo, flags);
        dest.writeString(this.message);
    }

    public CheckToken() {
    }

    public CheckToken(Parcel in) {
        this.code = in.readInt();
        this.userInfo = in.readParcelable(UserInfo.class.getClassLoader());
        this.message = in.readString();
    }
}
