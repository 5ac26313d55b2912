/*
 * Holds one charging record as public fields: charge status, start and current battery level,
 * their difference, total charge time, capacity and a finish timestamp, each with a plain getter
 * and setter. Instances move between Android components through the Parcelable contract.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order. createRandom and createRandomList build filled-in
 * sample records without any data source.
 */
package com.example.benchmark.ui.batterycapacity.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BatteryCapacityLossInfo implements Parcelable {

    /**
     * These values are stored in chargeStatus; createRandom draws from 0 to 4, which covers
     * exactly these five constants.
     */
    public static final int CHARGE_STATUS_UNKNOWN = 0;
    public static final int CHARGE_STATUS_DISCHARGING = 1;
    public static final int CHARGE_STATUS_CHARGING = 2;
    public static final int CHARGE_STATUS_FULL = 3;
    public static final int CHARGE_STATUS_NOT_CHARGING = 4;

    /**
     * Fills every field except recordId, which stays at -1. Each call creates its own Random.
     */
    public static BatteryCapacityLossInfo createRandom() {
        final Random mR = new Random();
        final BatteryCapacityLossInfo mDummyInfo = new BatteryCapacityLossInfo();
        mDummyInfo.setChargeStatus(mR.nextInt(5));
        mDummyInfo.setChargeTotalTime(mR.nextInt(60));
        mDummyInfo.setCurrentLevel(mR.nextInt(100));
        // startLevel is drawn below currentLevel, so levelChange comes out positive. nextInt needs
        // a bound above zero, so a currentLevel of 0 uses bound 1 and gives startLevel 0 and
        // levelChange 0. Example: currentLevel 40 gives startLevel in 0..39 and levelChange in
        // 1..40.
        mDummyInfo.setStartLevel(mR.nextInt(mDummyInfo.getCurrentLevel() > 0 ? mDummyInfo.getCurrentLevel() : mDummyInfo.getCurrentLevel() + 1));
        mDummyInfo.setLevelChange(mDummyInfo.getCurrentLevel() - mDummyInfo.getStartLevel());
        mDummyInfo.setCapacity(mR.nextInt(5000));
        // Stamped with the current wall-clock time in milliseconds, so all records built in one
        // createRandomList call carry nearly the same finish time.
        mDummyInfo.setChargeFinishTime(System.currentTimeMillis());
        return mDummyInfo;
    }

    /**
     * Returns a new mutable list of eight independently generated records.
     */
    public static List<BatteryCapacityLossInfo> createRandomList() {
        List<BatteryCapacityLossInfo> mList = new ArrayList<>();

        mList.add(createRandom());
        mList.add(createRandom());
        mList.add(createRandom());
        mList.add(createRandom());
        mList.add(createRandom());
        mList.add(createRandom());
        mList.add(createRandom());
        mList.add(createRandom());

        return mList;
    }

    /**
     * Parcel uses this to rebuild instances; it delegates to the Parcel constructor at the end of
     * the class.
     */
    public static final Creator<BatteryCapacityLossInfo> CREATOR = new Creator<BatteryCapacityLossInfo>() {
        @Override
        public BatteryCapacityLossInfo createFromParcel(Parcel in) {
            return new BatteryCapacityLossInfo(in);
        }

        @Override
        public BatteryCapacityLossInfo[] newArray(int size) {
            return new BatteryCapacityLossInfo[size];
        }
    };

    /**
     * -1 marks a field that has not been set. The no-argument constructor leaves every field at
     * these defaults, and chargeStatus starts as CHARGE_STATUS_UNKNOWN.
     */
    public int recordId = -1;
    public int chargeStatus = CHARGE_STATUS_UNKNOWN;
    public int chargeTotalTime = -1;
    public int startLevel = -1;
    public int currentLevel = -1;
    public int levelChange = -1;
    public long capacity = -1;
    public long chargeFinishTime = -1;

    public BatteryCapacityLossInfo() {
    }

    public long getCapacity() {
        return capacity;
    }

    public long getChargeFinishTime() {
        return chargeFinishTime;
    }

    public int getChargeStatus() {
        return chargeStatus;
    }

    public int getChargeTotalTime() {
        return chargeTotalTime;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public int getRecordId() {
        return recordId;
    }

    /**
     * 电量改变量
     *
     * @return 电量改变  数量
     * */
    public int getLevelChange() {
        return levelChange;
    }

    public int getStartLevel() {
        return startLevel;
    }

    public void setCapacity(long capacity) {
        this.capacity = capacity;
    }

    public void setChargeFinishTime(long chargeFinishTime) {
        this.chargeFinishTime = chargeFinishTime;
    }

    public void setChargeStatus(int chargeStatus) {
        this.chargeStatus = chargeStatus;
    }

    public void setChargeTotalTime(int chargeTotalTime) {
        this.chargeTotalTime = chargeTotalTime;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    @SuppressWarnings("WeakerAccess")
    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public void setLevelChange(int levelChange) {
        this.levelChange = levelChange;
    }

    public void setStartLevel(int startLevel) {
        this.startLevel = startLevel;
    }

    @Override
    public String toString() {
        // Prints the fields in declaration order, with recordId shown under the key id.
        final StringBuilder mStringBuilder = new StringBuilder();
        mStringBuilder.append("{");
        mStringBuilder.append("id=").append(recordId);
        mStringBuilder.append(", ");
        mStringBuilder.append("chargeStatus=").append(chargeStatus);
        mStringBuilder.append(", ");
        mStringBuilder.append("chargeTotalTime=").append(chargeTotalTime);
        mStringBuilder.append(", ");
        mStringBuilder.append("startLevel=").append(startLevel);
        mStringBuilder.append(", ");
        mStringBuilder.append("currentLevel=").append(currentLevel);
        mStringBuilder.append(", ");
        mStringBuilder.append("levelChange=").append(levelChange);
        mStringBuilder.append(", ");
        mStringBuilder.append("capacity=").append(capacity);
        mStringBuilder.append(", ");
        mStringBuilder.append("chargeFinishTime=").append(chargeFinishTime);
        mStringBuilder.append("}");
        return mStringBuilder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes six ints and then two longs. The Parcel constructor must read the same types in
        // exactly this order, or every later field is shifted.
        dest.writeInt(recordId);
        dest.writeInt(chargeStatus);
        dest.writeInt(chargeTotalTime);
        dest.writeInt(startLevel);
        dest.writeInt(currentLevel);
        dest.writeInt(levelChange);

        dest.writeLong(capacity);
        dest.writeLong(chargeFinishTime);
    }

    public BatteryCapacityLossInfo(Parcel in) {
        // Reads in the order writeToParcel wrote; the flags and describeContents play no part in
        // it.
        recordId = in.readInt();
        chargeStatus = in.readInt();
        chargeTotalTime = in.readInt();
        startLevel = in.readInt();
        currentLevel = in.readInt();
        levelChange = in.readInt();

        capacity = in.readLong();
        chargeFinishTime = in.readLong();
    }
}
