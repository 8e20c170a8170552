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
 * kind selects the action and fixes the types of firstArg and secondArg. Kinds 1 to 4, 13 and 14
 * use obj directly. Every other kind treats obj as a connection, and any unlisted kind runs the
 * tap_mini_app query.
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
                case 1:
                    MediaUtils.launch(AuthoritativeRegistry.scope, null, new LaunchBridgeCoroutine(((ArrayList)this.firstArg), ((Map)this.secondArg), ((Map)obj), null, 2), 3);
                    return Unit.INSTANCE;
                case 2:
                    ((CoroutineContext2)this.firstArg).handler.removeCallbacks(((TaskRunnable)this.secondArg));
                    return Unit.INSTANCE;
                case 3: {
                    ContainerRegistry registry = (ContainerRegistry) this.firstArg;
                    Object key = this.secondArg;
                    long[] ids = (long[])obj;
                    Intrinsics.checkNotNullParameter(((Object)ids), "ids");
                    Long handle;
                    // The lookup and the removal each take the registry lock, but the native call
                    // runs without holding it. An unknown key returns (0, 0) without calling
                    // native code.
                    synchronized(registry) {
                        handle = (Long) registry.handles.get(key);
                    }

                    if(handle != null) {
                        long handleValue = handle;
                        // One-element out-parameter that receives the second count from the native
                        // call.
                        int[] invalidated = new int[1];
                        AdScope result = new AdScope(Integer.valueOf(LiteAdsCore.registryInvalidateContainer(handleValue, ids, invalidated)), Integer.valueOf(invalidated[0]));
                        synchronized(registry) {
                            registry.handles.remove(key);
                        }

                        return result;
                    }

                    return new AdScope(Integer.valueOf(0), Integer.valueOf(0));
                }
                case 4:
                    ((GameLaunchManager2)this.firstArg).post(new AdDispatch(15, ((GameLaunchManager2)this.firstArg), ((Job)this.secondArg)));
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
                    ((GameLaunchController)this.firstArg).replyError(message, ((NshHostReply)this.secondArg));
                    return Unit.INSTANCE;
                }
            }

            // Kinds not handled above require obj to be an r93.
            return this.invoke(((r93)obj));
        }
        catch(Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private Object invoke(r93 connection) {
        Object result;
        switch(this.kind) {
            case 0: {
                ((MiniAppDao)((AdSession2)this.firstArg).insertAdapter).insert(connection, ((FullPackageDBInfo)this.secondArg));
                return Unit.INSTANCE;
            }
            case 5: {
                ((EntityInserter)((ImmutableList)this.firstArg).insertAdapter).insert(connection, ((LocalPathDbInfo)this.secondArg));
                return Unit.INSTANCE;
            }
            case 6: {
                ((EntityInserter)((ImmutableList)this.firstArg).insertAdapter).insert(connection, ((ArrayList)this.secondArg));
                return Unit.INSTANCE;
            }
            case 7: {
                ((MiniAppDao)((LaunchPayload)this.firstArg).insertAdapter).insert(connection, ((ArrayList)this.secondArg));
                return Unit.INSTANCE;
            }
            case 8: {
                // Only the first row is read, and the result is null when no row matches.
                t93 statement = connection.k0("SELECT * FROM tap_mini_app_preload_launch_info WHERE miniAppId = ?");
                try {
                    String miniAppId = (String)this.secondArg;
                    // A null id is bound with b rather than n.
                    if(miniAppId == null) {
                        statement.b(1);
                    }
                    else {
                        statement.n(1, miniAppId);
                    }

                    int idIndex = ep3.x(statement, "miniAppId");
                    int resourceIndex = ep3.x(statement, "resource");
                    int timestampIndex = ep3.x(statement, "timestamp");
                    result = null;
                    if(statement.h0()) {
                        String id = statement.isNull(idIndex) ? null : statement.N(idIndex);
                        String resourceJson = statement.isNull(resourceIndex) ? null : statement.N(resourceIndex);
                        BridgeAdapter converter = (BridgeAdapter)((LaunchPayload)this.firstArg).converter;
                        // A null resource column throws here. An empty string leaves the resource
                        // null, but a row is still returned.
                        Intrinsics.checkNotNullParameter(resourceJson, "preloadLaunchResourceString");
                        if(resourceJson.length() != 0) {
                            result = ((Gson)converter.gson).fromJson(resourceJson, PreloadLaunchResource.class);
                        }

                        long timestamp = statement.getLong(timestampIndex);
                        result = new PreloadLaunchDbInfo(id, ((PreloadLaunchResource)result), timestamp);
                    }

                    return result;
                }
                finally {
                    statement.close();
                }
            }
            case 9: {
                ((EntityInserter)((CameraManagerBase)this.firstArg).insertAdapter).insert(connection, ((PrivacyDbInfo)this.secondArg));
                return Unit.INSTANCE;
            }
            case 10: {
                ((EntityInserter)((EditTextHelperInternal)this.firstArg).insertAdapter).insert(connection, ((ResourceDbInfo)this.secondArg));
                return Unit.INSTANCE;
            }
            case 11: {
                ((EntityInserter)((EditTextHelperInternal)this.firstArg).insertAdapter).insert(connection, ((ArrayList)this.secondArg));
                return Unit.INSTANCE;
            }
            case 12: {
                ((ScopeDatabaseHolder)this.firstArg).insertAdapter.insert(connection, ((ArrayList)this.secondArg));
                return Unit.INSTANCE;
            }
            case 15: {
                ((EntityInserter)((FpsMonitor)this.firstArg).insertAdapter).insert(connection, ((ServerVersionDBInfo)this.secondArg));
                return Unit.INSTANCE;
            }
            case 16: {
                return TapDBDurationCheckpointDao_Impl.runInsert(((TapDBDurationCheckpointDao_Impl)this.firstArg), ((TapDBDurationCheckpointEntity)this.secondArg), connection);
            }
            case 17: {
                return TapDBQueueDao_Impl.runInsert(((TapDBQueueDao_Impl)this.firstArg), ((TapDBQueueEntity)this.secondArg), connection);
            }
            case 18: {
                return TapDBRuntimeDao_Impl.runUpsert(((TapDBRuntimeDao_Impl)this.firstArg), ((TapDBRuntimeEntity)this.secondArg), connection);
            }
            default: {
                t93 statement = connection.k0("select * from tap_mini_app where miniAppId = ?");
                // The statement is closed in finally, including when reading fails.
                try {
                    String miniAppId = (String)this.secondArg;
                    if(miniAppId == null) {
                        statement.b(1);
                    }
                    else {
                        statement.n(1, miniAppId);
                    }

                    int idIndex = ep3.x(statement, "miniAppId");
                    int versionIdIndex = ep3.x(statement, "versionId");
                    int envIndex = ep3.x(statement, "env");
                    int versionNameIndex = ep3.x(statement, "versionName");
                    int dirIndex = ep3.x(statement, "dir");
                    int tapAppIdIndex = ep3.x(statement, "tapAppId");
                    int minRuntimeVersionIndex = ep3.x(statement, "minRuntimeVersion");
                    int packageIdIndex = ep3.x(statement, "packageId");
                    int gameTypeIndex = ep3.x(statement, "gameType");
                    int orientationIndex = ep3.x(statement, "orientation");
                    int gameInfoIndex = ep3.x(statement, "gameInfo");
                    int sceEngineTypeIndex = ep3.x(statement, "sceEngineType");
                    ArrayList list = new ArrayList();
                    while(statement.h0()) {
                        String id = statement.isNull(idIndex) ? null : statement.N(idIndex);
                        // Stored as a long and narrowed to int, so out-of-range values wrap. For
                        // example, 4294967297 becomes 1.
                        int versionId = (int)statement.getLong(versionIdIndex);
                        String env = statement.isNull(envIndex) ? null : statement.N(envIndex);
                        String versionName = statement.isNull(versionNameIndex) ? null : statement.N(versionNameIndex);
                        String dir = statement.isNull(dirIndex) ? null : statement.N(dirIndex);
                        String tapAppId = statement.isNull(tapAppIdIndex) ? null : statement.N(tapAppIdIndex);
                        String minRuntimeVersion = statement.isNull(minRuntimeVersionIndex) ? null : statement.N(minRuntimeVersionIndex);
                        int packageId = (int)statement.getLong(packageIdIndex);
                        String gameType = statement.isNull(gameTypeIndex) ? null : statement.N(gameTypeIndex);
                        String orientation = statement.isNull(orientationIndex) ? null : statement.N(orientationIndex);
                        String gameInfoJson = statement.isNull(gameInfoIndex) ? null : statement.N(gameInfoIndex);
                        // The converter receives null when the column is null.
                        GameInfo gameInfo = ((BridgeAdapter)((KeyTracker)this.firstArg).converter).parseGameInfo(gameInfoJson);
                        String sceEngineType = statement.isNull(sceEngineTypeIndex) ? null : statement.N(sceEngineTypeIndex);
                        list.add(new TapMiniAppDbInfo(id, versionId, env, versionName, dir, tapAppId, minRuntimeVersion, packageId, gameType, orientation, gameInfo, sceEngineType));
                    }

                    // Every matching row is mapped, and the list is empty when none match.
                    return list;
                }
                finally {
                    statement.close();
                }
            }
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
