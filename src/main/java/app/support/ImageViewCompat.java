/*
 * Reads and writes an ImageView's image tint list and tint mode across API levels: from API 21 the
 * view's own methods are used, below it only the support interface TintableImageSourceView. On API
 * 21 itself the setters also push the view's drawable state into the drawable and set the same
 * drawable on the view again once a tint list is present. Getters return null when neither path
 * applies.
 */
package app.support;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.TintableImageSourceView;

/**
 *  ImageView 着色
 *
 */
public class ImageViewCompat {

    /**
     * Reads and sets ImageView tint through platform methods from API 21 on. Below that, only
     * views implementing TintableImageSourceView are handled.
     */
    @Nullable
    public static ColorStateList getImageTintList(@NonNull ImageView view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return view.getImageTintList();
        }

        // Before API 21, a view not implementing TintableImageSourceView has no tint to read, so null is returned.
        if (view instanceof TintableImageSourceView) {
            return ((TintableImageSourceView) view).getSupportImageTintList();
        }
        return null;
    }

    @Nullable
    public static PorterDuff.Mode getImageTintMode(@NonNull ImageView view) {
        // The mode follows the same split as the tint list: the platform getter from API 21, the
        // support interface below it, otherwise null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return view.getImageTintMode();
        } else {
            if (view instanceof TintableImageSourceView) {
                return ((TintableImageSourceView) view).getSupportImageTintMode();
            }
            return null;
        }
    }

    public static void setImageTintList(@NonNull ImageView view, @Nullable ColorStateList tintList) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setImageTintList(tintList);

            // On API 21 the drawable state is reapplied and the drawable is reassigned
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                // Runs only when both a drawable and a tint list exist; with either missing,
                // nothing more happens after the list is set.
                Drawable imageDrawable = view.getDrawable();
                if (imageDrawable != null && view.getImageTintList() != null) {
                    if (imageDrawable.isStateful()) {
                        // A ColorStateList picks its colour by state, so the drawable first gets
                        // the view's current state, such as pressed or focused.
                        imageDrawable.setState(view.getDrawableState());
                    }
                    view.setImageDrawable(imageDrawable);
                }
            }
        } else {
            // Before API 21, the tint is silently dropped for views not implementing TintableImageSourceView.
            if (view instanceof TintableImageSourceView) {
                ((TintableImageSourceView) view).setSupportImageTintList(tintList);
            }
        }
    }

    public static void setImageTintMode(@NonNull ImageView view, @Nullable PorterDuff.Mode mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setImageTintMode(mode);

            // Same API 21 step as in setImageTintList. It checks the tint list, not the mode, so
            // changing only the mode while no list is set skips it.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                Drawable imageDrawable = view.getDrawable();
                if (imageDrawable != null && view.getImageTintList() != null) {
                    if (imageDrawable.isStateful()) {
                        imageDrawable.setState(view.getDrawableState());
                    }
                    view.setImageDrawable(imageDrawable);
                }
            }
        } else {
            // As with the tint list, a view below API 21 that does not implement
            // TintableImageSourceView keeps its mode unchanged.
            if (view instanceof TintableImageSourceView) {
                ((TintableImageSourceView) view).setSupportImageTintMode(mode);
            }
        }
    }
}
