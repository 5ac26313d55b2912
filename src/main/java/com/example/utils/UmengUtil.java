/*
 * Holds default sharing resources (a title string, the launcher icon and a URL) and one entry
 * point, initAll, that runs the setup steps in a fixed order and finishes with push registration.
 */
package com.example.utils;

import android.content.Context;
import android.content.Intent;

import club.antutu.benchmark.R;

import com.example.benchmark.push.UPush;

public class UmengUtil {

    public static final int DEFAULT_SHARED_TITLE = R.string.title_share_news;
    public static final int DEFAULT_SHARED_IMAGE = R.mipmap.ic_launcher;
    public static final String DEFAULT_SHARED_URL = "http://soft.example";

    public static void initAppAnalytics() {

    }

    public static void initCommon(Context context, String key, boolean flag) {

    }

    public static void initShare(Context context) {

    }

    /**
     * Runs common setup first, then analytics and sharing, and registers push last; the channel
     * string is passed both to initCommon as its key and to UPush.initPush.
     */
    public static void initAll(Context context, String channel, boolean isDebug) {
        initCommon(context, channel, isDebug);
        initAppAnalytics();
        initShare(context);
        UPush.initPush(context, channel);
    }

    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {

    }
}
