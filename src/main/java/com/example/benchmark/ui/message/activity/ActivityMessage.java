package com.example.benchmark.ui.message.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import club.antutu.benchmark.R;

import com.example.benchmark.ABenchmarkApplication;
import com.example.benchmark.ui.message.fragment.FragmentMessage;
import com.example.commonutil.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import support.BaseActivity;
import app.support.CommentManager;
import support.KeyboardUtil;
import app.support.MessagePagerAdapter;
import app.support.ResultArgs;
import app.support.ViewFinder;

public class ActivityMessage extends BaseActivity implements
		View.OnClickListener,
		ViewPager.OnPageChangeListener,
		PagerSlidingTabStrip.OnClickTabListener,
		FragmentMessage.LoginCallback {

	public static final String EXTRA_MESSAGE_TYPE = "extra_message_type";

	public PagerSlidingTabStrip tabStrip;
	public ViewPager viewPager;

	public MessagePagerAdapter adapter;
	public List<ResultArgs> fragments = new ArrayList<ResultArgs>();

	public int messageType = 0;

	public static Intent createIntent(Context context, int type) {
		Intent intent = new Intent(context, ActivityMessage.class);
		intent.putExtra(EXTRA_MESSAGE_TYPE, type);
		return intent;
	}

	private void readMessageType(Intent intent) {
		// With no intent, or no extra in it, messageType stays 0.
		if (intent == null) {
			return;
		}

		messageType = intent.getIntExtra(EXTRA_MESSAGE_TYPE, 0);
	}

	private void initViews() {
		tabStrip = (PagerSlidingTabStrip) ViewFinder.find(this,
				R.id.message_psts);
		viewPager = (ViewPager) ViewFinder.find(this, R.id.message_viewpager);
	}

	private void setupPager() {
		this.fragments = new CommentManager(this).buildTabs(this, messageType);
		adapter = new MessagePagerAdapter(getSupportFragmentManager(),
				fragments);
		viewPager.setAdapter(adapter);
		// The offscreen limit equals the tab count, so every tab's page stays loaded. For example,
		// with 3 tabs the limit is 3.
		viewPager.setOffscreenPageLimit(fragments.size());

		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(this);
		tabStrip.setOnClickTabListener(this);
	}

	@Override
	public void onFinishRequested() {
		finish();
	}

	@Override
	public void setupActionBar() {
		super.setupActionBar();

		actionBar.d0(true);
		actionBar.Y(true);

		// Any type other than 1 or 2, including the default 0, leaves the action bar title
		// unchanged.
		switch (messageType) {
		case 2:
			actionBar.z0(R.string.my_news_message);
			break;

		case 1:
			actionBar.z0(R.string.my_device_message);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		/**
		 * 隐藏输入法键盘
		 */
		KeyboardUtil.hideKeyboard(getCurrentFocus());

		// Back starts the launch intent of com.example.mainapp before finishing, but only when
		// sessionState is 0 and sessionCount is at most 1.
		if (ABenchmarkApplication.sessionState == 0
				&& ABenchmarkApplication.sessionCount <= 1) {
			startActivity(getPackageManager().getLaunchIntentForPackage(
					"com.example.mainapp"));
		}

		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		// The message type must be read before setupActionBar and setupPager, because both depend
		// on messageType.
		readMessageType(getIntent());
		setupActionBar();
		initViews();
		setupPager();
	}

	@Override
	public void T(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void t(int position) {

	}

	@Override
	public void onTabClicked(int position) {
	}
}
