/*
 * Looks a static field up by class and field name at run time and returns its value as text.
 */
package app.support;

/**
 * Reads members that the SDK hides from the compiler.
 */
public final class ReflectionHelper {
    private ReflectionHelper() {
    }

    /** The static String field fieldName of className, "" when there is none. */
    public static String getStaticString(String className, String fieldName) {
        try {
            Object value = Class.forName(className).getDeclaredField(fieldName).get(null);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            // A missing class or field, refused access, or a non-static field (get(null) then
            // throws) all end here with "", as a null value does above.
            return "";
        }
    }
}
