package unnamed;

import com.taptap.lite.game.LiteCloudSave;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * A cloud-save session's liveness check (kind 0), asked by LiteCloudSaveSession before each HTTP
 * request the engine makes: the call still belongs to the current page session (not invalidated,
 * same generation and session id as at its start) and the account is still the one the page was
 * authorised with. Cheap, without asking the host; the task's 500 ms watchdog asks the host.
 */
public final class CloudSessionCallback implements Function0 {
    public final int kind;
    public final LiteCloudSave owner;
    public final CloudIdentity identity;
    public final FrameReader3 sessionState;
    public final android.content.Context context;

    public CloudSessionCallback(LiteCloudSave owner, CloudIdentity identity, FrameReader3 sessionState,
            android.content.Context context, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.identity = identity;
        this.sessionState = sessionState;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        LiteCloudSave owner = this.owner;
        boolean active = !owner.invalidated
                && sessionState.remaining == owner.generation.get()
                && Intrinsics.areEqual((String) sessionState.input, owner.currentSessionId())
                && owner.isSameAuth(identity);
        return Boolean.valueOf(active);
    }
}
