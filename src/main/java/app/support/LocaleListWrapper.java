/*
 * Adapts the platform LocaleList to LocaleListInterface, passing each query straight to the
 * wrapped list, so indexes, matching and tag strings follow the platform's rules.
 */
package app.support;

import android.os.LocaleList;

import java.util.Locale;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

/**
 * LocaleList exists only from API level 24, so callers must check the level before building this.
 */
@RequiresApi(24)
public final class LocaleListWrapper implements LocaleListInterface {
    public final LocaleList list;

    public LocaleListWrapper(LocaleList list) {
        this.list = list;
    }

    @Override
    public Locale get(int index) {
        return list.get(index);
    }

    @Override
    public boolean isEmpty() {
        return list.isEmpty();
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public int indexOf(Locale locale) {
        return list.indexOf(locale);
    }


    @Override
    public boolean equals(Object other) {
        // Compares the wrapped lists, so two wrappers around equal lists are equal, which keeps
        // this consistent with hashCode.
        return list.equals(((LocaleListInterface) other).getLocaleList());
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toLanguageTags() {
        return list.toLanguageTags();
    }

    @Nullable
    @Override
    public Locale getFirstMatch(@NonNull String[] tags) {
        return list.getFirstMatch(tags);
    }

    @Override
    public String toString() {
        return list.toString();
    }

    @Override
    public Object getLocaleList() {
        return list;
    }

}
