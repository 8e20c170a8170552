package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Rides on a resource download's request as a tag; a status code recorded here overrides the
 * response's own code when ResponseBuilder reports it (0 means none recorded).
 */
public final class TrailerHolder {
    public final AtomicInteger value = new AtomicInteger();
}
