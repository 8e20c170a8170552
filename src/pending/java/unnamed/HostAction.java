package unnamed;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;

import com.google.gson.Gson;
import com.taptap.game.launcher.bean.preload.PreloadLaunchResource;
import com.taptap.game.launcher.database.FullPackageDBInfo;
import com.taptap.game.launcher.database.PreloadLaunchDbInfo;
import com.taptap.game.launcher.database.ServerVersionDBInfo;
import com.taptap.game.launcher.database.TapMiniAppDbInfo;
import com.taptap.game.launcher.mode.DevelopLaunchMode;
import com.taptap.instantgame.capability.dependency.bean.LoadingUIBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;

/**
 * One Function1 whose behaviour is chosen by opcode. Each case casts receiver and the argument to
 * its own types, so a receiver that doesn't match its opcode fails with ClassCastException on
 * invoke.
 */
public final class HostAction implements Function1 {
    public final int opcode;
    public final Object receiver;

    /**
     * Always builds opcode 13; ownerTag is accepted but not stored.
     */
    public HostAction(Holder holder, OwnerTag ownerTag) {
        this.opcode = 13;
        this.receiver = holder;
    }

    @Override
    public Object invoke(Object obj) {

        switch (this.opcode) {
            case 0:
                // The collection itself prints as "(this Collection)", so a collection that
                // contains itself does not recurse without end.
                return obj == ((ListHolder) this.receiver) ? "(this Collection)" : String.valueOf(obj);
            case 1:
                return DevelopLaunchMode.applyLoadingState((GameLaunchTask) this.receiver, (LoadingUIBean) obj);
            case 2:
                ArrayList arrayList = (ArrayList) this.receiver;
                String it = (String) obj;
                Intrinsics.checkNotNullParameter(it, "it");
                arrayList.add(it);
                return Unit.INSTANCE;
            case 3:
                FileChooserHolder fileChooserHolder = (FileChooserHolder) this.receiver;
                Uri[] uriArr = (Uri[]) obj;
                // Delivers the chosen URIs at most once. The callback is cleared afterwards, so a
                // second call does nothing, and a null array is passed through as given.
                ValueCallback valueCallback = fileChooserHolder.callback;
                if (valueCallback != null) {
                    valueCallback.onReceiveValue(uriArr);
                }
                fileChooserHolder.callback = null;
                return Unit.INSTANCE;
            case 4:
                WebViewHost2 webViewHost2 = (WebViewHost2) this.receiver;
                WeakReference it2 = (WeakReference) obj;
                Intrinsics.checkNotNullParameter(it2, "it");
                // True for a cleared reference or one that points at this host.
                return Boolean.valueOf(it2.get() == null || it2.get() == webViewHost2);
            case 5:
                FullPackageDBInfo info = (FullPackageDBInfo) this.receiver;
                LauncherDbService runWithDBService = (LauncherDbService) obj;
                Intrinsics.checkNotNullParameter(runWithDBService, "$this$runWithDBService");
                // A failure from saveFullPackage is caught and logged, not thrown; the caller gets
                // it wrapped in the returned Result.
                Object outcome = Unit.INSTANCE;
                try {
                    runWithDBService.saveFullPackage(info);
                } catch (Throwable e) {
                    outcome = ResultKt.createFailure(e);
                }
                Throwable error = Result.exceptionOrNull(outcome);
                if (error != null) {
                    LogUtils.logError("saveFullPackageInfo error: ", error, AppLog.logger, "GameLauncherDB");
                }
                return new Result(outcome);
            case 6:
                ServerVersionDBInfo serverVersionDBInfo = (ServerVersionDBInfo) this.receiver;
                LauncherDbService runWithDBService2 = (LauncherDbService) obj;
                Intrinsics.checkNotNullParameter(runWithDBService2, "$this$runWithDBService");
                Object outcome2 = Unit.INSTANCE;
                try {
                    runWithDBService2.saveServerVersion(serverVersionDBInfo);
                } catch (Throwable e) {
                    outcome2 = ResultKt.createFailure(e);
                }
                Throwable error2 = Result.exceptionOrNull(outcome2);
                if (error2 != null) {
                    LogUtils.logError("insertServerVersion error: ", error2, AppLog.logger, "GameLauncherDB");
                }
                // Unlike cases 5 and 7, this returns Unit on success and null on failure instead
                // of a Result.
                return (Unit) (outcome2 instanceof ResultFailure ? null : outcome2);
            case 7:
                TapMiniAppDbInfo info2 = (TapMiniAppDbInfo) this.receiver;
                LauncherDbService runWithDBService3 = (LauncherDbService) obj;
                Object outcome3 = Unit.INSTANCE;
                try {
                    runWithDBService3.saveMiniApp(info2);
                } catch (Throwable e) {
                    outcome3 = ResultKt.createFailure(e);
                }
                Throwable error3 = Result.exceptionOrNull(outcome3);
                if (error3 != null) {
                    LogUtils.logError("saveMiniAppInfo error: ", error3, AppLog.logger, "GameLauncherDB");
                }
                return new Result(outcome3);
            case 8:
                SCELoadManager sCELoadManager = (SCELoadManager) this.receiver;
                String miniAppId = (String) obj;
                Intrinsics.checkNotNullParameter(miniAppId, "miniAppId");
                // Only names that pass isSafeName bump the counter and drop cache entries. The
                // coroutine below is launched either way.
                if (GameCacheUtils.isSafeName(miniAppId)) {
                    ConcurrentHashMap counters = (ConcurrentHashMap) sCELoadManager.counters;
                    DismissListener counterFactory = new DismissListener(7);
                    ((AtomicLong) counters.computeIfAbsent(miniAppId, new FunctionAdapter(1, counterFactory))).incrementAndGet();
                    // The trailing slash means "abc" clears "abc/x" but not "abcd/x".
                    String prefix = miniAppId + "/";
                    Iterator keyIterator = ((ConcurrentHashMap) sCELoadManager.cache).keySet().iterator();
                    while (keyIterator.hasNext()) {
                        if (StringReplacer.startsWith((String) keyIterator.next(), prefix, false)) {
                            keyIterator.remove();
                        }
                    }
                }
                CoroutineBuilders.launchCoroutine(TaskHolder.scope, null, new SuspendTask2(sCELoadManager, miniAppId, null, 2), 3);
                return Unit.INSTANCE;
            case 9:
                HostAction hostAction = (HostAction) this.receiver;
                String path = (String) obj;
                Intrinsics.checkNotNullParameter(path, "path");
                Set set = GameCacheUtils.reservedDirNames;
                String appId = null;
                String trimmed = StringOps.trim(path).toString();
                if (trimmed != null) {
                    // A blank path yields no id and no call.
                    if (trimmed.length() <= 0) {
                        trimmed = null;
                    }
                    if (trimmed != null) {
                        Iterable parts = (Iterable) StringOps.split(StringReplacer.startsWith(trimmed, "file://", false) ? StringOps.removePrefix(trimmed, "file://") : trimmed, new char[]{'/'});
                        ArrayList arrayList2 = new ArrayList();
                        for (Object part : parts) {
                            if (((String) part).length() > 0) {
                                arrayList2.add(part);
                            }
                        }
                        // index of the last "release" segment, -1 if there is none
                        int releaseIndex = -1;
                        ListIterator partIterator = arrayList2.listIterator(arrayList2.size());
                        while (partIterator.hasPrevious()) {
                            if (Intrinsics.areEqual((String) partIterator.previous(), "release")) {
                                // After previous(), nextIndex() is the index of the element just
                                // returned.
                                releaseIndex = partIterator.nextIndex();
                                break;
                            }
                        }
                        // "release" must not be the first segment and needs at least two segments
                        // after it.
                        if (releaseIndex > 0 && arrayList2.size() >= releaseIndex + 3) {
                            String candidate = (String) arrayList2.get(releaseIndex - 1);
                            // "instantgame" is never taken as an app id.
                            if (!Intrinsics.areEqual(candidate, "instantgame") && GameCacheUtils.isSafeName(candidate)) {
                                appId = candidate;
                            }
                        }
                    }
                }
                if (appId != null) {
                    hostAction.invoke(appId);
                }
                return Unit.INSTANCE;
            case 10:
                Bundle state = (Bundle) this.receiver;
                GameHost host = (GameHost) obj;
                Intrinsics.checkNotNullParameter(host, "host");
                host.restoreState(state);
                return Boolean.TRUE;
            case 11:
                DialogCallback2 dialogCallback2 = (DialogCallback2) this.receiver;
                Dialog dialog = (Dialog) obj;
                Object confirmResult;
                // A missing callback, a null answer or an exception thrown by onConfirm all count
                // as confirmed (true).
                if (dialogCallback2 != null) {
                    try {
                        confirmResult = dialogCallback2.onConfirm();
                    } catch (Throwable e) {
                        confirmResult = ResultKt.createFailure(e);
                    }
                } else {
                    confirmResult = null;
                }
                Boolean bool = (Boolean) (confirmResult instanceof ResultFailure ? null : confirmResult);
                return Boolean.valueOf(bool != null ? bool.booleanValue() : true);
            case 12:
                return ((MatchGroups) this.receiver).getGroup((Integer) obj);
            case 13:
                Holder holder = (Holder) this.receiver;
                holder.setResult(null);
                return Unit.INSTANCE;
            case 14:
                ConfirmCallback confirmCallback = (ConfirmCallback) this.receiver;
                boolean booleanValue = ((Boolean) obj).booleanValue();
                if (confirmCallback != null) {
                    confirmCallback.onResult(booleanValue);
                }
                return Unit.INSTANCE;
            case 15:
                PreloadDatabaseHolder preloadDatabaseHolder = (PreloadDatabaseHolder) this.receiver;
                DatabaseConnection connection = (DatabaseConnection) obj;

                // Reads every preload row. The statement is closed in finally even when a row
                // fails to parse.
                SqlStatement prepareStatement = connection.createSession("SELECT * FROM tap_mini_app_preload_launch_info");
                try {
                    SqlStatement from = prepareStatement;
                    int columnIndexOrThrow = FutureUtils.getColumnIndex(from, "miniAppId");
                    int columnIndexOrThrow2 = FutureUtils.getColumnIndex(from, "resource");
                    int columnIndexOrThrow3 = FutureUtils.getColumnIndex(from, "timestamp");
                    ArrayList arrayList3 = new ArrayList();
                    while (from.moveToNext()) {
                        String launchAppId = from.isNull(columnIndexOrThrow) ? null : from.getString(columnIndexOrThrow);
                        String string = from.isNull(columnIndexOrThrow2) ? null : from.getString(columnIndexOrThrow2);

                        BridgeAdapter bridgeAdapter = (BridgeAdapter) preloadDatabaseHolder.adapter;
                        // A NULL resource column fails this check and ends the whole read. An
                        // empty string gives a null resource instead.
                        Intrinsics.checkNotNullParameter(string, "preloadLaunchResourceString");
                        PreloadLaunchResource fromJsonUnchecked = string.length() == 0 ? null : (PreloadLaunchResource) ((Gson) bridgeAdapter.gson).fromJson(string, PreloadLaunchResource.class);
                        long timestamp = from.getLong(columnIndexOrThrow3);
                        PreloadLaunchDbInfo preloadLaunchDbInfo = new PreloadLaunchDbInfo(launchAppId, fromJsonUnchecked, timestamp);

                        arrayList3.add(preloadLaunchDbInfo);
                    }
                    return arrayList3;
                } finally {
                    prepareStatement.close();
                }
            case 16:
                ((DatabaseOwner) this.receiver).database = (SupportDatabase) obj;
                return Unit.INSTANCE;
            case 17:
                DatabaseBase databaseBase = (DatabaseBase) this.receiver;
                DatabaseConfig config = (DatabaseConfig) obj;
                Intrinsics.checkNotNullParameter(config, "config");
                return databaseBase.createOpenHelper(config);
            case 18:
                return ((Function0) this.receiver).invoke();
            case 19:
                return ((GameHandleLauncher) this.receiver).reporter.fetchValue((String) obj);
            default:
                WebglHostHandler handler = (WebglHostHandler) this.receiver;
                String it4 = (String) obj;
                Intrinsics.checkNotNullParameter(it4, "it");
                return handler.stateStore.fetchValue(it4);
        }
    }

    /**
     * Always builds opcode 11; the scope is not stored.
     */
    public HostAction(CoroutineScope coroutineScope2, DialogCallback2 dialogCallback2) {
        this.opcode = 11;
        this.receiver = dialogCallback2;
    }

    /**
     * The receiver must be of the type the chosen opcode's case casts to.
     */
    public HostAction(Object obj, int opcode) {
        this.opcode = opcode;
        this.receiver = obj;
    }
}
