/*
 * Opens a product page in the in-app browser.
 */
package support;

import android.content.Context;
import android.text.TextUtils;

import com.example.benchmark.ui.browser.WebBrowserActivity;

/**
 * Opens a product (a device) that a search found: its page on the search host.
 */
public final class ProductRouter {
    private ProductRouter() {
    }

    public static void openProduct(Context context, String url, String productId) {
        // A null or empty URL opens nothing. The page is opened with an empty title.
        if (!TextUtils.isEmpty(url)) {
            WebBrowserActivity.open(context, url, "");
        }
    }
}
