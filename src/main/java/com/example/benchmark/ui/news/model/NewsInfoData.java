/*
 * Holds one news or ad entry mapped from JSON by Gson through the SerializedName keys, and can be
 * passed between Android components as a Parcelable. The style codes and ad type strings are
 * constants only; nothing here checks any field against them. Parceling writes the string fields
 * and image list first, then the nullable boxed numbers. The Parcel constructor, reached through
 * CREATOR, reads them back in the same order.
 */
package com.example.benchmark.ui.news.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewsInfoData implements Parcelable {
    /**
     * 新闻样式代号，纯文字
     */
    public static final int STYLE_TEXT = 1;
    /**
     * 新闻样式代号，单张图片
     */
    public static final int STYLE_SINGLE_IMAGE = 2;
    /**
     * 新闻样式代号，多张图片
     */
    public static final int STYLE_GROUP_IMAGE = 3;

    /**
     * 新闻类型 apk 应用新闻
     */
    public static final String AD_TYPE_APK = "apk";

    /**
     * 新闻类型 gdt 广点通广告新闻
     */
    public static final String AD_TYPE_GDT = "gdt";

    /**
     * 新闻类型 tt 穿山甲广告新闻
     */
    public static final String AD_TYPE_TT = "tt";

    /**
     * 新闻类型 facebook 广告新闻
     */
    public static final String AD_TYPE_FACEBOOK = "facebook";

    /**
     * 新闻类型 baidu_ad 百度广告新闻
     */
    public static final String AD_TYPE_BAIDU = "baidu_ad";

    /**
     * 新闻类型 58_ad 广告新闻
     */
    public static final String AD_TYPE_58 = "58_ad";

    /**
     * The JSON key "id" fills newsId; other keys differ from their field names too, such as
     * share_url, imglist and addtime.
     */
    @SerializedName("id")
    public String newsId;
    @SerializedName("picture")
    public String picture;
    @SerializedName("title")
    public String title;
    @SerializedName("origin")
    public String origin;
    /**
     * hits is kept as a String, not a number, both in the JSON mapping and in the parcel.
     */
    @SerializedName("hits")
    public String hits;
    @SerializedName("url")
    public String url;
    @SerializedName("share_url")
    public String shareUrl;
    @SerializedName("summary")
    public String summary;
    @SerializedName("imglist")
    public List<String> imageList;
    /**
     * 新闻样式
     */
    @SerializedName("style")
    public Integer style;
    /**
     * addTime is a Long and, like the other boxed fields, stays null when its key is missing from
     * the JSON; writeValue keeps that null through parceling.
     */
    @SerializedName("addtime")
    public Long addTime;

    /**
     * 广点通广告位置
     */
    @SerializedName("gdtposition")
    public Integer gdtPosition;
    /**
     * The key here is camel case, unlike the lower-case gdtposition, facebookposition and
     * baiduadposition keys.
     */
    @SerializedName("ttPosition")
    public Integer ttPosition;

    @SerializedName("zan")
    public Integer likeCount;
    @SerializedName("comment")
    public Integer commentCount;

    /**
     * apk:应用新闻
     * gdt,tt:广告新闻
     */
    @SerializedName("extend_type")
    public String extendType;

    /**
     * 应用ID
     */
    @SerializedName("appid")
    public String appId;

    /**
     * APK链接
     */
    @SerializedName("apk_url")
    public String apkUrl;

    /**
     * Facebook广告位置
     */
    @SerializedName("facebookposition")
    public Integer facebookPosition;


    /**
     * 百度广告位置
     */
    @SerializedName("baiduadposition")
    public Integer baiduAdPosition;

    /**
     * These getters and setters only read and write the public fields, with no checks or
     * conversion.
     */
    public Integer getBaiduAdPosition() {
        return baiduAdPosition;
    }

    public void setBaiduAdPosition(Integer baiduAdPosition) {
        this.baiduAdPosition = baiduAdPosition;
    }

    public Integer getFacebookPosition() {
        return facebookPosition;
    }

    public void setFacebookPosition(Integer facebookPosition) {
        this.facebookPosition = facebookPosition;
    }

    /**
     * Leaves every field null; this is the constructor used when an instance is built without a
     * Parcel.
     */
    public NewsInfoData() {

    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getHits() {
        return hits;
    }

    public void setHits(String hits) {
        this.hits = hits;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    public Integer getStyle() {
        return style;
    }

    public void setStyle(Integer style) {
        this.style = style;
    }

    public Long getAddTime() {
        return addTime;
    }

    public void setAddTime(Long addTime) {
        this.addTime = addTime;
    }

    public Integer getGdtPosition() {
        return gdtPosition;
    }

    public void setGdtPosition(Integer gdtPosition) {
        this.gdtPosition = gdtPosition;
    }

    public Integer getTtPosition() {
        return ttPosition;
    }

    public void setTtPosition(Integer ttPosition) {
        this.ttPosition = ttPosition;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    public String getExtendType() {
        return extendType;
    }

    public void setExtendType(String extendType) {
        this.extendType = extendType;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written to the parcel is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The string fields and imageList are parceled first. The boxed fields follow via writeValue
        // so a null stays null. shareUrl is written out of field order, after the other strings.
        dest.writeString(this.newsId);
        dest.writeString(this.picture);
        dest.writeString(this.title);
        dest.writeString(this.origin);
        dest.writeString(this.hits);
        dest.writeString(this.url);
        dest.writeString(this.summary);
        // A null imageList is written as a length of -1, and createStringArrayList turns that back
        // into null.
        dest.writeStringList(this.imageList);
        dest.writeString(this.extendType);
        dest.writeString(this.appId);
        dest.writeString(this.apkUrl);
        dest.writeString(this.shareUrl);
        // writeValue writes a type tag before each value, so readValue can rebuild an Integer, a
        // Long or null.
        dest.writeValue(this.style);
        dest.writeValue(this.addTime);
        dest.writeValue(this.gdtPosition);
        dest.writeValue(this.ttPosition);
        dest.writeValue(this.likeCount);
        dest.writeValue(this.commentCount);
        dest.writeValue(this.facebookPosition);
        dest.writeValue(this.baiduAdPosition);
    }

    /**
     * Android looks this field up by the name CREATOR when unparceling, so it must stay public,
     * static and named this way.
     */
    public static final Creator<NewsInfoData> CREATOR = new Creator<NewsInfoData>() {

        @Override
        public NewsInfoData createFromParcel(Parcel parcel) {
            return new NewsInfoData(parcel);
        }

        @Override
        public NewsInfoData[] newArray(int i) {
            // Returns an array of the requested size with every slot null.
            return new NewsInfoData[i];
        }
    };

    /**
     * Reads must follow the exact order used in writeToParcel, including the boxed fields after shareUrl. Any change
     * on one side must be mirrored on the other, or the fields shift.
     */
    public NewsInfoData(Parcel parcel) {
        this.newsId = parcel.readString();
        this.picture = parcel.readString();
        this.title = parcel.readString();
        this.origin = parcel.readString();
        this.hits = parcel.readString();
        this.url = parcel.readString();
        this.summary = parcel.readString();
        // Pairs with writeStringList, reading the element count and then each string.
        this.imageList = parcel.createStringArrayList();
        this.extendType = parcel.readString();
        this.appId = parcel.readString();
        this.apkUrl = parcel.readString();
        this.shareUrl = parcel.readString();
        // Each cast must match what was written at the same position. If style and addTime traded
        // places on one side only, the Long read here would fail the Integer cast with a
        // ClassCastException.
        this.style = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.addTime = (Long) parcel.readValue(Long.class.getClassLoader());
        this.gdtPosition = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.ttPosition = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.likeCount = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.commentCount = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.facebookPosition = (Integer) parcel.readValue(Integer.class.getClassLoader());
        this.baiduAdPosition = (Integer) parcel.readValue(Integer.class.getClassLoader());
    }
}
