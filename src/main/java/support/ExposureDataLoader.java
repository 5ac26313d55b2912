/*
 * Requests the new-phone exposure list from the Soft host through the encrypted Retrofit client,
 * with the OS, language and app version sent as JSON. The request runs on the RxJava io scheduler
 * and the response is parsed there. The result is delivered on the main thread to a
 * CommentsCallback, either as the data entity or as a failure message.
 */
package support;

import android.content.Context;

import com.example.benchmark.api.ApiClientOfSoft;
import com.example.benchmark.ui.other.model.ExposureResponseModel;

import java.util.HashMap;

import app.support.AppIdentity;
import app.support.AppVersionUtil;
import app.support.CommentsCallback;
import app.support.JsonUtil;
import app.support.Logger;
import app.support.VersionApi;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Loads the new-phone exposure list (its header and rows) from the Soft host.
 */
public final class ExposureDataLoader {
    public static final String TAG = ExposureDataLoader.class.getSimpleName();

    private ExposureDataLoader() {
    }

    /**
     * The callback runs on the main thread with the list, or with the server's message (empty when
     * no answer came).
     */
    public static void loadExposure(Context context, final CommentsCallback<ExposureResponseModel.DataEntity> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("os", "android");
        params.put("lang", AppIdentity.getLanguage(context));
        params.put("version_app", AppVersionUtil.getVersionName());
        ApiClientOfSoft.getInstance().buildEncryptedRetrofit()
                .create(VersionApi.class)
                .getExposure(JsonUtil.toJson(params))
                .subscribeOn(Schedulers.io())
                .map((Response<ResponseBody> response) -> {
                    ResponseBody body = response.body();
                    ExposureResponseModel model = response.isSuccessful() && body != null
                            ? JsonUtil.fromJson(body.string(), ExposureResponseModel.class) : null;
                    return model != null ? model : new ExposureResponseModel();
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    // Success requires code 1 together with non-null data and a non-null model
                    // list; any other reply reports the server's message, or an empty string when
                    // it has none.
                    if (model.getCode() == 1 && model.getData() != null && model.getData().getModelist() != null) {
                        callback.onSuccess(model.getData());
                    } else {
                        callback.onFailure(model.getMessage() == null ? "" : model.getMessage());
                    }
                }, throwable -> {
                    Logger.error(TAG, "loadExposure", throwable);
                    // Network and parse errors reach the callback as an empty message, the same as
                    // a reply without a message.
                    callback.onFailure("");
                });
    }
}
