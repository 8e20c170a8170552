/*
 * Dynamic-proxy handler for an OAID support callback. When the callback arrives, it reads the OAID
 * from the supplied object by reflection, stores it in the shared OaidState, and counts down
 * OaidState.latch so a waiting thread can proceed.
 */
package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class OaidInvocationHandler implements InvocationHandler {
    @Override // java.lang.reflect.InvocationHandler
    public final Object invoke(Object proxy, Method method, Object[] args) {
        try {
            // Handles two callback spellings. OnSupport carries a support flag and then the result
            // object, and a false flag releases the latch without storing anything. onSupport
            // carries the object first. Any other method returns null and leaves the latch
            // untouched.
            if ("OnSupport".equals(method.getName())) {
                if (((Boolean) args[0]).booleanValue()) {
                    OaidState.oaid = (String) OaidState.oaidClass.getDeclaredMethod("getOAID", null).invoke(args[1], null);
                    CommonUtils3.logDebug("oaid:" + OaidState.oaid);
                }
            } else if ("onSupport".equals(method.getName())) {
                OaidState.oaid = (String) OaidState.oaidClass.getDeclaredMethod("getOAID", null).invoke(args[0], null);
                CommonUtils3.logDebug("oaid:" + OaidState.oaid);
            } else {
                return null;
            }
            OaidState.latch.countDown();
            return null;
        } catch (Exception e) {
            CommonUtils3.logError(e);
            OaidState.latch.countDown();
            return null;
        }
    }
}
