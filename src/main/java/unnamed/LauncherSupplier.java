package unnamed;

import android.content.Context;

import kotlin.jvm.functions.Function0;

/**
 * Kind 1 (RuntimeSelectorTask): the class loader that the runtime's classes are looked up in, the
 * application's own.
 */
public final class LauncherSupplier implements Function0 {
    public final Context context;
    public final int kind;

    public LauncherSupplier(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        return context.getClassLoader();
    }
}
