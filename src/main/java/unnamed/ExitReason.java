package unnamed;

/**
 * Why a home-launched game ended or was torn down (HomeLaunchManager's reducer effects,
 * GameEventReporter's terminated games). The order is not given anywhere; this one follows the
 * callers: the launch's own failures first, then how a running game ends, then what the host
 * does to it. Callers compare by name only.
 */
public enum ExitReason {
    /** The launch did not finish in time. */
    LAUNCH_TIMEOUT,
    /** The launch failed with the error code stored on its request. */
    LAUNCH_FAILED,
    /** The server refused to resume the hidden game; a launch in progress counts as rejected. */
    RESUME_REJECTED,
    /** The user left the game. */
    USER_EXIT,
    /** The game's session ran out. */
    SESSION_EXPIRED,
    /** The game's runtime failed. */
    RUNTIME_ERROR,
    /** The allowed play time ran out. */
    ALLOWANCE_EXPIRED,
    /** Another game was started in its place. */
    SWITCH_GAME,
    /** The host page closed. */
    HOST_CLOSED,
    /** The user withdrew privacy consent. */
    PRIVACY_WITHDRAWN,
    /** No reason was given. */
    UNKNOWN
}
