package unnamed;

/** Count of ad displays still pending, read and changed under {@link #lock}. */
public class AdDisplayState {
    public final Object lock = new Object();
    public int pendingCount;
}
