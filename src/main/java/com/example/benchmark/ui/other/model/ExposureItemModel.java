/*
 * Serializable holder of three strings (a banner, a title and a subtitle) with getters and
 * setters. ExposureResponseModel.DataEntity keeps one of these as its index entry.
 */
package com.example.benchmark.ui.other.model;

import java.io.Serializable;

public class ExposureItemModel implements Serializable {
    public String banner;
    public String subtitle;
    public String title;

    public String getBanner() {
        return banner;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
