/*
 * Contract for image views that expose a tint colour list and blend mode through support-named
 * getters and setters, each value nullable; use is restricted to the library group prefix.
 */
package app.support;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

import androidx.annotation.RestrictTo;
import androidx.annotation.Nullable;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public interface TintableImageView {

    @Nullable
    public ColorStateList getSupportImageTintList();
    public void setSupportImageTintList(@Nullable ColorStateList tintList);
    @Nullable
    public PorterDuff.Mode getSupportImageTintMode();
    public void setSupportImageTintMode(@Nullable PorterDuff.Mode tintMode);
}
