/*
 * Stores one int per test id in PreferenceStore under KEY_PREFIX plus the id, and turns it back
 * into a ReasonTypes when asked; getFailReason checks jni.benchmarkScore first and reads the
 * stored ints only when no positive score exists.
 */
package com.example.benchmark.ui.test.logic;

import android.content.Context;

import com.example.utils.jni;

import app.support.BenchmarkNameTable;
import app.support.PreferenceStore;

/**
 * Why a benchmark test could not run on this device, kept per test id; the result screen reads it per score.
 */
public class TestFailHelper {
    private static final String KEY_PREFIX = "test_fail_reason_";

    public enum ReasonTypes {
        Normal(0), NotSupport(1), Blacklist(2), ChromeBook(3), TotalMemory(4), AvailableMemory(5);

        private final int type;

        ReasonTypes(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /**
         * Numbers that match no reason fall back to Normal.
         */
        public static ReasonTypes of(int type) {
            for (ReasonTypes reason : values()) {
                if (reason.type == type) {
                    return reason;
                }
            }
            return Normal;
        }
    }

    /**
     * A later save for the same test overwrites the earlier one; saving 0 reads back as Normal.
     */
    public static void saveFailReason(Context context, int testId, int type) {
        PreferenceStore.getInstance(context).putInt(KEY_PREFIX + testId, type);
    }

    /**
     * The reason for score id (or test id) id: Normal when the last run scored it, else the reason kept for it or
     * for a test it sums, else Normal.
     */
    public static ReasonTypes getFailReason(Context context, int id) {
        // A positive score wins, so a reason kept from an earlier run never shows for a score the
        // last run made.
        if (jni.benchmarkScore(context, id) > 0) {
            return ReasonTypes.Normal;
        }
        PreferenceStore store = PreferenceStore.getInstance(context);
        // Tests 1 to 99 are checked in order, and the first with a reason other than Normal wins.
        // If score 5 sums tests 3 and 4 and only test 4 has Blacklist (2) saved, the answer is
        // Blacklist.
        for (int testId = 1; testId < 100; testId++) {
            if (testId == id || BenchmarkNameTable.getScoreId(testId) == id) {
                int type = store.getInt(KEY_PREFIX + testId, ReasonTypes.Normal.getType());
                if (type != ReasonTypes.Normal.getType()) {
                    return ReasonTypes.of(type);
                }
            }
        }
        return ReasonTypes.Normal;
    }
}
