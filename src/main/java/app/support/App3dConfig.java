/*
 * Keeps one process-wide copy of the backend's 3D settings. getInstance builds it once from the
 * saved JSON. updateFromServer replaces the flags and saves the new JSON only when it parses. read
 * is the parser shared by both paths, and a saved value that does not parse leaves fakes empty.
 */
package app.support;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3D test settings the backend sends back for the uploaded result, kept in preferences: "fakes", one flag per
 * 3D scene that the backend marks as not a real run.
 */
public class App3dConfig {
    private static final String KEY_CONFIG = "app_3d_config";
    private static App3dConfig instance;

    public final List<Boolean> fakes = new ArrayList<>();

    public static synchronized App3dConfig getInstance(Context context) {
        if (instance == null) {
            instance = new App3dConfig();
            instance.read(PreferenceStore.getInstance(context).getString(KEY_CONFIG, ""));
        }
        return instance;
    }

    /** Takes the backend's answer (JSON); an answer that is no such JSON changes nothing. */
    public synchronized void updateFromServer(Context context, String content) {
        if (read(content)) {
            PreferenceStore.getInstance(context).putString(KEY_CONFIG, content);
        }
    }

    private boolean read(String content) {
        try {
            JSONArray array = new JSONObject(content).optJSONArray("fakes");
            List<Boolean> values = new ArrayList<>();
            // A missing or non-array "fakes" still counts as valid and leaves the list empty; an
            // entry that is not a boolean throws and rejects the whole answer.
            for (int i = 0; array != null && i < array.length(); i++) {
                values.add(array.getBoolean(i));
            }
            // The list is replaced only after every entry has parsed, so a rejected answer keeps
            // the old flags.
            fakes.clear();
            fakes.addAll(values);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
