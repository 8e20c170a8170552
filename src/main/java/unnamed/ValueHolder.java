package unnamed;

/**
 * A value and the depth it was made at (ValueWrapper); a suspend step may fill the value in later
 * (LauncherDbSuspendLambda2).
 */
public class ValueHolder {
    public Object value;
    public final int depth;

    public ValueHolder(Object value, int depth) {
        this.value = value;
        this.depth = depth;
    }
}
