/*
 * Shows the logged-in user's avatar, nickname and masked phone number. Tapping any of those rows
 * only shows a toast saying it cannot be changed. The menu logs out, or launches
 * ActivityUserCancellation for a result; RESULT_OK from that screen logs out and leaves this one.
 * onResume closes the screen whenever no user is logged in, which also covers a logout made while
 * another screen was on top.
 */
package com.example.benchmark.ui.user.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import club.antutu.benchmark.R;

import app.support.AccountManager;
import app.support.AlarmScheduler;
import app.support.BaseActivity;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.support.GlideHelper;
import com.bumptech.glide.request.RequestOptions;
import app.support.Logger;
import androidx.annotation.Nullable;

public class ActivityUserInfo extends BaseActivity implements View.OnClickListener {

    public static final int REQUEST_ACCOUNT_CANCEL = 100;
    public static final int LAYOUT_ID = R.layout.activity_user_info;
    public static final int LOGOUT_STRING_ID = R.string.logout;
    public static final int LOGOUT_EXCEPTION_ID = R.string.logout_exception;
    public static final int CAN_NOT_MODIFY_ID = R.string.can_not_modify;
    public static final int GROUP_USER_AVATAR_ID = R.id.groupUserAvatar;
    public static final int IMAGE_USER_AVATAR_ID = R.id.imageViewUserAvatar;
    public static final int GROUP_USER_NAME_ID = R.id.groupUserName;
    public static final int TEXT_USER_NAME_VALUE_ID = R.id.textViewUserNameValue;
    public static final int GROUP_USER_PHONE_ID = R.id.groupUserPhone;
    public static final int TEXT_USER_PHONE_VALUE_ID = R.id.textViewUserPhoneValue;

    /**
     * The enclosing class of this anonymous Object subclass is this class, which createIntent and
     * the log tag then use.
     */
    public static final Class OWNER_CLASS = new Object() {
    }.getClass().getEnclosingClass();
    public static final String TAG = OWNER_CLASS.getSimpleName();

    public ViewGroup avatarGroup;
    public ImageView avatarImage;
    public ViewGroup nameGroup;
    public TextView nameText;
    public ViewGroup phoneGroup;
    public TextView phoneText;
    public Drawable defaultAvatar;

    public ActivityUserInfo() {

    }

    public static Intent createIntent(Context context) {
        Intent result = new Intent(context, OWNER_CLASS);
        return result;
    }

    /**
     * Records the login state as byte 1 or 0, together with the reason code. onCreate passes
     * reason 1.
     */
    public static void startUserInfo(Context context, int reason) {
        boolean login = AccountManager.getInstance().isLoggedIn();
        AlarmScheduler.record(context, (byte) (login ? 1 : 0), reason);
    }

    private void initViews() {
        avatarGroup = (ViewGroup) findViewById(GROUP_USER_AVATAR_ID);
        avatarImage = (ImageView) findViewById(IMAGE_USER_AVATAR_ID);
        nameGroup = (ViewGroup) findViewById(GROUP_USER_NAME_ID);
        nameText = (TextView) findViewById(TEXT_USER_NAME_VALUE_ID);
        phoneGroup = (ViewGroup) findViewById(GROUP_USER_PHONE_ID);
        phoneText = (TextView) findViewById(TEXT_USER_PHONE_VALUE_ID);
        // The avatar drawn in the layout is kept before Glide loads, and serves as both the
        // placeholder and the error image. A failed load therefore keeps the layout's original
        // picture.
        defaultAvatar = avatarImage.getDrawable();
        // If any step throws, for example on a null user info or phone, the error is logged and
        // the later fields in the block stay unset. The click listeners after the catch are still
        // attached.
        try {
            GlideHelper.getRequestManagerForFragmentActivity(this)
                    .load(AccountManager.getInstance().getUserInfo().getProfilePicUrl())
                    .placeholder(defaultAvatar)
                    .error(defaultAvatar)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .apply(new RequestOptions())
                    .into(avatarImage);
            nameText.setText(AccountManager.getInstance().getUserInfo().getNickname());
            // mask the middle four digits of the phone number
            phoneText.setText(AccountManager.getInstance().getUserInfo().getPhone().replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
        } catch (Exception e) {
            Logger.error(TAG, "initView()...", e);
        }
        avatarGroup.setOnClickListener(this);
        nameGroup.setOnClickListener(this);
        phoneGroup.setOnClickListener(this);
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to the cancellation request finishing with RESULT_OK. It logs out, then
        // leaves this screen through the back handling. A cancelled result changes nothing.
        if (requestCode == REQUEST_ACCOUNT_CANCEL && resultCode == RESULT_OK) {
            AccountManager.getInstance(this).logout();
            onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // All three rows give the same response, because none of these values can be edited here.
        if (avatarGroup.getId() == view.getId()) {
            Toast.makeText(this, CAN_NOT_MODIFY_ID, Toast.LENGTH_SHORT).show();
        } else if (nameGroup.getId() == view.getId()) {
            Toast.makeText(this, CAN_NOT_MODIFY_ID, Toast.LENGTH_SHORT).show();
        } else if (phoneGroup.getId() == view.getId()) {
            Toast.makeText(this, CAN_NOT_MODIFY_ID, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LAYOUT_ID);
        initActionBar();
        // initData is empty; initViews must follow setContentView, since it looks up views from
        // that layout.
        initData();
        initViews();
        startUserInfo(this, 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_activity_user_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_user_info_logout) {
            // logout reports success. On success the screen shows a toast and closes; on failure
            // it shows an error toast and stays open.
            boolean logout = AccountManager.getInstance().logout();
            if (logout) {
                Toast.makeText(this, LOGOUT_STRING_ID, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(this, LOGOUT_EXCEPTION_ID, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        if (itemId == R.id.action_user_info_account_cancellation) {
            Intent intent = ActivityUserCancellation.createIntent(this);
            // REQUEST_ACCOUNT_CANCEL is the request code that onActivityResult checks to recognise
            // this screen's result.
            startActivityForResult(intent, REQUEST_ACCOUNT_CANCEL);
            return true;
        }
        // Items not handled here, such as the up button, are passed on to BaseActivity.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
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
    public void onResume() {
        super.onResume();
        // leave the page once logged out
        if (!AccountManager.getInstance().isLoggedIn()) {
            finish();
        }
    }

    private void initData() {

    }
}
