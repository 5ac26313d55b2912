package com.example.benchmark.ui.home.activity;

import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import club.antutu.benchmark.R;

import com.example.ABenchMark.ABenchMarkStart;
import com.example.benchmark.ABenchmarkApplication;
import com.example.benchmark.service.BenchmarkMainService;
import com.example.benchmark.service.NewCommentsJobService;
import com.example.benchmark.ui.home.logic.MainTab;
import com.example.benchmark.ui.message.model.MessageResponse;
import com.example.benchmark.ui.renderer.GLInfoActivity;
import com.example.benchmark.ui.settings.activity.ActivitySettings;
import com.example.benchmark.ui.test.activity.ActivityTestResultDetails;
import com.google.android.material.tabs.TabLayout;

import app.support.AccountManager;
import app.support.AlarmScheduler;
import app.support.AppIdentity;
import app.support.AppStateMonitor;
import app.support.AppVersionHelper;
import app.support.AppVersionUtil;
import app.support.BaseActivity;
import app.support.BenchmarkFragment;
import app.support.CommentManager;
import app.support.CommentsCallback;
import app.support.ConfigManager;
import app.support.DeepLinkHandler;
import app.support.DeviceProfile;
import androidx.fragment.app.FragmentManager;
import app.support.GpuInfo;
import app.support.HomeFragment;
import app.support.Logger;
import app.support.MainViewModel;
import app.support.NewsFragment;
import app.support.NotificationHelper;
import app.support.PickFragment;
import app.support.RankingFragment;
import app.support.StorageHelper;
import app.support.TestDownloadFragment;
import app.support.TestFinishFragment;
import app.support.ToastHelper;
import app.support.UserFragment;
import app.support.ViewFinder;

/**
 * 应用主界面Activity
 * 多个Fragment的容器
 */
