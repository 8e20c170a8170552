package unnamed;

/**
 * Declaration order fixes ordinal(): AUTOMATIC 0, HARDWARE 1, SOFTWARE 2.
 */
public enum LayerType {
    AUTOMATIC,
    HARDWARE,
    SOFTWARE;

    private LayerType() {
    }
}
