package unnamed;

/** The ad core's placement answer for a load: the default (no ad unit) or a unit to load. */
public interface PlacementResult {
}
