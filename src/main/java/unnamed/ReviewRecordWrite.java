package unnamed;

import java.util.concurrent.Callable;

/** Saves one review draft under its key, replacing the one before. */
public final class ReviewRecordWrite implements Callable<Object> {
    public final HostReplyDispatcher dispatcher;
    public final String key;
    public final String value;
    public final int kind;

    public ReviewRecordWrite(HostReplyDispatcher dispatcher, String key, String value, int kind) {
        this.dispatcher = dispatcher;
        this.key = key;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final Object call() throws Exception {
        if (!dispatcher.records.edit().putString(key, value).commit()) {
            throw new IllegalStateException("review record not saved");
        }
        return null;
    }
}
