/*
 * Stand-in for the splash ad SDKs (two ad networks, each filling its own container), not part of the
 * app: there is no ad network here, so every request ends with no ad and nothing is put in the container.
 */
package com.example.ads;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public final class SplashAdSdk {

    public interface Listener {
        void onAdShown();

        void onAdDismissed();

        void onNoAd(String reason);
    }

    private SplashAdSdk() {
    }

    /** Asks the network for a splash ad in container; the answer comes on the main thread. */
    public static void load(ViewGroup container, String network, final Listener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAd("no fill");
            }
        });
    }
}
