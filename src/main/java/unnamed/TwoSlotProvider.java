package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Supplies two futures (Guava's ListenableFuture, which the first commit calls AdSource), read
 * separately through getFirst and getSecond.
 */
public interface TwoSlotProvider {
    ListenableFuture getFirst();

    ListenableFuture getSecond();
}
