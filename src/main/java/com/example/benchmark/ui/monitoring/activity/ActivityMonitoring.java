/*
 * Shows battery and CPU monitoring pages in a view pager with a tab strip, and sends a summary of
 * the recorded samples when the user presses back. onCreate sets the layout and action bar, then
 * builds the tab list, finds the views and wires the pager, in that order because the adapter
 * takes the tab list and the wiring uses the found views. The static selectedTab is reset when the
 * tabs are built, updated as pages change and read through getSelectedTab. The report copies the
 * service's static temperature, battery and CPU records, reduces each to max, min and average, and
 * uploads them with device details as one JSON string.
 */
package com.example.benchmark.ui.monitoring.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import club.antutu.benchmark.R;

import com.example.benchmark.service.BenchmarkMainService;
import com.example.benchmark.ui.settings.activity.ActivitySettings;
import com.example.commonutil.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.support.AppIdentity;
import app.support.AppVersionUtil;
import app.support.BaseActivity;
import app.support.BatteryStatusFragment;
import app.support.CommentsRepository;
import app.support.CpuStatusFragment;
import app.support.DeviceProfile;
import androidx.fragment.app.FragmentManager;
import app.support.MemoryUtils;
import app.support.MonitorHelper;
import app.support.MonitoringPagerAdapter;
import app.support.MonitoringTab;
import app.support.StorageUtils;
import app.support.ViewFinder;

/**
 * Of the listener callbacks implemented here, only onPageSelected does any work; the others have
 * empty bodies.
 */
