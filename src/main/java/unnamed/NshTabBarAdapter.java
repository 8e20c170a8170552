package unnamed;

import com.melritec.nsh.NshComponentContext;

/**
 * Ties a native tab bar or scroll mask to its page component: the events they raise are emitted
 * through the component's context.
 */
public final class NshTabBarAdapter implements TabSelectedListener, TabLongPressListener, ScrollListener {
    public final NshComponentContext componentContext;

    public NshTabBarAdapter(NshComponentContext componentContext) {
        this.componentContext = componentContext;
    }
}
