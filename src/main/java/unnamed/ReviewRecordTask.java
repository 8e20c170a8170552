package unnamed;

import java.util.concurrent.Callable;

/** Reads (kind 0) or removes (kind 1) one review draft; a read of no draft gives null. */
public final class ReviewRecordTask implements Callable<Object> {
    public final HostReplyDispatcher dispatcher;
    public final String key;
    public final int kind;

    public ReviewRecordTask(HostReplyDispatcher dispatcher, String key, int kind) {
        this.dispatcher = dispatcher;
        this.key = key;
        this.kind = kind;
    }

    @Override
    public final Object call() throws Exception {
        if (kind == 0) {
            return dispatcher.records.getString(key, null);
        }
        if (!dispatcher.records.edit().remove(key).commit()) {
            throw new IllegalStateException("review record not removed");
        }
        return null;
    }
}
