package unnamed;

/** Where an API path of an ApiRoutePlan goes; ApiRoutePlan writes the plan back by this order. */
public enum ApiRouteKind {
    DIRECT_ACCOUNT,
    UPSTREAM_PENDING_LITE,
    LITE_BFF
}
