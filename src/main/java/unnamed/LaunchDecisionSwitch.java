package unnamed;

/**
 * Maps a decision's kind (by its ordinal, see Enums.ordinal) to the handler's outcome: 1 sends
 * lite.loginRequired, 2 rejects with the reason, 3 continues the launch.
 */
public final class LaunchDecisionSwitch {
    public static final int[] MAPPING = {3, 1, 2};

    private LaunchDecisionSwitch() {
    }
}
