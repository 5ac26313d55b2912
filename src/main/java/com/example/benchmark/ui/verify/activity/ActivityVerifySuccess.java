/*
 * Shows a device verification report and lets the user save it as an image. onCreate inflates the
 * layout, binds views, and fills each sensor row by asking SensorManager for a default sensor of
 * every type in SENSOR_TYPES. It then copies device details from the Verifier.VerifiedResult
 * parcel in the "Extra.Verify.Result" intent extra. It also starts
 * CommentsRepository.fetchPhonePraise with itself as the callback, so onSuccess or onFailure later
 * fills the rating and comment rows. The options menu's screenshot item renders the scroll view's
 * content into a bitmap on the UI thread, and ScreenshotTask writes it to MediaStore in the
 * background.
 */
package com.example.benchmark.ui.verify.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import club.antutu.benchmark.R;

import com.example.benchmark.ui.verify.logic.Verifier;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

import app.support.AppIdentity;
import app.support.AppVersionUtil;
import app.support.AlarmScheduler;
import app.support.BaseActivity;
import app.support.CommentsCallback;
import app.support.CommentsRepository;
import app.support.DateUtil;
import app.support.HomeViewModel;
import app.support.Logger;
import app.support.NetInfoUtil;
import app.support.PhonePraise;

/**
 * Implements View.OnClickListener for the revalidate button and the comment row, and
 * CommentsCallback<PhonePraise> to receive the result of the praise fetch started in onCreate.
 */
public class ActivityVerifySuccess extends BaseActivity implements View.OnClickListener, CommentsCallback<PhonePraise> {

    public static final int STRING_VERIFY_REPORT = R.string.verify_report;
    public static final int LAYOUT_VERIFY_SUCCESS = R.layout.activity_verify_success;
    /**
     * Format resource taking two arguments; every row in this class passes the same value as both
     * arguments.
     */
    public static final int STRING_OFFICIAL_AND_LOCAL = R.string.official_and_local;
    public static final int STRING_SUPPORTED = R.string.supported;
    public static final int STRING_NOT_SUPPORTED = R.string.not_supported;

    /**
     * Taken from com.base.infoc.R rather than the app's own R class like the other ids.
     */
    public static final int ID_SCROLL_VIEW = com.base.infoc.R.id.scrollView;
    public static final int ID_DEVICE_MODEL = R.id.textViewDeviceModel;
    public static final int ID_REVALIDATE_BUTTON = R.id.buttonRevalidate;
    public static final int ID_RATING = R.id.textViewRating;
    public static final int ID_RATING_DESC = R.id.textViewRatingDesc;
    public static final int ID_COMMENT_COUNT = R.id.textViewCommentCount;
    public static final int ID_COMMENT_COUNT_DESC = R.id.textViewCommentCountDesc;
    public static final int ID_GO_TO_COMMENT_LAYOUT = R.id.linearLayoutGoToComment;
    public static final int ID_DEVICE_MODEL_1 = R.id.textViewDeviceModel1;
    public static final int ID_CPU_NAME = R.id.textViewCPUName;
    public static final int ID_CORE_NUM = R.id.textViewCoreNum;
    public static final int ID_GPU_NAME = R.id.textViewGPUName;
    public static final int ID_SCREEN_RESOLUTION = R.id.textViewScreenResolution;
    public static final int ID_ACCELEROMETER = R.id.textViewAccelerometer;
    public static final int ID_AMBIENT_TEMPERATURE = R.id.textViewAmbientTemperature;
    public static final int ID_RELATIVE_HUMIDITY = R.id.textViewRelativeHumidity;
    public static final int ID_GRAVITY = R.id.textViewGravity;
    public static final int ID_LIGHT = R.id.textViewLight;
    public static final int ID_MAGNETIC_FIELD = R.id.textViewMagneticField;
    public static final int ID_STEP_DETECTOR = R.id.textViewStepDetector;
    public static final int ID_PRESSURE = R.id.textViewPressure;
    public static final int ID_ORIENTATION = R.id.textViewOrientation;
    public static final int ID_PROXIMITY = R.id.textViewProximity;
    public static final int ID_VERIFY_ID = R.id.textViewVerifyId;
    public static final int ID_VERIFY_DATETIME = R.id.textViewVerifyDatetime;

    /**
     * Used as the Logger tag and as the prefix of ScreenshotTask's tag.
     */
    public static final String TAG = ActivityVerifySuccess.class.getSimpleName();

    public static String getTag() {
        return TAG;
    }

