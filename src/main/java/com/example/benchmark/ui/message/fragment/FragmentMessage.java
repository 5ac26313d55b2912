/*
 * Shows a remote messages web page inside a pull-to-refresh frame, with loading, failure and
 * empty-state overlays laid over it. The URL and message type come from the fragment arguments in
 * onCreate, and the views are built in onCreateView. The page loads first in onActivityCreated,
 * then again on each pull or reload tap, and the WebView callbacks switch the overlays and end the
 * refresh spinner. Links tapped in the page open in WebBrowserActivity instead of in place. The
 * page script calls back through a JavaScript bridge named "comments" for login, signed URLs,
 * comment actions, toasts, the empty state and the theme, and night-mode changes are pushed to it
 * through themeModeCallJs.
 */
package com.example.benchmark.ui.message.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import club.antutu.benchmark.R;

import com.example.benchmark.ui.browser.WebBrowserActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import app.support.AccountManager;
import app.support.BaseFragment;
import app.support.CommentManager;
import app.support.HomeViewModel;
import app.support.Logger;
import app.support.NetInfoUtil;
import app.support.ThemeUtil;
import app.support.ToastHelper;
import app.support.ViewFinder;
import app.support.WebResourceInterceptor;
import app.support.WebViewErrorUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * The public view and state fields are filled in by the lifecycle methods in order: onAttach, then
 * onCreate, then onCreateView, then onActivityCreated.
 */
public class FragmentMessage extends BaseFragment implements View.OnClickListener {

    public static final String TAG = FragmentMessage.class.getSimpleName();

    /**
     * These argument keys are read in onCreate; a missing EXTRA_TYPE_MESSAGE becomes -1, which
     * gives the empty-view text no action.
     */
    public static final String EXTRA_URL = "EXTRA_URL";
    public static final String EXTRA_TYPE_MESSAGE = "EXTRA_TYPE_MESSAGE";

    public WebView webView;
    public PtrFrameLayout ptrFrame;
    public RelativeLayout emptyView;
    public LinearLayout loadingView;
    public LinearLayout loadFailView;
    public Button reloadButton;
    public TextView emptyDescView;

    /**
     * This stays null when there are no arguments, in which case loadPage never calls loadUrl and
     * only ends a running refresh.
     */
    public String url;
    public int messageType;
    /**
     * This is set only when the attaching context implements LoginCallback; otherwise it stays
     * null and every use checks for that.
     */
    public LoginCallback loginCallback;
    public CommentManager commentManager;

    public static FragmentMessage newInstance(Bundle args) {
        FragmentMessage fragment = new FragmentMessage();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getScreenTitle() {
        return TAG;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadPage runs here rather than in onCreate because it uses emptyView, ptrFrame and
        // webView, which exist only after onCreateView.
        loadPage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof LoginCallback) {
            loginCallback = (LoginCallback) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            url = getArguments().getString(EXTRA_URL);
            messageType = getArguments().getInt(EXTRA_TYPE_MESSAGE, -1);
        }

        // The bridge's comment calls all go through this instance, so it must exist before the
        // page can call them.
        commentManager = new CommentManager(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_message, container, false);

        /** Init views */
        initViews(rootView);

        /** Init ptr frame layout */
        initPtrFrame(rootView);

        return rootView;
    }

