package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.Intrinsics;
import kotlin.LazyKt;

public final class ContainerHolder {
    public final GameLayout containerView;
    public final Object lazyFirst;
    public final Object lazySecond;

    public ContainerHolder(Activity activity, GameLayout gameLayout) {
        Intrinsics.checkNotNullParameter(gameLayout, "containerView");
        this.containerView = gameLayout;
        // Both lazies use LazyThreadSafetyMode.NONE. Each gets a supplier that receives this holder, created
        // after containerView is set.
        LazyThreadSafetyMode mode = LazyThreadSafetyMode.NONE;
        this.lazyFirst = LazyKt.lazy(mode, new ContainerSupplier(this, 0));
        this.lazySecond = LazyKt.lazy(mode, new ContainerSupplier(this, 1));
    }
}
