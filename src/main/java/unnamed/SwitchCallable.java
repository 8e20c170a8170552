/*
 * Runs one of two background jobs chosen by type, with its three inputs passed untyped and cast
 * back in call. Type 0 appends a crash event to an outbox under an id derived from the event's
 * crash id. Type 1 writes ranges of a download into the updater's pending file. Any other type
 * throws IllegalArgumentException, and a mismatched input type fails with ClassCastException.
 */
package unnamed;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public final class SwitchCallable implements Callable {
    public SwitchCallable(Object first, Object second, Object third, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;

    @Override
    public final Object call() throws IOException, ApiException2, AnalyticsException {
        switch (this.type) {
            case 0: {
                EventOutbox outbox = (EventOutbox) this.first;
                String key = (String) this.second;
                JSONObject event = (JSONObject) this.third;
                SessionInfo session = outbox.requireContext(key);
                JSONObject payload = EventPayloadSanitizer.sanitizeEventPayload(event);
                JSONObject args = event.optJSONObject("args");
                String crashId;
                if (args != null) {
                    // A missing args object or a missing crash_id field gives "", so every such
                    // event passes the same input to stableUuid.
                    crashId = args.optString("crash_id", "");
                } else {
                    crashId = "";
                }

                return outbox.appendEvent(session, payload, null, true, EventOutbox.stableUuid("lite-crash-v1:", crashId), null, null);
            }
            case 1: {
                ApkUpdater updater = (ApkUpdater) this.first;
                RangePlan plan = (RangePlan) this.second;
                RangeRequest request = (RangeRequest) this.third;
                // try-with-resources closes the file whether the loop ends by returning null or by
                // an exception from checkCancelled or downloadRange.
                try (RandomAccessFile raf = new RandomAccessFile(updater.pendingFile, "rw")) {
                    // One 64 KiB buffer is reused for every range instead of allocating one per
                    // range.
                    byte[] buf = new byte[65536];

                    while (true) {
                        RangeSpec range = plan.next();
                        RangeRequest rangeRequest = null;
                        if (range == null) {
                            return null;
                        }
                        updater.checkCancelled();
                        // Only the range with index 0 receives the caller's request; every later
                        // range passes null.
                        if (range.index == 0) {
                            rangeRequest = request;
                        }

                        updater.downloadRange(range, rangeRequest, raf, buf);
                    }
                }
            }
            default:
                // The bridge transport's ticketed send has no creator; see DROPPED-CASES.md.
                throw new IllegalArgumentException("SwitchCallable type " + this.type);
        }
    }
}
