/*
 * Shows details either for the phone it runs on or for another device whose data is passed as
 * intent extras. One of two createIntent factories fills the extras, and readIntentExtras copies
 * them into fields. onCreate then sets the action bar title from isMyDevice and decides about
 * permissions. loadContent runs either at once or after the permission result: it finds the views,
 * asks HomeViewModel for the average score, and builds the pager tabs. The score callback updates
 * the score panel, the icon, and the memory and storage fields. For the own device, the selected
 * page is recorded with AlarmScheduler as a 1-based index.
 */
package com.example.benchmark.ui.device.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import club.antutu.benchmark.R;

import com.example.benchmark.ui.home.model.AverageScore;
import com.example.commonutil.widget.PagerSlidingTabStrip;
import com.example.commonutil.widget.image.ImageViewAspectRatio;

import java.util.ArrayList;
import java.util.List;

import app.support.AlarmScheduler;
import app.support.BaseActivity;
import app.support.BundleRequest;
import app.support.CommentsCallback;
import app.support.CommentsRepository;
import app.support.DevicePagerAdapter;
import app.support.DeviceProfile;
import com.bumptech.glide.Glide;
import app.support.HardwareConfigFragment;
import app.support.HardwareItemBuilder;
import app.support.HomeViewModel;
import app.support.KeyboardUtils;
import app.support.MemoryUtils;
import androidx.annotation.NonNull;
import app.support.PermissionUtils;
import app.support.PreferenceStore;
import app.support.RequiredPermissions;
import app.support.SizeFormatter;
import app.support.StorageUtils;
import app.support.ViewFinder;

/**
 * Among the listener callbacks, only onPageSelected and onConfigDone do any work; the tab, scroll
 * and click handlers do nothing.
 */
public class ActivityDeviceInfo extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, PagerSlidingTabStrip.OnClickTabListener, HardwareConfigFragment.HardwareConfigListener {
    /**
     * These keys are written by the createIntent factories and read by readIntentExtras and
     * setupViewPager.
     */
    public static final String EXTRA_AVG_SCORE = "extra_avg_score";
    public static final String EXTRA_BRAND = "extra_brand";
    public static final String EXTRA_BU_ID = "extra_bu_id";
    public static final String EXTRA_DEVICE = "extra_device";
    public static final String EXTRA_IS_MY = "extra_is_my";
    public static final String EXTRA_MEMORY = "extra_memory";
    public static final String EXTRA_MODEL = "extra_model";
    public static final String EXTRA_MODEL_ID = "extra_model_id";
    public static final String EXTRA_NAME = "extra_name";
    public static final String EXTRA_POSITION = "extra_position";
    public static final String EXTRA_STORAGE = "extra_storage";
    /**
     * Preference flag recording that the runtime permission prompt was shown once.
     */
    public static final String PERMISSIONS_SHOWN_KEY = "ShowPermissionsOfActivityDeviceInfo";
    /**
     * onRequestPermissionsResult only reacts to REQUEST_PERMISSIONS.
     */
    public static final int REQUEST_PERMISSIONS = 352;
    public static final int REQUEST_PHONE_STATE = 351;
    public static final int REQUEST_SETTINGS = 350;
    public static final String TAG = ActivityDeviceInfo.class.getSimpleName();
    public ImageViewAspectRatio iconView;
    public DevicePagerAdapter adapter;
    public String avgScore;
    public TextView averageScoreText;
    public RelativeLayout averageScoreLayout;
    public TextView brandModelText;
    public String brand;
    public String buId;
    public String modelId;

    public String device;
    public String deviceName;

    public boolean isMyDevice;
    public String memory;
    public String model;
    public PagerSlidingTabStrip tabStrip;
    public List<BundleRequest> tabPages;
    public String storage;
    public ViewPager viewPager;

    public ActivityDeviceInfo() {
        // Starts non-null so tabPages holds an empty list until setupViewPager replaces it.
        tabPages = new ArrayList<>();
    }


