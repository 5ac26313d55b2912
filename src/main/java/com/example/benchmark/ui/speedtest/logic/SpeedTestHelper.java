/*
 * Speed-test measurements are gathered into a SpeedTestResult, stored as one JSON string in a
 * key-value table, and later sent to a report endpoint. saveResult serializes a result under
 * storageKey, and loadResult reads that same key back; if parsing gives nothing, it falls back to
 * a fresh result whose numbers are all -1. reportResult flattens a result into a map of report
 * keys with two-decimal strings and wraps it through TestResultReportHelper. It then passes that
 * through jni.a and posts it on a new background thread. reportSavedResult chains loading and
 * reporting, and skips results whose bandwidth was never set. AppDelayTest lists the per-app delay
 * probes whose timings fill the result's delay map.
 */
package com.example.benchmark.ui.speedtest.logic;

import android.content.Context;
import android.text.TextUtils;

import com.example.benchmark.api.ApiClientOfLiveUpdate;
import com.example.benchmark.ui.test.logic.TestResultReportHelper;
import com.example.commonutil.db.DBHelper;
import com.example.commonutil.db.entity.KeyValue;
import com.example.utils.jni;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.support.JsonUtil;
import app.support.Logger;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.support.VersionApi;

public class SpeedTestHelper {

  /**
   * Holds one speed-test run. Every numeric field uses -1 for "not measured" and every string uses
   * null. reset() sets both, and the constructor calls it, so an instance can be reused by calling
   * reset() again.
   */
  public static class SpeedTestResult {

    /** 网络类型名 */
    public String networkName;
    /** 运营商名 */
    public String operatorName;
    /** APP延时 */
    public Map<AppDelayTest, Double> appDelays;
    /** 延时 */
    public double delayAvgMs;
    /** 延时丢包率 */
    public double delayLostRatePercent;
    /** 下载峰值 */
    public double downloadMaxMibps;
    /** 下载最小值 */
    public double downloadMinMibps;
    /** 下载平均速度 */
    public double downloadAvgMibps;
    /** 下载顺序速度 */
    public List<Long> downloadBpsList;
    /** 上传峰值 */
    public double uploadMaxMibps;
    /** 上传最小值 */
    public double uploadMinMibps;
    /** 上传平均速度 */
    public double uploadAvgMibps;
    /** 上传顺序速度 */
    public List<Long> uploadBpsList;
    /** 带宽 */
    public int bandwidth;
    /** 测试server */
    public String server;
    /** 测试方法 */
    public String method;
    /** 下载时长（秒） */
    public int downloadTimeS;
    /** 下载大小(MiB) */
    public double downloadSizeMiB;
    /** 上传时长(秒) */
    public int uploadTimeS;
    /** 上传大小(MiB) */
    public double uploadSizeMiB;

    public SpeedTestResult() {
      reset();
    }

    /**
     * Appends the samples in order after any already held. A null or empty list is ignored, so
     * nothing is created or cleared.
     */
    public void addAllDownloadBps(List<Long> list) {
      if (list != null && !list.isEmpty()) {
        getDownloadBpsList().addAll(list);
      }
    }

    public void addDownloadBps(long bps) {
      getDownloadBpsList().add(bps);
    }

    public void addAllUploadBps(List<Long> list) {
      if (list != null && !list.isEmpty()) {
        getUploadBpsList().addAll(list);
      }
    }

    public void addUploadBps(long bps) {
      getUploadBpsList().add(bps);
    }

    /**
     * Goes through the lazy getter, so a null list is first replaced by an empty one. The isEmpty
     * check only skips a clear that would do nothing.
     */
    public void clearDownloadBps() {
      if (!getDownloadBpsList().isEmpty()) {
        getDownloadBpsList().clear();
      }
    }

    public void clearUploadBps() {
      if (!getUploadBpsList().isEmpty()) {
        getUploadBpsList().clear();
      }
    }

