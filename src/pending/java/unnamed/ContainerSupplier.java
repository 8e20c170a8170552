/*
 * Supplies a ContainerViewAdapter for a ContainerHolder's view: classId 0 wraps the game
 * container, and any other value wraps the top layer view.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ContainerSupplier extends Lambda implements Function0 {
    public final int classId;
    public final ContainerHolder holder;

    public ContainerSupplier(ContainerHolder containerHolder, int classId) {
        super(0);
        this.classId = classId;
        this.holder = containerHolder;
    }

    /**
     * Each call builds a new adapter, so callers that need one shared instance must keep the
     * result.
     */
    @Override
    public final Object invoke() {
        int i = this.classId;
        ContainerHolder containerHolder = this.holder;
        switch (i) {
            case 0:
                return new ContainerViewAdapter(containerHolder.containerView.getGameContainer(), 0);
            default:
                return new ContainerViewAdapter(containerHolder.containerView.getTopLayerView(), 0);
        }
    }
}
