/*
 * The user page: shows the avatar, nickname and login-dependent entry groups, and routes taps on
 * its entries to login, user info, comment pages, web pages, feedback and rating. Each routed tap
 * is recorded with AlarmScheduler under a fixed numeric code. initViews binds the views once in
 * onCreateView and keeps the layout's first avatar drawable as the default. refreshUserState then
 * redraws from AccountManager on every onResume and every visibility change while the fragment is
 * added. Login state is read again from AccountManager at each check instead of being stored in
 * the fragment.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import club.antutu.benchmark.R;

import com.example.benchmark.ui.browser.WebBrowserActivity;
import com.example.benchmark.ui.feedback.activity.ActivityFeedback;
import com.example.benchmark.ui.settings.activity.ActivitySettings;
import com.example.benchmark.ui.user.activity.ActivityUserInfo;
import com.example.benchmark.ui.user.activity.UserLoginActivity;

/**
 * 我的
 */
public class UserFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The layout inflated in onCreateView; it must contain every id that initViews looks up.
     */
    public static final int LAYOUT_USER = R.layout.fragment_user;
    /**
     * The menu item that opens settings in onOptionsItemSelected; any other item goes to super.
     */
    public static final int ACTION_SETTINGS = R.id.action_settings;

    /**
     * These constants mirror the view ids that initViews looks up through R.id directly.
     */
    public static final int GROUP_REGISTER_LOGIN_USER_INFO = R.id.groupRegisterLoginUserInfo;
    public static final int GROUP_USER_NOT_LOGGED = R.id.groupUserNotLogged;
    public static final int GROUP_USER_LOGGED = R.id.groupUserLogged;
    public static final int IMAGE_VIEW_USER_AVATAR = R.id.imageViewUserAvatar;
    public static final int TEXT_VIEW_USER_NAME = R.id.textViewUserName;
    public static final int TEXT_VIEW_DEVICE_COMMENT = R.id.textViewDeviceComment;
    public static final int IMAGE_VIEW_RED_DOT_DEVICE_COMMENT = R.id.imageViewRedDotDeviceComment;
    public static final int TEXT_VIEW_NEWS_COMMENT = R.id.textViewNewsComment;
    public static final int IMAGE_VIEW_RED_DOT_NEWS_COMMENT = R.id.imageViewRedDotNewsComment;
    public static final int TEXT_VIEW_NEWS_FAVORITE = R.id.textViewNewsFavorite;
    public static final int TEXT_VIEW_SCORE_HISTORY = R.id.textViewScoreHistory;
    public static final int TEXT_VIEW_AD_HSB = R.id.textViewAdHSB;
    public static final int TEXT_VIEW_AD_GC = R.id.textViewAdGC;
    public static final int GROUP_FEEDBACK = R.id.groupFeedback;
    public static final int GROUP_HELP = R.id.groupHelp;
    public static final int GROUP_RATING = R.id.groupRating;

    public static final String KEY_MODEL_ID = "bundle_key_model_id";
    public static final String KEY_BU_ID = "bundle_key_bu_id";

	// the class enclosing the anonymous object, i.e. this fragment class
	public static final Class OWNER_CLASS = new Object() {}.getClass().getEnclosingClass();
	/**
	 * The anonymous Object is created inside this class, so its enclosing class's simple name is
	 * "UserFragment", the same string getScreenTitle returns.
	 */
	public static final String TAG = OWNER_CLASS.getSimpleName();

    // view widget
    public ViewGroup registerLoginGroup;       // register and login
    /**
     * A ConstraintLayout Group sets the visibility of all its member views together;
     * refreshUserState shows exactly one of notLoggedGroup and loggedGroup.
     */
    public Group notLoggedGroup;               // not logged
    public Group loggedGroup;                  // logged
    public ImageView avatarImage;              // avatar image
    public TextView userNameText;              // user nickname
    public TextView deviceCommentText;         // device comment
    public ImageView deviceCommentRedDot;      // device comment red dot
    public TextView newsCommentText;           // news comment
    public ImageView newsCommentRedDot;        // news comment red dot
    public TextView newsFavoriteText;          // news favorite
    public TextView scoreHistoryText;          // score history
    public TextView adHsbText;                 // ad hsb
    public TextView adGcText;                  // ad gc
    public ViewGroup feedbackGroup;            // feedback
    public ViewGroup helpGroup;                // help
    public ViewGroup ratingGroup;              // rating

    // model data
    public Drawable defaultAvatar;

    /**
     * new instance of UserFragment
     *
     * @return a instance of UserFragment
     */
    public static UserFragment newInstance() {
        // Passing null arguments means the fragment starts with no bundle.
        return newInstance(null);
    }

    public static UserFragment newInstance(Bundle bundle) {
        UserFragment f = new UserFragment();
        f.setArguments(bundle);
        return f;
    }

    public static void launch(Activity activity, int mode) {

    }

    /**
     * Every lookup must find its view: a missing id leaves a null field, which fails at the
     * setOnClickListener calls or later in refreshUserState.
     */
    private void initViews(View rootLayout) {
        registerLoginGroup = rootLayout.findViewById(R.id.groupRegisterLoginUserInfo);
        notLoggedGroup = rootLayout.findViewById(R.id.groupUserNotLogged);
        loggedGroup = rootLayout.findViewById(R.id.groupUserLogged);
        avatarImage = rootLayout.findViewById(R.id.imageViewUserAvatar);
        userNameText = rootLayout.findViewById(R.id.textViewUserName);
        deviceCommentText = rootLayout.findViewById(R.id.textViewDeviceComment);
        deviceCommentRedDot = rootLayout.findViewById(R.id.imageViewRedDotDeviceComment);
        newsCommentText = rootLayout.findViewById(R.id.textViewNewsComment);
        newsCommentRedDot = rootLayout.findViewById(R.id.imageViewRedDotNewsComment);
        newsFavoriteText = rootLayout.findViewById(R.id.textViewNewsFavorite);
        scoreHistoryText = rootLayout.findViewById(R.id.textViewScoreHistory);
        adHsbText = rootLayout.findViewById(R.id.textViewAdHSB);
        adGcText = rootLayout.findViewById(R.id.textViewAdGC);
        feedbackGroup = rootLayout.findViewById(R.id.groupFeedback);
        helpGroup = rootLayout.findViewById(R.id.groupHelp);
        ratingGroup = rootLayout.findViewById(R.id.groupRating);

        // Captured before any Glide load, so this is the layout's own drawable. It serves as the
        // Glide placeholder and error image and as the logged-out avatar.
        defaultAvatar = avatarImage.getDrawable();

        // 设置点击事件
        registerLoginGroup.setOnClickListener(this);
        // All entries share this fragment as listener, and onClick tells them apart by view id.
        deviceCommentText.setOnClickListener(this);
        newsCommentText.setOnClickListener(this);
        newsFavoriteText.setOnClickListener(this);
        scoreHistoryText.setOnClickListener(this);
        adHsbText.setOnClickListener(this);
        adGcText.setOnClickListener(this);
        feedbackGroup.setOnClickListener(this);
        helpGroup.setOnClickListener(this);
        ratingGroup.setOnClickListener(this);

        // GC
        if (ConfigUtils.isGameAdEnabled(listener)) {
            adGcText.setVisibility(View.VISIBLE);
        } else {
            adGcText.setVisibility(View.GONE);
        }
    }

    private void initData() {

    }

    @Override
    public String getScreenTitle() {
        return OWNER_CLASS.getSimpleName();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    /**
     * The layout is inflated and all view fields are bound before the view is returned, so they
     * exist by the time onResume calls refreshUserState.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // root layout
        rootView = inflater.inflate(LAYOUT_USER, container, false);
        // init views
        initViews(rootView);
        // return
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // isAdded keeps refreshUserState from running when the fragment is not attached to its
        // host.
        if (isAdded()) {
            refreshUserState();
        }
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
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // 显示状态改变时刷新一次用户状态
        if (isAdded()) {
            // This runs on both hiding and showing, so the page is redrawn each time its
            // visibility changes.
            refreshUserState();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int resId = item.getItemId();
        if (ACTION_SETTINGS == resId) {
            // 设置
            Intent it = ActivitySettings.newIntent(listener);
            startActivity(it);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Each routed tap records a fixed code with AlarmScheduler.record: 1 for the account row
        // in either state, 2 and 3 for device comments when logged out and logged in, 4 and 5 the
        // same for news comments, 6 and 7 for the two ad entries, 9 for feedback, 10 for help and
        // 11 for rating. News favorite and score history do nothing.
        final int id = view.getId();

        // Views are matched by comparing id against each bound view's id in order, so the first
        // equal id wins. The account row and both comment entries check login at tap time: logged
        // out always leads to UserLoginActivity with mode 1, and when logged in the account row
        // opens ActivityUserInfo. The ad entries open WebBrowserActivity on fixed addresses, and
        // rating goes through UrlRouter with AppVersionUtil's rating URL.
        if (registerLoginGroup.getId() == id) {
            // 用户信息，如果没有登录跳转到登录界面，登录了就跳转到用户信息界面
            if (AccountManager.getInstance().isLoggedIn()) {
                // 用户信息界面
                startActivity(ActivityUserInfo.createIntent(listener));
            } else {
                // 登录界面
                startActivity(UserLoginActivity.createIntent(listener, 1));
            }
            // 上传按钮点击记录
            AlarmScheduler.record(listener, 1);
        } else if (deviceCommentText.getId() == id) {
            // 机型点评
            if (AccountManager.getInstance().isLoggedIn()) {
                // 访问机型评价页
                CommentManager.openCommentsPage(listener);
                // 上传按钮点击记录
                AlarmScheduler.record(listener, 3);
            } else {
                // 登录界面
                startActivity(UserLoginActivity.createIntent(listener, 1));
                // 上传按钮点击记录
                AlarmScheduler.record(listener, 2);
            }
        } else if (newsCommentText.getId() == id) {
            // 新闻评论
            if (AccountManager.getInstance().isLoggedIn()) {
                // 访问新闻评价页
                CommentManager.openNewsPage(listener);
                // 上传按钮点击记录
                AlarmScheduler.record(listener, 5);
            } else {
                // 登录界面
                startActivity(UserLoginActivity.createIntent(listener, 1));
                // 上传按钮点击记录
                AlarmScheduler.record(listener, 4);
            }
        } else if (newsFavoriteText.getId() == id) {
            // 新闻收藏
        } else if (scoreHistoryText.getId() == id) {
            // 测试记录
        } else if (adHsbText.getId() == id) {
            // hsb
            WebBrowserActivity.open(listener,
                    "https://recycle.example/cpsh5?pid=YOUR_PARTNER_ID", "", false);
            // 上传按钮点击记录
            AlarmScheduler.record(listener, 6);
        } else if (adGcText.getId() == id) {
            // gc
            WebBrowserActivity.open(listener,
                    "http://games.example/dp-sdk/webview?pageType=react&channelappid=YOUR_CHANNEL_APP_ID", "", false);
            // 上传按钮点击记录
            AlarmScheduler.record(listener, 7);
        } else if (feedbackGroup.getId() == id) {
            // 意见反馈
            startActivity(ActivityFeedback.createIntent(listener));
            // 上传按钮点击记录
            AlarmScheduler.record(listener, 9);
        } else if (helpGroup.getId() == id) {
            // 帮助

            // 上传按钮点击记录
            AlarmScheduler.record(listener, 10);
        } else if (ratingGroup.getId() == id) {
            // 评价应用
            UrlRouter.openUrl(listener,
                    AppVersionUtil.getRatingUrl(), "", false);
            // 上传按钮点击记录
            AlarmScheduler.record(listener, 11);
        }
    }

    /**
     * Redraws every login-dependent view. It uses only fields bound in initViews, so it must not
     * run before onCreateView, and each block asks AccountManager for the login state again.
     */
    private void refreshUserState() {
        // 头像
        if (AccountManager.getInstance().isLoggedIn()) {
            // Placeholder and error are both the default avatar, so the layout's image shows until
            // the picture loads and stays if it fails. centerCrop fills the view, and
            // DiskCacheStrategy.AUTOMATIC lets Glide choose what to keep on disk.
            GlideHelper.getRequestManagerForSupportFragment(this)
                    .load(AccountManager.getInstance().getUserInfo().getProfilePicUrl())
                    .placeholder(defaultAvatar)
                    .error(defaultAvatar)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .apply(new RequestOptions())
                    .into(avatarImage);
        } else {
            // Setting the default here replaces any avatar loaded while the user was logged in.
            avatarImage.setImageDrawable(defaultAvatar);
        }

        // 名称
        if (AccountManager.getInstance().isLoggedIn()) {
            userNameText.setText(AccountManager.getInstance().getUserInfo().getNickname());
        } else {
            // Null text clears the nickname left from a previous login.
            userNameText.setText(null);
        }

        // 机型点评收藏新闻显示
        if (AccountManager.getInstance().isLoggedIn()) {
            notLoggedGroup.setVisibility(View.GONE);
            loggedGroup.setVisibility(View.VISIBLE);
        } else {
            notLoggedGroup.setVisibility(View.VISIBLE);
            loggedGroup.setVisibility(View.GONE);
        }

        // 点评小红点
        if (AccountManager.getInstance().isLoggedIn() &&
                CommentManager.hasUnreadComments(getContext())) {
            // The device comment dot shows only when the user is logged in and CommentManager
            // reports unread comments for this context.
            deviceCommentRedDot.setVisibility(View.VISIBLE);
        } else {
            deviceCommentRedDot.setVisibility(View.GONE);
        }
        // 新闻小红点
        if (AccountManager.getInstance().isLoggedIn() &&
                CommentManager.hasUnreadNews(getContext())) {
            // The news dot follows the same rule, using CommentManager's unread news check.
            newsCommentRedDot.setVisibility(View.VISIBLE);
        } else {
            newsCommentRedDot.setVisibility(View.GONE);
        }
    }
}
