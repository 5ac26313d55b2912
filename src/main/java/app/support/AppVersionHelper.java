/*
 * Checks a server for a newer app version and keeps the answer in a key-value database under three
 * keys: the cached response as JSON, a read flag, and the time the user last clicked the update
 * entry. The usual path runs CheckVersionTask, whose background step skips the network if the
 * cache is under 24 hours old (unless forced); otherwise checkAndCacheNewVersion fetches
 * synchronously, saves the response and resets the read flag to false. Queries such as
 * hasNewVersion and hasUnreadNewVersion then compare the cached versionCode with the installed
 * one, and consumeVersionData hands the cached data to the UI while setting the read flag back to
 * true.
 */
package app.support;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.example.benchmark.api.ApiClientOfAutoVote;
import com.example.benchmark.ui.settings.model.ModelAppNewVersion;
import com.example.commonutil.db.DBHelper;
import com.example.commonutil.db.entity.KeyValue;

import java.lang.ref.WeakReference;

/**
 * App 更新助手
 * <p>
 * 封装应用版本检查、缓存管理和状态追踪逻辑。
 *
 * <h3>使用示例</h3>
 * <pre>{@code
 * // 异步检查并缓存新版本信息
 * new AppVersionHelper.CheckVersionTask(context, listener).execute(false);
 *
 * // 获取缓存的新版本数据
 * ModelAppNewVersion.Data data = AppVersionHelper.consumeVersionData(context);
 *
 * // 记录用户对新版本的点击时间
 * AppVersionHelper.recordClickedTime(context);
 *
 * // 判断是否在 24 小时内已点击过
 * if (!AppVersionHelper.isClickedRecently(context)) { ... }
 * }</pre>
 */
public class AppVersionHelper {

    /**
     * The row stored under this key holds the whole response as JSON, and its timestamp is used as
     * the time of the last check.
     */
    public static final String CACHE_KEY = "app_new_version_cache";
    /**
     * Holds a boolean, and a missing row counts as read, so a version only shows as unread after
     * checkAndCacheNewVersion has written false.
     */
    public static final String CACHE_READ_KEY = "app_new_version_cache_read";
    public static final String CLICKED_TIME_KEY = "app_new_version_clicked_time";

    public static final Class hostClass;
    public static final String logTag;

    // 通过匿名类获取外部类，用作日志标签
    static {
        // The anonymous class is nested in AppVersionHelper, so its enclosing class gives the tag
        // "AppVersionHelper" without naming it in a string.
        Object probe = new Object() {};
        hostClass = probe.getClass().getEnclosingClass();
        logTag = hostClass.getSimpleName();
    }

    // ==================== 查询方法 ====================

    /**
     * 获取上次检查时间
     */
    public static long getLastCacheTime(Context context) {
        // Returns 0 when nothing is cached, so the elapsed time is the full epoch time and the
        // task's 24-hour gate lets the first check through.
        return getCacheTime(context);
    }

    /**
     * 判断是否有新版本（且用户未读）
     */
    public static boolean hasNewVersion(Context context) {
        ModelAppNewVersion data = getCachedVersion(context);
        // Needs isData equal to 1, a non-null payload and a strictly larger versionCode: for
        // example, installed 120 and cached 121 gives true, while 121 and 121 gives false; a cache
        // that fails to parse gives null and so false.
        return data != null
                && data.getIsData() == 1
                && data.getData() != null
                && AppVersionUtil.getVersionCode() < data.getData().getVersionCode();
    }

    /**
     * 判断是否有未读的新版本
     */
    public static boolean hasUnreadNewVersion(Context context) {
        return hasNewVersion(context) && !isNewVersionRead(context);
    }

    /**
     * 判断用户是否已读过新版本
     */
    public static boolean isNewVersionRead(Context context) {
        KeyValue kv = DBHelper.getDatabase(context)
                .getKeyValueDao()
                .get(CACHE_READ_KEY);
        // With no row, nothing has been fetched yet, so treating it as read keeps
        // hasUnreadNewVersion false.
        return kv == null || kv.getBooleanValue();
    }

