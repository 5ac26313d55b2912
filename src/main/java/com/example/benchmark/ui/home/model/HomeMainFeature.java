/*
 * alias and title are fixed at construction, while value and desc start null and are filled
 * through their setters once a result exists, so a tile can show its title alone before any test
 * has run.
 */
package com.example.benchmark.ui.home.model;

/**
 * One tile of the home grid: its title, and the value and note a test result puts under it.
 */
public class HomeMainFeature {
    private final String alias;
    private final String title;
    private String value;
    private String desc;

    public HomeMainFeature(String alias, String title) {
        this.alias = alias;
        this.title = title;
    }

    public String getAlias() {
        return alias;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
