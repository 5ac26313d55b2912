/*
 * Models the response to a request for a design battery capacity. Gson fills it from JSON through
 * the SerializedName keys code, msg and data. The nested Data object carries the capacity under
 * btcp and an int array under btcp_array. Both classes are Parcelable: the outer one writes its
 * status code, its message and then Data as a nested parcelable. Each Parcel constructor reads the
 * fields back in the order its writeToParcel used.
 */
package com.example.benchmark.ui.batterycapacity.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ResultAPIGetDesignBatteryCapacity implements Parcelable {

    /**
     * A status value callers can compare with getStatusCode; nothing in this class checks it.
     */
    public static final int CODE_SUCCESS = 1;

    public static final Creator<ResultAPIGetDesignBatteryCapacity> CREATOR = new Creator<ResultAPIGetDesignBatteryCapacity>() {
        @Override
        public ResultAPIGetDesignBatteryCapacity createFromParcel(Parcel in) {
            return new ResultAPIGetDesignBatteryCapacity(in);
        }

        @Override
        public ResultAPIGetDesignBatteryCapacity[] newArray(int size) {
            return new ResultAPIGetDesignBatteryCapacity[size];
        }
    };

    /**
     * Gson matches this field by the key code, so renaming the Java field does not affect parsing.
     */
    @SerializedName("code")
    public int statusCode;

    @SerializedName("data")
    public Data data;

    @SerializedName("msg")
    public String message;

    public ResultAPIGetDesignBatteryCapacity() {
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Data getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // The labels mCode, mMessage and mData differ from the field names; only this text output
        // depends on them.
        final StringBuilder mSb = new StringBuilder("ResultAPIGetDesignBatteryCapacity{");
        mSb.append("mCode=").append(statusCode);
        mSb.append(", mMessage='").append(message).append('\'');
        mSb.append(", mData=").append(data);
        mSb.append('}');
        return mSb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getStatusCode());
        dest.writeString(getMessage());
        // Data goes in as a nested Parcelable together with its class name, so it can be
        // recreated. A null data is written as null and read back as null.
        dest.writeParcelable(getData(), flags);
    }

    public ResultAPIGetDesignBatteryCapacity(Parcel in) {
        setStatusCode(in.readInt());
        setMessage(in.readString());
        // Data's own class loader is passed so that the parcel can find Data's CREATOR when
        // unmarshalling.
        setData((Data) in.readParcelable(Data.class.getClassLoader()));
    }

    public static class Data implements Parcelable {

        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel in) {
                return new Data(in);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };

        /**
         * Filled from JSON key btcp; if the key is missing, the field keeps Java's default of 0.
         */
        @SerializedName("btcp")
        public int designBatteryCapacity;
        @SerializedName("btcp_array")
        public int[] btcpArray;

        public Data() {
        }

        public int[] getBtcpArray() {
            return btcpArray;
        }

        public int getDesignBatteryCapacity() {
            return designBatteryCapacity;
        }

        public void setBtcpArray(int[] btcpArray) {
            this.btcpArray = btcpArray;
        }

        public void setDesignBatteryCapacity(int designBatteryCapacity) {
            this.designBatteryCapacity = designBatteryCapacity;
        }

        @Override
        public String toString() {
            // Only designBatteryCapacity is printed; btcpArray does not appear.
            final StringBuilder mSb = new StringBuilder("Data{");
            mSb.append("mDesignBatteryCapacity=").append(designBatteryCapacity);
            mSb.append('}');
            return mSb.toString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the capacity and then the array. writeIntArray stores a length first, so
            // createIntArray reads a null array back as null.
            dest.writeInt(getDesignBatteryCapacity());
            dest.writeIntArray(getBtcpArray());
        }

        public Data(Parcel in) {
            this.setDesignBatteryCapacity(in.readInt());
            this.setBtcpArray(in.createIntArray());
        }
    }

}
