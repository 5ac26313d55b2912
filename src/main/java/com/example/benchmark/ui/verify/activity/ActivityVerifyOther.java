/*
 * Shows a verification report for a device judged to be another product. It reads a
 * Verifier.VerifiedResult parcel from the launching intent and writes the result, device, id and
 * time into the views. onCreate must inflate the layout before findViews, which also binds
 * listeners, and showVerifyResult runs last because it writes into those views. Clicks on the
 * three bound views either retry verification when online, open feedback prefilled from the shown
 * text, or launch another app, and events are logged through AlarmScheduler with fixed integer
 * codes.
 */
package com.example.benchmark.ui.verify.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import club.antutu.benchmark.R;

import com.example.benchmark.ui.feedback.activity.ActivityFeedback;
import com.example.benchmark.ui.verify.logic.Verifier;

import app.support.AlarmScheduler;
import app.support.BaseActivity;
import app.support.DateUtil;
import app.support.AppLauncher;
import app.support.NetInfoUtil;
import app.support.ViewFinder;

public class ActivityVerifyOther extends BaseActivity implements View.OnClickListener{

	public static final String TAG = ActivityVerifyOther.class.getSimpleName();
	
	/**
	 * Filled from the "Extra.Verify.Result" intent extra in showVerifyResult, and stays null when
	 * the intent lacks that extra.
	 */
	public Verifier.VerifiedResult verifiedResult;
	
	// 再测一次
	public Button againButton;
	// 反馈
	public Button feedbackButton;
	// 测试结果
	public TextView resultText;
	// 测试结果说明
	public TextView resultDescText;
	public ImageView iconImage;
	
	public TextView mobileText;
	public TextView idText;
	public TextView timeText;
	
	/**
	 * The intent carries no extras, so a caller that wants a filled report must add the result
	 * parcel under "Extra.Verify.Result" itself.
	 */
	public static Intent newIntent(Context context) {
		return new Intent(context, ActivityVerifyOther.class);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_other);
        initActionBar();
        findViews();
        showVerifyResult();
    }
    
	@Override
	public void initActionBar() {
		super.initActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.verify_report);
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
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
    
    /**
     * 记录事件
     * @param event
     */
    private void recordEvent(int event) {
    	AlarmScheduler.record(this, event);
    }
    
    private void findViews() {
    	againButton = (Button) ViewFinder.find(this, R.id.verify_other_again);
    	feedbackButton = (Button) ViewFinder.find(this, R.id.verify_other_feedBack);
    	resultText = (TextView) ViewFinder.find(this, R.id.verify_other_result);
    	resultDescText = (TextView) ViewFinder.find(this, R.id.verify_other_result_desc);
    	iconImage = (ImageView) ViewFinder.find(this, R.id.verify_other_icon);
    	
    	mobileText = (TextView) ViewFinder.find(this, R.id.verify_other_mobile);
    	idText = (TextView) ViewFinder.find(this, R.id.verify_other_no);
    	timeText = (TextView) ViewFinder.find(this, R.id.verify_other_time);
    	
    	// Listeners are set only after every view lookup, so bindListeners works on views that
    	// have already been found.
    	bindListeners();
    }
    
    private void bindListeners() {
    	againButton.setOnClickListener(this);
    	feedbackButton.setOnClickListener(this);
    	resultDescText.setOnClickListener(this);
    }
    
    @Override
	public void onBackPressed() {
		super.onBackPressed();
	}

    private void showVerifyResult() {
    	// The description is set before the early returns so it still shows when no result
    	// arrives.
    	resultDescText.setText(getResources().getString(
    	              R.string.this_device_is_other,
    	              getResources().getString(R.string.verify_tip)));    	
    	// With no intent or no parcel, the other views keep whatever text and image the layout
    	// gives them.
    	if (getIntent() == null) return;
    	verifiedResult = (Verifier.VerifiedResult)getIntent().getParcelableExtra(
    			"Extra.Verify.Result");
    	if (verifiedResult == null) return;
    	resultText.setText(getResources().getString(R.string.other_product));
    	resultDescText.setText(getResources().getString(
                R.string.this_device_is_other,
                getResources().getString(R.string.verify_tip)));
    	iconImage.setImageResource(R.drawable.verify_result_other);
    	// Brand and model are joined with one space, so brand "X" and model "Y" show as "X Y".
    	mobileText.setText(verifiedResult.getBrand() + " " + verifiedResult.getModel());
    	recordEvent(20);
    	idText.setText(verifiedResult.getVerifyId());
    	timeText.setText(DateUtil.format(verifiedResult.getVerifyDatetime()));
    }
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.verify_other_again:
			recordEvent(21);
			// Retrying needs a network connection; on success this report is finished, so pressing
			// Back from the new verification does not return to it.
			if (NetInfoUtil.isNetworkConnected(this)) {
	              startActivity(ActivityVerifying.newIntent(this));
	              finish();
	        } else {
	            Toast.makeText(this, R.string.verifying_net_error, Toast.LENGTH_SHORT).show();
	        }
			break;
		case R.id.verify_other_feedBack:
			sendFeedback();
			recordEvent(22);
			break;
		case R.id.verify_other_result_desc:
			AppLauncher.launch(this, "antutu", true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds the feedback body from the text currently shown in the views, not from
	 * verifiedResult, so it carries the layout defaults when no result was passed. Each labelled
	 * value ends with a newline, and the recommendation string closes the text. The body is handed
	 * to ActivityFeedback under "Feedback.Extra.Content".
	 */
	private void sendFeedback() {
		StringBuffer sb = new StringBuffer();
		sb.append(getResources().getString(R.string.verify_upshot));
		sb.append(resultText.getText().toString());
		sb.append("\n");
		sb.append(getResources().getString(R.string.verify_id));
		sb.append(idText.getText().toString());
		sb.append("\n");
		sb.append(getResources().getString(R.string.verify_datetime));
		sb.append(timeText.getText().toString());
		sb.append("\n");
		sb.append(getResources().getString(R.string.recommend_content));
		Intent intent = ActivityFeedback.createIntent(this);
		intent.putExtra("Feedback.Extra.Content", sb.toString());
		startActivity(intent);
	}
	
}
