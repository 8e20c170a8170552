/*
 * Validated route settings: level must be 0 or 1 and routeId non-empty, each failure raising
 * IllegalArgumentException, with the level checked first.
 */
package unnamed;

import java.util.Locale;

public final class RouteConfig {
    public final String channel;
    public final String httpMethod;
    public final int level;
    public final String routeId;
    public final String tag;

    public RouteConfig(String routeId, String channel, String tag, int level) {
        if (level != 0 && level != 1) {
            throw new IllegalArgumentException("level");
        }
        if (!routeId.isEmpty()) {
            this.routeId = routeId;
            // Locale.ROOT keeps the lowercased channel the same under every device language.
            Locale locale = Locale.ROOT;
            this.channel = channel.toLowerCase(locale);
            // The method is fixed to "POST" for every route.
            this.httpMethod = "POST".toUpperCase(locale);
            this.tag = tag;
            this.level = level;
            return;
        }
        throw new IllegalArgumentException("routeId");
    }
}
