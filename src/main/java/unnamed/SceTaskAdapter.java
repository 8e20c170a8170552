/*
 * Passes a RequestSource and RequestOptions unchanged to AbstractSourceHolder.
 */
package unnamed;

public final class SceTaskAdapter extends AbstractSourceHolder {
    public SceTaskAdapter(RequestSource context2, RequestOptions requestOptions) {
        super(context2, requestOptions);
    }
}
