/*
 * Sends this device's brand, model and device name as one JSON map to the verify service and turns
 * the answer into a VerifiedResult. That result is then filled with this device's hardware (CPU,
 * GPU, screen) before it reaches the caller. The request runs on the IO scheduler and both
 * callbacks run on the main thread, so callers may touch views in them. VerifiedResult is
 * Parcelable so it can travel in an Intent extra to the report screens, and its write and read
 * orders must match field by field.
 */
package com.example.benchmark.ui.verify.logic;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;

import com.example.benchmark.api.ApiClientOfYanJi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.support.CommentsCallback;
import app.support.CpuFrequencyHelper;
import app.support.GpuInfo;
import app.support.JsonUtil;
import app.support.Logger;
import app.support.VersionApi;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Verification of this device: its brand, model and device name go to the verify server, whose verdict comes
 * back (genuine, a tampered brand and model, or another product) with a verify id and time. The report rows
 * of this device's hardware are read here.
 */
public class Verifier {
    public static final String TAG = Verifier.class.getSimpleName();
    /**
     * Compared with VerifiedResult.getResultCode; ActivityVerifying treats any other code as a
     * third outcome.
     */
    public static final int RESULT_GENUINE = 1;
    public static final int RESULT_TAMPER = 8;

    /** Asks for the verdict; the answer arrives on the main thread. */
    public static void verify(final Context context, final CommentsCallback<VerifiedResult> callback) {
        // The values are the platform's Build strings; the map is passed to verify as a single
        // JSON string.
        Map<String, Object> params = new HashMap<>();
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("device", Build.DEVICE);
        ApiClientOfYanJi.getInstance().buildEncryptedRetrofit().create(VersionApi.class)
                .verify(JsonUtil.toJson(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<ResponseBody>>() {
                    @Override
                    public void accept(Response<ResponseBody> response) throws Exception {
                        // A failed HTTP status, an empty body, or a body that parses to null all
                        // end in onFailure with an empty message, so callers cannot tell these
                        // cases apart.
                        VerifiedResult result = response.isSuccessful() && response.body() != null
                                ? JsonUtil.fromJson(response.body().string(), VerifiedResult.class) : null;
                        if (result == null) {
                            callback.onFailure("");
                            return;
                        }
                        // Any hardware fields parsed from the body are overwritten here with
                        // values read from this device, on the main thread.
                        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                        result.brand = Build.BRAND;
                        result.model = Build.MODEL;
                        result.deviceModel = Build.MODEL;
                        result.cpuName = CpuFrequencyHelper.getCpuModel();
                        result.cpuCoreNum = String.valueOf(CpuFrequencyHelper.cpuCoreCount);
                        result.gpuName = GpuInfo.getGpuRenderer(context);
                        // Pixels for the current orientation, for example "1080x2340" in portrait.
                        result.screenResolution = metrics.widthPixels + "x" + metrics.heightPixels;
                        callback.onSuccess(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Errors from the request chain land here. getMessage may be null, which
                        // String.valueOf turns into the text "null".
                        Logger.error(TAG, "verify", throwable);
                        callback.onFailure(String.valueOf(throwable.getMessage()));
                    }
                });
    }

    /** The verdict (resultCode, descriptions, verifyId, verifyDatetime from the server) and this device's rows. */
    public static class VerifiedResult implements Parcelable {
        /**
         * Set from the server's JSON; 0 if the JSON has no code.
         */
        private int resultCode;
        /** Genuine: the model's market name. Tamper: "brand,model" as reported, then as detected. */
        private List<String> descriptions = new ArrayList<>();
        private String verifyId;
        private long verifyDatetime;
        private String brand;
        private String model;
        private String deviceModel;
        private String cpuName;
        private String cpuCoreNum;
        private String gpuName;
        private String screenResolution;

        /**
         * Reads the fields in exactly the order writeToParcel writes them. A new field must go at
         * the same place in both methods, or every later field is read from the wrong slot.
         */
        public static final Creator<VerifiedResult> CREATOR = new Creator<VerifiedResult>() {
            @Override
            public VerifiedResult createFromParcel(Parcel in) {
                VerifiedResult result = new VerifiedResult();
                result.resultCode = in.readInt();
                // readStringList fills an existing list, which is why descriptions starts as an
                // empty list rather than null.
                in.readStringList(result.descriptions);
                result.verifyId = in.readString();
                result.verifyDatetime = in.readLong();
                result.brand = in.readString();
                result.model = in.readString();
                result.deviceModel = in.readString();
                result.cpuName = in.readString();
                result.cpuCoreNum = in.readString();
                result.gpuName = in.readString();
                result.screenResolution = in.readString();
                return result;
            }

            @Override
            public VerifiedResult[] newArray(int size) {
                return new VerifiedResult[size];
            }
        };

        /**
         * This order is the contract with CREATOR.createFromParcel.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(resultCode);
            out.writeStringList(descriptions);
            out.writeString(verifyId);
            out.writeLong(verifyDatetime);
            out.writeString(brand);
            out.writeString(model);
            out.writeString(deviceModel);
            out.writeString(cpuName);
            out.writeString(cpuCoreNum);
            out.writeString(gpuName);
            out.writeString(screenResolution);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public int getResultCode() {
            return resultCode;
        }

        /**
         * Returns the held list itself, not a copy.
         */
        public List<String> getDescriptions() {
            return descriptions;
        }

        public String getVerifyId() {
            return verifyId;
        }

        public long getVerifyDatetime() {
            return verifyDatetime;
        }

        public String getBrand() {
            return brand;
        }

        public String getModel() {
            return model;
        }

        public String getDeviceModel() {
            return deviceModel;
        }

        public String getCpuName() {
            return cpuName;
        }

        public String getCpuCoreNum() {
            return cpuCoreNum;
        }

        public String getGpuName() {
            return gpuName;
        }

        public String getScreenResolution() {
            return screenResolution;
        }
    }
}
