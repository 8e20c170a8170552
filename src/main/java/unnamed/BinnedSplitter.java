package unnamed;

/**
 * The Themis id callback's round holder: comparator is the identity client, sizeHint the start round
 * (GidFetchTask, CallbackForwarder).
 */
public final class BinnedSplitter {

    public int sizeHint;
    public Object comparator;

    public BinnedSplitter() {
    }
}
