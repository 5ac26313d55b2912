/*
 * Creates Typeface objects from font files, font families, provider requests, or a style applied
 * to an existing typeface. The version-specific work goes to a resolver chosen once from the
 * running SDK level. Results built from resources are kept in a 16-entry cache keyed by package,
 * resource id and style, which getCachedTypeface reads back. The resolver and the cache are
 * static, so all callers share them.
 */
package app.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;

import androidx.annotation.RestrictTo;

@SuppressLint("NewApi")
public class TypefaceHelper {

    public static TypefaceResolver implementation;

    public static final SimpleLruCache<String, Typeface> typefaceCache;

    static {
        // Checks run from the newest level down and the first match wins; for example, SDK 25 uses
        // the API 24 resolver only if TypefaceResolverApi24.isUsable() returns true, and otherwise
        // falls through to the API 21 one.
        if (Build.VERSION.SDK_INT >= 29) {
            implementation = new TypefaceResolverApi29();
        } else if (Build.VERSION.SDK_INT >= 28) {
            implementation = new TypefaceResolverApi28();
        } else if (Build.VERSION.SDK_INT >= 26) {
            implementation = new TypefaceResolverApi26();
        } else if (Build.VERSION.SDK_INT >= 24 && TypefaceResolverApi24.isUsable()) {
            implementation = new TypefaceResolverApi24();
        } else if (Build.VERSION.SDK_INT >= 21) {
            implementation = new TypefaceResolverApi21();
        } else {
            implementation = new TypefaceResolver();
        }
        typefaceCache = new SimpleLruCache<>(16);
    }

    @NonNullValue
    public static Typeface createTypefaceWithStyle(@NonNullValue Context context,
                                                   @NullableValue Typeface baseTypeface, int style) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        // Below SDK 21 it first tries to rebuild the style from the base typeface's family entry;
        // a null from that lookup, and every call on 21 and above, goes to Typeface.create.
        if (Build.VERSION.SDK_INT < 21) {
            final Typeface result = createFromSystemTypeface(context, baseTypeface, style);
            if (result != null) return result;
        }
        return Typeface.create(baseTypeface, style);
    }

    @NullableValue
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
    public static Typeface createFromFontInfo(
            @NonNullValue Context context,
            @NullableValue CancellationSignal cancellationSignal,
            @NonNullValue FontRequestHelper.FontInfo[] fonts,
            int style) {
        return implementation.createFromFontInfo(context, cancellationSignal, fonts, style);
    }

    @NullableValue
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
    public static Typeface createFromFamilyResult(@NonNullValue Context context,
                                                  @NonNullValue FontResources.FamilyEntry familyResult,
                                                  @NonNullValue Resources resources,
                                                  int id,
                                                  int style,
                                                  @NullableValue ResourceFonts.FontCallback fontCallback,
                                                  @NullableValue Handler handler,
                                                  boolean isRequestFont) {
        Typeface typeface;
        // Provider families are fetched through FontRequestHelper; file families are built by the
        // resolver, and only that branch notifies fontCallback here.
        if (familyResult instanceof FontResources.ProviderEntry) {
            FontResources.ProviderEntry providerResult = (FontResources.ProviderEntry) familyResult;
            // When isRequestFont is true, blocking follows the provider's fetch mode (mode 0
            // blocks) and the provider's timeout applies; otherwise the fetch blocks exactly when
            // no callback is given, and the timeout is -1.
            boolean isBlockingFetch = isRequestFont
                    ? providerResult.getFetchMode() == 0 : fontCallback == null;
            int timeout = isRequestFont ? providerResult.getTimeout() : -1;
            typeface = FontRequestHelper.requestFont(
                    context, providerResult.getRequest(), fontCallback, handler, isBlockingFetch, timeout,
                    style);
        } else {
            typeface = implementation.createFromFamilyEntry(context, (FontResources.FilesEntry) familyResult, resources, style);

            if (fontCallback != null) {
                if (typeface != null) {
                    fontCallback.notifySuccess(typeface, handler);
                } else {
                    // The callback is told through the given handler, with -3 as the failure code.
                    fontCallback.notifyFailure(-3, handler);
                }
            }
        }
        // Only non-null results are stored, so a failure leaves any earlier entry under the same
        // key in place.
        if (typeface != null) {
            typefaceCache.put(createResourceCacheKey(resources, id, style),
                    typeface);
        }
        return typeface;
    }

    @NullableValue
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
    public static Typeface createFromResourceFile(@NonNullValue Context context,
                                                  @NonNullValue Resources resources, int id, String path,
                                                  int style) {
        // Stored under the same key scheme as family results, but only when the resolver returns a
        // typeface.
        Typeface typeface = implementation.createFromResourceFile(context, resources, id, path, style);
        if (typeface != null) {
            typefaceCache.put(createResourceCacheKey(resources, id, style),
                    typeface);
        }
        return typeface;
    }

    /**
     * getResourcePackageName throws Resources.NotFoundException for an undefined id. For id
     * 2131230721 and style 1, the key is the package name followed by -2131230721-1, so the same
     * id in another style gets its own entry.
     */
    public static String createResourceCacheKey(Resources resources, int id, int style) {
        return resources.getResourcePackageName(id)
                + "-" + id
                + "-" + style;
    }

    @NullableValue
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
    public static Typeface getCachedTypeface(@NonNullValue Resources resources, int id,
                                             int style) {
        // Only looks up the key built from the same three values used when storing; nothing is
        // created here.
        return typefaceCache.get(createResourceCacheKey(resources, id, style));
    }

    @NullableValue
    public static Typeface createFromSystemTypeface(Context context, Typeface baseTypeface,
                                                    int style) {
        // Returns null when the resolver finds no family entry for the base typeface; otherwise it
        // builds the style from that entry with the context's resources, and nothing here is
        // cached.
        final FontResources.FilesEntry entry =
                implementation.findFamilyEntry(baseTypeface);
        if (entry == null) {
            return null;
        }
        return implementation.createFromFamilyEntry(context, entry, context.getResources(), style);
    }
}
