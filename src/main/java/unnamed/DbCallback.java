package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.melritec.nsh.NshHostReply;
import com.taptap.game.launcher.bean.preload.PreloadLaunchResource;
import com.taptap.game.launcher.database.FullPackageDBInfo;
import com.taptap.game.launcher.database.GameInfo;
import com.taptap.game.launcher.database.PreloadLaunchDbInfo;
import com.taptap.game.launcher.database.ServerVersionDBInfo;
import com.taptap.game.launcher.database.TapMiniAppDbInfo;
import com.taptap.game.launcher.engine.instant.offline.database.LocalPathDbInfo;
import com.taptap.game.launcher.engine.instant.offline.database.ResourceDbInfo;
import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBDurationCheckpointDao_Impl;
import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBDurationCheckpointEntity;
import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBQueueDao_Impl;
import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBQueueEntity;
import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBRuntimeDao_Impl;
import com.taptap.instantgame.capability.statistics.tapdb.db.TapDBRuntimeEntity;
import com.taptap.instantgame.sdk.runtime.database.privacy.PrivacyDbInfo;
import com.taptap.lite.ads.LiteAdsCore;
import com.taptap.lite.host.AccountBridge;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Job;

/**
 * kind selects the action and fixes the types of firstArg and secondArg: 4 posts a job's end to
 * the launch manager, 13 is the launch's age check, 14 rejects the launch's pending reply. The
 * first commit's other kinds (Room-generated database bodies the built DAOs run themselves, and
 * bodies on types that exist nowhere, none of them created) are left out (DROPPED-CASES.md).
 */
public final class DbCallback implements Function1 {
    public final int kind;
    public final Object secondArg;
    public final Object firstArg;

    public DbCallback(int kind, Object firstArg, Object secondArg) {
        this.kind = kind;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }
    @Override
    public Object invoke(Object obj) {
        // Checked exceptions are rethrown undeclared.
        try {
            switch(this.kind) {
                case 4:
                    ((HomeLaunchManager)this.firstArg).runOnMain(new AdDispatch(15, ((HomeLaunchManager)this.firstArg), ((Job)this.secondArg)));
                    return Unit.INSTANCE;
                case 13: {
                    GameLaunchController controller = (GameLaunchController)this.firstArg;
                    String gameId = (String)this.secondArg;
                    CallerInfo callToken = (CallerInfo)obj;
                    Intrinsics.checkNotNullParameter(callToken, "callToken");
                    HostSession session = controller.session;
                    // A released session throws before any profile is fetched.
                    if(session.getReleased()) {
                        throw LaunchCheckException.hostClosed();
                    }

                    JSONObject profile = session.api.getCurrentUser(callToken);
                    String ageGroup;
                    // A null profile returns a null age group, with no certification check and no
                    // prefetch.
                    if(profile == null) {
                        ageGroup = null;
                    }
                    else {
                        ageGroup = AccountBridge.getAgeGroup(AccountBridge.toMap(profile));
                        // Any age group other than "adult" or "minor" throws code 1 with
                        // "certify".
                        if(!"adult".equals(ageGroup) && !"minor".equals(ageGroup)) {
                            throw new LaunchCheckException("\u9700\u8981\u5148\u5b8c\u6210\u5b9e\u540d\u8ba4\u8bc1", 1, "certify");
                        }

                        // Prefetch runs only for a non-empty gameId that equals the current game's
                        // appId while the session is open.
                        if(!gameId.isEmpty()) {
                            AuthCredential game = session.currentGame();
                            if(!session.getReleased() && gameId.equals(game.gameId)) {
                                long elapsedRealtime = SystemClock.elapsedRealtime();
                                // The task runs synchronously, so the stored future is already
                                // complete.
                                FutureTask task = new FutureTask<>(new ProfileTask(profile, 3));
                                task.run();
                                // Replace the pending prefetch of this game with the newest result
                                synchronized(session.lock) {
                                    // released is checked again under the lock. The previous pending
                                    // future is cancelled without interrupt and removed from
                                    // pendingFutures. The new task is stored only as
                                    // prefetchedCheck.
                                    if(!session.getReleased()) {
                                        TimedPair pending = session.prefetchedCheck;
                                        if(pending != null) {
                                            ((Future) pending.second).cancel(false);
                                            session.pendingFutures.remove((Future) pending.second);
                                        }

                                        session.prefetchedCheck = new TimedPair(gameId, task, elapsedRealtime);
                                    }
                                }
                            }
                        }
                    }

                    return ageGroup;
                }
                case 14: {
                    String message = (String)obj;
                    Intrinsics.checkNotNullParameter(message, "message");
                    ((GameLaunchController)this.firstArg).rejectPendingReply(message, ((NshHostReply)this.secondArg));
                    return Unit.INSTANCE;
                }
            }

            // The other kinds of the first commit are left out (DROPPED-CASES.md).
            throw new IllegalStateException("unknown kind " + this.kind);
        }
        catch(Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
