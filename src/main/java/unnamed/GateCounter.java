package unnamed;

/**
 * The last frame-gate generation forwarded as resumed; EventBus starts it at -1 so generation 0 still
 * counts as new.
 */
public final class GateCounter {
    public int lastGeneration;
}
