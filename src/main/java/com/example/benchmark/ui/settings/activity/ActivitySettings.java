/*
 * Builds the settings screen: toggles for message push and a temperature bar, an app-update entry,
 * and links to the localization, about, feedback and search screens. Toggle states live in
 * DeviceProfile, and each toggle click flips the stored value, updates the matching switch and
 * records an event through AlarmScheduler. Update checks run through a CheckVersionTask whose
 * callbacks come back to this activity. The version data it produces is read into latestVersion,
 * and refreshUpdateView uses it to choose between the current-version row and the new-version row.
 * In onCreate, latestVersion must be loaded and the views found before refreshUpdateView reads
 * them.
 */
package com.example.benchmark.ui.settings.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import club.antutu.benchmark.R;

import com.example.benchmark.push.UPush;
import com.example.benchmark.service.BenchmarkMainService;
import com.example.benchmark.ui.about.ActivityAboutUs;
import com.example.benchmark.ui.feedback.activity.ActivityFeedback;
import com.example.benchmark.ui.feedback.activity.ActivityLocalization;
import com.example.benchmark.ui.search.activity.ActivitySearch;
import com.example.benchmark.ui.settings.model.ModelAppNewVersion;

import app.support.AlarmScheduler;
import app.support.AppVersionHelper;
import app.support.AppVersionUtil;
import app.support.BaseActivity;
import app.support.DeviceProfile;
import app.support.ToastHelper;
import app.support.UrlRouter;

public class ActivitySettings extends BaseActivity implements View.OnClickListener, AppVersionHelper.CheckVersionTask.VersionCheckListener {
    /**
     * These view and resource ids are kept as named constants for the lookups in initViews and the
     * dispatch in onClick.
     */
    public static final int ABOUT_GROUP_ID = R.id.groupAbout;
    public static final int APP_UPDATE_GROUP_ID = R.id.groupAppUpdate;
    public static final int APP_UPDATE_SUBTITLE_ID = R.id.textViewAppUpdateSubtitle;
    public static final int CHANGELOG_GROUP_ID = R.id.subGroupAppNewVersionChangelog;
    public static final int CHANGELOG_TEXT_ID = R.id.textViewAppNewVersionChangelog;
    public static final int FEEDBACK_GROUP_ID = R.id.groupFeedback;
    public static final int LAYOUT_ID = R.layout.activity_settings;
    public static final int LOCALIZATION_GROUP_ID = R.id.groupLocalization;
    public static final int MESSAGE_PUSH_GROUP_ID = R.id.groupMessagePushSetting;
    public static final int MESSAGE_PUSH_SWITCH_ID = R.id.switchMessagePushSetting;
    public static final int NEW_VERSION_GROUP_ID = R.id.groupAppNewVersion;
    public static final int NEW_VERSION_SUBTITLE_ID = R.id.textViewAppNewVersionSubtitle;
    public static final int SEARCH_GROUP_ID = R.id.groupSearch;
    public static final int TEMPERATURE_GROUP_ID = R.id.groupTemperatureMonitoringSetting;
    public static final int TEMPERATURE_SWITCH_ID = R.id.switchTemperatureMonitoringSetting;

    public static final int UPDATE_SUBTITLE_1_ID = R.string.app_update_subtitle_1;
    public static final int UPDATE_SUBTITLE_2_ID = R.string.app_update_subtitle_2;
    // Resolves this class through an anonymous subclass
    public static final Class OWNER_CLASS = new Object() {}.getClass().getEnclosingClass();
    public static final String TAG = OWNER_CLASS.getSimpleName();
    public TextView appUpdateSubtitle;
    public ViewGroup appUpdateGroup;
    public TextView changelogText;
    public ViewGroup aboutGroup;
    public ViewGroup feedbackGroup;
    public ViewGroup localizationGroup;
    public ViewGroup searchGroup;
    /**
     * Stays null until version data is available; refreshUpdateView treats null as meaning there
     * is no newer version.
     */
    public ModelAppNewVersion.Data latestVersion;
    public TextView newVersionSubtitle;
    public ViewGroup newVersionGroup;
    public ViewGroup changelogGroup;
    public SwitchCompat messagePushSwitch;
    public ViewGroup messagePushGroup;
    public SwitchCompat temperatureSwitch;
    public ViewGroup temperatureGroup;
    /**
     * This AsyncTask can run only once, so onClick replaces it with a fresh instance after it
     * finishes.
     */
    public AppVersionHelper.CheckVersionTask updateTask;

