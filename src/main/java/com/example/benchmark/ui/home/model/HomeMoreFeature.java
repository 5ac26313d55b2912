/*
 * The five constants are the aliases a row can carry; the constructor accepts any string, so an
 * alias outside them is kept as given. Both fields are final and set only in the constructor.
 */
package com.example.benchmark.ui.home.model;

/**
 * One row of the home list of further tests.
 */
public class HomeMoreFeature {
    public static final String GRAY = "gray";
    public static final String COLOR = "color";
    public static final String MULTI_TOUCH = "multi_touch";
    public static final String TOUCH_AREA = "touch_area";
    public static final String PIXEL = "pixel";

    private final String alias;
    private final String title;

    public HomeMoreFeature(String alias, String title) {
        this.alias = alias;
        this.title = title;
    }

    public String getAlias() {
        return alias;
    }

    public String getTitle() {
        return title;
    }
}
