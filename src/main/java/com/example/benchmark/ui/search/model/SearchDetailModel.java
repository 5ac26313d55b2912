/*
 * Holds one search hit as Gson fills it from JSON: each field takes the key named in its
 * SerializedName, so wapUrl reads "wapurl", and the getters return the fields unchanged, null when
 * the key was absent.
 */
package com.example.benchmark.ui.search.model;

import com.google.gson.annotations.SerializedName;

/**
 * One device the search host found: its product id, names and the address of its product page.
 */
public class SearchDetailModel {
    @SerializedName("productid")
    public String productid;
    @SerializedName("name")
    public String name;
    @SerializedName("brand")
    public String brand;
    @SerializedName("model")
    public String model;
    @SerializedName("wapurl")
    public String wapUrl;

    public String getProductid() {
        return productid;
    }

    public String getName() {
        return name;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public String getWapUrl() {
        return wapUrl;
    }
}
