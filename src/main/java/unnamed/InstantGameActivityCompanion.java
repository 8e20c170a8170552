package unnamed;

/**
 * The instant container's shared part (InstantGameActivity.sharedPool): the container keeps no
 * state across its instances, so it has no members; GameLoadListener only reads it.
 */
public final class InstantGameActivityCompanion {
}