    private void initPtrFrame(View rootView) {
        ptrFrame = (PtrFrameLayout) ViewFinder.find(rootView, R.id.message_ptr);
        // The header is both the header view and a UI handler, so it follows pull, release and
        // complete states.
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(context);
        ptrFrame.setHeaderView(header);
        ptrFrame.addPtrUIHandler(header);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh may start only when the WebView content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Nothing here ends the refresh; onPageFinished or one of loadPage's early exits
                // calls refreshComplete.
                loadPage();
            }
        });
    }

    private void initViews(View rootView) {
        loadingView = (LinearLayout) ViewFinder.find(rootView, com.base.infoc.R.id.data_loading);
        loadFailView = (LinearLayout) ViewFinder.find(rootView, com.base.infoc.R.id.data_load_fail);
        reloadButton = (Button) ViewFinder.find(rootView, com.base.infoc.R.id.data_load_fail_reload);
        reloadButton.setOnClickListener(this);
        emptyView = (RelativeLayout) ViewFinder.find(rootView, R.id.message_without);
        emptyDescView = (TextView) ViewFinder.find(rootView, R.id.message_without_desc);
        emptyDescView.setOnClickListener(this);

        webView = (WebView) ViewFinder.find(rootView, R.id.message_wv);
        // A value of 0 makes the background fully transparent, so the layout behind the page shows
        // through.
        webView.setBackgroundColor(0);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(false);
        // A value of 100 keeps page text at its designed size regardless of the system font scale.
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setBuiltInZoomControls(false);
        // JavaScript is required for both the "comments" bridge and the themeModeCallJs calls made
        // on theme change.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.setWebViewClient(new MessageWebViewClient());
        webView.setWebChromeClient(new MessageChromeClient());
        // Page script reaches these methods as comments.<name>; the bridge gets listener as its
        // context for the comment calls.
        webView.addJavascriptInterface(new WebInterface(listener), "comments");
    }

    private void loadPage() {
        // The empty view is hidden before every attempt; the page shows it again only by calling
        // nocomments.
        emptyView.setVisibility(View.GONE);
        // When offline, the failure overlay is shown, any spinner is stopped and no request is
        // made.
        if (!NetInfoUtil.isNetworkConnected(context)) {
            loadFailView.setVisibility(View.VISIBLE);
            if (ptrFrame.isRefreshing()) {
                ptrFrame.refreshComplete();
            }
            return;
        }

        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else if (ptrFrame.isRefreshing()) {
            ptrFrame.refreshComplete();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.base.infoc.R.id.data_load_fail_reload) {
            loadPage();
        } else if (id == R.id.message_without_desc) {
            // Tapping the empty text opens device info when the type is 1 and the main screen when
            // it is 2; any other value, including the default -1, does nothing.
            if (messageType == 1) {
                HomeViewModel.openDeviceInfo(context, 0, -1);
            } else if (messageType == 2) {
                HomeViewModel.openMain(context);
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Masking keeps only the night bits: NIGHT_NO sends 1 and NIGHT_YES sends 2, so switching
        // to dark mode runs themeModeCallJs(2), while UNDEFINED sends nothing.
        int uiMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (uiMode) {
            case Configuration.UI_MODE_NIGHT_NO:
                webView.loadUrl("javascript:themeModeCallJs(" + 1 + ")");
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                webView.loadUrl("javascript:themeModeCallJs(" + 2 + ")");
                break;
        }
    }

    public class MessageWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                Logger.debug(TAG, url);
                if (!NetInfoUtil.isNetworkConnected(view.getContext())) {
                    return true;
                }
                WebBrowserActivity.open(view.getContext(), url, "");
                return true;
            } catch (Exception e) {
                Logger.error(TAG, "shouldOverrideUrlLoading ", e);
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // This is the normal end point of a pull-to-refresh started by onRefreshBegin.
            loadingView.setVisibility(View.GONE);
            if (ptrFrame.isRefreshing()) {
                ptrFrame.refreshComplete();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Hiding the failure overlay here clears one left behind by an earlier failed load
            // once a new page starts.
            loadFailView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            loadFailView.setVisibility(View.VISIBLE);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Every resource request goes through WebResourceInterceptor; a null return lets the
            // WebView fetch the resource itself.
            return WebResourceInterceptor.intercept(view, url);
        }
    }

    public class MessageChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, final String message, JsResult result) {
            // An empty alert falls back to the default WebChromeClient handling.
            if (TextUtils.isEmpty(message)) {
                return super.onJsAlert(view, url, message, result);
            }

            listener.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.show(listener, message);
                }
            });

            // Confirming releases the page's alert call, and returning true tells the WebView the
            // alert was handled, so no dialog is shown.
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The loading overlay is hidden early once progress reaches 60, before onPageFinished:
            // progress 59 keeps it and 60 hides it.
            if (newProgress >= 60) {
                loadingView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // WebViewErrorUtil inspects the page title and may show the failure overlay.
            WebViewErrorUtil.showIfErrorTitle(loadFailView, title);
        }
    }

    public class WebInterface {
        public Context context;

        public WebInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public boolean checktoken() {
            // The login state is returned to the page at once; when it is false, login is started
            // asynchronously and the page is not told when it finishes.
            boolean isLogin = AccountManager.getInstance().isLoggedIn();
            if (!isLogin) {
                listener.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AccountManager.getInstance().startLogin(listener, 2);
                        if (loginCallback != null) {
                            loginCallback.onLoginRequired();
                        }
                    }
                });
            }
            return isLogin;
        }

        @JavascriptInterface
        public String gets(String str) {
            return commentManager.signUrl(str);
        }

        @JavascriptInterface
        public void gotologin() {
            listener.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AccountManager.getInstance().startLogin(listener, 2);
                    if (loginCallback != null) {
                        loginCallback.onLoginRequired();
                    }
                }
            });
        }

        @JavascriptInterface
        public String getnextgpv(String str) {
            return commentManager.loadNextPage(context, str);
        }

        /**
         * The two getreplygpv overloads differ only in argument count; a JavaScript call with two
         * arguments goes to sendComment and one with three goes to sendCommentAs.
         */
        @JavascriptInterface
        public String getreplygpv(String str, String str2) {
            return commentManager.sendComment(context, str, str2);
        }

        @JavascriptInterface
        public String getreplygpv(String str, String str2, String str3) {
            return commentManager.sendCommentAs(context, str, str2, str3);
        }

        @JavascriptInterface
        public String getcommentzangpv(String str) {
            return commentManager.praiseComment(context, str);
        }

        @JavascriptInterface
        public void showToast(String message) {
            ToastHelper.show(listener, message);
        }

        @JavascriptInterface
        public void nocomments() {
            // This returns quietly when listener is null, so the empty view stays hidden.
            if (listener == null) {
                return;
            }
            listener.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    emptyView.setVisibility(View.VISIBLE);
                }
            });
        }

        @JavascriptInterface
        public int themeModeCallNative() {
            // This lets the page ask for the current theme mode, in addition to the mode pushed by
            // onConfigurationChanged.
            return ThemeUtil.getThemeMode(listener);
        }
    }

    /**
     * Hosts implement this to be told each time the page starts a login through checktoken or
     * gotologin.
     */
    public interface LoginCallback {
        void onLoginRequired();
    }
}