    /**
     * Takes one bitmap and returns the saved relative path, or an empty string on any failure. It
     * holds the activity only through a WeakReference, so a finished activity can be collected
     * while the task runs, and each callback checks the reference first.
     */
    public static class ScreenshotTask extends AsyncTask<Bitmap, Void, String> {

        /**
         * Resolves to "ActivityVerifySuccess.ScreenshotTask".
         */
        public final String TAG = ActivityVerifySuccess.getTag() + "." + ScreenshotTask.class.getSimpleName();

        public WeakReference<Activity> activityRef;
        public String picturesPath;

        public ScreenshotTask(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
            // Built in the constructor while the activity is surely alive, for example
            // "Pictures/<app name>". It is used both as the MediaStore RELATIVE_PATH and in the
            // returned display path.
            picturesPath = Environment.DIRECTORY_PICTURES + File.separator + activity.getString(R.string.app_name);
        }

        @Override
        public String doInBackground(Bitmap... bitmap) {
            // If the activity is already gone, nothing is written; the reference stays cleared, so
            // onPostExecute shows no toast either.
            if (activityRef.get() == null) {
                return "";
            }
            // The current time in milliseconds keeps repeated saves from sharing a name.
            String displayName = "yanji_result_" + System.currentTimeMillis() + ".jpg";

            ContentResolver contentResolver = activityRef.get().getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, picturesPath);
            // IS_PENDING为0时其他应用可访问，为1时只有此应用可访问
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);
            // The inserted row stays pending until the update below clears IS_PENDING.
            Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            // Try-with-resources closes the stream and then the descriptor, whether compress
            // succeeds or throws.
            try (ParcelFileDescriptor pdf = contentResolver.openFileDescriptor(uri, "w");
                 FileOutputStream fos = new FileOutputStream(pdf.getFileDescriptor())) {
                // Only the first bitmap argument is used, at the highest JPEG quality. A false
                // return is turned into an exception, so it takes the same cleanup path as an I/O
                // failure.
                if (bitmap[0].compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                    // Cleared so that the update sends only IS_PENDING and does not rewrite the
                    // name, type and path.
                    contentValues.clear();
                    contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
                    contentResolver.update(uri, contentValues, null, null);
                } else {
                    throw new IllegalStateException("save screenshot error...");
                }
            } catch (Exception e) {
                Logger.error(TAG, "save screenshot error...", e);
                // Removes the half-written pending row. Setting uri to null makes the check below
                // return the empty string.
                if (uri != null) {
                    contentResolver.delete(uri, null, null);
                    uri = null;
                }
            }

