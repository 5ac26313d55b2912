/*
 * Shows battery capacity loss on two tabs, latest and history, with data read from a bound local
 * service. onStart binds the service and onStop unbinds it. On connect, the activity schedules a
 * main-thread handler message that refreshes the latest tab every 5000 ms and a single message
 * that refreshes the history tab. The fragments call back here: opening a tab and tapping modify
 * record events through AlarmScheduler, and modify also launches the nested dialog activity for a
 * result. The dialog returns a validated capacity, which is saved before both tabs are refreshed
 * once. Every read of the service first checks serviceBound and mainService.
 */
package com.example.benchmark.ui.batterycapacity.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.viewpager.widget.ViewPager;

import club.antutu.benchmark.R;

import app.support.AlarmScheduler;
import app.support.BaseActivity;
import support.BatteryCapacityUtil;
import support.FragmentBatteryCapacityLossHistory;
import app.support.Logger;
import app.support.FragmentPagerAdapter;

import com.example.benchmark.service.BenchmarkMainService;
import com.example.benchmark.ui.batterycapacity.fragment.FragmentBatteryCapacityLossLatest;
import com.example.benchmark.ui.batterycapacity.model.BatteryCapacityLossInfo;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class ActivityBatteryCapacityLoss extends BaseActivity implements ServiceConnection, ViewPager.OnPageChangeListener, Handler.Callback,
        FragmentBatteryCapacityLossLatest.Callbacks, FragmentBatteryCapacityLossHistory.Callbacks {

    public static final int layoutRes = R.layout.activity_battery_capacity_loss;

    public static final int tabLayoutId = R.id.tabLayout;
    public TabLayout tabLayout;

    public static final int viewPagerId = R.id.viewPager;
    public ViewPager viewPager;

    @StringRes public static final int latestRecordRes = R.string.latest_record;
    public String latestTitle;

    @StringRes public static final int historyRecordRes = R.string.history_record;
    public String historyTitle;

    /**
     * The page order set in createTabItems matters: refreshLatest reads the fragment at index 0
     * and refreshHistory reads the one at index 1.
     */
    public FragmentPagerAdapter pagerAdapter;
    /**
     * Reads latestTitle and historyTitle, so initData must set them before calling this.
     */
    private List<FragmentPagerAdapter.PageItem> createTabItems() {
        return FragmentPagerAdapter.PageItem.listOf(
                new FragmentPagerAdapter.PageItem(this.latestTitle, FragmentBatteryCapacityLossLatest.class),
                new FragmentPagerAdapter.PageItem(this.historyTitle, FragmentBatteryCapacityLossHistory.class));
    }

    /**
     * Distinct message codes. The INFINITE codes re-post themselves every 5000 ms; the ONE codes
     * run a single refresh.
     */
    public static final int MSG_INFINITE_REFRESH_LATEST = 11;
    public static final int MSG_ONE_REFRESH_LATEST = 12;
    public static final int MSG_INFINITE_REFRESH_HISTORY = 13;
    public static final int MSG_ONE_REFRESH_HISTORY = 14;
    /**
     * Created on the main looper with this activity as its callback, so handleMessage runs on the
     * UI thread.
     */
    public Handler handler;

    public SharedPreferences preferences;

    public BenchmarkMainService mainService;
    /**
     * Set to true only in onServiceConnected and cleared in onStop and onServiceDisconnected. The
     * refresh and callback methods read the service only while this is true and mainService is
     * non-null.
     */
    public boolean serviceBound;

    public long timestamp;

    // Nested class used only to resolve the enclosing activity class.
    static final private class ClassAnchor{}
    static final public Class activityClass = ClassAnchor.class.getEnclosingClass();
    static final public String logTag = activityClass.getSimpleName();

    static public Intent createIntent(Context context) {
        return new Intent(context, activityClass);
    }

    /**
     * Creates the handler here, in onCreate, so it exists before onStart binds and
     * onServiceConnected starts posting messages.
     */
    private void initData() {
        this.latestTitle = this.getString(ActivityBatteryCapacityLoss.latestRecordRes);
        this.historyTitle = this.getString(ActivityBatteryCapacityLoss.historyRecordRes);
        List<FragmentPagerAdapter.PageItem> pageItems = this.createTabItems();
        this.pagerAdapter = new FragmentPagerAdapter(this.getSupportFragmentManager(), pageItems);

        this.handler = new Handler(Looper.getMainLooper(), this);

        this.serviceBound = false;
    }

    /**
     * Needs pagerAdapter from initData. The adapter is set before setupWithViewPager so the tabs
     * take their titles from it.
     */
    private void initViews() {
        this.tabLayout = this.findViewById(ActivityBatteryCapacityLoss.tabLayoutId);

        this.viewPager = this.findViewById(ActivityBatteryCapacityLoss.viewPagerId);
        this.viewPager.addOnPageChangeListener(this);
        this.viewPager.setAdapter(this.pagerAdapter);

        this.tabLayout.setupWithViewPager(this.viewPager);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();

        this.actionBar.setHomeButtonEnabled(true);
        this.actionBar.setDisplayShowTitleEnabled(true);
    }

    private void requestHistoryRefresh() {
        this.handler.sendEmptyMessage(ActivityBatteryCapacityLoss.MSG_INFINITE_REFRESH_HISTORY);
    }

    private void requestHistoryOnce() {
        this.handler.sendEmptyMessage(ActivityBatteryCapacityLoss.MSG_ONE_REFRESH_HISTORY);
    }

    /**
     * Does nothing when the service is not bound or when the adapter returns no fragment for index
     * 1 because the history page has not been created yet.
     */
    private void refreshHistory() {
        if (this.serviceBound && null != this.mainService) {
            List<BatteryCapacityLossInfo> historyList = this.mainService.getHistoryList();

            FragmentBatteryCapacityLossHistory fragment = (FragmentBatteryCapacityLossHistory)this.pagerAdapter.getExistingFragment(1);
            // Passes the capacity type array from BatteryCapacityUtil along with the list so the
            // fragment can present it.
            if (null != fragment)   fragment.updateHistory(BatteryCapacityUtil.getCapacityType(this), historyList);
        }
    }

    private void requestLatestRefresh() {
        this.handler.sendEmptyMessage(ActivityBatteryCapacityLoss.MSG_INFINITE_REFRESH_LATEST);
    }

    private void requestLatestOnce() {
        this.handler.sendEmptyMessage(ActivityBatteryCapacityLoss.MSG_ONE_REFRESH_LATEST);
    }

    /**
     * Has the same guards as refreshHistory, but reads the latest info and updates the fragment at
     * index 0.
     */
    private void refreshLatest() {
        if (this.serviceBound && null != this.mainService) {
            BatteryCapacityLossInfo bclInfo = this.mainService.getLatestInfo();

            FragmentBatteryCapacityLossLatest fragment = (FragmentBatteryCapacityLossLatest)this.pagerAdapter.getExistingFragment(0);
            if (null != fragment)   fragment.refreshUi(
                    BatteryCapacityUtil.getCapacityType(this), bclInfo);
        }
    }

    /**
     * Removes all four pending message codes, so no queued refresh or re-post survives.
     */
    private void stopRefreshing() {
        this.stopLatestRefresh();
        this.stopHistoryRefresh();
    }

    private void stopLatestRefresh() {
        this.handler.removeMessages(ActivityBatteryCapacityLoss.MSG_INFINITE_REFRESH_LATEST);
        this.handler.removeMessages(ActivityBatteryCapacityLoss.MSG_ONE_REFRESH_LATEST);
    }

    private void stopHistoryRefresh() {
        this.handler.removeMessages(ActivityBatteryCapacityLoss.MSG_INFINITE_REFRESH_HISTORY);
        this.handler.removeMessages(ActivityBatteryCapacityLoss.MSG_ONE_REFRESH_HISTORY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ActivityBatteryCapacityLoss.layoutRes);

        // initData must run before initViews, which attaches the adapter that initData builds.
        this.initActionBar();
        this.initData();
        this.initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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

        // BIND_AUTO_CREATE starts the service if needed. The connection arrives later,
        // asynchronously, in onServiceConnected.
        Intent intent = new Intent(this, BenchmarkMainService.class);
        this.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        // Pending messages are cancelled before the fields are cleared and the service is unbound.
        // Each bind in onStart is matched by this unbind.
        this.stopRefreshing();

        this.serviceBound = false;
        this.mainService = null;
        this.unbindService(this);

        super.onStop();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.debug(ActivityBatteryCapacityLoss.logTag, "onServiceConnected() " + name);

        // The cast assumes the service runs in this process and returns its LocalBinder.
        BenchmarkMainService.LocalBinder binder = (BenchmarkMainService.LocalBinder)service;
        this.mainService = binder.getService();
        this.serviceBound = true;
        // The latest tab is polled repeatedly while connected. History loads once here and again
        // whenever its tab is selected.
        this.requestLatestRefresh();
        this.requestHistoryOnce();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.debug(ActivityBatteryCapacityLoss.logTag, "onServiceDisconnected() " + name);

        // Only the latest polling loop is cancelled here. A pending history message stays queued
        // but does nothing, because refreshHistory checks serviceBound.
        this.stopLatestRefresh();
        this.serviceBound = false;
        this.mainService = null;
    }

    @Override
    public void onRefreshRequested() {
        Logger.debug(ActivityBatteryCapacityLoss.logTag, "onFragmentBatteryCapacityLossLatestShowed().....");

        // The recorded percent stays 0 unless the service is bound and the charge status is 1 or
        // 3. Only then is the loss computed from the reported capacity.
        int bclPercent = 0;
        if (this.serviceBound && null != this.mainService) {
            BatteryCapacityLossInfo info = this.mainService.getLatestInfo();
            if (1 == info.getChargeStatus() || 3 == info.getChargeStatus()) {
                bclPercent = BatteryCapacityUtil.computeCapacityLoss(BatteryCapacityUtil.getCapacityType(this), info.getCapacity(), false);
            }
        }

        AlarmScheduler.record(this, 1, bclPercent, 0, "");
    }

    @Override
    public void onHistoryShown() {
        Logger.debug(ActivityBatteryCapacityLoss.logTag, "onFragmentBatteryCapacityLossHistoryShowed().....");

        // The count stays 0 when the service is unbound or the list is null. A list of three
        // entries records 3.
        int bclCount = 0;
        if (this.serviceBound && null != this.mainService) {
            List<BatteryCapacityLossInfo> historyList = this.mainService.getHistoryList();
            if (null != historyList) bclCount = historyList.size();
        }

        AlarmScheduler.record(this, 2, 0, bclCount, "");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    /**
     * The same value 101 appears as a literal in onModifyClick and onActivityResult.
     */
    static public final int requestCodeCustomCapacity = 101;

    /**
     * Dialog-style activity that edits the battery capacity. It is pre-filled from an int array
     * extra and returns the validated value through the outer class's result intent.
     */
    static public class SubActivityDialogCustomBatteryCapacity extends BaseActivity implements View.OnClickListener {

        static public final String defaultCapacityExtraKey = "DefaultBatteryCapacity";

        public static final int layoutRes = R.layout.sub_activity_dialog_custom_battery_capacity;

        public static final int editTextId = R.id.editText;
        public EditText editText;

        public static final int hintViewId = R.id.textViewHint;
        public TextView hintView;

        public static final int errorHintViewId = R.id.textViewErrorHint;
        public TextView errorHintView;

        public static final int cancelButtonId = R.id.buttonCancel;
        public Button cancelButton;

        public static final int okButtonId = R.id.buttonOK;
        public Button okButton;

        @StringRes static public final int inputErrorHintRes = R.string.input_custom_battery_capacity_error_hint;

        public int capacity;

        // Nested class used only to resolve the enclosing activity class.
        static private final class ClassAnchor{}
        static public final Class activityClass = SubActivityDialogCustomBatteryCapacity.ClassAnchor.class.getEnclosingClass();
        static public final String className = SubActivityDialogCustomBatteryCapacity.activityClass.getSimpleName();

        static public Intent createBaseIntent(Context context) {
            return new Intent(context, SubActivityDialogCustomBatteryCapacity.activityClass);
        }

        /**
         * Stores the array under defaultCapacityExtraKey, which loadCapacity reads back.
         */
        static public Intent createIntentWithCapacity(Context context, int[] bClArray) {
            Intent intent = SubActivityDialogCustomBatteryCapacity.createBaseIntent(context);
            intent.putExtra(SubActivityDialogCustomBatteryCapacity.defaultCapacityExtraKey, bClArray);
            return intent;
        }

        /**
         * When the activity is launched with createBaseIntent the extra is absent, so
         * getIntArrayExtra returns null and that null goes to getCapacityFromArray.
         */
        private void loadCapacity() {
            Intent intent = this.getIntent();
            int[] capacityArray = intent.getIntArrayExtra(SubActivityDialogCustomBatteryCapacity.defaultCapacityExtraKey);
            this.capacity = BatteryCapacityUtil.getCapacityFromArray(capacityArray);
        }

        private void initViews() {
            this.editText = this.findViewById(SubActivityDialogCustomBatteryCapacity.editTextId);
            this.hintView = this.findViewById(SubActivityDialogCustomBatteryCapacity.hintViewId);
            this.errorHintView = this.findViewById(SubActivityDialogCustomBatteryCapacity.errorHintViewId);
            this.cancelButton = this.findViewById(SubActivityDialogCustomBatteryCapacity.cancelButtonId);
            this.okButton = this.findViewById(SubActivityDialogCustomBatteryCapacity.okButtonId);

            // Pre-fills only a capacity that passes the validity check and places the cursor at
            // the end of the text.
            if (BatteryCapacityUtil.isValidCapacity(this.capacity)) {
                this.editText.setText(String.valueOf(this.capacity));
                this.editText.setSelection(this.editText.length());
            }
            this.hintView.setVisibility(View.VISIBLE);
            // Formats the error text with 1000 and 20000 as its arguments. INVISIBLE keeps the
            // view's space in the layout, so swapping it with the hint does not shift the layout.
            this.errorHintView.setText(this.getString(SubActivityDialogCustomBatteryCapacity.inputErrorHintRes, 1000, 20000));
            this.errorHintView.setVisibility(View.INVISIBLE);

            this.cancelButton.setOnClickListener(this);
            this.okButton.setOnClickListener(this);
        }

        /**
         * Returns 0 for any input Integer.parseInt rejects: "3500" gives 3500, while "35a0", ""
         * and values beyond the int range give 0. The caller then judges that 0 with
         * isValidCapacity.
         */
        static public int parseCapacity(String inputString) {
            int capacity = 0;

            try {
                capacity = Integer.parseInt(inputString);
            } catch (java.lang.NumberFormatException nfe) {}

            return capacity;
        }

        @Override
        public void onClick(View view) {
            if (this.cancelButton.getId() == view.getId()) {
                this.onBackPressed();

            } else if (this.okButton.getId() == view.getId()) {
                String inputString = this.editText.getText().toString();
                int capacity = SubActivityDialogCustomBatteryCapacity.parseCapacity(inputString);
                if (BatteryCapacityUtil.isValidCapacity(capacity)) {
                    // The capacity travels under customCapacityExtraKey and is read back in the
                    // outer activity's onActivityResult.
                    Intent intent = ActivityBatteryCapacityLoss.createResultIntent(capacity);
                    Activity activity = this;
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();

                } else {
                    // On invalid input the dialog stays open and the error text replaces the hint.
                    this.hintView.setVisibility(View.INVISIBLE);
                    this.errorHintView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(SubActivityDialogCustomBatteryCapacity.layoutRes);

            this.loadCapacity();

            this.initViews();
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onStop() {
            super.onStop();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public void onBackPressed() {
            super.onBackPressed();
        }
    }

    /**
     * Builds a bare result intent that carries only the capacity.
     */
    static public Intent createResultIntent(int capacity) {
        Intent intent = new Intent();

        intent.putExtra(ActivityBatteryCapacityLoss.customCapacityExtraKey, capacity);

        return intent;
    }

    @Override
    public void onPageSelected(int position) {
        Logger.debug(ActivityBatteryCapacityLoss.logTag, "onPageSelected(" + position + ')');
        // Only selecting the history page, position 1, triggers a refresh. The latest page is
        // already polled.
        switch (position) {
            default:
                break;

            case 0: {
                break;
            }

            case 1: {
                this.requestHistoryOnce();
                break;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public boolean handleMessage(Message message) {
        // Unknown codes return false so the handler does not treat them as handled. Every known
        // code falls through to return true.
        switch (message.what) {
            default:
                return false;

            case ActivityBatteryCapacityLoss.MSG_INFINITE_REFRESH_LATEST: {
                Logger.debug(ActivityBatteryCapacityLoss.logTag, "handleMessage() INFINITE_REFRESH");
                // Removing before re-posting keeps at most one pending loop message. Without it, a
                // second requestLatestRefresh, for example after a reconnect, would start a second
                // five-second loop.
                this.handler.removeMessages(ActivityBatteryCapacityLoss.MSG_INFINITE_REFRESH_LATEST);
                this.refreshLatest();
                // Re-posts itself, so the latest tab refreshes every 5 seconds until
                // stopLatestRefresh or stopRefreshing removes the message.
                this.handler.sendEmptyMessageDelayed(ActivityBatteryCapacityLoss.MSG_INFINITE_REFRESH_LATEST, 5000L);
                Logger.debug(ActivityBatteryCapacityLoss.logTag, "sendEmptyMessageDelayed(" + ActivityBatteryCapacityLoss.MSG_INFINITE_REFRESH_LATEST + ", " + 5000L + ')');
                break;
            }

            case ActivityBatteryCapacityLoss.MSG_ONE_REFRESH_LATEST: {
                Logger.debug(ActivityBatteryCapacityLoss.logTag, "handleMessage() ONE_REFRESH");
                this.refreshLatest();
                break;
            }

            case ActivityBatteryCapacityLoss.MSG_INFINITE_REFRESH_HISTORY: {
                Logger.debug(ActivityBatteryCapacityLoss.logTag, "handleMessage() INFINITE_REFRESH");
                this.handler.removeMessages(ActivityBatteryCapacityLoss.MSG_INFINITE_REFRESH_HISTORY);
                this.refreshHistory();
                this.handler.sendEmptyMessageDelayed(ActivityBatteryCapacityLoss.MSG_INFINITE_REFRESH_HISTORY, 5000L);
                Logger.debug(ActivityBatteryCapacityLoss.logTag, "sendEmptyMessageDelayed(" + ActivityBatteryCapacityLoss.MSG_INFINITE_REFRESH_HISTORY + ", " + 5000L + ')');
                break;
            }

            case ActivityBatteryCapacityLoss.MSG_ONE_REFRESH_HISTORY: {
                Logger.debug(ActivityBatteryCapacityLoss.logTag, "handleMessage() ONE_REFRESH");
                this.refreshHistory();
                break;
            }
        }

        return true;
    }

    static public final String customCapacityExtraKey = "CustomBatteryCapacity";

    @Override
    public void onModifyClick() {
        AlarmScheduler.record(this, 3, 0, 0, "");

        // The current capacity type array is handed to the dialog so it can pre-fill its field.
        int[] bclArray = BatteryCapacityUtil.getCapacityType(this);
        Intent intent = SubActivityDialogCustomBatteryCapacity.createIntentWithCapacity(this, bclArray);
        // 101 equals requestCodeCustomCapacity and must match the check in onActivityResult.
        this.startActivityForResult(intent, 101);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // Falls back to -1 when the extra is missing. The value is then saved and recorded as
            // is.
            int batteryCapacity = data.getIntExtra(customCapacityExtraKey, -1);
            Logger.debug(ActivityBatteryCapacityLoss.logTag, "onActivityResult(" + requestCode + ", " + resultCode + ", " + batteryCapacity + ')');

            BatteryCapacityUtil.saveCustomCapacity(this, batteryCapacity);

            String brand = Build.BRAND;
            String model = Build.MODEL;
            String device = Build.DEVICE;
            // Comma-joined brand, model, device and capacity. A capacity of 4000 makes the string
            // end in ",4000".
            String info = brand + "," + model + ',' + device + ',' + batteryCapacity;
            AlarmScheduler.record(this, 4, 0, 0, info);

            // One-shot refreshes update both tabs for the new capacity. They have an effect only
            // while the service is bound.
            this.requestLatestOnce();
            this.requestHistoryOnce();
        }
    }
}
