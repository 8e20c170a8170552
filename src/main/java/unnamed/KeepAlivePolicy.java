package unnamed;

/**
 * Whether a hidden game may be kept alive: only a running or kept-alive session that the host has
 * not closed, with no launch pending on top of it, in an unrestricted process. Engine games
 * (dradabex, game_tool) hold the one embedded engine, so they are not kept alive.
 */
public final class KeepAlivePolicy {
    private KeepAlivePolicy() {
    }

    public static boolean canKeepAlive(ReduceState state, boolean hasEngine, int pending, boolean restricted) {
        if (restricted || hasEngine || pending != 0 || state.isClosed) {
            return false;
        }
        return state.phase == ContainerPhase.RUNNING || state.phase == ContainerPhase.HIDDEN_KEEP_ALIVE;
    }
}