    public void clearAppDelays() {
      if (!getAppDelays().isEmpty()) {
        getAppDelays().clear();
      }
    }

    /**
     * Creates the list on first access so callers never see null, even when the field itself was
     * set to null.
     */
    public List<Long> getDownloadBpsList() {
      if (downloadBpsList == null) {
        downloadBpsList = new ArrayList<>();
      }
      return downloadBpsList;
    }

    public List<Long> getUploadBpsList() {
      if (uploadBpsList == null) {
        uploadBpsList = new ArrayList<>();
      }
      return uploadBpsList;
    }

    /**
     * Uses the same lazy creation as the sample lists. Keys are AppDelayTest constants, so each
     * probe holds at most one delay.
     */
    public Map<AppDelayTest, Double> getAppDelays() {
      if (appDelays == null) {
        appDelays = new HashMap<>();
      }
      return appDelays;
    }

    public String getNetworkName() {
      return networkName;
    }

    /**
     * Turns the network name into a numeric report code, ignoring case: WIFI 1, 5G 2, 4G 3, 3G 4,
     * 2G 5, ETHERNET 7. Any other name, null included, gives 6. For example, "wifi" returns 1 and
     * "LTE" returns 6.
     */
    public int getNetworkType() {
      int type = 6;
      if ("WIFI".equalsIgnoreCase(getNetworkName())) {
        type = 1;
      } else if ("ETHERNET".equalsIgnoreCase(getNetworkName())) {
        type = 7;
      } else if ("5G".equalsIgnoreCase(getNetworkName())) {
        type = 2;
      } else if ("4G".equalsIgnoreCase(getNetworkName())) {
        type = 3;
      } else if ("3G".equalsIgnoreCase(getNetworkName())) {
        type = 4;
      } else if ("2G".equalsIgnoreCase(getNetworkName())) {
        type = 5;
      }

      return type;
    }

    public String getOperatorName() {
      return operatorName;
    }

    public int getBandwidth() {
      return bandwidth;
    }

    public double getDelayAvgMs() {
      return delayAvgMs;
    }

    public double getDelayLostRatePercent() {
      return delayLostRatePercent;
    }

    public double getDownloadAvgMibps() {
      return downloadAvgMibps;
    }

    public double getDownloadMaxMibps() {
      return downloadMaxMibps;
    }

    public double getDownloadMinMibps() {
      return downloadMinMibps;
    }

    public double getDownloadSizeMiB() {
      return downloadSizeMiB;
    }

    public int getDownloadTimeS() {
      return downloadTimeS;
    }

    public String getMethod() {
      return method;
    }

    public String getServer() {
      return server;
    }

    /**
     * Records one probe's delay. A second call for the same constant replaces the first value.
     */
    public void putAppDelay(AppDelayTest test, double time) {
      getAppDelays().put(test, time);
    }

    /**
     * Restores the not-measured state: strings become null, numbers become -1 and collections are
     * emptied. reportSavedResult treats a bandwidth of -1 as no result, so a run must set
     * bandwidth before it can be reported from storage.
     */
    public void reset() {
      setNetworkName(null);
      setOperatorName(null);

      clearAppDelays();

      setDelayAvgMs(-1);
      setDelayLostRatePercent(-1);
      setDownloadMaxMibps(-1);
      setDownloadMinMibps(-1);
      setDownloadAvgMibps(-1);
      clearDownloadBps();
      setUploadMaxMibps(-1);
      setUploadMinMibps(-1);
      setUploadAvgMibps(-1);
      clearUploadBps();
      setBandwidth(-1);
      setServer(null);
      setMethod(null);
      setDownloadTimeS(-1);
      setDownloadSizeMiB(-1);
      setUploadTimeS(-1);
      setUploadSizeMiB(-1);

    }

    public void setNetworkName(String networkName) {
      this.networkName = networkName;
    }

    public void setOperatorName(String operatorName) {
      this.operatorName = operatorName;
    }

