package unnamed;

/**
 * Declaration order fixes ordinal(): TOP_LAYER 0 and INNER_LAYER 1 are the game page's layers that
 * GameHost.dispatchEvent maps by ordinal; AUTOMATIC 2, HARDWARE 3, SOFTWARE 4.
 */
public enum LayerType {
    TOP_LAYER,
    INNER_LAYER,
    AUTOMATIC,
    HARDWARE,
    SOFTWARE;

    private LayerType() {
    }
}
