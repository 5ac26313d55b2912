/*
 * Builds CPU detail items from a DeviceInfoHelper through HardwareItemBuilder and shows them in a
 * RecyclerView, hiding the loading layout once the adapter is attached. onCreate has to find the
 * views before creating the adapter, because initAdapter writes to both views. It then starts the
 * refresh chain, which keeps reusing the same adapter and helper.
 */
package com.example.benchmark.ui.device.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import club.antutu.benchmark.R;

import app.support.BaseActivity;
import app.support.CpuInfoAdapter;
import app.support.DeviceInfoHelper;
import app.support.HardwareItemBuilder;
import app.support.ViewFinder;

/**
 * Shows the CPU detail list and rebuilds it every second until the screen is
 * destroyed.
 */
public class ActivityCpuInfo extends BaseActivity {
    public static final String TAG = ActivityCpuInfo.class.getSimpleName();

    public RecyclerView recyclerView;
    public LinearLayout loadingLayout;
    public CpuInfoAdapter adapter;
    public DeviceInfoHelper dataLoader;


    private void initAdapter() {
        // Kept as a field so every later refresh reuses this helper instead of creating a new one.
        this.dataLoader = new DeviceInfoHelper(this);
        adapter = new CpuInfoAdapter(HardwareItemBuilder.getCpuDetailItems(this, dataLoader));
        recyclerView.setAdapter(adapter);
        // The items are built synchronously on the line above, so the loading layout can be hidden
        // as soon as the adapter is set.
        loadingLayout.setVisibility(View.GONE);
    }

    private void findViews() {
        this.recyclerView = ViewFinder.find(this, R.id.cpu_info_rv);
        // The loading view's id comes from a different R class than the list's id.
        this.loadingLayout = ViewFinder.find(this, com.base.infoc.R.id.data_loading);
    }

    // Refreshes the list after one second and then schedules the next refresh.
    private void scheduleDataLoad() {
        // A Handler built without a Looper binds to the calling thread. Called from onCreate, that
        // is the main thread, so the adapter is updated on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This check ends the chain; without it the runnable would keep posting itself and
                // keep the activity reachable.
                if (ActivityCpuInfo.this.isDestroyed()) return;
                ActivityCpuInfo.this.adapter.setItems(HardwareItemBuilder.getCpuDetailItems(ActivityCpuInfo.this, ActivityCpuInfo.this.dataLoader));
                // Posting again from inside the callback starts each wait after the previous
                // refresh has finished.
                ActivityCpuInfo.this.scheduleDataLoad();
            }
        }, 1000);
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.cpu_detail_info));
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, ActivityCpuInfo.class);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_cpu_info);
        initActionBar();
        findViews();
        initAdapter();

        // Started only after initAdapter, because the runnable uses adapter and dataLoader.
        scheduleDataLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


}
