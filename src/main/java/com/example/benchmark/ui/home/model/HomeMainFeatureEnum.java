/*
 * Each constant pairs a fixed alias with a string resource id for its title; getTitle returns that
 * id, not text, so the caller resolves it, e.g. with getString. values() lists the tiles in
 * declaration order.
 */
package com.example.benchmark.ui.home.model;

import com.example.ABenchMark.R;

/**
 * The tiles of the home grid: the alias names a tile for value updates and for the screen it opens.
 */
public enum HomeMainFeatureEnum {
    DEVICE("device", R.string.home_feature_device),
    VERIFY("verify", R.string.home_feature_verify),
    NET("net", R.string.home_feature_net),
    STRESS("stress", R.string.stress_test),
    BATTERY("battery", R.string.home_feature_battery),
    STORAGE("storage", R.string.storage_test);

    private final String alias;
    private final int title;

    HomeMainFeatureEnum(String alias, int title) {
        this.alias = alias;
        this.title = title;
    }

    public String getAlias() {
        return alias;
    }

    public int getTitle() {
        return title;
    }
}