    /**
     * Factory for the user's own phone: brand, model and device come from Build, and the score,
     * name, memory and storage extras are left unset, so those fields read null.
     */
    public static Intent createIntent(Context context, int position) {
        Intent deviceDetailIntent = new Intent(context, ActivityDeviceInfo.class);
        deviceDetailIntent.putExtra(EXTRA_POSITION, position);
        deviceDetailIntent.putExtra(EXTRA_IS_MY, true);
        deviceDetailIntent.putExtra(EXTRA_BRAND, Build.BRAND);
        deviceDetailIntent.putExtra(EXTRA_MODEL, Build.MODEL);
        deviceDetailIntent.putExtra(EXTRA_BU_ID, String.valueOf(CommentsRepository.getBuId(context)));
        deviceDetailIntent.putExtra(EXTRA_MODEL_ID, DeviceProfile.getDeviceModelId(context));
        deviceDetailIntent.putExtra(EXTRA_DEVICE, Build.DEVICE);
        return deviceDetailIntent;
    }

    /**
     * Factory for another device: the position is fixed at 0 and isMy is false.
     */
    public static Intent createIntent(Context context, String brand, String model, String buId, String modelId,
            String avgScore, String name, String device, String memory, String storage) {
        Intent deviceDetailIntent = new Intent(context, ActivityDeviceInfo.class);
        deviceDetailIntent.putExtra(EXTRA_POSITION, 0);
        deviceDetailIntent.putExtra(EXTRA_IS_MY, false);
        deviceDetailIntent.putExtra(EXTRA_BRAND, brand);
        deviceDetailIntent.putExtra(EXTRA_MODEL, model);
        deviceDetailIntent.putExtra(EXTRA_BU_ID, buId);
        deviceDetailIntent.putExtra(EXTRA_MODEL_ID, modelId);
        deviceDetailIntent.putExtra(EXTRA_AVG_SCORE, avgScore);
        deviceDetailIntent.putExtra(EXTRA_NAME, name);
        deviceDetailIntent.putExtra(EXTRA_DEVICE, device);
        deviceDetailIntent.putExtra(EXTRA_MEMORY, memory);
        deviceDetailIntent.putExtra(EXTRA_STORAGE, storage);
        return deviceDetailIntent;
    }

