package unnamed;

/**
 * InstantGameTestLaunchMode's companion: it holds nothing beyond the mode's own constants.
 */
public final class InstantGameTestLaunchModeCompanion {
}
