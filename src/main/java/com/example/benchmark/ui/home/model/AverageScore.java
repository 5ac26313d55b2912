/*
 * All four values arrive as strings under their @SerializedName keys and come back unparsed, so a
 * caller must convert a score such as "850000" before comparing; the class has no setters.
 */
package com.example.benchmark.ui.home.model;

import com.google.gson.annotations.SerializedName;

/**
 * A model's average total score as the backend keeps it, with its picture and its memory and storage in GB.
 */
public class AverageScore {
    @SerializedName("score")
    private String score;
    @SerializedName("iconUrl")
    private String iconUrl;
    @SerializedName("memory")
    private String memory;
    @SerializedName("storage")
    private String storage;

    public String getScore() {
        return score;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getMemory() {
        return memory;
    }

    public String getStorage() {
        return storage;
    }
}