            if (uri != null) {
                // Returns a relative display path, not an absolute file path, for example
                // "Pictures/<app name>/yanji_result_<millis>.jpg".
                return picturesPath + File.separator + displayName;
            } else {
                return "";
            }
        }

        @Override
        public void onPostExecute(String savedPath) {
            Activity activity = activityRef.get();
            if (activity != null) {
                if (savedPath != null && !savedPath.isEmpty()) {
                    Toast.makeText(activity, activity.getString(R.string.screenshot_save_to, savedPath), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, R.string.no_enough_disk, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onPreExecute() {
            if (activityRef.get() != null) {
                Toast.makeText(activityRef.get(), R.string.saving_screenshot, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Set in initSensors; read only by the sensor loop in onCreate.
     */
    public SensorManager sensorManager;

    /**
     * All view fields below are assigned in initViews and are null until it runs.
     */
    public ScrollView scrollView;
    public TextView deviceModelText;
    public Button revalidateButton;
    public TextView ratingText;
    public TextView ratingDescText;
    public TextView commentCountText;
    public TextView commentCountDescText;
    public LinearLayout goToCommentLayout;
    public TextView deviceModel1Text;
    public TextView cpuNameText;
    public TextView coreNumText;
    public TextView gpuNameText;
    public TextView screenResolutionText;
    public TextView accelerometerText;
    public TextView ambientTemperatureText;
    public TextView relativeHumidityText;
    public TextView gravityText;
    public TextView lightText;
    public TextView magneticFieldText;
    public TextView stepDetectorText;
    public TextView pressureText;
    public TextView orientationText;
    public TextView proximityText;
    public TextView verifyIdText;
    public TextView verifyDatetimeText;
    /**
     * Assigned in onCreateOptionsMenu after the menu is inflated.
     */
    public MenuItem saveScreenshotMenuItem;

    /**
     * Fixes the order of the sensor loop in onCreate. Each type is matched to one TextView by the
     * if chains there, so a type added here without a matching branch gets no text.
     */
    public static final int[] SENSOR_TYPES = {
            Sensor.TYPE_ACCELEROMETER,
            Sensor.TYPE_AMBIENT_TEMPERATURE,
            Sensor.TYPE_RELATIVE_HUMIDITY,
            Sensor.TYPE_GRAVITY,
            Sensor.TYPE_LIGHT,
            Sensor.TYPE_MAGNETIC_FIELD,
            Sensor.TYPE_STEP_DETECTOR,
            Sensor.TYPE_PRESSURE,
            Sensor.TYPE_ORIENTATION,
            Sensor.TYPE_PROXIMITY
    };

    /**
     * Cached once in initSensors and passed as both format arguments for every sensor row.
     */
    public String supportedText;
    public String notSupportedText;

    /**
     * Adds no extras, so when launched this way getParcelableExtra returns null in onCreate and
     * the device and verify rows keep their layout text.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ActivityVerifySuccess.class);

        return intent;
    }

    /**
     * Must run before the sensor loop, which reads sensorManager and both cached strings.
     */
    private void initSensors() {
        sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);

        supportedText = getString(R.string.supported);
        notSupportedText = getString(R.string.not_supported);
    }

    /**
     * Must run before the praise fetch and the result block, since both write to these views.
     */
    private void initViews() {

        scrollView = (ScrollView) findViewById(ID_SCROLL_VIEW);

        deviceModelText = (TextView) findViewById(ID_DEVICE_MODEL);

        revalidateButton = (Button) findViewById(ID_REVALIDATE_BUTTON);

        ratingText = (TextView) findViewById(ID_RATING);

        ratingDescText = (TextView) findViewById(ID_RATING_DESC);

        commentCountText = (TextView) findViewById(ID_COMMENT_COUNT);

        commentCountDescText = (TextView) findViewById(ID_COMMENT_COUNT_DESC);

        goToCommentLayout = (LinearLayout) findViewById(ID_GO_TO_COMMENT_LAYOUT);

        deviceModel1Text = (TextView) findViewById(ID_DEVICE_MODEL_1);

        cpuNameText = (TextView) findViewById(ID_CPU_NAME);

        coreNumText = (TextView) findViewById(ID_CORE_NUM);

        gpuNameText = (TextView) findViewById(ID_GPU_NAME);

        screenResolutionText = (TextView) findViewById(ID_SCREEN_RESOLUTION);

        accelerometerText = (TextView) findViewById(ID_ACCELEROMETER);

        ambientTemperatureText = (TextView) findViewById(ID_AMBIENT_TEMPERATURE);

        relativeHumidityText = (TextView) findViewById(ID_RELATIVE_HUMIDITY);

        gravityText = (TextView) findViewById(ID_GRAVITY);

        lightText = (TextView) findViewById(ID_LIGHT);

        magneticFieldText = (TextView) findViewById(ID_MAGNETIC_FIELD);

        stepDetectorText = (TextView) findViewById(ID_STEP_DETECTOR);

        pressureText = (TextView) findViewById(ID_PRESSURE);

        orientationText = (TextView) findViewById(ID_ORIENTATION);

        proximityText = (TextView) findViewById(ID_PROXIMITY);

        verifyIdText = (TextView) findViewById(ID_VERIFY_ID);

        verifyDatetimeText = (TextView) findViewById(ID_VERIFY_DATETIME);

        revalidateButton.setOnClickListener(this);
        // When comments are disabled, the row is set to GONE and given no listener, so it takes no
        // space and cannot be clicked.
        if (AppVersionUtil.isCommentEnabled()) {
            goToCommentLayout.setVisibility(View.VISIBLE);
            goToCommentLayout.setOnClickListener(this);
        } else {
            goToCommentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Appends "%" only when it is missing: "95" becomes "95%", while "95%" stays as it is. Any
     * exception, such as a null rating, is caught and logged. Because the rating is set before the
     * count, a failure on the count leaves the rating shown.
     */
    @Override
    public void onSuccess(PhonePraise response) {
        try {
            String score = response.getRating();
            if (! score.contains("%")) {
                score = score + "%";
            }

            ratingText.setText(score);
            commentCountText.setText(response.getCommentCount());
        } catch (Exception e) {
            Logger.error(TAG, "error", e);
        }
    }

    /**
     * Always logs the message. Only when AppIdentity.matches(this) does it replace both
     * description rows with the zero-rating texts; otherwise the views stay unchanged.
     */
    @Override
    public void onFailure(String errorMessage) {
        Logger.warn(TAG, errorMessage);

        if (AppIdentity.matches(this)) {
            ratingDescText.setText(R.string.zero_the_rating_of_this_device_model);
            commentCountDescText.setText(R.string.zero_user_has_commented);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id, because one listener serves both clickable views.
        if (revalidateButton.getId() == v.getId()) {
            // Passes 4 to AlarmScheduler.record before the network check, so it runs whether or
            // not verification restarts.
            AlarmScheduler.record(v.getContext(), 4);
            if (NetInfoUtil.isNetworkConnected(this)) {
                startActivity(ActivityVerifying.newIntent(v.getContext()));
                // Finishing keeps this report off the back stack once a new verification starts.
                // Without a network, the user stays here and sees a toast.
                finish();
            } else {
                Toast.makeText(v.getContext(), R.string.verifying_net_error, Toast.LENGTH_SHORT).show();
            }
        } else if (goToCommentLayout.getId() == v.getId()) {
            AlarmScheduler.record(v.getContext(), 7);

            // Passes 0 and -1 to HomeViewModel.openDeviceInfo; this activity stays open
            // underneath.
            HomeViewModel.openDeviceInfo(this, 0, -1);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The order matters: setContentView before initActionBar and initViews, initSensors before the
     * loop, and initViews before the fetch, whose callbacks write to the rating views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LAYOUT_VERIFY_SUCCESS);
        initActionBar();

        initSensors();

        initViews();

        CommentsRepository.fetchPhonePraise(this, this);

        // A null default sensor counts as not supported. For example, on a device without a
        // pressure sensor, the TYPE_PRESSURE pass sets pressureText to the format filled with
        // notSupportedText twice.
        for (int type : SENSOR_TYPES) {
            if (null == sensorManager.getDefaultSensor(type)) {
                if (Sensor.TYPE_ACCELEROMETER == type) {
                    accelerometerText.setText(getString(STRING_OFFICIAL_AND_LOCAL, notSupportedText, notSupportedText));
                } else if (Sensor.TYPE_AMBIENT_TEMPERATURE == type) {
                    ambientTemperatureText.setText(getString(STRING_OFFICIAL_AND_LOCAL, notSupportedText, notSupportedText));
                } else if (Sensor.TYPE_RELATIVE_HUMIDITY == type) {
                    relativeHumidityText.setText(getString(STRING_OFFICIAL_AND_LOCAL, notSupportedText, notSupportedText));
                } else if (Sensor.TYPE_GRAVITY == type) {
                    gravityText.setText(getString(STRING_OFFICIAL_AND_LOCAL, notSupportedText, notSupportedText));
                } else if (Sensor.TYPE_LIGHT == type) {
                    lightText.setText(getString(STRING_OFFICIAL_AND_LOCAL, notSupportedText, notSupportedText));
                } else if (Sensor.TYPE_MAGNETIC_FIELD == type) {
                    magneticFieldText.setText(getString(STRING_OFFICIAL_AND_LOCAL, notSupportedText, notSupportedText));
                } else if (Sensor.TYPE_STEP_DETECTOR == type) {
                    stepDetectorText.setText(getString(STRING_OFFICIAL_AND_LOCAL, notSupportedText, notSupportedText));
                } else if (Sensor.TYPE_PRESSURE == type) {
                    pressureText.setText(getString(STRING_OFFICIAL_AND_LOCAL, notSupportedText, notSupportedText));
                } else if (Sensor.TYPE_ORIENTATION == type) {
                    orientationText.setText(getString(STRING_OFFICIAL_AND_LOCAL, notSupportedText, notSupportedText));
                } else if (Sensor.TYPE_PROXIMITY == type) {
                    proximityText.setText(getString(STRING_OFFICIAL_AND_LOCAL, notSupportedText, notSupportedText));
                }
            } else {
                if (Sensor.TYPE_ACCELEROMETER == type) {
                    accelerometerText.setText(getString(STRING_OFFICIAL_AND_LOCAL, supportedText, supportedText));
                } else if (Sensor.TYPE_AMBIENT_TEMPERATURE == type) {
                    ambientTemperatureText.setText(getString(STRING_OFFICIAL_AND_LOCAL, supportedText, supportedText));
                } else if (Sensor.TYPE_RELATIVE_HUMIDITY == type) {
                    relativeHumidityText.setText(getString(STRING_OFFICIAL_AND_LOCAL, supportedText, supportedText));
                } else if (Sensor.TYPE_GRAVITY == type) {
                    gravityText.setText(getString(STRING_OFFICIAL_AND_LOCAL, supportedText, supportedText));
                } else if (Sensor.TYPE_LIGHT == type) {
                    lightText.setText(getString(STRING_OFFICIAL_AND_LOCAL, supportedText, supportedText));
                } else if (Sensor.TYPE_MAGNETIC_FIELD == type) {
                    magneticFieldText.setText(getString(STRING_OFFICIAL_AND_LOCAL, supportedText, supportedText));
                } else if (Sensor.TYPE_STEP_DETECTOR == type) {
                    stepDetectorText.setText(getString(STRING_OFFICIAL_AND_LOCAL, supportedText, supportedText));
                } else if (Sensor.TYPE_PRESSURE == type) {
                    pressureText.setText(getString(STRING_OFFICIAL_AND_LOCAL, supportedText, supportedText));
                } else if (Sensor.TYPE_ORIENTATION == type) {
                    orientationText.setText(getString(STRING_OFFICIAL_AND_LOCAL, supportedText, supportedText));
                } else if (Sensor.TYPE_PROXIMITY == type) {
                    proximityText.setText(getString(STRING_OFFICIAL_AND_LOCAL, supportedText, supportedText));
                }
            }
        }

        // The whole block is skipped when the extra is absent, as with createIntent.
        Verifier.VerifiedResult result = getIntent().getParcelableExtra("Extra.Verify.Result");

        if (null != result) {
            // Only when AppIdentity.matches(this) does the heading prefer the first description
            // entry. It falls back to the device model when the list is null or empty.
            if (AppIdentity.matches(this)) {
                if (null != result.getDescriptions() && result.getDescriptions().size() > 0) {
                    deviceModelText.setText(result.getDescriptions().get(0));
                } else {
                    deviceModelText.setText(result.getDeviceModel());
                }
            } else {
                deviceModelText.setText(result.getDeviceModel());
            }

            // The same result value fills both slots of the two-part format in each row below.
            deviceModel1Text.setText(getString(STRING_OFFICIAL_AND_LOCAL, result.getDeviceModel(), result.getDeviceModel()));
            cpuNameText.setText(getString(STRING_OFFICIAL_AND_LOCAL, result.getCpuName(), result.getCpuName()));
            coreNumText.setText(getString(STRING_OFFICIAL_AND_LOCAL, result.getCpuCoreNum(), result.getCpuCoreNum()));
            gpuNameText.setText(getString(STRING_OFFICIAL_AND_LOCAL, result.getGpuName(), result.getGpuName()));
            screenResolutionText.setText(getString(STRING_OFFICIAL_AND_LOCAL, result.getScreenResolution(), result.getScreenResolution()));

            verifyIdText.setText(result.getVerifyId());
            verifyDatetimeText.setText(DateUtil.format(result.getVerifyDatetime()));
        }

        // Passes 1 to AlarmScheduler.record after the report is filled.
        AlarmScheduler.record(this, 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_verify_success, menu);

        saveScreenshotMenuItem = menu.findItem(R.id.action_verify_save_screen_shot);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The screenshot item saves and then passes 12 to AlarmScheduler.record. super is still called
     * for every item, so the base class handles other items such as home.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_verify_save_screen_shot) {
            saveScreenshot();
            AlarmScheduler.record(this, 12);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Measures the scroll view's single child, so the bitmap covers the full content height, not
     * only the visible part. For example, a 1080×3000 child gives width 720, scale 0.667 and a
     * 720×2000 bitmap, while a 600-wide child keeps scale 1. Drawing happens on the UI thread;
     * only encoding and writing move to ScreenshotTask.
     */
    private void saveScreenshot() {
        int bitmapWidth = scrollView.getChildAt(0).getWidth();
        int bitmapHeight = scrollView.getChildAt(0).getHeight();

        // Scale the content down to at most 720 px wide
        final float saveBitmapWidth = Math.min(720, bitmapWidth);
        final float scale = saveBitmapWidth / bitmapWidth;
        Bitmap bitmapToSave = Bitmap.createBitmap((int) saveBitmapWidth, (int) (bitmapHeight * scale), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmapToSave);
        canvas.save();
        // The scale must be applied before draw so the content shrinks into the smaller bitmap;
        // restore then undoes it.
        canvas.scale(scale, scale);

        scrollView.draw(canvas);
        canvas.restore();

        new ScreenshotTask(this).execute(bitmapToSave);
    }

    /**
     * Uses the actionBar field inherited from BaseActivity after super.initActionBar runs;
     * onCreate calls it right after setContentView.
     */
    @Override
    public void initActionBar() {
        super.initActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        actionBar.setTitle(STRING_VERIFY_REPORT);
    }
}
