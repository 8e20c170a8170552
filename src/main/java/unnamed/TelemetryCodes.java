package unnamed;

/**
 * The telemetry segment's enumerations as the snapshot JSON names them. Kinds, states, triggers
 * and end reasons are numbered from 1; the native core numbers states and triggers from 0.
 */
public final class TelemetryCodes {
    private TelemetryCodes() {
    }

    /** 0 for the first value; a value of 0 (none) gives -1, which no switch case takes. */
    public static int ordinalOf(int value) {
        return value - 1;
    }

    /** Native state codes 0..4 are states 1..5; any other code is refused. */
    public static int stateFromCode(long code) {
        if (code < 0 || code > 4) {
            throw new IllegalArgumentException(withCode("unknown state code ", code));
        }
        return (int) code + 1;
    }

    public static String withCode(String message, long code) {
        return message + code;
    }

    /** Kind 2 is a game's stream; kind 1 the app's own. */
    public static String kindName(int kind) {
        return kind == 2 ? "game" : "app";
    }

    public static String stateName(int state) {
        switch (state) {
            case 1:
                return "foreground";
            case 2:
                return "background";
            case 3:
                return "locked";
            case 4:
                return "paused";
            case 5:
                return "ended";
            default:
                throw new IllegalArgumentException(withCode("unknown state ", state));
        }
    }

    public static String triggerName(int trigger) {
        switch (trigger) {
            case 1:
                return "tick";
            case 2:
                return "state_change";
            case 3:
                return "identity_change";
            case 4:
                return "day_boundary";
            case 5:
                return "terminal";
            default:
                throw new IllegalArgumentException(withCode("unknown trigger ", trigger));
        }
    }

    /** Why a stream ended; 6 is any reason the core reports that has no name of its own. */
    public static String endReasonName(int reason) {
        switch (reason) {
            case 1:
                return "user_exit";
            case 2:
                return "background";
            case 3:
                return "identity_change";
            case 4:
                return "day_boundary";
            case 5:
                return "terminated";
            default:
                return "unknown";
        }
    }
}
