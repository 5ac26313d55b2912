/*
 * A launcher activity that runs the start-up steps in a fixed order. On global builds without
 * stored consent, it first waits for the GDPR screen's result. Then StartHelper.checkPermissions
 * runs, and once a permission result arrives, checkKeybox verifies the automated-run key, fires
 * the start-up requests and replaces itself with the main screen. Refusing the GDPR screen ends
 * the launcher without going further.
 */
package com.example.ABenchMark;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.example.benchmark.ui.gdpr.GDPRActivity;
import com.example.benchmark.ui.home.activity.ActivityMain;
import com.example.benchmark.ui.start.StartHelper;

import app.support.AppVersionUtil;
import app.support.BaseActivity;
import app.support.DeviceProfile;
import app.support.Logger;
import app.support.PrivacyUtil;

/**
 * The launcher: the consent (GDPR screen on global builds, else the privacy dialog), the runtime
 * permissions, the key an automated run brings, the start-up requests, then the main screen.
 */
public class ABenchMarkStart extends BaseActivity {
    public static final String TAG = ABenchMarkStart.class.getSimpleName();
    /** The key an automated run passes to the launcher; DeviceProfile.verifyKey checks it. */
    public static final String EXTRA_KEY = "key";
    /**
     * These request codes tell the GDPR screen's result apart from the permission result in the
     * callbacks below.
     */
    private static final int REQUEST_GDPR = 52;
    private static final int REQUEST_PERMISSIONS = 53;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The return keeps the permission step from running until the GDPR screen has answered.
        if (AppVersionUtil.isGlobalVersion() && !PrivacyUtil.isPrivacyAgreed(this)) {
            startActivityForResult(GDPRActivity.buildIntent(this), REQUEST_GDPR);
            return;
        }
        StartHelper.checkPermissions(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GDPR) {
            if (resultCode == RESULT_OK) {
                StartHelper.checkPermissions(this);
            } else {
                // Any result other than RESULT_OK, including backing out of the screen, closes the
                // launcher.
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            boolean denied = false;
            for (int result : grantResults) {
                // A single refusal is enough to mark denied. An empty grantResults, which a
                // cancelled request delivers, leaves denied false.
                denied |= result != PackageManager.PERMISSION_GRANTED;
            }
            // requested is always true here, because this line is reached only after a permission
            // request.
            checkKeybox(true, denied);
        }
    }

    /**
     * The last step before the main screen, once the permissions are settled (requested: after a
     * request; denied: some were refused, the app goes on without them): checks the key of an
     * automated run, runs the start-up requests and opens the main screen.
     */
    public void checkKeybox(boolean requested, boolean denied) {
        Logger.debug(TAG, "checkKeybox requested=" + requested + " denied=" + denied);
        // The extra is null when the launcher is started normally, so verifyKey receives null in
        // that case.
        DeviceProfile.getInstance(this).verifyKey(getIntent().getStringExtra(EXTRA_KEY));
        StartHelper.infocReport(this);
        StartHelper.initModelId(this);
        StartHelper.checkFakesAndAdSwitch(this);
        StartHelper.updateHomeFeaturesData(this);
        startActivity(new Intent(this, ActivityMain.class));
        // Finishing the launcher means Back on the main screen never returns to it.
        finish();
    }
}
