package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Kind 1 (RuntimeSelectorTask): whether a class name is present in the supplied class loader. The
 * class is not initialized, so probing starts no runtime.
 */
public final class LauncherFactory implements Function1 {
    public final Function0 loaderSupplier;
    public final int kind;

    public LauncherFactory(Function0 loaderSupplier, int kind) {
        this.loaderSupplier = loaderSupplier;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object className) {
        try {
            Class.forName((String) className, false, (ClassLoader) loaderSupplier.invoke());
            return Boolean.TRUE;
        } catch (ClassNotFoundException | LinkageError e) {
            return Boolean.FALSE;
        }
    }
}
