/*
 * Variant holder whose mode depends on the parent's type. It publishes a single completion value
 * to its listeners.
 */
package unnamed;

import java.util.ArrayList;

public class LayoutVariantDispatcher extends VariantBase {
    public int variant;

    public LayoutVariantDispatcher(VariantHost parent) {
        super(parent);
        // A VariantHostImpl parent gives mode 2. Any other parent, including null, gives mode 3.
        if (parent instanceof VariantHostImpl) {
            mode = 2;
        } else {
            mode = 3;
        }
    }

    @Override
    public final void complete(int valueAt) {
        // Only the first call records the result and notifies listeners; later calls do nothing.
        if (!completed) {
            completed = true;
            result = valueAt;
            ArrayList<VariantListener> variants = listeners;
            // The size is read once, so listeners added while notification is running are not
            // called.
            int count = variants.size();
            for (int index = 0; index < count; index++) {
                // Each listener is passed itself as the argument.
                variants.get(index).onComplete((VariantListener) variants.get(index));
            }
        }
    }

}
