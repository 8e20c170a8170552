package unnamed;

import android.content.Context;
import android.os.Trace;

import com.taptap.lite.ads.LiteAdsCore;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Where a launch meets the home app's ad manager: install starts NshAdsManager's init for the
 * signed-in account (its consent gate decides, as for every ad step), and the launch's ads snapshot
 * (game, session, launch index, user, ads token, audience, channel, engine) is what an ad request
 * of the running game is bound to until its teardown revokes it.
 */
public final class AdsBridge {
    /** The ads snapshot of the running launch, or null while none runs. */
    public static volatile Snapshot current;

    private AdsBridge() {
    }

    public static final class Snapshot {
        public final String miniAppId;
        public final String sessionId;
        public final int launchIndex;
        public final String userId;
        public final String adsToken;
        public final String audience;
        public final String channel;
        public final String engine;

        Snapshot(String miniAppId, String sessionId, int launchIndex, String userId, String adsToken,
                String audience, String channel, String engine) {
            this.miniAppId = miniAppId;
            this.sessionId = sessionId;
            this.launchIndex = launchIndex;
            this.userId = userId;
            this.adsToken = adsToken;
            this.audience = audience;
            this.channel = channel;
            this.engine = engine;
        }
    }

    /** Starts the ad SDK's init under the account; onReady runs once it answers ready. */
    public static void install(Context context, String accountId, Function0 onReady, String section) {
        Trace.beginSection(section);
        try {
            String userId = accountId == null ? "" : accountId;
            NshAdsManager.userInfoProvider = () -> userId.isEmpty() ? UserInfo.EMPTY : new UserInfo(userId);
            Function1<Boolean, Unit> listener = ready -> {
                if (ready && onReady != null) {
                    onReady.invoke();
                }
                return Unit.INSTANCE;
            };
            NshAdsManager.runOnMainThread(new DispatchTask6(listener, 5));
        } finally {
            Trace.endSection();
        }
    }

    public static void publishSnapshot(String miniAppId, String sessionId, int launchIndex, String userId,
            String adsToken, String audience, String channel, String engine) {
        current = new Snapshot(miniAppId, sessionId, launchIndex, userId, adsToken, audience, channel, engine);
        // The home's ad core publishes the launch's session, which the game's container binds.
        LiteAdsCore.sessionPublish(miniAppId, sessionId, userId, adsToken, audience, launchIndex, engine, new int[1]);
        NshAdsManager.bindSession(sessionId, adsToken);
    }

    /**
     * Places the ads of the launch's published session by its ads policy (its dossier's "ads", as
     * LaunchJsonParser reduced runtimeBlockPolicy's answer: type 1 none, 2 off, 3 placed with its
     * mina id and unit ids, 4 refused); there is no deployment policy to merge.
     */
    public static void placeSession(String sessionId, ResourcePool policy) {
        if (policy == null) {
            return;
        }
        Long minaId = (Long) policy.payload;
        Long landscape = (Long) policy.lock;
        Long portrait = (Long) policy.extra;
        int[] kinds = {policy.type == 3 ? 3 : policy.type == 2 ? 1 : policy.type == 1 ? 0 : 2, minaId != null ? 1 : 0};
        long[] numbers = {minaId != null ? minaId : 0L, landscape != null ? 1L : 0L,
                landscape != null ? landscape : 0L, portrait != null ? portrait : 0L};
        LiteAdsCore.sessionMerge(0, kinds, numbers, -1, null, null, sessionId, new int[1], new long[3]);
    }

    /** Revokes the snapshot of this game (and session, when one is named); another's stays. */
    public static void revokeSnapshot(String miniAppId, String sessionId) {
        // The launch's ad session ends with it, so its container's ad binding is stale from now on.
        LiteAdsCore.sessionRevokeFor(miniAppId, sessionId == null ? "" : sessionId, new int[1]);
        Snapshot snapshot = current;
        if (snapshot == null || !snapshot.miniAppId.equals(miniAppId)
                || (sessionId != null && !sessionId.equals(snapshot.sessionId))) {
            return;
        }
        current = null;
        NshAdsManager.bindSession(null, null);
    }

    /** Privacy consent withdrawn: no snapshot stays and the ad manager ends its attempts. */
    public static void clear() {
        current = null;
        NshAdsManager.bindSession(null, null);
        NshAdsManager.revokeAttempts();
        NshAdsManager.resetAdState();
    }
}
