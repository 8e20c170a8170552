package unnamed;

/** The ad unit a load goes to, and whether it came from the unit ids or the default ("unit_ids"/"default"). */
public final class UnitIdTarget implements PlacementResult {
    public final long unitId;
    public final String source;

    public UnitIdTarget(long unitId, String source) {
        this.unitId = unitId;
        this.source = source;
    }
}
