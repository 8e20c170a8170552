/*
 * Final request type that passes its source and options unchanged to AbstractSourceHolder.
 */
package unnamed;

public final class DefaultRequest extends AbstractSourceHolder {
    public DefaultRequest(RequestSource requestContext, RequestOptions requestOptions) {
        super(requestContext, requestOptions);
    }
}