public class ActivityMain extends BaseActivity implements
        TabLayout.OnTabSelectedListener, HomeFragment.HomeListener, RankingFragment.RankingListener,
        NewsFragment.ArticleListener, BenchmarkFragment.BenchmarkListener, TestDownloadFragment.DownloadCallback,
        TestFinishFragment.TestFinishListener, AppStateMonitor.AppStateListener,
        StorageHelper.StorageListener, AppVersionHelper.CheckVersionTask.VersionCheckListener {
    public static final String TAG = ActivityMain.class.getSimpleName();
    public static final int REQUEST_CODE_FIRST = 35;
    public static final int REQUEST_CODE_SECOND = 36;
    public static final int REQUEST_CODE_THIRD = 37;
    public static final int REQUEST_CODE_PERMISSION = 83;
    public static final String ACTION_REPORT_ALIVE = "com.example.benchmark.REPORT_ALIVE";
    public static final String ACTION_START_TEST = "ACTION_TEST";
    public static final String ACTION_UPDATE_ON_FINISHED = "com.example.benchmark.UPDATE_ON_FINISHED";
    public static final String ACTION_UPDATE_ON_STOP = "com.example.benchmark.UPDATE_ON_STOP";
    public static final String ACTION_START_AUTO_BENCH = "com.example.benchmark.START_AUTO_BENCH";
    public static final String EXTRA_OPEN_PAGE = "open_page";
    public static final String EXTRA_OPEN_RANK_TAB_ID = "open_rank_tab_id";
    public static final String EXTRA_OPEN_NEWS_LIST_SOURCE = "open_news_list_source";
    public boolean skipNextTabSelect = false;

    /**
     * 底部导航栏
     */
    public TabLayout tabLayout;

    public HomeFragment homeFragment;
    public RankingFragment rankingFragment;
    public NewsFragment newsFragment;
    public UserFragment meFragment;
    public PickFragment pickFragment;
    public MainViewModel viewModel;

    public boolean autoBenchPending = false;
    /**
     * 新闻/我的模块的小红点
     */
    public ImageView newsPointView, mePointView;
    /**
     * 内测版标识
     */
    public TextView betaTextView;

    public boolean testResultVisible = false;

    public BroadcastReceiver benchmarkReceiver = null;
    public StorageHelper permissionHelper = null;
    public FragmentManager fragmentManager;

    private void registerActivity() {
        ABenchmarkApplication.getApplication().addActivity(TAG, this);
    }

    @Override
    public void onHomeAction(String action) {
    }

    @Override
    public void onArticleSelected(String url) {
    }

    @Override
    public void onDownloadPaused() {
        testResultVisible = false;
    }

    @Override
    public void onTestClicked() {
        if (homeFragment == null)
            return;
        AlarmScheduler.record(this, 3);
        registerActivity();
    }

    @Override
    public void onShowClicked() {
        startActivity(ActivityTestResultDetails.createIntentWithAnimation(this, false));
        AlarmScheduler.record(this, 4);
    }

    @Override
    public void onBackToHome() {
        // Tab and fragment changes must happen on the main thread. runOnUiThread runs the task at
        // once if already there and posts it otherwise.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tabLayout != null && tabLayout.getTabCount() > 0)
                    selectTab(tabLayout.getTabAt(0), 0, 0);
            }
        });
    }

    @Override
    public void onDownloadStarted() {
        testResultVisible = true;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (skipNextTabSelect) {
            skipNextTabSelect = false;
            return;
        }
        selectTab(tab, 0, 0);
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.app_name) + " v" + AppVersionUtil.getVersionName());
    }

    @Override
    public void onDownloadFinished() {
        testResultVisible = false;

        HomeFragment homeFragment = this.homeFragment;
        if (homeFragment == null)
            return;

        homeFragment.refresh();
        registerActivity();
    }

    @Override
    public void onRetestClicked() {
        AlarmScheduler.record(this, 5);
        registerActivity();
    }

    @Override
    public void onNewVersionFound() {
        invalidateOptionsMenu();
    }

    @Override
    public void onNoNewVersion() {
    }

    @Override
    public void onCheckStart() {
    }

    @Override
    public void onOpenUrl(String url) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onLoadError(String message) {
    }

    @Override
    public void onLoadMessage(String message) {
    }

    @Override
    public void onRestartTestFromHome() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tabLayout != null && tabLayout.getTabCount() > 0) {
                    selectTab(tabLayout.getTabAt(0), 0, 0);
                    // testResultVisible is true from onDownloadStarted until onDownloadPaused or
                    // onDownloadFinished. While it is set, the restart is not reported.
                    if (testResultVisible)
                        return;
                    // Runs 500 ms after the switch to tab 0 above.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AlarmScheduler.record(ActivityMain.this, 16);
                            registerActivity();
                        }
                    }, 500L);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, and REQUEST_CODE_FIRST takes no action.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_FIRST:
                    break;
                case REQUEST_CODE_SECOND:
                case REQUEST_CODE_THIRD:
                    supportInvalidateOptionsMenu();
                    break;
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must be set before setupFragments, which uses it.
        fragmentManager = getSupportFragmentManager();

        viewModel = new ViewModelProvider(this).get(MainViewModel.class);

        initActionBar();
        // Builds the tabs and selects tab 0. It must run before handleOpenPageIntent, which needs
        // tabLayout.
        setupFragments();
        handleIntentExtras(getIntent());
        openTestResultDetail(getIntent(), false);
        handleOpenPageIntent(getIntent());
        handleActionTest(getIntent());
        ABenchmarkApplication.launchCount++;
        registerBenchmarkReceiver();
        AlarmScheduler.record(this, 999);

        if (GpuInfo.shouldShowGlInfo(this))
            startActivity(new Intent(this, GLInfoActivity.class));

        AccountManager accountManager = AccountManager.getInstance();
        accountManager.checkUserToken();
        requestUpdateCheck(this, this);// 检测是否有新版本
        NotificationHelper.setup(this, ABenchMarkStart.class, R.mipmap.ic_launcher,
                R.string.app_name);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Null when registration failed before the receiver was created.
        if (benchmarkReceiver != null) {
            unregisterReceiver(benchmarkReceiver);
        }
        if (permissionHelper != null) {
            permissionHelper.unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // 退出应用
            case KeyEvent.KEYCODE_BACK:
                // 主屏时双击退出应用

                if (tabLayout != null) {
                    TabLayout.Tab tab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
                    if (tab != null && tab.getTag() == MainTab.PICK && pickFragment != null) {
                        if (pickFragment.handleKeyDown(keyCode, event)) {
                            return true;
                        }
                    }

                    int delay = 0;

                    // 需要时先打开测试结果详情页，再延迟切回主页
                    if (showTestResultOnKey) {
                        startActivity(ActivityTestResultDetails.createIntentWithAnimation(this, false));
                        showTestResultOnKey = false;
                        delay = 250;
                    }

                    // This is posted even when tab 0 is already selected and even when the delay
                    // is 0, so the switch runs only after this method returns. The position check
                    // below therefore still reads the tab that was selected when the key was
                    // pressed.
                    new Handler(getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            selectTab(tabLayout.getTabAt(0), 0, 0);
                        }
                    }, delay);
                    // 如果当前不是第一个tab，只切回主页，不退出
                    if (tabLayout.getSelectedTabPosition() != 0) {
                        return true;
                    }
                }

                handleBackPress();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntentExtras(intent);
        openTestResultDetail(intent, false);
        handleOpenPageIntent(intent);
        handleActionTest(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_main_settings:
            case R.id.action_main_settings_red_dot:
                Intent newIntent = ActivitySettings.newIntent(this);
                startActivity(newIntent);
                AlarmScheduler.record(this, 6);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        MainViewModel.recordLeaveTime(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (AppVersionHelper.hasUnreadNewVersion(this)) {
            // Exactly one of the two settings items is visible, and both open settings. This is
            // recomputed in onStart and after onNewVersionFound through invalidateOptionsMenu.
            menu.findItem(R.id.action_main_settings).setVisible(false);
            menu.findItem(R.id.action_main_settings_red_dot).setVisible(true);
        } else {
            menu.findItem(R.id.action_main_settings).setVisible(true);
            menu.findItem(R.id.action_main_settings_red_dot).setVisible(false);
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        loadUnreadStatus();
        checkNotifications();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public void onStart() {
        super.onStart();

        invalidateOptionsMenu();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * Tab order is HOME, RANKING, then PICK only on a matching beta build with the pick tab
     * enabled, then NEWS and ME only when this is not a channel build. Only index 0 is fixed, so
     * other tabs are looked up by tag, not position.
     */
    private void setupTabs() {
        tabLayout = (TabLayout) ViewFinder.find(this, R.id.main_tab);

        // 清掉原有tab;
        if (tabLayout.getTabCount() > 0)
            tabLayout.removeAllTabs();

        View customView;
        TabLayout.Tab tab;
        TextView textView;

        // 测试tab;
        customView = LayoutInflater.from(this).inflate(R.layout.activity_main_tab, null);
        textView = (TextView) ViewFinder.find(customView, R.id.main_tab_text);
        textView.setText(getResources().getText(R.string.tab_test));
        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_main_tab_home, 0, 0);
        tab = tabLayout.newTab();
        tab.setTag(MainTab.HOME);
        tab.setCustomView(customView);
        tabLayout.addTab(tab);

        // 排行榜
        customView = LayoutInflater.from(this).inflate(R.layout.activity_main_tab, null);
        textView = (TextView) ViewFinder.find(customView, R.id.main_tab_text);
        textView.setText(getResources().getText(R.string.tab_rank));
        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_main_tab_rank, 0, 0);
        tab = tabLayout.newTab();
        tab.setTag(MainTab.RANKING);
        tab.setCustomView(customView);
        tabLayout.addTab(tab);

        // 精选
        if (AppVersionUtil.isBetaVersion()
                && AppIdentity.matches(this)
                && MainViewModel.isShowPickDevices(this)) {
            customView = LayoutInflater.from(this).inflate(R.layout.activity_main_tab, null);
            textView = (TextView) ViewFinder.find(customView, R.id.main_tab_text);
            textView.setText(getResources().getText(R.string.tab_pick));
            textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_main_tab_choose, 0, 0);
            betaTextView = (TextView) ViewFinder.find(customView, R.id.main_tab_beta);
            betaTextView.setVisibility(View.VISIBLE);
            tab = tabLayout.newTab();
            tab.setTag(MainTab.PICK);
            tab.setCustomView(customView);
            tabLayout.addTab(tab);
        }

        // 新闻
        if (!AppVersionUtil.isChannelBuild()) {
            customView = LayoutInflater.from(this).inflate(R.layout.activity_main_tab, null);
            textView = (TextView) ViewFinder.find(customView, R.id.main_tab_text);
            textView.setText(getResources().getText(R.string.tab_news));
            textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_main_tab_news, 0, 0);
            // Stays null when this tab is not built, and every use checks for null; the same holds
            // for mePointView.
            newsPointView = (ImageView) ViewFinder.find(customView, R.id.main_tab_point);
            tab = tabLayout.newTab();
            tab.setTag(MainTab.NEWS);
            tab.setCustomView(customView);
            tabLayout.addTab(tab);

            // 我的
            customView = LayoutInflater.from(this).inflate(R.layout.activity_main_tab, null);
            textView = (TextView) ViewFinder.find(customView, R.id.main_tab_text);
            textView.setText(getResources().getText(R.string.tab_user));
            textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.selector_main_tab_user, 0, 0);
            mePointView = (ImageView) ViewFinder.find(customView, R.id.main_tab_point);
            tab = tabLayout.newTab();
            tab.setTag(MainTab.ME);
            tab.setCustomView(customView);
            tabLayout.addTab(tab);
        }

        // Added after all tabs exist, so the automatic selection of the first added tab does not
        // run selectTab while the tabs are still being built.
        tabLayout.addOnTabSelectedListener(this);
    }

    /**
     * Rebinds fragments that the FragmentManager restored, then removes all of them except home;
     * the others are recreated on first selection. Because home is never removed here, selectTab
     * checks only null for home but also isAdded for the others. Exceptions are caught so the tabs
     * are still built.
     */
    private void setupFragments() {
        try {
            ensureFragments();
            FragmentTransaction ft = fragmentManager.beginTransaction();

            if (rankingFragment != null)
                ft.remove(rankingFragment);
            if (newsFragment != null)
                ft.remove(newsFragment);
            if (meFragment != null)
                ft.remove(meFragment);
            if (pickFragment != null)
                ft.remove(pickFragment);
            ft.commitNow();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 创建tab
        setupTabs();

        // tab选中一个；
        if (tabLayout != null)
            selectTab(tabLayout.getTabAt(0), 0, 0);
    }

    private void selectTab(TabLayout.Tab tab, int commitMode, int openRankTabId) {
        if (tab == null)
            return;

        tab.select();

        MainTab target = (MainTab) tab.getTag();
        // A tab without a tag is treated as HOME.
        target = (target != null) ? target : MainTab.HOME;

        ensureFragments();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        Logger.info(TAG, " tabPreviousPosition: " + tabPreviousPosition + " tabNextPosition: " + target.name());
        // The log above prints the value from the previous call. After this line the field holds
        // the newly selected position.
        tabPreviousPosition = tabLayout.getSelectedTabPosition();
        // Hides whichever fragments are visible, so only the target is shown after the commit.
        detachFragments(ft);
        switch (target) {
            case HOME:
                // 显示主页
                if (homeFragment != null)
                    ft.show(homeFragment);
                else {
                    homeFragment = HomeFragment.newInstance(new Bundle());
                    ft.add(R.id.main_tab_content, homeFragment, HomeFragment.class.getName());
                }

                // Selecting any tab but RANKING cancels the pending result details on back.
                // RANKING leaves the flag unchanged.
                showTestResultOnKey = false;

                // 上报统计信息
                AlarmScheduler.record(this, 1);

                break;
            case RANKING:
                // An existing fragment is reused only while it is still added. One removed in
                // setupFragments is replaced by a new instance.
                if (rankingFragment != null && rankingFragment.isAdded()) {
                    ft.show(rankingFragment);
                    if (rankingFragment.getArguments() != null) {
                        // The existing fragment's arguments are updated in place so it sees the
                        // new rank tab id. A new instance gets the id in its arguments below.
                        rankingFragment.getArguments().putInt(EXTRA_OPEN_RANK_TAB_ID, openRankTabId);
                    }
                }
                else {
                    Bundle args = new Bundle();
                    args.putInt(EXTRA_OPEN_RANK_TAB_ID, openRankTabId);
                    rankingFragment = RankingFragment.newInstance(args);
                    ft.add(R.id.main_tab_content, rankingFragment, RankingFragment.class.getName());
                }

                AlarmScheduler.record(this, 2);

                break;
            case NEWS:
                if (newsFragment != null && newsFragment.isAdded()) {
                    ft.show(newsFragment);
                }
                else {
                    newsFragment = NewsFragment.newInstance();
                    ft.add(R.id.main_tab_content, newsFragment, NewsFragment.class.getName());
                }

                if (newsPointView != null)
                    newsPointView.setVisibility(View.GONE);
                showTestResultOnKey = false;

                // 上报统计信息
                AlarmScheduler.record(this, 3);

                break;
            case PICK:
                if (pickFragment != null && pickFragment.isAdded()) {
                    ft.show(pickFragment);
                }
                else {
                    pickFragment = PickFragment.newInstance(new Bundle());
                    ft.add(R.id.main_tab_content, pickFragment, PickFragment.class.getName());
                }

                showTestResultOnKey = false;

                // 上报统计信息
                AlarmScheduler.record(this, 7);

                break;
            case ME:
                if (meFragment != null && meFragment.isAdded()) {
                    ft.show(meFragment);
                }
                else {
                    meFragment = UserFragment.newInstance();
                    ft.add(R.id.main_tab_content, meFragment, UserFragment.class.getName());
                }

                if (mePointView != null)
                    mePointView.setVisibility(View.GONE);
                showTestResultOnKey = false;

                // 上报统计信息
                AlarmScheduler.record(this, 4);

                break;
        }

        if (commitMode == 0)
            ft.commit();
        else
            ft.commitAllowingStateLoss();

        supportInvalidateOptionsMenu();
    }

    /**
     * 测试完成时启动测试结果详情页
     */
    private void openTestResultDetail(Intent intent, boolean animation) {
        // A null intent without animation means there is nothing to open.
        if (intent == null && !animation)
            return;
        try {
            // The animation check comes first, so a null intent is never dereferenced when this is
            // called with animation true.
            boolean shouldShowDetail = animation || ACTION_UPDATE_ON_FINISHED.equals(intent.getAction());
            if (shouldShowDetail) {
                intent = ActivityTestResultDetails.createIntentWithAnimation(this, true);
                startActivity(intent);
            }
        } catch (Exception e) {
            Logger.error(TAG, "openTestResultDetail ", e);
        }
    }

    /**
     * 处理带 ACTION_TEST 的启动意图
     */
    private void handleActionTest(Intent intent) {
        if (intent == null)
            return;
        if (ACTION_START_TEST.equals(intent.getAction())) {
            AlarmScheduler.record(this, 19);
        }
    }

    private void handleIntentExtras(Intent intent) {
        if (intent == null)
            return;

        DeepLinkHandler.handle(this, intent);
    }

    /**
     * 更新“我的”小红点
     */
    private void updateMessagePoint() {
        // Null when the ME tab is not built.
        if (mePointView == null)
            return;
        if (CommentManager.hasUnreadComments(mePointView.getContext())
                || CommentManager.hasUnreadNews(mePointView.getContext()))
            mePointView.setVisibility(View.VISIBLE);
        else
            mePointView.setVisibility(View.GONE);
    }

    /**
     * 加载未读推送消息
     */
    private void loadUnreadStatus() {
        if (!AppIdentity.matches(this)) {
            return;
        }

        if (!MainViewModel.isLeaveCountExceeded(this))
            return;

        viewModel.checkNewRedPoint(this, new CommentsCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    if (newsPointView != null)
                        newsPointView.setVisibility(View.VISIBLE);
                } else {
                    if (newsPointView != null)
                        newsPointView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String info) {
                // Null or empty failure messages are not logged.
                if (info == null || "".equals(info))
                    return;
                Logger.debug(TAG, info);
            }
        });
    }

    private void registerBenchmarkReceiver() {
        try {
            permissionHelper = new StorageHelper(this, this);
            benchmarkReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // Unknown actions keep -1 and fall through to the default case, which does
                        // nothing.
                        int action = -1;
                        String actionStr = intent.getAction();
                        if (actionStr == null)
                            return;
                        switch (actionStr) {
                            case ACTION_REPORT_ALIVE:
                                action = 0;
                                break;
                            case ACTION_UPDATE_ON_FINISHED:
                                action = 1;
                                break;
                            case ACTION_UPDATE_ON_STOP:
                                action = 2;
                                break;
                            case ACTION_START_AUTO_BENCH:
                                action = 3;
                                break;
                        }

                        switch (action) {
                            case 0:
                                // onReceive runs on the main thread, so the report is made on a
                                // separate thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        BenchmarkMainService.reportAlive(ActivityMain.this, 13);
                                    }
                                }).start();
                                break;
                            case 1:
                                refreshAfterTest(true);
                                break;
                            case 2:
                                // The config is refreshed before the fragments reload. With false,
                                // openTestResultDetail gets a null intent and returns early, so a
                                // stopped test only refreshes; a finished test (case 1) also opens
                                // the result details.
                                ConfigManager.getInstance(context).refresh(context);
                                refreshAfterTest(false);
                                break;
                            case 3:
                                if (autoBenchPending) {
                                    DeviceProfile.flagMask = 31;
                                    AlarmScheduler.record(ActivityMain.this, 18);
                                }

                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        Logger.error(getTag(), "BenchmarkReceiver ", e);
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_REPORT_ALIVE);
            intentFilter.addAction(ACTION_UPDATE_ON_FINISHED);
            intentFilter.addAction(ACTION_UPDATE_ON_STOP);
            intentFilter.addAction(ACTION_START_AUTO_BENCH);
            // The receiver is not exported, so only broadcasts from this app reach it. The
            // auto-bench broadcast below has this package set so that it arrives here, and it must
            // be sent after this registration.
            registerReceiver(benchmarkReceiver, intentFilter,
                    Context.RECEIVER_NOT_EXPORTED);

            // Stored before the broadcast is sent, because the receiver acts on
            // ACTION_START_AUTO_BENCH only while this is true.
            autoBenchPending = DeviceProfile.getInstance(this).consumeScoreReady();
            if (autoBenchPending) {
                sendBroadcast(new Intent().setAction(ACTION_START_AUTO_BENCH)
                        .setPackage(getPackageName()));
            }
        } catch (Exception e) {
            Logger.error(TAG, "BenchmarkReceiver ", e);
        }
    }

    private void handleOpenPageIntent(Intent intent) {
        // MainTab travels as a Serializable extra, as written by the create*Intent factories
        // below.
        MainTab openPage = (MainTab) intent.getSerializableExtra(EXTRA_OPEN_PAGE);
        int openRankTabId = intent.getIntExtra(EXTRA_OPEN_RANK_TAB_ID, -1);
        // A missing extra or NONE leaves the current tab selected.
        if (openPage == null || openPage == MainTab.NONE)
            return;
        // tabLayout is created in setupFragments, which runs before this in onCreate.
        if (tabLayout == null)
            return;

        if (openPage == MainTab.RANKING) {
            showTestResultOnKey = true;
        }

        int index = -1;
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null && openPage == (MainTab) tab.getTag()) {
                index = i;
                break;
            }
        }
        // index stays -1 when the tab for openPage was not built, e.g. NEWS on a channel build.
        // getTabAt(-1) returns null, so the request is dropped.
        TabLayout.Tab target = tabLayout.getTabAt(index);
        if (target == null)
            return;

        // selectTab calls tab.select(), which fires onTabSelected unless the tab is already
        // selected. This flag makes that one callback return early, so the commit mode and rank
        // tab id from the intent are not replaced by a second selectTab with zeros. It is cleared
        // only in onTabSelected.
        skipNextTabSelect = !target.isSelected();
        // Commit mode 1 uses commitAllowingStateLoss. This path also runs from onNewIntent, which
        // can arrive after the state has been saved, and a plain commit would then throw
        // IllegalStateException.
        selectTab(target, 1, openRankTabId);

        // -1 is the default when no rank tab is requested, so the ranking fragment is then left on
        // its own tab.
        if (openRankTabId >= 0 && rankingFragment != null) {
            rankingFragment.showRankTab(openRankTabId);
        }
    }

    private void refreshAfterTest(final boolean animation) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (homeFragment != null)
                    homeFragment.refresh();
                if (rankingFragment != null)
                    rankingFragment.reload(4);
                openTestResultDetail(null, animation);
            }
        });
    }

    public void handleBackPress() {
        long now = System.currentTimeMillis();
        // Exiting needs two presses within 2000 ms. A press at 10000 shows the toast and stores
        // the time. A press at 11500 (1500 ms later) exits, while one at 12500 would show the
        // toast again.
        if (now - lastBackPressTime > 2000) {
            ToastHelper.show(this, R.string.tap_twice_to_exit);
            lastBackPressTime = now;
        } else {
            if (homeFragment != null)
                homeFragment.release();

            unregisterActivity();
            ABenchmarkApplication.getApplication().removeAllActivity();
            // Counterpart of the increment in onCreate.
            ABenchmarkApplication.launchCount = 0;

            finish();
        }
    }

    private void unregisterActivity() {
        ABenchmarkApplication.getApplication().removeActivity(getTag());
    }

    public boolean showTestResultOnKey = false;
    public long lastBackPressTime = 0L; // 上次按了返回键的时间
    // 切换底部导航栏前所选模块的位置索引
    public int tabPreviousPosition = 0;

    public static String getTag() {
        return TAG;
    }

    public static void requestUpdateCheck(Context context, AppVersionHelper.CheckVersionTask.VersionCheckListener listener) {
        if (AppVersionUtil.isUpdateSupported()) {
            new AppVersionHelper.CheckVersionTask(context, listener).execute(new Boolean[0]);
        }
    }

    private void checkNotifications() {
        if (!AppIdentity.matches(this))
            return;

        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }

        updateMessagePoint();

        // Each kind of message is requested only when it is not already marked unread. Both
        // success and failure refresh the dot.
        if (!CommentManager.hasUnreadComments(this)) {
            CommentManager.checkForNewMessages(this, 1, new CommentsCallback<MessageResponse.DataBean>() {
                @Override
                public void onSuccess(MessageResponse.DataBean result) {
                    updateMessagePoint();
                }

                @Override
                public void onFailure(String info) {
                    updateMessagePoint();
                }
            });
        }

        if (!CommentManager.hasUnreadNews(this)) {
            CommentManager.checkForNewMessages(this, 2, new CommentsCallback<MessageResponse.DataBean>() {
                @Override
                public void onSuccess(MessageResponse.DataBean result) {
                    updateMessagePoint();
                }

                @Override
                public void onFailure(String info) {
                    updateMessagePoint();
                }
            });
        }

        // JobScheduler needs API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            if (jobScheduler != null) {
                // This runs on every resume, so the job with this id is cancelled before it is
                // scheduled again. A scheduling failure is logged and otherwise ignored.
                jobScheduler.cancel(NewCommentsJobService.getJobId());
                try {
                    jobScheduler.schedule(NewCommentsJobService.buildJobInfo(this));
                } catch (Exception e) {
                    Logger.error(TAG, "", e);
                }
            }

            Logger.debug("NewComments", "JobScheduler.schedule()....");
        }
    }

    private void detachFragments(FragmentTransaction ft) {
        // Only fragments that are currently visible are hidden.
        if (homeFragment != null && homeFragment.isVisible())
            ft.hide(homeFragment);
        if (rankingFragment != null && rankingFragment.isVisible())
            ft.hide(rankingFragment);
        if (newsFragment != null && newsFragment.isVisible())
            ft.hide(newsFragment);
        if (meFragment != null && meFragment.isVisible())
            ft.hide(meFragment);
        if (pickFragment != null && pickFragment.isVisible())
            ft.hide(pickFragment);
    }

    /**
     * The fragment tags are class names, matching the tags used by the add calls in selectTab.
     */
    private void ensureFragments() {
        if (homeFragment == null) {
            Fragment fragment = fragmentManager.findFragmentByTag(HomeFragment.class.getName());
            if (fragment instanceof HomeFragment)
                homeFragment = (HomeFragment) fragment;
        }

        if (rankingFragment == null) {
            Fragment fragment = fragmentManager.findFragmentByTag(RankingFragment.class.getName());
            if (fragment instanceof RankingFragment)
                rankingFragment = (RankingFragment) fragment;
        }

        if (newsFragment == null) {
            Fragment fragment = fragmentManager.findFragmentByTag(NewsFragment.class.getName());
            if (fragment instanceof NewsFragment)
                newsFragment = (NewsFragment) fragment;
        }

        if (meFragment == null) {
            Fragment fragment = fragmentManager.findFragmentByTag(UserFragment.class.getName());
            if (fragment instanceof UserFragment)
                meFragment = (UserFragment) fragment;
        }

        if (pickFragment == null) {
            Fragment fragment = fragmentManager.findFragmentByTag(PickFragment.class.getName());
            if (fragment instanceof PickFragment)
                pickFragment = (PickFragment) fragment;
        }
    }

    public static Intent createHomeIntent(Context context) {
        return new Intent(context, ActivityMain.class);
    }

    public static Intent createTestIntent(Context context) {
        Intent intent = createHomeIntent(context);
        intent.setAction(ACTION_START_TEST);
        return intent;
    }

    public static Intent createNewsIntent(Context context, int newsListSource) {
        Intent intent = createHomeIntent(context);
        intent.putExtra(EXTRA_OPEN_PAGE, MainTab.NEWS);
        intent.putExtra(EXTRA_OPEN_NEWS_LIST_SOURCE, newsListSource);
        return intent;
    }

    public static Intent createMainIntent(Context context) {
        Intent intent = createHomeIntent(context);
        intent.putExtra(EXTRA_OPEN_PAGE, MainTab.HOME);
        return intent;
    }

    public static Intent createRankingIntent(Context context, int rankTabId) {
        Intent intent = createHomeIntent(context);
        intent.putExtra(EXTRA_OPEN_PAGE, MainTab.RANKING);
        intent.putExtra(EXTRA_OPEN_RANK_TAB_ID, rankTabId);
        return intent;
    }
}
