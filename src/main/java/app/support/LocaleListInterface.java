package app.support;

import java.util.Locale;

public interface LocaleListInterface {
    /**
     * indexOf ranges from -1 upward and size from 0, per these annotations.
     */
    @LongRange2(from = -1)
    int indexOf(Locale locale);

    @Nullable2
    Locale forLanguageTags(@NonNull2 String[] str);

    Locale get(int i);

    boolean isEmpty();

    @LongRange2(from = 0)
    int size();

    String toLanguageTags();

    Object unwrap();
}
