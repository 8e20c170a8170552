package unnamed;

import com.taptap.instantgame.capability.dependency.page.IInstantGameLoadResult;

/**
 * The instant container's load (SuspendStepJob kind 3): whether its first answer has come, and
 * that answer, the one its game runs, which a later network answer updates.
 */
public final class LoadHolder {
    public boolean loaded;
    public IInstantGameLoadResult result;
}
