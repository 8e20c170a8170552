package unnamed;

/**
 * A control event the host sends to a game container (ILiteGameContainer.launchGame): the op
 * ("pause", "resume", "expire" or "stop"), the launch it is for, and a fresh id per event.
 */
public final class LaunchEvent {
    public final String op;
    public final LaunchKey base;
    public final String epoch;

    public LaunchEvent(String op, LaunchKey base, String epoch) {
        this.op = op;
        this.base = base;
        this.epoch = epoch;
    }

    public boolean isStop() {
        return "stop".equals(op);
    }
}
