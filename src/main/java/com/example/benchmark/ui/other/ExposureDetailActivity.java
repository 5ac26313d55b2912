/*
 * onCreate reads the item before initActionBar so the title can use it; without an item the bar
 * shows the fixed exposure title and nothing loads. The WebViewClient keeps followed links inside
 * this view.
 */
package com.example.benchmark.ui.other;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.ABenchMark.R;
import com.example.benchmark.ui.other.model.ExposureListModel;

import app.support.BaseActivity;

/**
 * One phone of the exposure list (the extra "ITEM"): its page, under its model name.
 */
public class ExposureDetailActivity extends BaseActivity {
    public static final String EXTRA_ITEM = "ITEM";

    public ExposureListModel model;
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exposure_detail);
        model = (ExposureListModel) getIntent().getSerializableExtra(EXTRA_ITEM);
        initActionBar();
        webView = findViewById(R.id.exposure_detail_wv);
        webView.setWebViewClient(new WebViewClient());
        // Loads only when the item and its URL both exist, so a missing extra leaves a blank page
        // instead of failing.
        if (model != null && model.getUrl() != null) {
            webView.loadUrl(model.getUrl());
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        if (actionBar != null) {
            actionBar.setTitle(model == null ? getString(R.string.new_phone_exposure) : model.getModel());
        }
    }
}
