/*
 * Receives a loaded flag from a load callback and posts it, with the stored timestamp, to a
 * loader's main-thread queue as an AdLoadTask. Kind 1 targets a RewardVideoLoader and any other
 * kind targets an AdLoader2.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Every kind unboxes value as a Boolean, so null throws. The result is always Unit.INSTANCE.
 */
public final class AdLoadedCallback implements Function1 {

    public final int kind;

    public final Object target;

    /**
     * Passed through unchanged to each AdLoadTask this callback posts.
     */
    public final long timestamp;

    public AdLoadedCallback(Object target, long timestamp, int kind) {
        this.kind = kind;
        this.target = target;
        this.timestamp = timestamp;
    }


    @Override
    public Object invoke(Object value) {
        switch(this.kind) {
            case 1: {
                final RewardVideoLoader loader = (RewardVideoLoader) this.target;
                boolean loaded = ((Boolean)value);
                // AdLoadTask gets kind 0 here and kind 1 below. target must be the loader type its
                // kind expects, or the cast throws ClassCastException.
                loader.runOnMain(new AdLoadTask(loader, this.timestamp, loaded, 0));
                break;
            }
            // Every kind other than 1.
            default: {
                final AdLoader2 loader = (AdLoader2) this.target;
                boolean loaded = ((Boolean)value);
                loader.runOnMain(new AdLoadTask(loader, this.timestamp, loaded, 1));
                break;
            }
        }

        return Unit.INSTANCE;
    }
}
