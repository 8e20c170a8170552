/*
 * Provider contract that also exposes the Class it targets.
 */
package unnamed;

public interface TypeProvider extends BaseProvider {
    Class getTargetClass();
}