    /**
     * 判断是否在 24 小时内已点击过新版本入口
     */
    public static boolean isClickedRecently(Context context) {
        long clickTime = getClickedTime(context);
        // The window is 86,400,000 ms, which fits in an int; with no stored click the time is 0,
        // so the difference is the whole epoch and the result is false.
        return (System.currentTimeMillis() - clickTime) < 24 * 60 * 60 * 1000;
    }

    /**
     * 记录点击新版本入口的时间
     */
    public static void recordClickedTime(Context context) {
        saveClickedTime(context, System.currentTimeMillis());
    }

    // ==================== 数据获取方法 ====================

    /**
     * 消费新版本数据：返回缓存的新版本信息，并标记为已读。
     * 【仅查询】不触发网络请求。
     * <p>
     * 注意：调用此方法会将版本标记为已读，清除未读标记。
     *
     * @return 缓存的新版本数据，如果没有可返回 null
     */
    public static ModelAppNewVersion.Data consumeVersionData(Context context) {
        ModelAppNewVersion data = getCachedVersion(context);

        // 有有效缓存 → 正常返回
        if (data != null && data.getIsData() == 1) {
            setVersionRead(context, true);
            return data.getData();
        }

        return null;
    }

    // ==================== 缓存读取 ====================

    /**
     * 本地缓存的新版本信息获取
     */
    @Nullable
    public static ModelAppNewVersion getCachedVersion(Context context) {
        // Any failure, whether in the database read or in JSON parsing, is logged and reported as
        // no cache.
        try {
            KeyValue kv = DBHelper.getDatabase(context)
                    .getKeyValueDao()
                    .get(CACHE_KEY);
            if (kv != null) {
                return JsonUtil.fromJson(kv.getStringValue(), ModelAppNewVersion.class);
            }
        } catch (Exception e) {
            Logger.warn(logTag, "AppNewVersion json cache Parser error", e);
        }
        return null;
    }

    // ==================== 内部缓存操作 ====================

    public static long getCachedVersionTime(Context context) {
        KeyValue kv = DBHelper.getDatabase(context)
                .getKeyValueDao()
                .get(CACHE_KEY);
        // Reads the row's timestamp rather than its value, and returns 0 when the key is absent.
        return kv == null ? 0L : kv.getTimestamp();
    }

    public static long getCacheTime(Context context) {
        KeyValue kv = DBHelper.getDatabase(context)
                .getKeyValueDao()
                .get(CACHE_KEY);
        return kv == null ? 0L : kv.getTimestamp();
    }

    public static long getClickedTime(Context context) {
        KeyValue kv = DBHelper.getDatabase(context)
                .getKeyValueDao()
                .get(CLICKED_TIME_KEY);
        return kv == null ? 0L : kv.getLongValue();
    }

    public static void saveVersionCache(Context context, ModelAppNewVersion data) {
        // A null response leaves any earlier cache in place.
        if (data == null) return;
        DBHelper.getDatabase(context)
                .getKeyValueDao()
                .insert(new KeyValue(CACHE_KEY, JsonUtil.toJson(data)));
    }

    public static void setVersionRead(Context context, boolean read) {
        DBHelper.getDatabase(context)
                .getKeyValueDao()
                .insert(new KeyValue(CACHE_READ_KEY, read));
    }

    public static void saveClickedTime(Context context, long time) {
        DBHelper.getDatabase(context)
                .getKeyValueDao()
                .insert(new KeyValue(CLICKED_TIME_KEY, time));
    }

    // ==================== 在线检查 ====================

    /**
     * 执行在线版本检查，缓存并标记未读。
     * <p>
     * 该方法在调用线程同步执行网络请求，调用方请确保在子线程调用。
     *
     * @return true 表示已获取并缓存在线版本信息，false 表示检查失败
     */
    public static boolean checkAndCacheNewVersion(Context context) {
        // A failed request returns early, so the cache and the read flag keep their earlier
        // values.
        ModelAppNewVersion data = fetchOnlineVersion(context);
        if (data == null) return false;

        saveVersionCache(context, data);
        // Cleared after every successful fetch, even when the version is not newer; hasNewVersion
        // does the version filtering when it is read.
        setVersionRead(context, false);
        return true;
    }

