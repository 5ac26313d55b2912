package app.support;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

/**
 * Helper class for building an options Bundle that can be used with
 * {@link android.content.Context#startActivity(android.content.Intent, android.os.Bundle)
 * Context.startActivity(Intent, Bundle)} and related methods.
 */
public class ActivityOptionsCompat {
    /**
     * Create a basic ActivityOptions that has no special animations.
     * Below API 23 the returned options have no effect.
     */
    @NonNull
    public static ActivityOptionsCompat makeBasic() {
        // ActivityOptions.makeBasic exists only from API 23. Older devices get the base class,
        // whose toBundle() returns null, meaning no options.
        if (Build.VERSION.SDK_INT >= 23) {
            return new ActivityOptionsImpl(ActivityOptions.makeBasic());
        }
        return new ActivityOptionsCompat();
    }

    /**
     * Use clip rect to reveal an Activity. Below API 23 the returned options have no effect.
     *
     * @param source       The View that the new activity is animating from.
     * @return Returns a new ActivityOptions object that you can use to launch an Activity.
     */
    @NonNull
    public static ActivityOptionsCompat makeClipRevealAnimation(@NonNull View source,
            int sceneRootStart, int sceneRootTop, int sceneRootWidth, int sceneRootHeight) {
        // ActivityOptions.makeClipRevealAnimation exists only from API 23.
        if (Build.VERSION.SDK_INT >= 23) {
            return new ActivityOptionsImpl(ActivityOptions.makeClipRevealAnimation(source,
                    sceneRootStart, sceneRootTop, sceneRootWidth, sceneRootHeight));
        }
        return new ActivityOptionsCompat();
    }

    /**
     * Create an ActivityOptions specifying a custom animation to run when
     * the activity is displayed. Below API 16 the returned options have no effect.
     * @param context The context the animation resources will be loaded from.
     * @param enterResId A resource ID of the animation resource to use for
     * the incoming activity.
     * @param exitResId A resource ID of the animation resource to use for
     * the outgoing activity.
     * @return Returns a new ActivityOptions object that you can use to
     * launch an Activity.
     */
    @NonNull
    public static ActivityOptionsCompat makeCustomAnimation(@NonNull Context context,
            int enterResId, int exitResId) {
        // The platform factory exists from API 16, the lowest level ActivityOptionsImpl is built
        // on.
        if (Build.VERSION.SDK_INT >= 16) {
            return new ActivityOptionsImpl(ActivityOptions.makeCustomAnimation(context, enterResId,
                    exitResId));
        }
        return new ActivityOptionsCompat();
    }

    /**
     * Create an ActivityOptions specifying an animation where the new
     * activity is scaled from a small originating area of the screen to
     * its final full representation. Below API 16 the returned options have no effect.
     * @param source The View that the new activity is animating from.
     * @param startX The x starting location of the new activity, relative to <var>source</var>.
     * @param startY The y starting location of the activity, relative to <var>source</var>.
     * @param startWidth The initial width of the new activity.
     * @param startHeight The initial height of the new activity.
     * @return Returns a new ActivityOptions object that you can use to
     * launch an Activity.
     */
    @NonNull
    public static ActivityOptionsCompat makeScaleUpAnimation(@NonNull View source,
            int startX, int startY, int startWidth, int startHeight) {
        if (Build.VERSION.SDK_INT >= 16) {
            return new ActivityOptionsImpl(ActivityOptions.makeScaleUpAnimation(source, startX,
                    startY, startWidth, startHeight));
        }
        return new ActivityOptionsCompat();
    }

