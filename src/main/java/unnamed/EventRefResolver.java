package unnamed;

import java.util.function.UnaryOperator;

import org.json.JSONObject;

/**
 * Kind 0: repairs the links of an event appended under a reference, resolving the page
 * references it carries for the client's context key. A failure leaves as the AnalyticsException
 * it is, through the operator's unchecked form.
 */
public final class EventRefResolver implements UnaryOperator {
    public final AnalyticsClient client;
    public final String key;
    public final int kind;

    public EventRefResolver(AnalyticsClient client, String key, int kind) {
        this.client = client;
        this.key = key;
        this.kind = kind;
    }

    @Override
    public final Object apply(Object payload) {
        try {
            return client.getPipeline().eventTracker.resolveRefsInPayload(key, (JSONObject) payload);
        } catch (AnalyticsException e) {
            throw EventRefResolver.<RuntimeException>sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
