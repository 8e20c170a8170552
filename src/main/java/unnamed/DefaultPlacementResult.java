package unnamed;

/** No ad unit matched the placement, so nothing is loaded (reported as not configured). */
public final class DefaultPlacementResult implements PlacementResult {
}
