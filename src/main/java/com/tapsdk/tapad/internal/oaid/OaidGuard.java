package com.tapsdk.tapad.internal.oaid;

import com.tapsdk.tapad.internal.runtime.RuntimeState;
import com.tapsdk.tapad.oaid.IGetter;
import com.tapsdk.tapad.oaid.OaidException;
import com.tapsdk.tapad.oaid.impl.OaidCallbackHandler;
import com.tapsdk.tapad.oaid.impl.OaidRequest;

/**
 * Whether an OAID fetch may go on: the privacy state must grant the OAID, and a fetch made for an
 * MSA request only while that request's own privacy state is current.
 */
public final class OaidGuard {
    private OaidGuard() {
    }

    public static boolean isAllowed(IGetter getter) {
        if (getter instanceof OaidCallbackHandler) {
            return ((OaidCallbackHandler) getter).request.isAllowed();
        }
        if (getter instanceof OaidRequest) {
            return ((OaidRequest) getter).isAllowed();
        }
        return RuntimeState.isOaidAllowed();
    }

    public static void ensureAllowed(IGetter getter) {
        if (!isAllowed(getter)) {
            throw new OaidException("OAID collection is not allowed");
        }
    }
}
