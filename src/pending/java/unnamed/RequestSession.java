/*
 * Pairs a CacheKey with a MediaPeriod in one object with final fields.
 */
package unnamed;

public final class RequestSession {

    public final CacheKey session;
    public final MediaPeriod request;

    public RequestSession(CacheKey session, MediaPeriod request) {
        this.session = session;
        this.request = request;
    }
}
