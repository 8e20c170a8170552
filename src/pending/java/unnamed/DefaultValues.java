/*
 * Exposes one shared RequestBodyFactory, built with argument 0, as an interface constant.
 */
package unnamed;

public interface DefaultValues {
    RequestBodyFactory defaultInstance = new RequestBodyFactory(0);
}
