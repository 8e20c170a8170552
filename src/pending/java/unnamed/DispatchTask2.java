/*
 * Runnable that unpacks an Integer and CacheKey pair and passes them, with the listener, to the
 * owner's hub callback. Mode 0 calls notifyResultInt; any other mode calls notifyResult.
 */
package unnamed;

import android.util.Pair;

public final class DispatchTask2 implements Runnable {
    public final int mode;
    public final DispatchOwner owner;
    public final Pair resultPair;
    public final DispatchListener listener;

    public DispatchTask2(DispatchOwner owner, Pair resultPair, DispatchListener listener, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.resultPair = resultPair;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // The callback is read before the switch, so a null hub fails in both modes.
        DispatchCallback callback = owner.hub.callback;
        switch (mode){

            case 0:
                int unint = (Integer) resultPair.first;
                CacheKey input = (CacheKey) resultPair.second;

                // Throws if the key is null, so mode 0 stops before the callback, while the other
                // mode passes a null key on.
                input.getClass();

                callback.notifyResultInt(unint,input,listener);
                break;

            default:
                int unint2  = (Integer) resultPair.first;
                CacheKey input2 = (CacheKey) resultPair.second;
                callback.notifyResult(unint2, input2, listener);
                break;
        }
    }
}
