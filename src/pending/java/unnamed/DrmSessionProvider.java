package unnamed;

import android.os.Looper;

/**
 * A factory that supports no protected content: clear formats need no session, and every format
 * with DRM data fails with code 6001.
 */
public final class DrmSessionProvider implements DrmProviderFactory {
    @Override
    public final ManagedSession acquireSession(HostApiRequest eventDispatcher, ChunkInfo format) {
        // Null means no session, which is the only result for clear formats.
        if (format.drmData == null) {
            return null;
        }
        // A format carrying DRM data gets a session in the error state.
        return new ErrorStateSession(new ErrorCodeException(6001, new LoaderException()), 16);
    }

    @Override
    public final void setPlayer(Looper looper, PlayerToken playerToken) {
        // intentionally empty
    }

    @Override
    public final int getCryptoType(ChunkInfo format) {
        // 1 when the format carries DRM data, else 0.
        return format.drmData != null ? 1 : 0;
    }
}
