package unnamed;

import android.content.Context;

import java.util.LinkedHashSet;

/**
 * Creates an {@link FpsMonitor}.
 */
public final class ClientFactory {
    /**
     * Returns a new {@link FpsMonitor}.
     *
     * @throws WrappedException2 if the FpsMonitor could not be created.
     */
    public static FpsMonitor create(Context context, Object authModel,
                                         LinkedHashSet roots)
            throws WrappedException2 {
        FpsMonitor downloadClient;
        // Only ClosedException is wrapped in WrappedException2. Unchecked exceptions from the
        // constructor propagate unwrapped.
        try {
            downloadClient = new FpsMonitor(context, authModel, roots);
        } catch (ClosedException e) {
            throw new WrappedException2(e);
        }
        return downloadClient;
    }
}
