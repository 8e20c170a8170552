package unnamed;

/**
 * A set of display flags: whether it is enabled, whether it is hidden, and the flags as their own
 * type (ConstantFlags answers always enabled, never hidden).
 */
public interface Flags {
    boolean isEnabled();

    boolean isHidden();

    Flags asSelf();
}
