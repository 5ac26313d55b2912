/*
 * Serializable record of six strings for one row of a model list. It is filled either through the
 * setters or through the six-argument constructor, and ExposureResponseModel.DataEntity holds a
 * list of them.
 */
package com.example.benchmark.ui.other.model;

import java.io.Serializable;

public class ExposureListModel implements Serializable {


    /**
     * Numeric values such as clicks and score are kept as raw strings, and nothing here parses or
     * checks them.
     */
    public String clicks;
    public String date;
    public String model;
    public String modelpic;
    public String score;
    public String url;

    public ExposureListModel() {
    }

    public String getClicks() {
        return clicks;
    }

    public String getDate() {
        return date;
    }

    public String getModel() {
        return model;
    }

    public String getModelpic() {
        return modelpic;
    }

    public String getScore() {
        return score;
    }

    public String getUrl() {
        return url;
    }

    public void setClicks(String clicks) {
        this.clicks = clicks;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setModelpic(String modelpic) {
        this.modelpic = modelpic;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The arguments come in the order model, score, date, clicks, modelpic, url, which is not the
     * order the fields are declared in.
     */
    public ExposureListModel(String model, String score, String date, String clicks, String modelpic, String url) {
        this.model = model;
        this.score = score;
        this.date = date;
        this.clicks = clicks;
        this.modelpic = modelpic;
        this.url = url;
    }
}
