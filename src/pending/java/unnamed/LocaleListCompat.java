/*
 * Wraps a platform LocaleList in a LocaleListWrapper and builds one from comma-separated language
 * tags. equals delegates to the wrapper, while hashCode and toString use the inner list directly.
 */
package unnamed;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListCompat {

    /**
     * Shared instance built once from LocaleListHelper.emptyList() and returned for null or empty
     * input.
     */
    public static final LocaleListCompat EMPTY;
    public final LocaleListWrapper impl;

    static {
        LocaleList list = LocaleListHelper.emptyList();
        EMPTY = new LocaleListCompat(new LocaleListWrapper(list));
    }

    public LocaleListCompat(LocaleListWrapper impl) {
        this.impl = impl;
    }

    /**
     * The limit of -1 keeps trailing empty pieces, so "en,fr," gives three entries, the last
     * parsed from an empty tag. Each tag goes through LocaleUtils.forLanguageTag in input order.
     */
    public static LocaleListCompat forLanguageTags(String str) {
        if (str != null && !str.isEmpty()) {
            String[] languageTags = str.split(",", -1);
            Locale[] list = new Locale[languageTags.length];
            for (int i = 0; i < list.length; i++) {
                list[i] = LocaleUtils.forLanguageTag(languageTags[i]);
            }
            LocaleList localeList = LocaleListHelper.create(list);
            return new LocaleListCompat(new LocaleListWrapper(localeList));
        }
        return EMPTY;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof LocaleListCompat)) {
            return false;
        }
        LocaleListWrapper wrapper = ((LocaleListCompat) other).impl;
        return impl.equals(wrapper);
    }

    @Override
    public final int hashCode() {
        return impl.impl.hashCode();
    }

    @Override
    public final String toString() {
        return impl.impl.toString();
    }
}
