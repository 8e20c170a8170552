package unnamed;

import java.util.LinkedHashSet;

// Runs one of two actions over the set, selected by kind.
public final class SetFlushTask implements Runnable {
    public final int kind;
    public final LinkedHashSet set;

    public SetFlushTask(LinkedHashSet set, int kind) {
        this.kind = kind;
        this.set = set;
    }

    @Override public final void run() {
        switch (kind) {
            case 0:
                // Kind 0 processes the set as a whole; any other kind disposes each entry.
                SetProcessor.process(set, null, 14);
                break;
            default:
                // Raw cast: an element that is not a SessionEntry throws ClassCastException.
                for (SessionEntry entry : (LinkedHashSet<SessionEntry>) set) {
                    entry.dispose(entry);
                }
                break;
        }
    }
}