    // Asks for the permissions only once; the content loads afterwards in onRequestPermissionsResult.
    private void checkPermissionsAndLoad() {
        boolean requestPermission;
        // On API 22 and lower, permissions are granted at install time, so the content loads
        // without a request.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            requestPermission = false;
        } else if (!PreferenceStore.getInstance(this).getBoolean(PERMISSIONS_SHOWN_KEY, false)) {
            requestPermission = true;
        } else {
            requestPermission = false;
        }
        if (!requestPermission) {
            loadContent();
        } else if (!PermissionUtils.hasPermissions(this, RequiredPermissions.get())) {
            PermissionUtils.requestPermissions(this, REQUEST_PERMISSIONS, RequiredPermissions.get());
            // Because the flag is set as soon as the request is made, later launches skip the
            // request and load content even if it was denied.
            PreferenceStore.getInstance(this).putBoolean(PERMISSIONS_SHOWN_KEY, true);
        } else {
            loadContent();
        }
    }

    private void loadContent() {
        // findViews must come first, because loadAverageScore and setupViewPager dereference the
        // views.
        findViews();
        loadAverageScore();
        setupViewPager();
    }

    /**
     * With isSelectableId true, the suffix comes from the memory and storage fields, for example
     * "8" and "128" give "(8G|128G)". Otherwise it uses the formatted device totals. Every call in
     * this class passes false, so the suffix is empty.
     */
    private void updateTitle(boolean isSelectableId) {
        String idInfo = "";
        if (isSelectableId) {
            if (!TextUtils.isEmpty(this.memory) && !TextUtils.isEmpty(this.storage)) {
                idInfo = "(" + this.memory + "G|" + this.storage + "G)";
            } else {
                idInfo = "(" + SizeFormatter.formatSize(MemoryUtils.getTotalMemory(this), true) + "|" + SizeFormatter.formatSize(StorageUtils.getInternalTotalBytes(this), true) + ")";
            }
        }
        if (this.isMyDevice) {
            // The own device shows DeviceProfile's model name, not the model extra.
            this.brandModelText.setText(DeviceProfile.getDeviceModelName(this) + idInfo);
            return;
        }
        // Other devices prefer the display name and fall back to the model string.
        this.brandModelText.setText(HardwareItemBuilder.stripParentheses(TextUtils.isEmpty(this.deviceName) ? this.model : this.deviceName) + idInfo);
    }

    private void loadAverageScore() {
        HomeViewModel.loadAverageScore(this, new CommentsCallback<AverageScore>() {
            @Override
            public void onFailure(String s) {
                // On failure the own device hides the panel, while other devices still show the
                // intent's avgScore if it is non-empty.
                if (ActivityDeviceInfo.this.averageScoreLayout == null) {
                    return;
                }
                if (ActivityDeviceInfo.this.isMyDevice) {
                    ActivityDeviceInfo.this.averageScoreLayout.setVisibility(View.GONE);
                } else if (TextUtils.isEmpty(ActivityDeviceInfo.this.avgScore)) {
                    ActivityDeviceInfo.this.averageScoreLayout.setVisibility(View.GONE);
                } else {
                    ActivityDeviceInfo.this.averageScoreLayout.setVisibility(View.VISIBLE);
                    ActivityDeviceInfo.this.averageScoreText.setText(ActivityDeviceInfo.this.avgScore);
                }
            }

            @Override
            public void onSuccess(AverageScore model) {
                // Guards against the callback arriving when the score views are not available.
                if (ActivityDeviceInfo.this.averageScoreText == null) {
                    return;
                }
                if (model != null) {
                    // Made visible first; the branches below may hide it again.
                    ActivityDeviceInfo.this.averageScoreLayout.setVisibility(View.VISIBLE);
                    // The own device shows the score from the response. Other devices ignore that
                    // score and use the intent's avgScore. In both cases an empty value or "0"
                    // hides the panel.
                    if (ActivityDeviceInfo.this.isMyDevice) {
                        if (TextUtils.isEmpty(model.getScore())) {
                            ActivityDeviceInfo.this.averageScoreLayout.setVisibility(View.GONE);
                        } else if ("0".equals(model.getScore())) {
                            ActivityDeviceInfo.this.averageScoreLayout.setVisibility(View.GONE);
                        } else {
                            ActivityDeviceInfo.this.averageScoreLayout.setVisibility(View.VISIBLE);
                            ActivityDeviceInfo.this.averageScoreText.setText(model.getScore());
                        }
                    } else if (TextUtils.isEmpty(ActivityDeviceInfo.this.avgScore)) {
                        ActivityDeviceInfo.this.averageScoreLayout.setVisibility(View.GONE);
                    } else if ("0".equals(ActivityDeviceInfo.this.avgScore)) {
                        ActivityDeviceInfo.this.averageScoreLayout.setVisibility(View.GONE);
                    } else {
                        ActivityDeviceInfo.this.averageScoreLayout.setVisibility(View.VISIBLE);
                        ActivityDeviceInfo.this.averageScoreText.setText(ActivityDeviceInfo.this.avgScore);
                    }
                    // The icon comes from the response's URL, with the launcher icon used if
                    // loading fails.
                    Glide.with(ActivityDeviceInfo.this).load(model.getIconUrl()).error(R.mipmap.ic_launcher).into(ActivityDeviceInfo.this.iconView);
                    // These overwrite the memory and storage values read from the intent extras.
                    ActivityDeviceInfo.this.memory = model.getMemory();
                    ActivityDeviceInfo.this.storage = model.getStorage();
                    if (!TextUtils.isEmpty(ActivityDeviceInfo.this.memory) && !TextUtils.isEmpty(ActivityDeviceInfo.this.storage)) {
                        ActivityDeviceInfo.this.updateTitle(false);
                        return;
                    }
                    return;
                }
                // A null response hides the score panel.
                ActivityDeviceInfo.this.averageScoreLayout.setVisibility(View.GONE);
            }
        }, this.brand, this.model, this.device, this.buId, this.modelId, this.memory, this.storage);
        // The title is set here whatever the callback later does.
        updateTitle(false);
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            // This read defaults to true, while setupViewPager reads the same extra with a default
            // of false. Both factories always put the extra, so the two agree.
            this.isMyDevice = getIntent().getBooleanExtra(EXTRA_IS_MY, true);
            this.avgScore = getIntent().getStringExtra(EXTRA_AVG_SCORE);
            this.deviceName = getIntent().getStringExtra(EXTRA_NAME);
            this.model = getIntent().getStringExtra(EXTRA_MODEL);
            this.buId = getIntent().getStringExtra(EXTRA_BU_ID);
            this.modelId = getIntent().getStringExtra(EXTRA_MODEL_ID);
            this.brand = getIntent().getStringExtra(EXTRA_BRAND);
            this.device = getIntent().getStringExtra(EXTRA_DEVICE);
            this.memory = getIntent().getStringExtra(EXTRA_MEMORY);
            this.storage = getIntent().getStringExtra(EXTRA_STORAGE);
        }
    }

    private void findViews() {
        this.iconView = ViewFinder.find(this, R.id.device_icon);
        this.brandModelText = ViewFinder.find(this, R.id.device_brand_model);
        // Selecting the TextView is what allows marquee ellipsizing, if the layout uses it, to
        // scroll.
        this.brandModelText.setSelected(true);
        this.averageScoreLayout = ViewFinder.find(this, R.id.device_average_score_plant);
        // The listener is attached, but onClick returns for every id.
        this.averageScoreLayout.setOnClickListener(this);
        this.averageScoreText = ViewFinder.find(this, R.id.device_average_score);
        this.tabStrip = ViewFinder.find(this, R.id.device_psts);
        this.viewPager = ViewFinder.find(this, R.id.device_viewpager);

    }

    private void setupViewPager() {
        // The tabs are built from the raw intent extras, not from the fields. Note that the memory
        // and storage fields may already have been changed by the score callback.
        tabPages = new CommentsRepository(this
                , getIntent().getStringExtra(EXTRA_BU_ID)
                , getIntent().getStringExtra(EXTRA_MODEL_ID)
                , getIntent().getStringExtra(EXTRA_BRAND)
                , getIntent().getStringExtra(EXTRA_MODEL)
                , getIntent().getStringExtra(EXTRA_DEVICE)).buildTabs(this, getIntent().getBooleanExtra(EXTRA_IS_MY, false));
        adapter = new DevicePagerAdapter(getSupportFragmentManager(), tabPages);
        viewPager.setAdapter(adapter);
        // Setting the limit to the tab count keeps every page alive once it has been created.
        viewPager.setOffscreenPageLimit(tabPages.size());
        // With several tabs, the strip is shown and the pager opens on the requested position. The
        // own device records position + 1, so position 0 records 1.
        if (getIntent() != null && tabPages.size() > 1) {
            tabStrip.setVisibility(View.VISIBLE);

            viewPager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
            if (isMyDevice) {
                AlarmScheduler.record(this, getIntent().getIntExtra(EXTRA_POSITION, 0) + 1);
            }
        } else {
            // With one or no tabs, the strip is hidden, the pager stays on page 0, and the own
            // device records the fixed value 2.
            viewPager.setCurrentItem(0);
            tabStrip.setVisibility(View.GONE);
            if (isMyDevice) {
                AlarmScheduler.record(this, 2);
            }

        }
        // The strip is wired to the pager even when it is hidden.
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(this);
        tabStrip.setOnClickTabListener(this);
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // readIntentExtras runs before this in onCreate, so isMyDevice already holds the intent's
        // value.
        if (this.isMyDevice) {
            actionBar.setTitle(R.string.my_phone_detail);
        } else {
            actionBar.setTitle(R.string.phone_detail);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard for the focused view before the activity closes.
        KeyboardUtils.hideKeyboard(getCurrentFocus());
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        // Fields must be filled before initActionBar reads isMyDevice and before the permission
        // check can start loadContent.
        readIntentExtras();
        initActionBar();
        checkPermissionsAndLoad();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Content loads here whether or not the permissions were granted.
        if (REQUEST_PERMISSIONS == requestCode) {
            loadContent();
        }
    }

    @Override
    public void onConfigDone() {
        // The null check covers this callback arriving before findViews has run. The new title
        // drops any size suffix.
        if (this.isMyDevice && this.brandModelText != null) {
            this.brandModelText.setText(DeviceProfile.getDeviceModelName(this));
        }
    }

    @Override
    public void onTabClicked(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        if (this.isMyDevice) {
            // Pager positions are 0-based, so page 2 is recorded as 3.
            AlarmScheduler.record(this, position + 1);
        }
    }
}