    public void setBandwidth(int bandwidth) {
      this.bandwidth = bandwidth;
    }

    public void setDelayAvgMs(double delayAvgMs) {
      this.delayAvgMs = delayAvgMs;
    }

    public void setDelayLostRatePercent(double delayLostRatePercent) {
      this.delayLostRatePercent = delayLostRatePercent;
    }

    public void setDownloadAvgMibps(double downloadAvgMibps) {
      this.downloadAvgMibps = downloadAvgMibps;
    }

    public void setDownloadMaxMibps(double downloadMaxMibps) {
      this.downloadMaxMibps = downloadMaxMibps;
    }

    public void setDownloadMinMibps(double downloadMinMibps) {
      this.downloadMinMibps = downloadMinMibps;
    }

    public void setDownloadSizeMiB(double downloadSizeMiB) {
      this.downloadSizeMiB = downloadSizeMiB;
    }

    public void setDownloadTimeS(int downloadTimeS) {
      this.downloadTimeS = downloadTimeS;
    }

    public void setMethod(String method) {
      this.method = method;
    }

    public void setServer(String server) {
      this.server = server;
    }

    public void setUploadAvgMibps(double uploadAvgMibps) {
      this.uploadAvgMibps = uploadAvgMibps;
    }

    public void setUploadMaxMibps(double uploadMaxMibps) {
      this.uploadMaxMibps = uploadMaxMibps;
    }

    public void setUploadMinMibps(double uploadMinMibps) {
      this.uploadMinMibps = uploadMinMibps;
    }

    public void setUploadSizeMiB(double uploadSizeMiB) {
      this.uploadSizeMiB = uploadSizeMiB;
    }

    public void setUploadTimeS(int uploadTimeS) {
      this.uploadTimeS = uploadTimeS;
    }

    public double getUploadAvgMibps() {
      return uploadAvgMibps;
    }

    public double getUploadMaxMibps() {
      return uploadMaxMibps;
    }

    public double getUploadMinMibps() {
      return uploadMinMibps;
    }

    public double getUploadSizeMiB() {
      return uploadSizeMiB;
    }

    public int getUploadTimeS() {
      return uploadTimeS;
    }

    @Override
    public String toString() {
      // Used for debug logging in loadResult and saveResult. The labels here differ from the field
      // names, so search logs by these labels.
      return "SpeedTestResult{"
          + "mNetworkName='" + networkName + '\''
          + ", mOperatorName='" + operatorName + '\''
          + ", mMapAppDelayTestResultMs=" + appDelays
          + ", mSpeedTestDelayAvgMs=" + delayAvgMs
          + ", mSpeedTestDelayLostRatePercent=" + delayLostRatePercent
          + ", mSpeedTestDownloadMaxMibps=" + downloadMaxMibps
          + ", mSpeedTestDownloadMinMibps=" + downloadMinMibps
          + ", mSpeedTestDownloadAvgMibps=" + downloadAvgMibps
          + ", mListSpeedTestDownloadBps=" + downloadBpsList
          + ", mSpeedTestUploadMaxMibps=" + uploadMaxMibps
          + ", mSpeedTestUploadMinMibps=" + uploadMinMibps
          + ", mSpeedTestUploadAvgMibps=" + uploadAvgMibps
          + ", mListSpeedTestUploadBps=" + uploadBpsList
          + ", mSpeedTestBandwidth=" + bandwidth
          + ", mSpeedTestServer='" + server + '\''
          + ", mSpeedTestMethod='" + method + '\''
          + ", mSpeedTestDownloadTimeS=" + downloadTimeS
          + ", mSpeedTestDownloadSizeMiB=" + downloadSizeMiB
          + ", mSpeedTestUploadTimeS=" + uploadTimeS
          + ", mSpeedTestUploadSizeMiB=" + uploadSizeMiB + '}';
    }
  }

