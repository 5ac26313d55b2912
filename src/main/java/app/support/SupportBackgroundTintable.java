package app.support;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import androidx.annotation.Nullable;

/**
 * Interface to allow setting and retrieval of a supportBackgroundTint on a View.
 */
public interface SupportBackgroundTintable {

    /**
     * Applies the given {@link ColorStateList} as a background tint.
     */
    void setSupportBackgroundTintList(@Nullable ColorStateList tint);

    /**
     * Returns the currently set background tint.
     */
    @Nullable
    ColorStateList getSupportBackgroundTintList();

    /**
     * Specifies the blending mode used to apply the background tint.
     */
    void setSupportBackgroundTintMode(@Nullable PorterDuff.Mode tintMode);

    /**
     * Returns the currently set background tint blend mode.
     */
    @Nullable
    PorterDuff.Mode getSupportBackgroundTintMode();
}
