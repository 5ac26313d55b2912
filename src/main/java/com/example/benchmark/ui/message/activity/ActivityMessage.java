/*
 * Shows message tabs in a ViewPager linked to a PagerSlidingTabStrip, with the tab list chosen by
 * an int type read from the launching intent. onCreate reads the type before initActionBar and
 * setupPager, since both use messageType to pick the title and the tabs. CommentManager builds the
 * tab list, and MessagePagerAdapter serves it to the pager. A fragment reporting that login is
 * required closes the screen. Back may start the app's launch intent first, as its existing
 * comment states.
 */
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

import app.support.BaseActivity;
import app.support.CommentManager;
import app.support.KeyboardUtils;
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
	/**
	 * Replaced by the list built in setupPager.
	 */
	public List<ResultArgs> fragments = new ArrayList<ResultArgs>();

	/**
	 * Defaults to 0; a title is set only for types 1 and 2.
	 */
	public int messageType = 0;

	public static Intent createIntent(Context context, int type) {
		Intent intent = new Intent(context, ActivityMessage.class);
		intent.putExtra(EXTRA_MESSAGE_TYPE, type);
		return intent;
	}

	/**
	 * A null intent leaves messageType at its current value.
	 */
	private void readMessageType(Intent intent) {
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
		// The offscreen limit equals the tab count, so the pager keeps every other page alive,
		// e.g. with 3 tabs none is dropped while switching.
		viewPager.setOffscreenPageLimit(fragments.size());

		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(this);
		tabStrip.setOnClickTabListener(this);
	}

	@Override
	public void onLoginRequired() {
		// Closes this screen rather than handling login here.
		finish();
	}

	@Override
	public void initActionBar() {
		super.initActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// Any other type keeps whatever title the base setup left.
		switch (messageType) {
		case 2:
			actionBar.setTitle(R.string.my_news_message);
			break;

		case 1:
			actionBar.setTitle(R.string.my_device_message);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		/**
		 * 隐藏输入法键盘
		 */
		KeyboardUtils.hideKeyboard(getCurrentFocus());

		// Back starts the app's launch intent before finishing, but only when the main screen is not
		// running and this is the app's only activity.
		if (ABenchmarkApplication.launchCount == 0
				&& ABenchmarkApplication.createdActivityCount <= 1) {
			startActivity(getPackageManager().getLaunchIntentForPackage(
					getPackageName()));
		}

		// Runs after the optional launch so the new activity starts before this one finishes.
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		readMessageType(getIntent());
		initActionBar();
		initViews();
		setupPager();
	}

	/**
	 * The page and tab callbacks are registered in setupPager but take no action.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onTabClicked(int position) {
	}
}
