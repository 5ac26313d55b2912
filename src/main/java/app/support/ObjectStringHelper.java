package app.support;

import androidx.annotation.RestrictTo;

/**
 * Builds the short identity part of a toString() text.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public class ObjectStringHelper {

    /**
     * Appends the simple class name and identity hash of an object.
     *
     * @param obj object to describe, may be null.
     * @param sb Output object.
     */
    public static void appendObjectIdentity(Object obj, StringBuilder sb) {
        if (obj == null) {
            sb.append("null");
        } else {
            String simpleName = obj.getClass().getSimpleName();
            // Anonymous classes have an empty simple name. The fallback keeps the part after the
            // last dot, so "a.b.Outer$1" gives "Outer$1".
            if (simpleName == null || simpleName.length() <= 0) {
                simpleName = obj.getClass().getName();
                int lastIndexOf = simpleName.lastIndexOf('.');
                if (lastIndexOf > 0) {
                    simpleName = simpleName.substring(lastIndexOf + 1);
                }
            }
            sb.append(simpleName);
            // No closing brace is written here. The hash is hex, so 255 prints as "ff".
            sb.append('{');
            sb.append(Integer.toHexString(System.identityHashCode(obj)));
        }
    }
}
