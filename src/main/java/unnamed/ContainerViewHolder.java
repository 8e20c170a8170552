/*
 * Pairs a content root view with two lazily built values, each made by ContainerLazyInitializer
 * from this holder on first access.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.Intrinsics;
import kotlin.LazyKt;

public final class ContainerViewHolder {

    public final ContentRootView containerView;

    public final Object lazyFirst;

    public final Object lazySecond;

    public ContainerViewHolder(Activity activity, ContentRootView contentRootView) {
        Intrinsics.checkNotNullParameter(contentRootView, "containerView");
        // containerView is assigned before the lazies are created, so initializers reading it
        // through this holder see a value.
        this.containerView = contentRootView;
        LazyThreadSafetyMode lazyMode = LazyThreadSafetyMode.NONE;
        // Both values use LazyThreadSafetyMode.NONE and are built on first access by ContainerLazyInitializer
        // with index 0 and 1.
        this.lazyFirst = LazyKt.lazy(lazyMode, new ContainerLazyInitializer(this, 0));
        this.lazySecond = LazyKt.lazy(lazyMode, new ContainerLazyInitializer(this, 1));
    }
}
