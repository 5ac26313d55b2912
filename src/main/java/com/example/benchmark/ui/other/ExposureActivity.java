/*
 * Shows a list of exposure entries in a ListView. setupList attaches an adapter to exposureList,
 * then fills that list in one of two ways. If the intent carries a serializable DataEntity under
 * EXTRA_EXPOSURE_MODEL, it uses that; otherwise it takes the result from ExposureDataLoader's
 * callback. The list object given to the adapter is never reassigned, only cleared and refilled,
 * and the adapter is notified after each refill.
 */
package com.example.benchmark.ui.other;

import android.os.Bundle;
import android.widget.ListView;

import club.antutu.benchmark.R;

import app.support.BaseActivity;
import app.support.CommentsCallback;
import support.ExposureDataLoader;
import app.support.ExposureListAdapter;

import com.example.benchmark.ui.other.model.ExposureListModel;
import com.example.benchmark.ui.other.model.ExposureResponseModel;

import java.util.ArrayList;
import java.util.List;

public class ExposureActivity extends BaseActivity {
    public static final String SIMPLE_NAME = ExposureActivity.class.getSimpleName();
    /**
     * Intent extra key for a caller that already holds the data; a DataEntity stored under it lets
     * setupList skip loading.
     */
    public static final String EXTRA_EXPOSURE_MODEL = "ExposureResponseModel";

    public ListView listView;
    public List<ExposureListModel> exposureList = new ArrayList<>();
    public ExposureListAdapter adapter;

    @Override
    public void initActionBar() {
        super.initActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(R.string.new_phone_exposure);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exposure);
        initActionBar();

        setupList();
    }

    private void setupList(){
        listView = (ListView) findViewById(R.id.lv_exposurelist);

        // The adapter is attached before any data arrives, so the list starts empty and fills in
        // once one of the paths below runs.
        adapter = new ExposureListAdapter(this, exposureList);
        listView.setAdapter(adapter);

        ExposureResponseModel.DataEntity data = (ExposureResponseModel.DataEntity) getIntent().getSerializableExtra(
                EXTRA_EXPOSURE_MODEL
        );

        // Use the data passed in the intent, otherwise load it
        if(data != null){
            // Clearing before addAll replaces the contents rather than appending, so entries never
            // appear twice.
            exposureList.clear();
            exposureList.addAll(data.getModelist());
            adapter.notifyDataSetChanged();
        } else {
            // On success the callback refills the same list and notifies the adapter; on failure
            // nothing changes and the list stays empty.
            ExposureDataLoader.loadExposure(this, new CommentsCallback<ExposureResponseModel.DataEntity>() {
                @Override
                public void onSuccess(ExposureResponseModel.DataEntity data) {
                    exposureList.clear();
                    exposureList.addAll(data.getModelist());
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String error) {

                }
            });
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
}
