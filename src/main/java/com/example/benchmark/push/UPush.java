/*
 * Holds static push entry points for initialising, pausing and resuming, and each body is empty,
 * so calls return without effect.
 */
package com.example.benchmark.push;

import android.content.Context;

public class UPush {
    public static String TAG = "UPush";

    public static void initPush(Context context, String pushLabelName) {
    }

    public static void pausePush(Context context) {
    }

    public static void resumePush(Context context) {
    }
}
