package unnamed;

/** The companion object of PreloadLaunchDbInfo; it holds no members of its own. */
public final class PreloadLaunchDbInfoCompanion {
}
