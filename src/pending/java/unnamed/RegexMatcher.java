/*
 * Wraps a compiled Pattern with three ways to match: search anywhere from the start, match a
 * prefix from a given index, or match the whole input. A successful search or prefix match returns
 * a TelemetryTransport built from the matcher and the input, and a failed one returns null.
 */
package unnamed;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexMatcher implements Serializable {
    public final Pattern pattern;

    public RegexMatcher(String pattern) {
        // An invalid pattern throws PatternSyntaxException here.
        Pattern patternCompile = Pattern.compile(pattern);
        this.pattern = patternCompile;
    }

    public static TelemetryTransport findFirst(RegexMatcher regexMatcher, String str) {
        Matcher matcher = regexMatcher.pattern.matcher(str);
        if (matcher.find(0)) {
            return new TelemetryTransport(matcher, str);
        }
        return null;
    }

    public final TelemetryTransport lookingAtFrom(int i, String str) {
        // Transparent bounds let lookarounds see text before the index, and non-anchoring bounds
        // keep ^ from matching at the index itself; an index outside 0 to the input's length
        // throws IndexOutOfBoundsException.
        Matcher matcherRegion = this.pattern.matcher(str).useAnchoringBounds(false).useTransparentBounds(true).region(i, str.length());
        if (matcherRegion.lookingAt()) {
            return new TelemetryTransport(matcherRegion, str);
        }
        return null;
    }

    public final boolean fullMatch(CharSequence charSequence) {
        return this.pattern.matcher(charSequence).matches();
    }

    @Override
    public final String toString() {
        return this.pattern.toString();
    }
}
