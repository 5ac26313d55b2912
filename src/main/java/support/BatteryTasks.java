/*
 * Runs the design-capacity lookup on an AsyncTask worker thread. The task posts the device's
 * brand, model and device name as JSON to the backend through the encrypted Retrofit client and
 * waits for the reply. On a successful reply it stores the capacities through
 * BatteryCapacityUtil.saveDesignCapacity, where the capacity loss screen reads them.
 */
package support;

import app.support.JsonUtil;
import app.support.Logger;
import app.support.VersionApi;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.example.benchmark.api.ApiClientOfAutoVote;
import com.example.benchmark.ui.batterycapacity.model.ResultAPIGetDesignBatteryCapacity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Battery lookups that run off the main thread.
 */
public class BatteryTasks {
    public static final String TAG = "BatteryTasks";

    /** Fetches this model's design capacity from the backend and keeps it for the capacity loss test. */
    public static class DesignBatteryCapacityTask extends AsyncTask<Void, Void, Void> {
        private final Context context;

        public DesignBatteryCapacityTask(Context context) {
            // Only the application context is kept, so a running task holds no reference to an
            // activity.
            this.context = context.getApplicationContext();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Map<String, String> request = new LinkedHashMap<>();
            request.put("brand", Build.BRAND);
            request.put("model", Build.MODEL);
            request.put("device", Build.DEVICE);
            try {
                // execute() blocks, which is allowed here because doInBackground runs off the main
                // thread.
                ResultAPIGetDesignBatteryCapacity result = ApiClientOfAutoVote.getInstance().buildEncryptedRetrofit()
                        .create(VersionApi.class).getDesignBatteryCapacity(JsonUtil.toJson(request)).execute().body();
                if (result != null && result.getStatusCode() == ResultAPIGetDesignBatteryCapacity.CODE_SUCCESS
                        && result.getData() != null) {
                    // The capacity array is preferred; when it is missing or empty the single
                    // design capacity is stored instead, and a non-positive value there ends up
                    // stored as an empty list.
                    int[] capacities = result.getData().getBtcpArray();
                    BatteryCapacityUtil.saveDesignCapacity(context, capacities != null && capacities.length > 0
                            ? capacities : new int[]{result.getData().getDesignBatteryCapacity()});
                }
            } catch (Exception e) {
                // Any failure is logged and swallowed, and whatever design list was stored before
                // stays in place.
                Logger.warn(TAG, "design battery capacity", e);
            }
            return null;
        }
    }
}
