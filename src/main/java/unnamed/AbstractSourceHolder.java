/*
 * Base class that keeps the RequestSource given at construction in a public final field that
 * subclasses read.
 */
package unnamed;

import java.util.Objects;

public abstract class AbstractSourceHolder {
    public AbstractSourceHolder(RequestSource resourceProvider, RequestOptions requestOptions) {
        Objects.requireNonNull(resourceProvider);
        this.source = resourceProvider;
    }

    public final RequestSource source;
}
