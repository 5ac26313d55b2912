/*
 * Static pass-throughs to Glide's entry points: the singleton, request managers scoped to an
 * activity, fragment, view or context, the photo cache directory, and test hooks that install or
 * clear the singleton. Each method only forwards its arguments. Lifecycle binding, caching and
 * initialisation therefore follow Glide's own rules.
 */
package app.support;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;

import java.io.File;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.FragmentActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.RequestManager;

public final class GlideHelper {

    @NonNull
    public static Glide getGlide(@NonNull Context context) {
        return Glide.get(context);
    }

    @NonNull
    public static RequestManager getRequestManagerForActivity(@NonNull Activity activity) {
        // The returned manager is tied to the activity's lifecycle, so its requests pause and
        // clear with that activity.
        return (RequestManager) Glide.with(activity);
    }

    @Nullable
    public static File getPhotoCacheDir(@NonNull Context context) {
        // Nullable because no cache directory may be available; the named variant uses the given
        // subfolder name instead of the default one.
        return Glide.getPhotoCacheDir(context);
    }

    @Nullable
    public static File getPhotoCacheDirNamed(@NonNull Context context, @NonNull String cacheName) {
        return Glide.getPhotoCacheDir(context, cacheName);
    }

    @NonNull
    public static RequestManager getRequestManagerForContext(@NonNull Context context) {
        return (RequestManager) Glide.with(context);
    }

    @Deprecated
    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void setGlide(Glide loader) {
        // Installs the given instance as the global Glide singleton; intended for tests, as the
        // annotations mark.
        Glide.init(loader);
    }

    @Deprecated
    @NonNull
    public static RequestManager getRequestManagerForFragment(@NonNull Fragment fragment) {
        // This overload takes the platform android.app.Fragment rather than the androidx one,
        // which is why it carries the deprecation.
        return (RequestManager) Glide.with(fragment);
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void initGlide(@NonNull Context context, @NonNull GlideBuilder builder) {
        // Unlike setGlide, the singleton is built here from the context and the supplied builder's
        // configuration.
        Glide.init(context, builder);
    }

    @SuppressLint("VisibleForTests")
    @VisibleForTesting
    public static void tearDown() {
        // Clears the global singleton so the next Glide.get or with call creates a fresh instance;
        // meant for tests.
        Glide.tearDown();
    }

    @NonNull
    public static RequestManager getRequestManagerForView(@NonNull View view) {
        return (RequestManager) Glide.with(view);
    }

    @NonNull
    public static RequestManager getRequestManagerForSupportFragment(@NonNull androidx.fragment.app.Fragment fragment) {
        // Binds requests to the androidx fragment's lifecycle, unlike the platform-fragment
        // overload above.
        return (RequestManager) Glide.with(fragment);
    }

    @NonNull
    public static RequestManager getRequestManagerForFragmentActivity(@NonNull FragmentActivity activity) {
        return (RequestManager) Glide.with(activity);
    }
}
