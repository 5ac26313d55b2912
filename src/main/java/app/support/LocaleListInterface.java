/*
 * Abstraction over an ordered list of locales, with index lookup, matching, size and tag output.
 */
package app.support;

import java.util.Locale;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface LocaleListInterface {
    /**
     * Annotated to allow -1 as a result, besides valid indexes.
     */
    @IntRange(from = -1)
    int indexOf(Locale locale);

    @Nullable
    Locale getFirstMatch(@NonNull String[] str);

    Locale get(int i);

    boolean isEmpty();

    @IntRange(from = 0)
    int size();

    String toLanguageTags();

    Object getLocaleList();
}
