package app.support;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import java.io.File;

/**
 * Static pass-throughs to ImageLoader. Request managers are cast to AppRequestManager, so any
 * other returned type throws ClassCastException.
 */
public final class GlideHelper {

    @NonNull2
    public static ImageLoader getGlide(@NonNull2 Context context) {
        return ImageLoader.get(context);
    }

    @NonNull2
    public static AppRequestManager getRequestManagerForActivity(@NonNull2 Activity activity) {
        return (AppRequestManager) ImageLoader.withActivity(activity);
    }

    /**
     * Returns null when no cache directory is available.
     */
    @Nullable2
    public static File getPhotoCacheDir(@NonNull2 Context context) {
        return ImageLoader.getPhotoCacheDir(context);
    }

    @Nullable2
    public static File getPhotoCacheDirNamed(@NonNull2 Context context, @NonNull2 String cacheName) {
        return ImageLoader.getNamedPhotoCacheDir(context, cacheName);
    }

    @NonNull2
    public static AppRequestManager getRequestManagerForContext(@NonNull2 Context context) {
        return (AppRequestManager) ImageLoader.withContext(context);
    }

    /**
     * Replaces the shared loader instance for every caller. It is for tests only.
     */
    @Deprecated
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void setGlide(ImageLoader loader) {
        ImageLoader.setInstance(loader);
    }

    @Deprecated
    @NonNull2
    public static AppRequestManager getRequestManagerForFragment(@NonNull2 Fragment fragment) {
        return (AppRequestManager) ImageLoader.withFragment(fragment);
    }

    /**
     * Builds the shared loader from the given builder. It is for tests only.
     */
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void initGlide(@NonNull2 Context context, @NonNull2 ImageLoaderBuilder builder) {
        ImageLoader.init(context, builder);
    }

    /**
     * Releases the shared loader. Later calls depend on ImageLoader creating a new one.
     */
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void tearDown() {
        ImageLoader.tearDown();
    }

    @NonNull2
    public static AppRequestManager getRequestManagerForView(@NonNull2 View view) {
        return (AppRequestManager) ImageLoader.withView(view);
    }

    @NonNull2
    public static AppRequestManager getRequestManagerForSupportFragment(@NonNull2 androidx.fragment.app.Fragment fragment) {
        return (AppRequestManager) ImageLoader.withSupportFragment(fragment);
    }

    @NonNull2
    public static AppRequestManager getRequestManagerForFragmentActivity(@NonNull2 FragmentHostActivity activity) {
        return (AppRequestManager) ImageLoader.withFragmentActivity(activity);
    }
}
