/*
 * Registers one RegisteredComponent through CommonUtils3 when the class is first initialized.
 */
package unnamed;

public final class ComponentRegistrar implements Registrar {
    static {
        CommonUtils3.register(new RegisteredComponent());
    }
}
