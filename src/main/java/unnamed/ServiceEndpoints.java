/*
 * Builds the table of named service routes from two host URLs. create maps each entry of the
 * static ENDPOINTS list to the lite or the analytics host, keeps only hosts that parse as https,
 * and wraps the resulting RouteConfig list in a read-only ServiceEndpoints.
 */
package unnamed;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class ServiceEndpoints {
  /**
   * Each spec gives a route name, the service it belongs to and its path; the two entries with
   * service "analytics" go to the analytics host, every other entry to the lite host.
   */
  public static final List<EndpointSpec> ENDPOINTS =
      Collections.unmodifiableList(
          Arrays.asList(
              new EndpointSpec("heartbeat", "lite", "/v1/heartbeats"),
              new EndpointSpec("bootstrap", "lite", "/v1/bootstrap"),
              new EndpointSpec("pages_home", "lite", "/v1/pages/home"),
              new EndpointSpec("games_detail", "lite", "/v1/games/detail"),
              new EndpointSpec("developers_detail", "lite", "/v1/developers/detail"),
              new EndpointSpec("developers_games", "lite", "/v1/developers/games"),
              new EndpointSpec("creators_detail", "lite", "/v1/creators/detail"),
              new EndpointSpec("creators_games", "lite", "/v1/creators/games"),
              new EndpointSpec("reviews_list", "lite", "/v1/reviews/list"),
              new EndpointSpec("reviews_detail", "lite", "/v1/reviews/detail"),
              new EndpointSpec("reviews_create", "lite", "/v1/reviews/create"),
              new EndpointSpec("reviews_update", "lite", "/v1/reviews/update"),
              new EndpointSpec("pages_rankings", "lite", "/v1/pages/rankings"),
              new EndpointSpec("pages_search", "lite", "/v1/pages/search"),
              new EndpointSpec("search_suggestions", "lite", "/v1/search/suggestions"),
              new EndpointSpec("search_results", "lite", "/v1/search/results"),
              new EndpointSpec("me_ratings_query", "lite", "/v1/me/ratings/query"),
              new EndpointSpec("me_recent_games", "lite", "/v1/me/recent-games"),
              new EndpointSpec("me_recent_games_remove", "lite", "/v1/me/recent-games/remove"),
              new EndpointSpec("me_game_durations", "lite", "/v1/me/game-durations"),
              new EndpointSpec("me_reviews_editor", "lite", "/v1/me/reviews/editor"),
              new EndpointSpec("game_launches", "lite", "/v1/game-launches"),
              new EndpointSpec("game_launches_runtime", "lite", "/v1/game-launches/runtime"),
              new EndpointSpec("analytics_events", "analytics", "/v1/events"),
              new EndpointSpec("analytics_evaluations", "analytics", "/v1/evaluations")));

  public final List<RouteConfig> items;

  public ServiceEndpoints(List items) {
    boolean level1 = false;
    for (Object item : items) {
      if (((RouteConfig) item).level == 1) {
        level1 = true;
        break;
      }
    }
    // Copies the given list before wrapping it, so later changes to the caller's list do not reach
    // items.
    this.items = Collections.unmodifiableList(new ArrayList<>(items));
    if (!level1) {
      for (Object item : this.items) {
        if (((RouteConfig) item).level == 1) {
          break;
        }
      }
    }
  }

  public static ServiceEndpoints create(String liteHost, String analyticsHost) {
    // With this empty map every lookup below returns null, so each route gets level 0.
    Map<String, Integer> levels = Collections.emptyMap();
    Map<String, Integer> unmodifiableLevels =
        Collections.unmodifiableMap(new LinkedHashMap<>(levels));
    ArrayList<RouteConfig> endpoints = new ArrayList<>();
    String lite = httpsHost(liteHost);
    String analytics = httpsHost(analyticsHost);

    String value;
    Integer configuredLevel;
    for (EndpointSpec spec : ENDPOINTS) {
      value = "analytics".equals(spec.service) ? analytics : lite;
      // A null host drops every spec of that service: an http lite URL, for example, yields a
      // table with only the analytics routes.
      if (value != null) {
        String key = spec.name;
        configuredLevel = unmodifiableLevels.get(key);
        endpoints.add(
            new RouteConfig(
                key,
                value,
                spec.path,
                configuredLevel == null ? 0 : configuredLevel));
      }
    }
    return new ServiceEndpoints(endpoints);
  }

  /**
   * Returns the lower-cased host only when the value parses as a URI whose scheme is https,
   * matched case-insensitively, and which has a host; null input, parse failures and other schemes
   * give null. A bare host with no scheme parses with a null host and so also yields null.
   */
  public static String httpsHost(String value) {
    if (value == null) {
      return null;
    }
    try {
      URI uri = URI.create(value);
      if (uri.getHost() != null && "https".equalsIgnoreCase(uri.getScheme())) {
        return uri.getHost().toLowerCase(Locale.ROOT);
      }
    } catch (IllegalArgumentException ignored) {
      return null;
    }
    return null;
  }
}
