/*
 * Builds a Typeface from a single font family on API 28 by reflectively calling Typeface's
 * createFromFamiliesWithDefault. obtainCreateFromFamiliesWithDefaultMethod looks up the
 * four-argument variant and makes it accessible, and createFromFamiliesWithDefault invokes the
 * inherited method handle.
 */
package app.support;

import android.graphics.Typeface;

import androidx.annotation.RestrictTo;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import androidx.annotation.RequiresApi;
import androidx.core.graphics.TypefaceCompatApi26Impl;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
@RequiresApi(28)
public class TypefaceCompatApi28 extends TypefaceCompatApi26Impl {
    public static final int UNSPECIFIED_WEIGHT = -1;
    public static final String FROM_FAMILIES_WITH_DEFAULT_METHOD =
            "createFromFamiliesWithDefault";
    public static final String DEFAULT_FAMILY = "sans-serif";

    @Override
    public Typeface createFromFamiliesWithDefault(final Object family) {
        try {
            // The target method takes an array, so the single family is wrapped in a one-element
            // array of the inherited family class.
            final Object familyArray = Array.newInstance(mFontFamily, 1);
            Array.set(familyArray, 0, family);
            // The method is static, so the receiver is null; sans-serif is the fallback, and -1
            // leaves weight and italic unspecified.
            return (Typeface) mCreateFromFamiliesWithDefault.invoke(
                    null /* static method, no instance */,
                    familyArray, DEFAULT_FAMILY, UNSPECIFIED_WEIGHT, UNSPECIFIED_WEIGHT);
        } catch (IllegalAccessException | InvocationTargetException e) {
            // Reflection failures are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    public Method obtainCreateFromFamiliesWithDefaultMethod(final Class<?> familyClass)
            throws NoSuchMethodException {
        final Class<?> typefaceClass = Typeface.class;
        // The array exists only so its array Class can serve as the first parameter type in the
        // lookup.
        final Object familyArray = Array.newInstance(familyClass, 1);
        final Method fromFamiliesWithDefaultMethod =
                typefaceClass.getDeclaredMethod(
                        FROM_FAMILIES_WITH_DEFAULT_METHOD,
                        familyArray.getClass(), String.class, int.class, int.class);
        fromFamiliesWithDefaultMethod.setAccessible(true);
        return fromFamiliesWithDefaultMethod;
    }
}
