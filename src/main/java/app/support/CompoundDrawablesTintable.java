package app.support;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/**
 * Tint list and mode for a view's compound drawables. Null may be passed in and returned.
 */
public interface CompoundDrawablesTintable {
    @Nullable2
    ColorStateList getSupportCompoundDrawablesTintList();

    @Nullable2
    PorterDuff.Mode getSupportCompoundDrawablesTintMode();

    void setSupportCompoundDrawablesTintList(@Nullable2 ColorStateList colorStateList);

    void setSupportCompoundDrawablesTintMode(@Nullable2 PorterDuff.Mode mode);
}
