package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/** The bridge APM's open records (async calls waiting for their end), by call id. */
public final class ApmProcessor {
    public static final ConcurrentHashMap<String, Object> records = new ConcurrentHashMap<>();

    private ApmProcessor() {
    }
}
