/*
 * Builds a new WebView every time the view is created, enables JavaScript and loads the URL from
 * MainViewModel, so the page reloads whenever the view is recreated. The WebView is destroyed
 * along with the fragment's view. handleKeyDown lets the host route back presses into the page's
 * history.
 */
package app.support;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * The pick tab (beta builds): the page of picked devices whose address the backend gave with the
 * model ids (MainViewModel.getPickDevicesUrl), browsed in place.
 */
public class PickFragment extends Fragment {
    private WebView webView;

    public static PickFragment newInstance(Bundle args) {
        PickFragment fragment = new PickFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this view instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(MainViewModel.getPickDevicesUrl(inflater.getContext()));
        return webView;
    }

    @Override
    public void onDestroyView() {
        webView.destroy();
        // Cleared so that handleKeyDown after the view is gone returns false instead of touching a
        // destroyed WebView.
        webView = null;
        super.onDestroyView();
    }

    /** Back goes back in the page's history first; true when it did. */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
