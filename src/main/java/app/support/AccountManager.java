/*
 * Keeps the signed-in user's account state in a process-wide singleton backed by the "_User"
 * preference store. The constructor loads a UserInfo snapshot. saveLogin and logout write the
 * store and then reload that snapshot, so userInfo always mirrors what was last committed. At most
 * once a day, checkUserToken posts device and account fields to the passport API and, depending on
 * the reply, either refreshes the stored login or logs out. saveLogin also re-sends test, storage
 * and speed results whose sent flags are still false. The remaining methods assemble request
 * parameter maps and query strings from device and account data.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.example.benchmark.ABenchmarkApplication;
import com.example.benchmark.api.ApiClientOfPassport;
import com.example.benchmark.ui.speedtest.logic.SpeedTestHelper;
import com.example.benchmark.ui.test.logic.TestResultReportHelper;
import com.example.benchmark.ui.user.activity.UserLoginActivity;
import com.example.benchmark.ui.user.model.CheckToken;
import com.example.benchmark.ui.user.model.UserInfo;
import com.example.utils.jni;

import androidx.annotation.NonNull;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import okhttp3.ResponseBody;
import retrofit2.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AccountManager {

    public static final String TAG = "kf0";
    public static final String KEY_NICKNAME = "User_Nickname";
    public static final String KEY_PROFILE_PIC_URL = "User_ProfilePicUrl";
    public static final String KEY_USER_TOKEN = "User_AntutuToken";
    public static final String KEY_PHONE_NUM = "User_PhoneNum";
    /**
     * Holds the millisecond time of the last saveLogin. checkUserToken uses it, through userInfo,
     * to limit server checks to one a day.
     */
    public static final String KEY_CHECK_TOKEN_TIME = "User_CheckTokenTime";

    /**
     * These flags record whether each kind of result has been uploaded. saveLogin re-sends every
     * kind whose flag is false or missing, and the setters at the end of the class set them.
     */
    public static final String KEY_SEND_TEST_DATA = "User_SendTestData";
    public static final String KEY_SEND_STORAGE_TEST_DATA = "User_SendStorageTestData";
    public static final String KEY_SEND_SPEED_TEST_DATA = "User_SendSpeedTestData";
    public static final String KEY_SEND_STRESS_TEST_DATA = "User_SendStressTestData";

    public static final String REGISTER_URL = "http://passport.example/Wap2/register";

    public static final String AUTOLOGIN_URL = "http://passport.example/wap2/autologin.html";
    public static final String WARNING_URL = "http://passport.example/wap2/warning.html";
    public static final String TOKEN_URL = "http://passport.example/api/token?act=c";


    public PreferenceStore prefs;

    /**
     * The field is volatile so that the double-checked locking in getInstance cannot publish a
     * partly constructed instance to another thread.
     */
    public volatile static AccountManager instance;

    /**
     * loadUserInfo replaces this snapshot as a whole after every write to prefs, so it is never
     * edited field by field.
     */
    public UserInfo userInfo;

    public AccountManager(Context context) {
        prefs = PreferenceStore.getInstance(context, "_User");
        loadUserInfo();
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Whichever getInstance overload runs first creates the instance. Later calls return that
     * instance and ignore any context they are given.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager(ABenchmarkApplication.getContext());
                }
            }
        }
        return instance;
    }

    public static AccountManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    // Taking the application context keeps the long-lived singleton from holding
                    // on to an Activity.
                    instance = new AccountManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * The token and phone are written as jni.a output and read back through jni.b, while nickname
     * and picture URL are stored as given. When no check time is stored, the current time is used,
     * so the daily gate in checkUserToken treats the account as just checked.
     */
    private void loadUserInfo() {
        userInfo = new UserInfo(prefs.getString(KEY_NICKNAME, null),
                prefs.getString(KEY_PROFILE_PIC_URL, null),
                jni.b(prefs.getString(KEY_USER_TOKEN, null), ""),
                jni.b(prefs.getString(KEY_PHONE_NUM, null), ""),
                prefs.getLong(KEY_CHECK_TOKEN_TIME, System.currentTimeMillis()));
    }

    public void checkUserToken() {
        {
            // The login status is recorded as 1 or 0 before any early return, so every call
            // records it, including calls made while logged out.
            byte status = (byte) (isLoggedIn() ? 1 : 0);
            AlarmScheduler.record(ABenchmarkApplication.getContext(), status, 0);
        }
        if (!isLoggedIn()) {
            return;
        }
        // Check the token with the server at most once a day
        if (TimeUtil.daysSince(userInfo.getCheckTokenTime()) < 1) {
            return;
        }
        // These fields are serialized into a single JSON string, which becomes the body of the
        // checkToken call.
        Map<String, String> params = new HashMap<>();
        params.put("os", "android");
        params.put("version_app", AppVersionUtil.getVersionName());
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("device", Build.DEVICE);
        params.put("lang", AppIdentity.getLanguage(ABenchmarkApplication.getContext()));
        params.put("imei", DeviceInfo2.getDeviceImei(ABenchmarkApplication.getContext(), false));
        params.put("token", userInfo.getToken());
        params.put("phone", userInfo.getPhone());
        try {
            // The request runs on the single scheduler and the reply is handled on the main
            // thread. Exceptions thrown while building the call are caught by the outer catch, and
            // errors from the stream go to the second consumer.
            ApiClientOfPassport.getInstance().buildEncryptedRetrofit().create(VersionApi.class)
                    .checkToken(JsonUtil.toJson(params))
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Response<ResponseBody>>() {
                        @Override
                        public void accept(Response<ResponseBody> response) {
                            // A non-2xx reply, a missing body or an unreadable body leaves this
                            // string empty, and the handler then returns without changing the
                            // login. Network and server failures therefore never log the user out.
                            String strResponse = "";
                            try {
                                if (response.isSuccessful()) {
                                    ResponseBody body = response.body();
                                    strResponse = body != null ? body.string() : "";
                                }
                            } catch (IOException ex) {
                            }
                            if (TextUtils.isEmpty(strResponse)) {
                                return;
                            }
                            try {
                                // A non-empty reply that gives an empty string after jni.b, cannot
                                // be parsed, carries code 2, or carries code 1 without user info
                                // logs the user out. Any other code leaves the login unchanged.
                                String json = jni.b(strResponse, "");
                                if (TextUtils.isEmpty(json)) {
                                    logout();
                                    return;
                                }
                                CheckToken data = JsonUtil.fromJson(json, CheckToken.class);
                                if (data == null) {
                                    logout();
                                    return;
                                }
                                if (data.getCode() == 2) {
                                    logout();
                                    return;
                                }
                                if (data.getCode() == 1) {
                                    if (data.getUserInfo() == null) {
                                        logout();
                                        return;
                                    }
                                    // saveLogin stores the refreshed details and resets the check
                                    // time, so the next server check waits at least another day.
                                    saveLogin(data.getUserInfo());
                                }
                            } catch (Exception e) {
                                Logger.error(AccountManager.getTag(), "", e);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            Logger.error(AccountManager.getTag(), "", throwable);
                        }
                    });
        } catch (Exception e) {
            Logger.error(AccountManager.TAG, "checkUserToken ", e);
        }
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Only a non-empty token counts as being logged in. Because logout removes just the token, the
     * nickname, picture and phone stay in the store after logout.
     */
    public boolean isLoggedIn() {
        if (userInfo == null) {
            return false;
        }
        if (TextUtils.isEmpty(userInfo.getToken())) {
            return false;
        }
        return true;
    }

    /**
     * A null user or an empty token is rejected with false before anything is written.
     */
    public boolean saveLogin(UserInfo userInfo) {
        if (userInfo == null) {
            return false;
        }
        if (TextUtils.isEmpty(userInfo.getToken())) {
            return false;
        }
        try {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString(KEY_NICKNAME, userInfo.getNickname());
            prefsEditor.putString(KEY_PROFILE_PIC_URL, userInfo.getProfilePicUrl());
            prefsEditor.putString(KEY_USER_TOKEN, jni.a(userInfo.getToken(), ""));
            prefsEditor.putString(KEY_PHONE_NUM, jni.a(userInfo.getPhone(), ""));
            prefsEditor.putLong(KEY_CHECK_TOKEN_TIME, System.currentTimeMillis());
            // The snapshot is reloaded after the commit so that userInfo holds the stored form of
            // the values.
            prefs.commit(prefsEditor);
            loadUserInfo();
            // The test-result upload runs on its own new thread. The storage and speed helpers are
            // called directly on the calling thread.
            if (!prefs.getBoolean(KEY_SEND_TEST_DATA, false)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        TestResultReportHelper.sendData(ABenchmarkApplication.getContext(), true);
                    }
                }).start();
            }
            if (!prefs.getBoolean(KEY_SEND_STORAGE_TEST_DATA, false)) {
                StorageReportHelper.reportStorage(ABenchmarkApplication.getContext(), true, true);
            }
            if (!prefs.getBoolean(KEY_SEND_SPEED_TEST_DATA, false)) {
                SpeedTestHelper.reportSavedResult(ABenchmarkApplication.getContext(), true);
            }
            prefs.getBoolean(KEY_SEND_STRESS_TEST_DATA, false);
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "login", e);
            return false;
        }
    }

    /**
     * Only the token key is removed, which is enough to make isLoggedIn false after the reload.
     * The method returns false only when writing to the store throws.
     */
    public boolean logout() {
        try {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.remove(KEY_USER_TOKEN);
            prefs.commit(prefsEditor);
            loadUserInfo();
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "logout", e);
            return false;
        }
    }

    /**
     * The stored token is cleared before the login screen opens. requestCode goes into the intent,
     * but the screen is started with startActivity.
     */
    public void startLogin(Activity activity, int requestCode) {
        logout();
        Intent intent = UserLoginActivity.createIntent(activity, requestCode);
        activity.startActivity(intent);
    }

    /**
     * If any lookup throws, the map keeps the entries added before the failure and is still
     * returned. ram and storage are integer-divided by 1024; for example, a total of 3000 becomes
     * 2.
     */
    public Map<String, Object> buildCommonParams(Context context) {
        Map<String, Object> params = new HashMap<>();
        try {
            params.put("os", "android");
            params.put("softid", AppVersionUtil.getSoftId());
            params.put("oemid", AppVersionUtil.getOemId());
            params.put("isdebug", Boolean.FALSE);
            params.put("lang", AppIdentity.getLanguage(context));
            params.put("imei", DeviceInfo2.getDeviceImei(context, false));
            params.put("brand", DeviceInfo2.getBrand());
            params.put("model", DeviceInfo2.getModel());
            params.put("device", DeviceInfo2.getDevice());
            params.put("ram", (MemoryUtils.getTotalMemory(context) / 1024L));
            params.put("storage", (StorageUtils.getDataTotalBytes() / 1024L));
            params.put("version", AppVersionUtil.getVersionName());
            params.put("timestamp", System.currentTimeMillis());
            params.put("byname", DeviceProfile.getDeviceModelName(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * The map is empty when no one is logged in. Otherwise it holds the phone, nickname and token
     * from the current snapshot.
     */
    public Map<String, Object> buildLoginParams(Context context) {
        Map<String, Object> params = new HashMap<>();
        if (isLoggedIn()) {
            params.put("phone", getUserInfo().getPhone());
            params.put("nickname", getUserInfo().getNickname());
            params.put("token", getUserInfo().getToken());
        }
        return params;
    }

    /**
     * Entries are joined as key=value pairs separated by "&", in HashMap iteration order. Values
     * are not URL-encoded, and a null value is written as the text "null". For example,
     * {os=android} gives "os=android". An entry with a null key adds no key=value pair.
     */
    public String toQueryString(@NonNull Map<String, Object> data) {
        String queryString = "";
        StringBuilder result = new StringBuilder();

        boolean first = true;

        Iterator<Map.Entry<String, Object>> itr = data.entrySet().iterator();
        while (itr.hasNext()) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            Map.Entry<String, Object> entry = itr.next();
            if (entry == null || entry.getKey() == null) {
                continue;
            }
            result.append(entry.getKey())
                    .append("=")
                    .append(String.valueOf(entry.getValue()));
        }
        queryString = result.toString();
        return queryString;
    }

    /**
     * The method appends token, phone, x (the current time), y (HashHelper.hash of brand plus
     * device) and z (the SHA-256 hex of the CPU id), in that order, then passes the whole string
     * through jni.a. For example, "a=1" becomes "a=1&token=…&phone=…&x=…&y=…&z=…" before jni.a. If
     * a step throws, the parts appended so far are kept and still passed on.
     */
    public String appendSignedParams(String queryString) {
        String result = "";
        try {
            queryString += "&";
            queryString += "token=" + getInstance().getUserInfo().getToken();

            queryString += "&";
            queryString += "phone=" + getInstance().getUserInfo().getPhone();

            queryString += "&";
            queryString += "x=" + System.currentTimeMillis();

            queryString += "&";
            queryString += "y=" + HashHelper.hash(Build.BRAND + Build.DEVICE);

            queryString += "&";
            queryString += "z=" + DigestUtils.sha256StringHex(CpuFrequencyHelper.getCpuId());
        } catch (Exception ex) {
            Logger.error(TAG, "gets ", ex);
        }
        result = queryString;
        return jni.a(result, "");
    }

    /**
     * Each of these setters writes its flag straight through prefs.putBoolean, without building an
     * editor.
     */
    public void setSendTestData(boolean sended) {
        prefs.putBoolean(KEY_SEND_TEST_DATA, sended);
    }

    public void setSendSpeedTestData(boolean sended) {
        prefs.putBoolean(KEY_SEND_SPEED_TEST_DATA, sended);
    }

    public void setSendStorageTestData(boolean sended) {
        prefs.putBoolean(KEY_SEND_STORAGE_TEST_DATA, sended);
    }

    public void setSendStressTestData(boolean sended) {
        prefs.putBoolean(KEY_SEND_STRESS_TEST_DATA, sended);
    }

    /**
     * Null or empty input returns an empty string without calling jni.a.
     */
    public String decodeValue(String enc) {
        String result = "";
        if (!TextUtils.isEmpty(enc)) {
            result = jni.a(enc, "");
        }
        return result;
    }
}
