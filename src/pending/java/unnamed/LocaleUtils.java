/*
 * Decides whether two locales count as matching. Equal locales match. Otherwise they must share a
 * language, and neither may be one of the two pseudo-locales. Their likely scripts must then
 * agree; if the first locale has no likely script, its country must be empty or equal to the
 * second's.
 */
package unnamed;

import java.util.Locale;

public abstract class LocaleUtils {
    public static final Locale[] PSEUDO_LOCALES = {new Locale("en", "XA"), new Locale("ar", "XB")};

    public static Locale forLanguageTag(String str) {
        return Locale.forLanguageTag(str);
    }

    public static boolean matchesLocale(Locale locale, Locale locale2) {
        if (locale.equals(locale2)) {
            return true;
        }
        if (locale.getLanguage().equals(locale2.getLanguage())) {
            Locale[] localeArr = PSEUDO_LOCALES;
            // For example, en-XA against en-US fails here even though both languages are en.
            for (Locale pseudo : localeArr) {
                if (pseudo.equals(locale)) {
                    return false;
                }
            }
            for (Locale pseudo : localeArr) {
                if (pseudo.equals(locale2)) {
                    return false;
                }
            }
            String script = LocaleCompat.getScript2(LocaleCompat.addLikelySubtags(LocaleCompat.forLocale(locale)));
            // Without a script, a locale with no country matches any locale of its language, while
            // one with a country needs the same country.
            if (script.isEmpty()) {
                String country = locale.getCountry();
                return country.isEmpty() || country.equals(locale2.getCountry());
            }
            return script.equals(LocaleCompat.getScript2(LocaleCompat.addLikelySubtags(LocaleCompat.forLocale(locale2))));
        }
        return false;
    }
}
