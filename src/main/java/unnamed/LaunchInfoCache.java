package unnamed;

import java.util.HashMap;

/**
 * The host's CachedLaunchInfo per session (owner key); an entry leaves when its session ends and
 * all leave when the host resets.
 */
public final class LaunchInfoCache extends HashMap<String, CachedLaunchInfo> {
}
