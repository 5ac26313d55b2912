/*
 * Declares a conversion from F to T that may throw IOException or yield null, with a nested base
 * class whose three lookup methods return null unless overridden and whose two static helpers
 * delegate to a62.
 */
package app.support;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import javax.annotation.Nullable;

public interface l52<F, T> {
    @Nullable T a(F value) throws IOException;

    abstract class a {
        public static Type a(int index, ParameterizedType type) {
            return a62.h(index, type);
        }

        public static Class<?> b(Type type) {
            return a62.i(type);
        }

        /**
         * Null is the default for every type, so a subclass overrides only the lookups it
         * supports.
         */
        public @Nullable l52<t02, ?> d(Type type, Annotation[] annotations,
                                       w52 retrofit) {
            return null;
        }

        public @Nullable l52<?, r02> c(Type type, Annotation[] parameterAnnotations,
                                       Annotation[] methodAnnotations, w52 retrofit) {
            return null;
        }

        public @Nullable l52<?, String> e(Type type, Annotation[] annotations,
                                          w52 retrofit) {
            return null;
        }
    }
}