public class ActivityMonitoring extends BaseActivity
	implements BatteryStatusFragment.OnSelectListener, PagerSlidingTabStrip.OnClickTabListener, ViewPager.OnPageChangeListener,
			CpuStatusFragment.OnFragmentInteractionListener {
    
    public static final String TAG = ActivityMonitoring.class.getSimpleName();
    
    /**
     * Static, so it outlives any one instance and getSelectedTab can read it without one; holds
     * the pager index of the page last selected.
     */
    public static int selectedTab = 0;
    
    /**
     * Replaced in initTabs by the list from createTabs, then handed to the adapter in
     * setupViewPager.
     */
    public List<MonitoringTab> tabs = new ArrayList<>();
    
    public MonitoringPagerAdapter adapter;
    
    public FragmentManager helper;
    
    public BatteryStatusFragment tabHelper;
    
    public PagerSlidingTabStrip tabStrip;
    
    public ViewPager viewPager;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitoring);
        initActionBar();
        // initTabs must run before setupViewPager, which gives this.tabs to the adapter. bindViews
        // must also run first, since setupViewPager calls methods on viewPager and tabStrip.
        initTabs();
        bindViews();
        setupViewPager();
    }
    
    @Override
    public void onSelect(final String s) {
    }
    
    /**
     * Finds the tab strip and the view pager in the layout.
     */
    private void bindViews() {
        this.tabStrip = (PagerSlidingTabStrip) ViewFinder.find(this, R.id.monitoring_psts);
        this.viewPager = (ViewPager) ViewFinder.find(this, R.id.monitoring_viewpager);
    }

    /**
     * 上传电量以及CPU数据
     */
    private void reportMonitoringData() {
        // Each service list is copied into a local list, so the statistics below are computed from
        // these copies instead of from the static lists.
        LinkedList<BenchmarkMainService.DataPoint> bl = new LinkedList<>();
        LinkedList<BenchmarkMainService.DataPoint> gl = new LinkedList<>();
        LinkedList<BenchmarkMainService.DataPoint> cl = new LinkedList<>();
        bl.addAll(BenchmarkMainService.temperatureRecords);
        gl.addAll(BenchmarkMainService.batteryRecords);
        cl.addAll(BenchmarkMainService.cpuRecords);
        String modelId = DeviceProfile.getDeviceModelId(this);
        long buId = CommentsRepository.getBuId(this);
        // Temperature figures stay floats, while battery and CPU figures are rounded to ints, so a
        // CPU average of 42.6 is reported as 43.
        float maxBl = MonitorHelper.maxValue(bl);
        float minBl = MonitorHelper.minValue(bl);
        float avgBl = MonitorHelper.averageValue(bl);
        int maxGl = Math.round(MonitorHelper.maxValue(gl));
        int minGl = Math.round(MonitorHelper.minValue(gl));
        int avgGl = Math.round(MonitorHelper.averageValue(gl));
        int maxCl = Math.round(MonitorHelper.maxValue(cl));
        int minCl = Math.round(MonitorHelper.minValue(cl));
        int avgCl = Math.round(MonitorHelper.averageValue(cl));

        // Nothing is uploaded when all three averages are zero; one non-zero average is enough for
        // the report to go out.
        if (avgBl == 0f && avgGl == 0 && avgCl == 0) return;
        //检查系统信息
        int memory = 0, phoneMemory = 0;
        // Both values start at 0 and stay 0 if a read fails, because the exception is dropped; if
        // the memory read throws, the storage read is skipped too. The shift by 10 divides by
        // 1024, so 4294967296 bytes becomes 4194304 KB.
        try {
            // 获取物理内存 单位KB
            memory = (int) (MemoryUtils.getTotalMemory(this) >> 10);
            // 获取存储内存 单位KB
            phoneMemory = (int) (StorageUtils.getDataTotalBytes() >> 10);
        }catch (Exception e) {
        }

        StringBuilder sb = new StringBuilder();
        // Numbers are written bare and text values in quotes; softversion is the version code
        // written as a quoted string.
        sb.append("{\"modelId\":\"").append(modelId).append("\",")
                .append("\"buId\":").append(buId).append(",")
                .append("\"max_temperature\":").append(maxBl).append(",")
                .append("\"min_temperature\":").append(minBl).append(",")
                .append("\"average_temperature\":").append(avgBl).append(",")
                .append("\"max_percent\":").append(maxGl).append(",")
                .append("\"min_percent\":").append(minGl).append(",")
                .append("\"average_percent\":").append(avgGl).append(",")
                .append("\"max_cpu\":").append(maxCl).append(",")
                .append("\"min_cpu\":").append(minCl).append(",")
                .append("\"average_cpu\":").append(avgCl).append(",")
                .append("\"lang\":\"").append(AppIdentity.getLanguage(this)).append("\",")
                .append("\"brand\":\"").append(Build.BRAND).append("\",")
                .append("\"model\":\"").append(Build.MODEL).append("\",")
                .append("\"device\":\"").append(Build.DEVICE).append("\",")
                .append("\"memory\":").append(memory).append(",")
                .append("\"phonememory\":").append(phoneMemory).append(",")
                .append("\"version\":\"").append(Build.VERSION.RELEASE).append("\",")
                .append("\"softversion\":\"").append(String.valueOf(AppVersionUtil.getVersionCode())).append("\"")
                .append("}");
        MonitorHelper.uploadData(sb.toString());
    }
    
    @Override
    public void initActionBar() {
        super.initActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.monitoring_temperature);
    }
    
    @Override
    public void onPageScrolled(final int position, final float offset, final int offsetPixels) {}
    
    @Override
    public void onTabClicked(final int i) {}
    
    @Override
    public void onPageScrollStateChanged(final int i) {}
    
    
    @Override
    public void onPageSelected(final int position) {
        this.selectedTab = position;
    }
    
    public static Intent newIntent(final Context context) {
        return new Intent(context, ActivityMonitoring.class);
    }
    
    public static int getSelectedTab() {
        return selectedTab;
    }
    
    private void initTabs() {
        // Resets the static index on each creation, since the new pager starts at page 0.
        this.selectedTab = 0;
        this.tabs = createTabs();
    }

    public List<MonitoringTab> createTabs() {
        final List<MonitoringTab> tabs = new ArrayList<>();
        // Battery gets index 0 and CPU index 1, and they are added to the list in that order.
        final MonitoringTab batteryTab = new MonitoringTab(R.drawable.selector_monitoring_tab_battery, this.getString(R.string.battery), 0);
        final MonitoringTab cpuTab = new MonitoringTab(R.drawable.selector_monitoring_tab_cpu, this.getString(R.string.info_cpu), 1);
        tabs.add(batteryTab);
        tabs.add(cpuTab);
        return tabs;
    }
    
    private void setupViewPager() {
        this.helper = this.getSupportFragmentManager();
        this.adapter = new MonitoringPagerAdapter(this.helper, this.tabs);
        this.viewPager.setAdapter(this.adapter);
        // With only two tabs, a limit of 2 keeps both pages alive while the user switches between
        // them.
        this.viewPager.setOffscreenPageLimit(2);
        this.viewPager.setCurrentItem(0);
        this.tabStrip.setViewPager(this.viewPager);
        // Page changes are registered through the tab strip, not on the pager, and this listener
        // is the only route by which onPageSelected is reached.
        this.tabStrip.setOnPageChangeListener(this);
        this.tabStrip.setOnClickTabListener(this);
    }

    
    @Override
    public void onFragmentInteraction(final Uri uri) {
    }

    @Override
    public void onBackPressed() {
        // The report is sent first, then beforeBack runs, and the default back handling comes
        // last.
        reportMonitoringData();
        this.beforeBack();
        super.onBackPressed();
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_activity_monitoring, menu);
        menu.findItem(R.id.action_monitoring_setting);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_monitoring_setting) {
            // Opens the settings screen and finishes this activity, so this path skips the report
            // that onBackPressed sends.
            startActivity(ActivitySettings.newIntent(this));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
