/*
 * Abstract Binder base implementing RemoteService, exposing a static version that is always zero.
 */
package unnamed;

import android.os.Binder;

public abstract class RemoteServiceStub extends Binder implements RemoteService {
    public static final int version;

    static {
        version = 0;
    }
}
