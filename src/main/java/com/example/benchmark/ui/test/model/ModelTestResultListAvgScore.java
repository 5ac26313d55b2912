/*
 * Holds a Gson-mapped server reply of score lists (total, CPU, memory, UX, 3D) and converts a
 * device score into the percentage of list entries it beats. Each exceedPercent*Score method reads
 * its list through getData() and a Data getter, and both fill a missing field with an empty value
 * before returning it. The list then goes to the static exceedPercent, which returns 0 for
 * non-positive scores and otherwise a value clamped to 1..99.
 */
package com.example.benchmark.ui.test.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import app.support.Logger;

public class ModelTestResultListAvgScore implements Serializable {
    /**
     * An anonymous subclass's enclosing class is this class, so TAG below becomes its simple name
     * for logging.
     */
    public static final Class CLASS = new Object() {

    }.getClass().getEnclosingClass();
    public static final String TAG = CLASS.getSimpleName();

    @SerializedName("msg")
    public String mMessage;
    @SerializedName("data")
    public Data mData;
    @SerializedName("isdata")
    public int mIsData;

    public static class Data implements Serializable {
        @SerializedName("score")
        public List<Integer> mTotalScoreList;
        @SerializedName("cpu")
        public List<Integer> mCPUScoreList;
        @SerializedName("memory")
        public List<Integer> mMemoryScoreList;
        @SerializedName("s_ux")
        public List<Integer> mUXScoreList;
        @SerializedName("s_3d")
        public List<Integer> m3DScoreList;

        /**
         * Each list getter stores an immutable empty list in place of a missing JSON field, so
         * callers never get null, but they cannot add to that list.
         */
        public List<Integer> getTotalScoreList() {
            if (null == mTotalScoreList) {
                mTotalScoreList = Collections.emptyList();
            }
            return mTotalScoreList;
        }

        public List<Integer> getCPUScoreList() {
            if (null == mCPUScoreList) {
                mCPUScoreList = Collections.emptyList();
            }
            return mCPUScoreList;
        }

        public List<Integer> getMemoryScoreList() {
            if (null == mMemoryScoreList) {
                mMemoryScoreList = Collections.emptyList();
            }
            return mMemoryScoreList;
        }

        public List<Integer> getUXScoreList() {
            if (null == mUXScoreList) {
                mUXScoreList = Collections.emptyList();
            }
            return mUXScoreList;
        }

        public List<Integer> getM3DScoreList() {
            if (null == m3DScoreList) {
                m3DScoreList = Collections.emptyList();
            }
            return m3DScoreList;
        }
    }

    /**
     * Creates and keeps an empty Data when the reply had no data object, so the exceedPercent
     * methods get empty lists instead of a null pointer.
     */
    public Data getData() {
        if (null == mData) {
            mData = new Data();
        }
        return mData;
    }

    public int getIsData() {
        return mIsData;
    }

    public String getMessage() {
        return mMessage;
    }

    public int exceedPercent3DScore(int score) {
        return exceedPercent(score, getData().getM3DScoreList());
    }

    public int exceedPercentCPUScore(int score) {
        return exceedPercent(score, getData().getCPUScoreList());
    }

    public int exceedPercentMemScore(int score) {
        return exceedPercent(score, getData().getMemoryScoreList());
    }

    public int exceedPercentTotalScore(int score) {
        return exceedPercent(score, getData().getTotalScoreList());
    }

    public int exceedPercentUXScore(int score) {
        return exceedPercent(score, getData().getUXScoreList());
    }

    /**
     * Counts the leading entries strictly below score and stops at the first entry that is >=
     * score, so the result is a true percentile only for an ascending list. Example: score 50 with
     * [10, 20, 30, 60, 70] counts 3, and 3/5 = 0.6 returns 60.
     */
    public static int exceedPercent(int score, List<Integer> scores) {
        if (score <= 0) {
            return 0;
        }
        int index = -1;
        for (int i : scores) {
            if (score <= i) {
                break;
            }
            index++;
        }
        // Float division by an empty list does not throw: 0f/0 is NaN, which casts to 0 and is
        // raised to 1 below.
        float f = index + 1f;
        float f2 = 0;
        try {
            f2 = f / scores.size();
        } catch (Exception e) {
            Logger.error(TAG, "exceedPercent error!!", e);
        }
        int result = (int) (f2 * 100);
        if (result < 1) {
            result = 1;
        } else if (result > 99) {
            result = 99;
        }
        return result;
    }
}
