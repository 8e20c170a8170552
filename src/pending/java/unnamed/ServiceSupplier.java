/*
 * Supplier bound to a context, whose type picks what get() returns: the audio manager, a new
 * buffer sink over a binned splitter, or, for any other type, whatever ServiceLocator resolves.
 */
package unnamed;

import android.content.Context;

public final class ServiceSupplier implements Supplier2 {
    public final Context context;
    public final int type;

    public ServiceSupplier(Context context, int i) {
        this.type = i;
        this.context = context;
    }

    @Override
    public final Object get() {
        switch (this.type) {
            case 0:
                return ThemisSdkUtils.getAudioManager(this.context);
            case 1:
                // Builds a new sink and splitter on every call rather than reusing one.
                return new BufferSink(this.context, new BinnedSplitter(10000));
            default:
                return ServiceLocator.resolve(this.context);
        }
    }
}