    /**
     * Brings push delivery in line with the stored preference, resuming when auto push is on and
     * pausing otherwise. onClick calls it after every push toggle.
     */
    public static void applyPushState(Context context) {
        if (DeviceProfile.isAutoPush(context)) {
            UPush.resumePush(context);
        } else {
            UPush.pausePush(context);
        }
    }

    /**
     * Targets OWNER_CLASS, which resolves to this activity.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, OWNER_CLASS);
    }

    /**
     * consumeVersionData is called again in onNewVersionFound, so data available at creation is
     * shown at once and later checks replace it. The task is created here but is only executed
     * from onClick.
     */
    private void initUpdateTask() {
        this.latestVersion = AppVersionHelper.consumeVersionData(this);
        this.updateTask = new AppVersionHelper.CheckVersionTask(this, this);
    }

    private void initViews() {
        messagePushGroup = (ViewGroup) findViewById(MESSAGE_PUSH_GROUP_ID);
        messagePushSwitch = (SwitchCompat) findViewById(MESSAGE_PUSH_SWITCH_ID);
        temperatureGroup = (ViewGroup) findViewById(TEMPERATURE_GROUP_ID);
        temperatureSwitch = (SwitchCompat) findViewById(TEMPERATURE_SWITCH_ID);
        appUpdateGroup = (ViewGroup) findViewById(APP_UPDATE_GROUP_ID);
        appUpdateSubtitle = (TextView) findViewById(APP_UPDATE_SUBTITLE_ID);
        newVersionGroup = (ViewGroup) findViewById(NEW_VERSION_GROUP_ID);
        newVersionSubtitle = (TextView) findViewById(NEW_VERSION_SUBTITLE_ID);
        changelogGroup = (ViewGroup) findViewById(CHANGELOG_GROUP_ID);
        changelogText = (TextView) findViewById(CHANGELOG_TEXT_ID);
        localizationGroup = (ViewGroup) findViewById(LOCALIZATION_GROUP_ID);
        aboutGroup = (ViewGroup) findViewById(ABOUT_GROUP_ID);
        feedbackGroup = (ViewGroup) findViewById(FEEDBACK_GROUP_ID);
        searchGroup = (ViewGroup) findViewById(SEARCH_GROUP_ID);

        messagePushGroup.setOnClickListener(this);
        temperatureGroup.setOnClickListener(this);
        appUpdateGroup.setOnClickListener(this);
        newVersionGroup.setOnClickListener(this);
        localizationGroup.setOnClickListener(this);
        aboutGroup.setOnClickListener(this);
        feedbackGroup.setOnClickListener(this);
        searchGroup.setOnClickListener(this);

        // Switch states are loaded from the stored preferences rather than from the layout
        // defaults.
        messagePushSwitch.setChecked(DeviceProfile.isAutoPush(this));
        temperatureSwitch.setChecked(DeviceProfile.isTemperatureBarEnabled(this));
        appUpdateSubtitle.setText(getString(UPDATE_SUBTITLE_1_ID, AppVersionUtil.getVersionName()));

        // Domestic builds hide the push and localization rows; the search row is hidden in every
        // build.
        if (AppVersionUtil.isDomesticVersion()) {
            messagePushGroup.setVisibility(View.GONE);
            localizationGroup.setVisibility(View.GONE);
        } else {
            messagePushGroup.setVisibility(View.VISIBLE);
            localizationGroup.setVisibility(View.VISIBLE);
        }
        searchGroup.setVisibility(View.GONE);
    }

    private void refreshUpdateView() {
        // A newer version means latestVersion exists and its version code is greater than the
        // installed one. For installed code 80 and latest 81, the new-version row replaces the
        // update row, with a subtitle naming both versions.
        if (this.latestVersion != null && AppVersionUtil.getVersionCode() < this.latestVersion.getVersionCode()) {
            this.appUpdateGroup.setVisibility(View.GONE);
            this.newVersionGroup.setVisibility(View.VISIBLE);
            this.newVersionSubtitle.setText(getString(UPDATE_SUBTITLE_2_ID, AppVersionUtil.getVersionName(), this.latestVersion.getVersionName()));
            // The changelog block appears only when the changelog text is non-empty.
            if (TextUtils.isEmpty(this.latestVersion.getChangelog())) {
                this.changelogGroup.setVisibility(View.GONE);
                return;
            } else {
                this.changelogGroup.setVisibility(View.VISIBLE);
                this.changelogText.setText(this.latestVersion.getChangelog());
                return;
            }
        }
        // Reached when there is no data or the available version is not newer, and restores the
        // plain update row.
        this.appUpdateGroup.setVisibility(View.VISIBLE);
        this.newVersionGroup.setVisibility(View.GONE);
    }

