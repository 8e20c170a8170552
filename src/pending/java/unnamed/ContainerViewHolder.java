package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import kotlin.LazyThreadSafetyMode;

public final class ContainerViewHolder {

    public final ContentRootView containerView;

    public final Object lazyFirst;

    public final Object lazySecond;

    public ContainerViewHolder(Activity activity, ContentRootView contentRootView) {
        Intrinsics.checkNotNullParameter(contentRootView, "containerView");
        this.containerView = contentRootView;
        LazyThreadSafetyMode lazyMode = LazyThreadSafetyMode.NONE;
        // Both values use LazyThreadSafetyMode.NONE and are built on first access by ContainerLazyInitializer
        // with index 0 and 1.
        this.lazyFirst = CommonUtils3.createLazy(lazyMode, new ContainerLazyInitializer(this, 0));
        this.lazySecond = CommonUtils3.createLazy(lazyMode, new ContainerLazyInitializer(this, 1));
    }
}
