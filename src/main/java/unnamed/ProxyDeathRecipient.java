package unnamed;

import android.os.IBinder;

import com.tapsdk.tapad.group.ads.RewardCapsuleOwnerProxy;

/** Kind 4: the owner process of a capsule link died, so the link is checked and dropped on the main thread. */
public final class ProxyDeathRecipient implements IBinder.DeathRecipient {
    public final RewardCapsuleOwnerProxy proxy;
    public final int kind;

    public ProxyDeathRecipient(RewardCapsuleOwnerProxy proxy, int kind) {
        this.proxy = proxy;
        this.kind = kind;
    }

    @Override
    public void binderDied() {
        proxy.postDeathCheck();
    }
}
