/*
 * Reads and sets a CompoundButton's button drawable, tint list and tint mode across API levels.
 * Each method calls the framework method when the device has it, API 23 for the drawable and API
 * 21 for tint. Below that, tint calls go through TintableCompoundButton when the button implements
 * it, and the drawable is read by reflection from the mButtonDrawable field. The reflected Field
 * and its fetched flag are static and shared by every call, so the lookup is tried once and its
 * outcome, found or not, is reused for all buttons.
 */
package app.support;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.CompoundButton;

import java.lang.reflect.Field;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.TintableCompoundButton;

/**
 * Helper for accessing features in {@link CompoundButton}.
 */
public final class CompoundButtonCompat {
    public static final String TAG = "CompoundButtonCompat";

    /**
     * The cached reflective handle to CompoundButton's drawable field. It is null when the lookup
     * found nothing or a later read threw IllegalAccessException.
     */
    public static Field buttonDrawableField;
    /**
     * Becomes true after the first lookup attempt whether or not it succeeded, so a missing field
     * is not searched for on every call.
     */
    public static boolean buttonDrawableFieldFetched;

    /**
     * Get the drawable used for a button into which a check mark is drawn.
     *
     * @param button The button instance on which to get the drawable
     * @return The drawable associated with the button
     * @see CompoundButton#getButtonDrawable()
     */
    @Nullable
    public static Drawable getButtonDrawable(@NonNull CompoundButton button) {
        // CompoundButton.getButtonDrawable exists from API 23, so only older devices take the
        // reflection path.
        if (Build.VERSION.SDK_INT >= 23) {
            return button.getButtonDrawable();
        } else {
            if (!buttonDrawableFieldFetched) {
                try {
                    buttonDrawableField = CompoundButton.class.getDeclaredField("mButtonDrawable");
                    // setAccessible lets get() read the declared field even when the framework
                    // does not expose it publicly.
                    buttonDrawableField.setAccessible(true);
                } catch (NoSuchFieldException e) {
                    // Failed to retrieve the field.
                }
                // Set outside the try so a failed lookup is also remembered and never repeated.
                buttonDrawableFieldFetched = true;
            }

            if (buttonDrawableField != null) {
                try {
                    // If the read throws IllegalAccessException, the field is cleared, so later
                    // calls return null at once instead of retrying.
                    return (Drawable) buttonDrawableField.get(button);
                } catch (IllegalAccessException e) {
                    // Field is not accessible.
                    buttonDrawableField = null;
                }
            }
            // Reached when the field was never found or was cleared after a failed read.
            return null;
        }
    }

    /**
     * Get the tint applied to the button drawable
     *
     * @param button The button instance on which to get the tint
     * @return The tint applied to the button drawable
     * @see CompoundButton#getButtonTintList()
     */
    @Nullable
    public static ColorStateList getButtonTintList(@NonNull CompoundButton button) {
        // Below API 21, a button that does not implement TintableCompoundButton yields null, the
        // same result as a button with no tint set.
        if (Build.VERSION.SDK_INT >= 21) {
            return button.getButtonTintList();
        } else if (button instanceof TintableCompoundButton) {
            return ((TintableCompoundButton) button).getSupportButtonTintList();
        } else {
            return null;
        }
    }

    /**
     * Get the blending mode used to apply the tint to the button drawable
     *
     * @param button The button instance on which to get the tint mode
     * @return the blending mode used to apply the tint to the button drawable
     * @see CompoundButton#getButtonTintMode()
     */
    @Nullable
    public static PorterDuff.Mode getButtonTintMode(@NonNull CompoundButton button) {
        if (Build.VERSION.SDK_INT >= 21) {
            return button.getButtonTintMode();
        } else if (button instanceof TintableCompoundButton) {
            return ((TintableCompoundButton) button).getSupportButtonTintMode();
        } else {
            return null;
        }
    }

    /**
     * Specifies the tint to use when drawing the button drawable.
     *
     * @param button The button instance on which to set the tint
     * @param tint   The color tint to be applied, or {@code null} to remove
     *               the tint
     * @see CompoundButton#setButtonTintList(ColorStateList)
     */
    public static void setButtonTintList(@NonNull CompoundButton button,
                                  @Nullable ColorStateList tint) {
        // Below API 21, a button that is not a TintableCompoundButton is left unchanged, with no
        // error.
        if (Build.VERSION.SDK_INT >= 21) {
            button.setButtonTintList(tint);
        } else if (button instanceof TintableCompoundButton) {
            // Use TintableCompoundButton to provide tint to the button
            ((TintableCompoundButton) button).setSupportButtonTintList(tint);
        }
    }

    /**
     * Specifies the blending mode used to apply the tint to the button
     * drawable.
     *
     * @param button The button instance on which to set the tint mode
     * @param tintMode A {@link PorterDuff.Mode} value
     * @see CompoundButton#setButtonTintMode(PorterDuff.Mode)
     */
    public static void setButtonTintMode(@NonNull CompoundButton button,
                                  @Nullable PorterDuff.Mode tintMode) {
        // Follows the same fallback as setButtonTintList: on older devices, plain CompoundButtons
        // ignore the mode.
        if (Build.VERSION.SDK_INT >= 21) {
            button.setButtonTintMode(tintMode);
        } else if (button instanceof TintableCompoundButton) {
            // Use TintableCompoundButton to provide tint to the button
            ((TintableCompoundButton) button).setSupportButtonTintMode(tintMode);
        }
    }
}