    /**
     * 请求在线版本信息，不写入数据库，仅返回结果。
     * <p>
     * ⚠ 该方法在调用线程同步执行网络请求，调用方请确保在子线程调用。
     *
     * @param context Context 本体
     * @return 在线版本数据，失败返回 null
     */
    public static ModelAppNewVersion fetchOnlineVersion(Context context) {
        try {
            // Retrofit's execute() blocks the calling thread, and body() is null for a non-2xx
            // response, which callers treat as a failure.
            return (ModelAppNewVersion) ApiClientOfAutoVote.getInstance()
                    .buildEncryptedRetrofit()
                    .create(VersionApi.class)
                    .checkNewVersion(VersionRequestBuilder.build(context))
                    .execute()
                    .body();
        } catch (Exception e) {
            Logger.error(logTag, "getDynamicLabelOnline ", e);
        }
        return null;
    }

    // ==================== 异步任务封装 ====================

    /**
     * 后台版本检查任务，封装 onPreExecute / doInBackground / onPostExecute 生命周期。
     * <p>
     * 生命周期：
     * 1. {@link #onPreExecute()} → 通知调用者开始检查
     * 2. {@link #doInBackground(Boolean...)} → 执行版本检查，返回是否有新版本
     * 3. {@link #onPostExecute(Boolean)} → 通知调用者检查结果
     */
    public static class CheckVersionTask extends AsyncTask<Boolean, Void, Boolean> {

        /**
         * The anonymous class here is nested in CheckVersionTask, so the tag is
         * "CheckVersionTask".
         */
        public static final Class hostClass;
        public static final String logTag;

        // 通过匿名类获取外部类，用作日志标签
        static {
            Object probe = new Object() {};
            hostClass = probe.getClass().getEnclosingClass();
            logTag = hostClass.getSimpleName();
        }

        /**
         * Weak references keep the task from holding the caller alive; get() can return null once
         * they are collected, and each callback catches the resulting exception.
         */
        public WeakReference<Context> contextRef;
        public WeakReference<VersionCheckListener> listenerRef;

        public CheckVersionTask(Context context, VersionCheckListener listener) {
            contextRef = new WeakReference<>(context);
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onPreExecute() {
            try {
                // Runs on the main thread before doInBackground; if the listener is gone, the null
                // dereference is caught and logged, and no start notice is sent.
                listenerRef.get().onCheckStart();
            } catch (Exception e) {
                Logger.error(logTag, "onPreExecute()...", e);
            }
        }

        @Override
        public Boolean doInBackground(Boolean... args) {
            boolean forceCheck = false;
            try {
                // If execute() was called with no argument, the index error is caught and
                // forceCheck stays false; a null Boolean fails on unboxing and is handled the same
                // way.
                forceCheck = args[0];
            } catch (Exception ex) {
                // default: false
            }

            try {
                // 距离上次检查不足 24 小时则不重复检查
                if ((System.currentTimeMillis() - getLastCacheTime(contextRef.get())) < 24 * 60 * 60 * 1000
                        && !forceCheck) {
                    return false;
                }

                // True means a response was fetched and cached, not that it is newer; newness is
                // decided later by hasNewVersion.
                return checkAndCacheNewVersion(contextRef.get());
            } catch (Exception e) {
                Logger.error(logTag, "AsyncTaskCheckAppNewVersion error...", e);
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean up) {
            try {
                // AsyncTask calls this on the main thread with the value returned by
                // doInBackground, which is always a non-null Boolean.
                if (up) {
                    listenerRef.get().onNewVersionFound();
                } else {
                    listenerRef.get().onNoNewVersion();
                }
            } catch (Exception e) {
                Logger.error(logTag, "Exception", e);
            }
        }

        /**
         * 版本检查结果回调接口
         */
        public interface VersionCheckListener {
            /** 检查任务即将开始（在主线程回调，可安全操作 UI） */
            void onCheckStart();
            /** 版本检查完成并检测到新版本 */
            void onNewVersionFound();
            /** 无新版本 */
            void onNoNewVersion();
        }
    }
}