    /**
     * Create an {@link ActivityOptionsCompat} to transition between Activities using
     * a single shared element. Below API 21 the returned options have no effect.
     * @param activity The Activity that is launching the new Activity.
     * @param sharedElement The shared element that should be transferred to the
     *                      launched Activity.
     * @param sharedElementName name of the shared element in the launched
     *                           Activity.
     */
    @NonNull
    public static ActivityOptionsCompat makeSingleSharedElement(@NonNull Activity activity,
            @NonNull View sharedElement, @NonNull String sharedElementName) {
        // Scene transitions exist only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            return new ActivityOptionsImpl(ActivityOptions.makeSceneTransitionAnimation(activity,
                    sharedElement, sharedElementName));
        }
        return new ActivityOptionsCompat();
    }

    /**
     * Create an {@link ActivityOptionsCompat} to transition between Activities using
     * several shared elements. Below API 21 the returned options have no effect.
     * @param activity The Activity that is launching the new Activity.
     * @param sharedElementData The shared elements and their names, may be <code>null</code>.
     */
    @NonNull
    public static ActivityOptionsCompat makeMultiSharedElement(
            @NonNull Activity activity, androidx.core.util.Pair<View,String>... sharedElementData) {
        // The platform accepts only android.util.Pair, so each androidx Pair is copied into one. A null
        // varargs array is passed on as null. Each entry itself must be non-null.
        if (Build.VERSION.SDK_INT >= 21) {
            Pair[] sePairs =null;
            if(sharedElementData!=null){
                sePairs = new Pair[sharedElementData.length];
                for(int i=0;i<sharedElementData.length;i++){
                    sePairs[i] = Pair.create(sharedElementData[i].first,sharedElementData[i].second);
                }
            }
            return new ActivityOptionsImpl(ActivityOptions.makeSceneTransitionAnimation(activity,
                    sePairs));
        }
        return new ActivityOptionsCompat();
    }

    /**
     * Create an ActivityOptionsCompat that launches the Activity behind the starting
     * Activity's task. Below API 21 the returned options have no effect.
     */
    @NonNull
    public static ActivityOptionsCompat makeTaskLaunchBehind() {
        // ActivityOptions.makeTaskLaunchBehind exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            return new ActivityOptionsImpl(ActivityOptions.makeTaskLaunchBehind());
        }
        return new ActivityOptionsCompat();
    }

    /**
     * Create an ActivityOptions specifying an animation where a thumbnail
     * is scaled from a given position to the new activity window that is
     * being started. Below API 16 the returned options have no effect.
     * @param source The View that this thumbnail is animating from.
     * @param thumbnail The bitmap that will be shown as the initial thumbnail
     * of the animation.
     * @param startX The x starting location of the bitmap, relative to <var>source</var>.
     * @param startY The y starting location of the bitmap, relative to <var>source</var>.
     * @return Returns a new ActivityOptions object that you can use to
     * launch an Activity.
     */
    @NonNull
    public static ActivityOptionsCompat makeThumbnailScaleUp(@NonNull View source,
            @NonNull Bitmap thumbnail, int startX, int startY) {
        // ActivityOptions.makeThumbnailScaleUpAnimation exists only from API 16.
        if (Build.VERSION.SDK_INT >= 16) {
            return new ActivityOptionsImpl(ActivityOptions.makeThumbnailScaleUpAnimation(source,
                    thumbnail, startX, startY));
        }
        return new ActivityOptionsCompat();
    }

    /**
     * Create a {@link android.os.Bundle} that holds the launch animation configured in
     * an ActivityOptionsCompat.
     * @return Returns a Bundle that can be passed as options when starting an Activity,
     * or <code>null</code> when there are no options.
     */
    @Nullable
    public Bundle toBundle() {
        // The base class carries no options, so callers must accept a null Bundle here.
        return null;
    }

    /** Merges the given options into these options. */
    public void update(@NonNull ActivityOptionsCompat otherOptions) {
    }

    /**
     * Asks for a usage time report to be sent to the given PendingIntent
     * (only from API 23).
     * @param usageTimeReport The PendingIntent that receives the report.
     */
    public void requestUsageTimeReport(@NonNull PendingIntent usageTimeReport) {
    }

    /**
     * Extra key for the packages in a usage time report.
     * @see #requestUsageTimeReport(PendingIntent)
     */
    public static final String EXTRA_USAGE_TIME_REPORT_PACKAGES = "android.usage_time_packages";
    /**
     * Extra key for the total usage time in a usage time report.
     * @see #requestUsageTimeReport(PendingIntent)
     */
    public static final String EXTRA_USAGE_TIME_REPORT = "android.activity.usage_time";

    /**
     * Returns null when no bounds are set. The base class never holds bounds.
     */
    @Nullable
    public Rect getLaunchBounds() {
        return null;
    }

    /**
     * Sets the launch bounds for Activities that will be launched with this options object
     * (only from API 24).
     */
    @NonNull
    public ActivityOptionsCompat setLaunchBounds(@Nullable Rect screenSpacePixelRect) {
        // This is a no-op in the base class. The same object is returned so calls can still be
        // chained.
        return this;
    }


    /**
     * Only the factories create this type, and each creates it only after an API check of 16 or
     * higher.
     */
    @RequiresApi(16)
    public static class ActivityOptionsImpl extends ActivityOptionsCompat {
        public final ActivityOptions mActivityOptions;

        public ActivityOptionsImpl(ActivityOptions activityOptions) {
            mActivityOptions = activityOptions;
        }

        @Override
        public Bundle toBundle() {
            return mActivityOptions.toBundle();
        }

        @Override
        public void update(@NonNull ActivityOptionsCompat otherOptions) {
            // Base-class options carry nothing to merge, so only another wrapper changes these
            // options.
            if (otherOptions instanceof ActivityOptionsImpl) {
                ActivityOptionsImpl otherOptionsImpl = (ActivityOptionsImpl) otherOptions;
                mActivityOptions.update(otherOptionsImpl.mActivityOptions);
            }
        }

        @Override
        public void requestUsageTimeReport(@NonNull PendingIntent receiver) {
            // The wrapper exists from API 16, but the platform method appeared only in API 23.
            // Below that the request is dropped.
            if (Build.VERSION.SDK_INT >= 23) {
                mActivityOptions.requestUsageTimeReport(receiver);
            }
        }

        @Override
        public Rect getLaunchBounds() {
            // Launch bounds exist only from API 24. Below that there are never any bounds.
            if (Build.VERSION.SDK_INT < 24) return null;
            return mActivityOptions.getLaunchBounds();
        }

        @Override
        @NonNull
        public ActivityOptionsCompat setLaunchBounds(@Nullable Rect screenSpacePixelRect) {
            if (Build.VERSION.SDK_INT < 24) return this;
            // This returns a new wrapper around whatever object the platform call returns, not
            // this wrapper.
            return new ActivityOptionsImpl(mActivityOptions.setLaunchBounds(screenSpacePixelRect));
        }
    }
}