    @Override
    public void onCheckStart() {
        ToastHelper.show(this, R.string.app_update_start);
    }

    @Override
    public void onNoNewVersion() {
        ToastHelper.show(this, R.string.app_update_no_new_version);
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    @Override
    public void onNewVersionFound() {
        // The newly consumed data is compared again. If it is not newer than the installed build
        // the no-new-version toast is shown, and the view is refreshed in either case.
        this.latestVersion = AppVersionHelper.consumeVersionData(this);
        if (AppVersionUtil.getVersionCode() >= this.latestVersion.getVersionCode()) {
            ToastHelper.show(this, R.string.app_update_no_new_version);
        }
        refreshUpdateView();
    }

    @Override
    public void onClick(View view) {
        if (this.messagePushGroup.getId() == view.getId()) {
            // The stored preference is flipped first, then the switch, so the switch always
            // matches DeviceProfile; applyPushState then acts on the new value.
            if (DeviceProfile.isAutoPush(this)) {
                DeviceProfile.setAutoPush(this, false);
                this.messagePushSwitch.setChecked(false);
                AlarmScheduler.record(this, 2);
            } else {
                DeviceProfile.setAutoPush(this, true);
                this.messagePushSwitch.setChecked(true);
                AlarmScheduler.record(this, 3);
            }
            applyPushState(this);
        } else if (this.temperatureGroup.getId() == view.getId()) {
            if (DeviceProfile.isTemperatureBarEnabled(this)) {
                DeviceProfile.setTemperatureBarStatus(this, false);
                this.temperatureSwitch.setChecked(false);
                AlarmScheduler.record(this, 6);
            } else {
                DeviceProfile.setTemperatureBarStatus(this, true);
                this.temperatureSwitch.setChecked(true);
                AlarmScheduler.record(this, 7);
            }
            // The main service is started after each temperature toggle, once the preference has
            // already been updated.
            BenchmarkMainService.start(this, BenchmarkMainService.buildIntent(this));
        } else if (this.appUpdateGroup.getId() == view.getId()) {
            // Where in-app update is supported the check task runs; otherwise the store listing
            // opens. A task that is still running is left alone, so repeated taps during a check
            // start nothing new.
            if (AppVersionUtil.isUpdateSupported()) {
                if (AsyncTask.Status.PENDING == this.updateTask.getStatus()) {
                    this.updateTask.execute(new Boolean[]{Boolean.valueOf(true)});
                } else if (AsyncTask.Status.FINISHED == this.updateTask.getStatus()) {
                    // A finished AsyncTask cannot execute again, so each later check gets a new
                    // instance.
                    this.updateTask = new AppVersionHelper.CheckVersionTask(this, this);
                    this.updateTask.execute(new Boolean[]{Boolean.valueOf(true)});
                }
            } else {
                UrlRouter.openStore(this, "club.antutu.benchmark");
            }
            AlarmScheduler.record(this, 12);
        } else if (this.newVersionGroup.getId() == view.getId()) {
            if (AppVersionUtil.isUpdateSupported()) {
                // isClickedRecently is read before recordClickedTime updates the timestamp, so it
                // reflects the previous tap, not this one.
                UrlRouter.startDownload(this, AppVersionUtil.getChannelId(), this.latestVersion.getDownloadURL(), AppVersionHelper.isClickedRecently(this));
                AppVersionHelper.recordClickedTime(this);
            } else {
                UrlRouter.openStore(this, "club.antutu.benchmark");
            }
            AlarmScheduler.record(this, 12);
        } else if (this.localizationGroup.getId() == view.getId()) {
            startActivity(ActivityLocalization.createIntent(this));
        } else if (this.aboutGroup.getId() == view.getId()) {
            startActivity(ActivityAboutUs.createIntent(this));
            AlarmScheduler.record(this, 8);
        } else if (this.feedbackGroup.getId() == view.getId()) {
            startActivity(ActivityFeedback.createIntent(this));
            AlarmScheduler.record(this, 9);
        } else if (this.searchGroup.getId() == view.getId()) {
            startActivity(new Intent(this, ActivitySearch.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LAYOUT_ID);
        initActionBar();
        initUpdateTask();
        initViews();
        refreshUpdateView();
        // An event is recorded each time the screen is created, after the views and update state
        // are set up.
        AlarmScheduler.record(this, 6);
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
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
