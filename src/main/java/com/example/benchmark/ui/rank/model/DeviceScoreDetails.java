/*
 * Holds one device's benchmark ranking entry: text fields describing the device and an int array
 * holding per-item scores plus a total. Data arrives either from a JSON string through parseJson2
 * or from a Parcel, and it leaves through writeToParcel, which must write fields in the same order
 * the Parcel constructor reads them. The default constructor allocates the 119-slot score array
 * that parseJson2, getScoreAt and setScoreAt index into. The text setters replace null with an
 * empty string.
 */
package com.example.benchmark.ui.rank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import app.support.Logger;

public class DeviceScoreDetails implements Parcelable {
    // Resolves this class through an anonymous subclass
    public static final Class OWNER_CLASS = new Object() {}.getClass().getEnclosingClass();
    public static final String TAG = OWNER_CLASS.getSimpleName();

    public String brand;
    public String name;
    public String model;

    public String memory;
    public String phoneMemory;
    public String buId;
    public String modelId;

    public String avgScore;
    public String device;
    /**
     * Rebuilds instances for the Parcelable contract by delegating to the Parcel constructor.
     */
    public static final Parcelable.Creator<DeviceScoreDetails> CREATOR = new Parcelable.Creator<DeviceScoreDetails>() {

        @Override
        public DeviceScoreDetails createFromParcel(Parcel parcel) {
            return new DeviceScoreDetails(parcel);
        }

        @Override
        public DeviceScoreDetails[] newArray(int size) {
            return new DeviceScoreDetails[size];
        }
    };
    // Item scores live at indices 100-117, the total score at 118
    public int[] scores;

    /**
     * Only name and brand are set to empty strings here, so the other text fields stay null until
     * a setter or parseJson2 runs. Allocating the score array here is what lets parseJson2 and
     * setScoreAt write into it.
     */
    public DeviceScoreDetails() {
        setName(null);
        setBrand(null);
        initScores();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so changing one side
     * without the other shifts every value. The score array takes whatever length was written.
     */
    public DeviceScoreDetails(Parcel parcel) {
        this.brand = parcel.readString();
        this.name = parcel.readString();
        this.model = parcel.readString();
        this.buId = parcel.readString();
        this.modelId = parcel.readString();
        this.avgScore = parcel.readString();
        this.device = parcel.readString();
        this.memory = parcel.readString();
        this.phoneMemory = parcel.readString();
        this.scores = parcel.createIntArray();
    }

    public String getAvgScore() {
        return avgScore;
    }

    public String getBrand() {
        return brand;
    }

    public String getBuId() {
        return buId;
    }

    public String getDevice() {
        return device;
    }

    public String getMemory() {
        return memory;
    }

    public String getModel() {
        return model;
    }

    public String getModelId() {
        return modelId;
    }

    public String getName() {
        return name;
    }

    public String getPhoneMemory() {
        return phoneMemory;
    }

    private int[] getScores() {
        return scores;
    }

    /**
     * Indices outside 100-118 return 0 instead of reading the array, so index 5 yields 0 while 118
     * yields the total score. In-range reads expect the array to have at least 119 slots, as the
     * default constructor provides.
     */
    public int getScoreAt(int index) {
        if (index < 100 || index > 118) {
            return 0;
        } else {
            return getScores()[index];
        }
    }

    /**
     * Fills this object from a JSON object string. Missing text keys come back from optString as
     * empty strings, but a missing or non-integer score or s entry throws. Any exception is only
     * logged, and fields set before the failure keep their new values.
     */
    public void parseJson2(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            setBrand(obj.optString("brand"));
            setName(obj.optString("name"));
            setModel(obj.optString("model"));
            setBuId(obj.optString("buId"));
            setModelId(obj.optString("modelId"));
            setAvgScore(obj.optString("avgscore"));
            setDevice(obj.optString("device"));
            setMemory(obj.optString("memory"));
            setPhoneMemory(obj.optString("phonememory"));
            // The total is stored before the item array is read, so it is kept even when the s
            // array is absent.
            getScores()[118] = obj.getInt("score");
            JSONArray scoresArray = obj.getJSONArray("s");
            int len = scoresArray.length();
            // At most 18 item scores are copied, into indices 100-117. For an array of 20 values
            // the last two are dropped; for 5 values only 100-104 change and the rest keep their
            // earlier values.
            if (len > 18) {
                len = 18;
            }
            for (int i = 0; i < len; i++) {
                getScores()[i + 100] = scoresArray.getInt(i);
            }
        } catch (Exception e) {
            Logger.error(TAG, "parseJson(String json) Exception!", e);
        }
    }

    private void initScores() {
        scores = new int[119];
    }

    /**
     * Like every text setter below, this stores an empty string for null, so a field written
     * through a setter is never null.
     */
    public void setAvgScore(String avgScore) {
        if (avgScore == null) {
            this.avgScore = "";
        } else {
            this.avgScore = avgScore;
        }
    }

    public void setBrand(String brand) {
        if (brand == null) {
            this.brand = "";
        } else {
            this.brand = brand;
        }
    }

    public void setBuId(String buId) {
        if (buId == null) {
            this.buId = "";
        } else {
            this.buId = buId;
        }
    }

    public void setDevice(String device) {
        if (device == null) {
            this.device = "";
        } else {
            this.device = device;
        }
    }

    public void setMemory(String memory) {
        if (memory == null) {
            this.memory = "";
        } else {
            this.memory = memory;
        }
    }

    public void setModel(String model) {
        if (model == null) {
            this.model = "";
        } else {
            this.model = model;
        }
    }

    public void setModelId(String modelId) {
        if (modelId == null) {
            this.modelId = "";
        } else {
            this.modelId = modelId;
        }
    }

    public void setName(String name) {
        if (name == null) {
            this.name = "";
        } else {
            this.name = name;
        }
    }

    public void setPhoneMemory(String phoneMemory) {
        if (phoneMemory == null) {
            this.phoneMemory = "";
        } else {
            this.phoneMemory = phoneMemory;
        }
    }

    /**
     * Writes outside 100-118 are ignored without error, matching the read bounds in getScoreAt.
     */
    public void setScoreAt(int index, int score) {
        if (index < 100 || index > 118) {
            return;
        } else {
            getScores()[index] = score;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire format that the Parcel constructor depends on.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.brand);
        parcel.writeString(this.name);
        parcel.writeString(this.model);
        parcel.writeString(this.buId);
        parcel.writeString(this.modelId);
        parcel.writeString(this.avgScore);
        parcel.writeString(this.device);
        parcel.writeString(this.memory);
        parcel.writeString(this.phoneMemory);
        parcel.writeIntArray(this.scores);
    }
}