  /**
   * Lists the app-delay probes. Each constant pairs a category, a host name to measure and an icon
   * address, and some constants have an empty icon address. reportResult maps each constant to its
   * own report key through an explicit branch, so a constant without a branch there is never
   * reported.
   */
  public enum AppDelayTest {
    /** 视频 腾讯视频. */
    TENCENT_VIDEO(TYPE.VIDEO, "v.qq.com",
        "http://img.assets.example/speed_test/ic_tencent_video.png"),
    /** 视频 爱奇艺 */
    I_QI_YI(TYPE.VIDEO, "www.iqiyi.com",
        "http://img.assets.example/speed_test/ic_iqiyi.png"),
    /** 视频 优酷 */
    YOU_KU(TYPE.VIDEO, "www.youku.com",
        "http://img.assets.example/speed_test/ic_youku.png"),
    /** 视频 哔哩哔哩 */
    BI_LI(TYPE.VIDEO, "www.bilibili.com",
        "http://img.assets.example/speed_test/ic_bilibili.png"),
    /** 游戏 王者荣耀 */
    PVP_QQ(TYPE.GAME, "pvp.qq.com",
        "http://img.assets.example/speed_test/ic_pvp_qq.png"),
    /** 游戏 */
    GP_QQ(TYPE.GAME, "gp.qq.com",
        ""),
    /** 游戏 穿越火线CF */
    CF_QQ(TYPE.GAME, "cf.qq.com",
        ""),
    /** 游戏 QQ飞车 */
    SPEED_QQ(TYPE.GAME, "speed.qq.com",
        ""),
    /** IM 微信 */
    WEI_XIN(TYPE.IM, "weixin.qq.com",
        "http://img.assets.example/speed_test/ic_wechat.png"),
    /** IM QQ */
    QQ(TYPE.IM, "im.qq.com",
        "http://img.assets.example/speed_test/ic_qq.png"),
    /** IM 微博 */
    SINA_WEI_BO(TYPE.IM, "weibo.com",
        "http://img.assets.example/speed_test/ic_sina.png"),
    /** IM 陌陌 */
    MO_MO(TYPE.IM, "www.immomo.com",
        "http://img.assets.example/speed_test/ic_momo.png"),
    /** 电商 京东 */
    JD(TYPE.SHOPPING, "m.jd.com",
        "http://img.assets.example/speed_test/ic_jd.png"),
    /** 电商 天猫 */
    TMALL(TYPE.SHOPPING, "m.tmall.com",
        "http://img.assets.example/speed_test/ic_tmall.png"),
    /** 电商 淘宝 */
    TAO_BAO(TYPE.SHOPPING, "m.taobao.com",
        "http://img.assets.example/speed_test/ic_taobao.png"),
    /** 电商 拼多多 */
    PDD(TYPE.SHOPPING, "m.pinduoduo.com",
        "http://img.assets.example/speed_test/ic_pdd.png"),
    /** 电商 支付宝 */
    ALIPAY(TYPE.SHOPPING, "alipay.com",
        "");

    /** 类型. */
    public TYPE mType;
    /** URL. */
    public String mUrl;
    /** Icon URL. */
    public String mIconUrl;

    AppDelayTest(TYPE type, String url, String iconUrl) {
      mType = type;
      mUrl = url;
      mIconUrl = iconUrl;
    }

    public String getIconUrl() {
      return mIconUrl;
    }

    public TYPE getType() {
      return mType;
    }

    public String getUrl() {
      return mUrl;
    }

    /** 类型. */
    public enum TYPE {
      /** 视频. */
      VIDEO,
      /** 游戏. */
      GAME,
      /** IM. */
      IM,
      /** 电商. */
      SHOPPING,
    }
  }

  /** Resolved through an anonymous class so it always names the enclosing helper. */
  public static final Class<?> helperClass = new Object() {}.getClass().getEnclosingClass();
  /**
   * Simple name of the helper class, used as the tag for every log line in this class.
   */
  public static final String logTag = helperClass.getSimpleName();
  /**
   * Fully qualified name of SpeedTestResult, used as the single database key so that saveResult
   * and loadResult address the same entry. Renaming or moving the class changes the key, and rows
   * saved under the old name are no longer read.
   */
  public static final String storageKey = SpeedTestResult.class.getName();

