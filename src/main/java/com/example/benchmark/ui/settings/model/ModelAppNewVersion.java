/*
 * Holds the reply to a new-version query. Gson fills the public fields from the JSON keys named in
 * the SerializedName annotations, and the getters return them unchanged.
 */
package com.example.benchmark.ui.settings.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ModelAppNewVersion
implements Serializable
{
  /** 是否获取数据成功 */
  @SerializedName("isdata")
  public int mIsData;
  /** 信息提示 */
  @SerializedName("msg")
  public String mMessage;
  /** 当前版本信息 */
  @SerializedName("data")
  public Data mData;

  /**
   * Gson leaves this null when the reply has no data key, so callers must check for null before
   * reading version details.
   */
  public Data getData() {
    return mData;
  }

  public int getIsData() {
    return mIsData;
  }

  public String getMessage() {
    return mMessage;
  }

  /**
   * The class is nested static so Gson can build it without an outer instance.
   */
  public static class Data implements Serializable
  {
    /** 版本号 */
    @SerializedName("softversion")
    public int mVersionCode;
    @SerializedName("version_name")
    public String mVersionName;

    /** 下载路径 */
    @SerializedName("download_url")
    public String mDownloadURL;

    /** 更新日志 */
    @SerializedName("whats_new")
    public String mChangelog;

    public String getChangelog() {
      return mChangelog;
    }

    public String getDownloadURL() {
      return mDownloadURL;
    }

    public int getVersionCode() {
      return mVersionCode;
    }

    public String getVersionName() {
      return mVersionName;
    }
  }
}
