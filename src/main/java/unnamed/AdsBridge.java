package unnamed;

import android.content.Context;
import android.os.Trace;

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
        NshAdsManager.bindSession(sessionId, adsToken);
    }

    /** Revokes the snapshot of this game (and session, when one is named); another's stays. */
    public static void revokeSnapshot(String miniAppId, String sessionId) {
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