  public static String getLogTag() {
    return logTag;
  }

  /**
   * Never returns null. A missing row becomes an empty string, and if parsing yields null, a fresh
   * result with every number at -1 is returned instead.
   */
  @NonNull
  public static SpeedTestResult loadResult(@NonNull Context context) {
    Logger.debug(logTag, "loadSpeedTestResult()...");
    KeyValue entry = DBHelper.getDatabase(context).getKeyValueDao().get(storageKey);
    String json = entry == null ? "" : entry.getStringValue();
    SpeedTestResult result = JsonUtil.fromJson(json, SpeedTestResult.class);
    if (result == null) {
      result = new SpeedTestResult();
    }
    Logger.debug(logTag, result.toString());
    return result;
  }

  /**
   * Sends only results with a non-negative bandwidth. A fresh or reset result has -1, so nothing
   * goes out until a stored run carries a bandwidth.
   */
  public static void reportSavedResult(Context context, boolean isDiagnostic) {
    SpeedTestResult saved = SpeedTestHelper.loadResult(context);
    if (saved.getBandwidth() >= 0) {
      reportResult(context, isDiagnostic, saved);
    }
  }

  /**
   * Builds the report payload and sends it on a background thread. The method returns before the
   * request finishes and gives the caller no outcome.
   */
  public static void reportResult(Context context, boolean isDiagnostic, SpeedTestResult result) {
    HashMap<String, Object> map = new HashMap<>();

    map.put("networktype", result.getNetworkType());
    map.put("operator", result.getOperatorName());

    // Locale.US keeps a dot as the decimal separator whatever the device locale. For example,
    // 3.456 becomes "3.46", and an unset -1 becomes "-1.00", so unmeasured values are still sent.
    map.put("delay", String.format(Locale.US, "%.2f", result.getDelayAvgMs()));
    map.put("packetlossrate", String.format(Locale.US, "%.2f", result.getDelayLostRatePercent()));

    map.put("downloadspeed", String.format(Locale.US, "%.2f", result.getDownloadAvgMibps()));
    map.put("downloadspeed_max",
        String.format(Locale.US, "%.2f", result.getDownloadMaxMibps()));
    // Durations go out as plain ints, while the matching *_date keys carry the size in MiB as
    // two-decimal strings.
    map.put("downloadspeed_time", result.getDownloadTimeS());
    map.put("downloadspeed_date",
        String.format(Locale.US, "%.2f", result.getDownloadSizeMiB()));

    map.put("uploadspeed", String.format(Locale.US, "%.2f", result.getUploadAvgMibps()));
    map.put("uploadspeed_max", String.format(Locale.US, "%.2f", result.getUploadMaxMibps()));
    map.put("uploadspeed_time", result.getUploadTimeS());
    map.put("uploadspeed_date", String.format(Locale.US, "%.2f", result.getUploadSizeMiB()));

    // Only probes present in the delay map add a key, so a probe that never ran leaves its key out
    // of the payload. Each constant maps to exactly one report key, and a constant without a
    // branch is silently dropped.
    for (Map.Entry<AppDelayTest, Double> entry : result.getAppDelays().entrySet()) {
      if (AppDelayTest.TENCENT_VIDEO == entry.getKey()) {
        map.put("delay_vqq", String.format(Locale.US, "%.2f", entry.getValue()));
      } else if (AppDelayTest.I_QI_YI == entry.getKey()) {
        map.put("delay_aiqiyi", String.format(Locale.US, "%.2f", entry.getValue()));
      } else if (AppDelayTest.YOU_KU == entry.getKey()) {
        map.put("delay_youku", String.format(Locale.US, "%.2f", entry.getValue()));
      } else if (AppDelayTest.BI_LI == entry.getKey()) {
        map.put("delay_bilibli", String.format(Locale.US, "%.2f", entry.getValue()));
      } else if (AppDelayTest.PVP_QQ == entry.getKey()) {
        map.put("delay_pvp", String.format(Locale.US, "%.2f", entry.getValue()));
      } else if (AppDelayTest.GP_QQ == entry.getKey()) {
        map.put("delay_gp", String.format(Locale.US, "%.2f", entry.getValue()));
      } else if (AppDelayTest.CF_QQ == entry.getKey()) {
        map.put("delay_cf", String.format(Locale.US, "%.2f", entry.getValue()));
      } else if (AppDelayTest.SPEED_QQ == entry.getKey()) {
        map.put("delay_qqspeed", String.format(Locale.US, "%.2f", entry.getValue()));
      } else if (AppDelayTest.WEI_XIN == entry.getKey()) {
        map.put("delay_wechat", String.format(Locale.US, "%.2f", entry.getValue()));
      } else if (AppDelayTest.QQ == entry.getKey()) {
        map.put("delay_qq", String.format(Locale.US, "%.2f", entry.getValue()));
      } else if (AppDelayTest.SINA_WEI_BO == entry.getKey()) {
        map.put("delay_weibo", String.format(Locale.US, "%.2f", entry.getValue()));
      } else if (AppDelayTest.MO_MO == entry.getKey()) {
        map.put("delay_momo", String.format(Locale.US, "%.2f", entry.getValue()));
      } else if (AppDelayTest.JD == entry.getKey()) {
        map.put("delay_jd", String.format(Locale.US, "%.2f", entry.getValue()));
      } else if (AppDelayTest.TMALL == entry.getKey()) {
        map.put("delay_tmall", String.format(Locale.US, "%.2f", entry.getValue()));
      } else if (AppDelayTest.TAO_BAO == entry.getKey()) {
        map.put("delay_taobao", String.format(Locale.US, "%.2f", entry.getValue()));
      } else if (AppDelayTest.PDD == entry.getKey()) {
        map.put("delay_pdd", String.format(Locale.US, "%.2f", entry.getValue()));
      } else if (AppDelayTest.ALIPAY == entry.getKey()) {
        map.put("delay_alipay", String.format(Locale.US, "%.2f", entry.getValue()));
      }
    }

    // Wraps the flat map in the shared report envelope, tagged with the SPEED_TEST type name and
    // the diagnostic flag.
    final String json = TestResultReportHelper.getReportJson(
        context, TestResultReportHelper.ReportType.SPEED_TEST.name(), map, isDiagnostic);

    // What is posted is the value returned by jni.a, called with the envelope and an empty second
    // argument, not the envelope itself.
    final String reportJson = jni.a(json, "");

    try {
      // The request runs on its own thread so the calling thread is not blocked. Within that
      // thread, execute() waits for the response.
      new Thread() {
        @Override
        public void run() {
          // Only IOException is caught and logged, and the response body is not read.
          try {
            ApiClientOfLiveUpdate.getInstance()
                .buildEncryptedRetrofit()
                .create(VersionApi.class)
                .report(reportJson).execute();
          } catch (IOException e) {
            Logger.error(getLogTag(), "reportSpeedTestResult error", e);
          }

          super.run();
        }
      }.start();
    } catch (Exception e) {
    }
  }

  /**
   * Writes nothing when serialization gives an empty or null string. Otherwise it inserts the JSON
   * under storageKey for loadResult to read back.
   */
  public static void saveResult(@NonNull Context context, @Nullable SpeedTestResult result) {

    Logger.debug(logTag, "saveSpeedTestResult()...");
    Logger.debug(logTag, "" + result);

    String json = JsonUtil.toJson(result);
    if (!TextUtils.isEmpty(json)) {
      KeyValue entry = new KeyValue(storageKey, json);
      DBHelper.getDatabase(context).getKeyValueDao().insert(entry);
    }
  }
}
