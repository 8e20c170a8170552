/*
 * Returns its argument as a BaseConfig when it is one, and null for any other context element.
 */
package unnamed;

public final class BaseConfigExtractor implements ValueFunction {
    @Override
    public final Object invoke(Object obj) {
        ContextElement element = (ContextElement) obj;
        if (element instanceof BaseConfig) {
            return (BaseConfig) element;
        }
        return null;
    }
}
