/*
 * When the remote binder's process dies, calls RelationServiceProxy.detachInstance.
 */
package unnamed;

import android.os.IBinder;

import com.taptap.instantgame.capability.relation.RelationServiceProxy;

public final class RelationDeathRecipient implements IBinder.DeathRecipient {
    @Override
    public final void binderDied() {
        RelationServiceProxy.detachInstance();
    }
}
