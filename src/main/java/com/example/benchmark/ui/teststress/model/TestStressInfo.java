/*
 * Holds one stress-test result: score, total score, battery readings, CPU load and two integer
 * lists for CPU frequencies and usages. Values come in from a short-keyed JSON object through
 * parseJson, travel between Android components as a Parcelable, and go back out as JSON through
 * toJsonString using the same keys. The Parcel writer and the Parcel constructor must keep the
 * same field order.
 */
package com.example.benchmark.ui.teststress.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestStressInfo implements Parcelable {

    /**
     * Getters return these live lists and the setters replace them, so callers share the list
     * objects. parseJson clears and refills whichever lists are current at the time.
     */
    public List<Integer> cpuFrequencies = new ArrayList<>();
    public List<Integer> cpuUsages = new ArrayList<>();
    public int batteryStart;
    public int batteryPercent;
    public int batteryLevel;
    public int batteryTemp;
    public int batteryVoltage;
    public int cpuLoad;
    public int score;
    public int totalScore;

    public TestStressInfo() {
        cpuLoad = 0;
        // batteryStart starts at 1, while every other number starts at 0.
        batteryStart = 1;
        batteryPercent = 0;
        batteryLevel = 0;
        batteryTemp = 0;
        batteryVoltage = 0;
        score = 0;
        totalScore = 0;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getBatteryPercent() {
        return batteryPercent;
    }

    public int getBatteryStart() {
        return batteryStart;
    }

    public int getBatteryTemp() {
        return batteryTemp;
    }

    public int getBatteryVoltage() {
        return batteryVoltage;
    }

    public List<Integer> getCpuUsages() {
        return cpuUsages;
    }

    public List<Integer> getCpuFrequencies() {
        return cpuFrequencies;
    }

    public int getCpuLoad() {
        return cpuLoad;
    }

    public int getScore() {
        return score;
    }

    public int getTotalScore() {
        return totalScore;
    }

    /**
     * Each getInt or getJSONArray throws JSONException when its key is missing or not a number,
     * and the catch ignores it. Fields read before the failing key keep their new values, later
     * fields keep their old ones, and a list can be left partly filled.
     */
    public void parseJson(JSONObject json) {
        cpuFrequencies.clear();
        cpuUsages.clear();
        try {
            score = json.getInt("s");//stress score
            totalScore = json.getInt("ts");
            batteryLevel = json.getInt("bl");//battery level
            batteryPercent = json.getInt("bp");//battery percent
            batteryStart = json.getInt("bs");
            batteryTemp = json.getInt("bt");//battery temperature
            batteryVoltage = json.getInt("bv");//battery voltage
            cpuLoad = json.getInt("ct");//cpu load
            // clamp to 0..100
            if (cpuLoad > 100) {
                cpuLoad = 100;
            } else if (cpuLoad < 0) {
                cpuLoad = 0;
            }
            // Frequencies are copied as they are, with no clamping, unlike the usages below.
            JSONArray array = json.getJSONArray("cfs");
            for (int i = 0; i < array.length(); i++) {
                cpuFrequencies.add(array.getInt(i));
            }
            JSONArray ctsArray = json.getJSONArray("cts");
            for (int i = 0; i < ctsArray.length(); i++) {
                int temp = ctsArray.getInt(i);
                // Each usage is clamped separately, so [50,120,-3] is stored as [50,100,0].
                if (temp > 100) {// clamp to 0..100
                    temp = 100;
                } else if (temp < 0) {
                    temp = 0;
                }
                cpuUsages.add(temp);
            }
        } catch (JSONException e) {
        }
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setBatteryPercent(int batteryPercent) {
        this.batteryPercent = batteryPercent;
    }

    public void setBatteryStart(int batteryStart) {
        this.batteryStart = batteryStart;
    }

    public void setBatteryTemp(int batteryTemp) {
        this.batteryTemp = batteryTemp;
    }

    public void setBatteryVoltage(int batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public void setCpuUsages(List<Integer> cpuUsages) {
        this.cpuUsages = cpuUsages;
    }

    public void setCpuFrequencies(List<Integer> cpuFrequencies) {
        this.cpuFrequencies = cpuFrequencies;
    }

    public void setCpuLoad(int cpuLoad) {
        this.cpuLoad = cpuLoad;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is cpuLoad, batteryStart, batteryPercent, batteryLevel, batteryTemp,
        // batteryVoltage, score, totalScore, then both lists. Any new field must go in at the same
        // position here and in the Parcel constructor.
        dest.writeInt(cpuLoad);
        dest.writeInt(batteryStart);
        dest.writeInt(batteryPercent);
        dest.writeInt(batteryLevel);
        dest.writeInt(batteryTemp);
        dest.writeInt(batteryVoltage);
        dest.writeInt(score);
        dest.writeInt(totalScore);
        dest.writeList(cpuFrequencies);
        dest.writeList(cpuUsages);
    }

    /**
     * Android's Parcel machinery uses this to rebuild instances and to size arrays of them.
     */
    public static final Creator<TestStressInfo> CREATOR = new Creator<TestStressInfo>() {
        @Override
        public TestStressInfo createFromParcel(Parcel source) {
            return new TestStressInfo(source);
        }

        @Override
        public TestStressInfo[] newArray(int size) {
            return new TestStressInfo[size];
        }
    };

    /**
     * readList appends into the empty lists made by the field initializers, so each list holds
     * only the parcelled items.
     */
    public TestStressInfo(Parcel in) {
        this.cpuLoad = in.readInt();
        this.batteryStart = in.readInt();
        this.batteryPercent = in.readInt();
        this.batteryLevel = in.readInt();
        this.batteryTemp = in.readInt();
        this.batteryVoltage = in.readInt();
        this.score = in.readInt();
        this.totalScore = in.readInt();
        in.readList(this.cpuFrequencies, Integer.class.getClassLoader());
        in.readList(this.cpuUsages, Integer.class.getClassLoader());
    }

    /**
     * Builds the JSON by hand with the same keys parseJson reads, so the output can be parsed
     * back. The key order differs from the parse order, which JSON does not care about.
     */
    public String toJsonString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{ ");
        sb.append("\"s\":" + score);
        sb.append(",\"ts\":" + totalScore);
        sb.append(",\"ct\":" + cpuLoad);
        sb.append(",\"bs\":" + batteryStart);
        sb.append(",\"bp\":" + batteryPercent);
        sb.append(",\"bl\":" + batteryLevel);
        sb.append(",\"bv\":" + batteryVoltage);
        sb.append(",\"bt\":" + batteryTemp);
        sb.append(",\"cfs\":[");
        // The last element is appended outside the loop so there is no trailing comma. Example:
        // [1200,1800] gives "cfs":[1200,1800], and an empty list gives "cfs":[].
        if (cpuFrequencies.size() > 0) {
            for (int i = 0; i < cpuFrequencies.size() - 1; i++) {
                sb.append(cpuFrequencies.get(i) + ",");
            }
            sb.append("" + cpuFrequencies.get(cpuFrequencies.size() - 1));
        }
        sb.append("]");
        sb.append(",\"cts\":[");
        if (cpuUsages.size() > 0) {
            for (int i = 0; i < cpuUsages.size() - 1; i++) {
                sb.append(cpuUsages.get(i) + ",");
            }
            sb.append("" + cpuUsages.get(cpuUsages.size() - 1));
        }
        sb.append("]");
        sb.append("}");
        return sb.toString();
    }
}
