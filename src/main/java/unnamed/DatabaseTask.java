/*
 * Runs one small database, logging or callback job chosen by kind, applied to whatever object
 * invoke receives and keyed by the single string arg. The SQL branches prepare a statement on the
 * given SQLiteConnection and bind arg to its only placeholder. Each then either deletes the
 * matching rows or maps the first matching row into a db info object. The service branches call
 * IMiniAppDbService and capture any throwable as a failure value, which they log and then turn
 * into null or wrap in a ResultWrapper. The remaining branches forward arg to a LiteGameCallback,
 * log a download cancellation cause, call the ads registry or combine arg with an input string.
 * Fields are final and set once, so an instance holds no changing state. A throwable escaping
 * invoke is rethrown as is.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import com.taptap.game.launcher.database.PreloadLaunchDbInfo;
import com.taptap.game.launcher.database.ServerVersionDBInfo;
import com.taptap.game.launcher.database.TapMiniAppDbInfo;
import com.taptap.game.launcher.engine.instant.offline.database.LocalPathDbInfo;
import com.taptap.game.launcher.engine.instant.offline.database.ResourceDbInfo;
import com.taptap.instantgame.sdk.runtime.database.privacy.PrivacyDbInfo;
import com.taptap.instantgame.sdk.runtime.database.scope.ScopeDbInfo;
import com.taptap.lite.ads.LiteAdsCore;

import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.Result.Failure;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class DatabaseTask implements Function1 {

    /**
     * Selects the branch of invoke; only values 0 to 24 do work, and any other value falls to the
     * default branch and returns null.
     */
    public final int kind;
    /**
     * Key passed to the chosen branch: a SQL parameter, a service argument, a callback argument, a
     * log fragment or a string operand. A null value binds SQL NULL, and `col = NULL` matches no
     * row in SQL.
     */
    public final String arg;

    public DatabaseTask(String arg, int kind) {
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final Object invoke(Object input) {
        // One handler around the whole switch, so every throwable from any branch reaches
        // sneakyThrow unchanged.
        try {
            switch (kind) {
                case 0: {
                    // Deletes every full_package row whose miniAppId equals arg; the finally block
                    // closes the statement even when step throws.
                    SQLiteStatement query = ((SQLiteConnection) input).prepare("DELETE FROM full_package WHERE miniAppId = ?");
                    SQLiteStatement statement = query;
                    try {
                        // Placeholder indexes are 1-based, so 1 is the single "?" in the query.
                        if (arg == null) statement.bindNull(1); else statement.bindText(1, arg);
                        statement.step();
                    } finally { statement.close(); }
                    return Unit.INSTANCE;
                }
                case 1: {
                    // Any throwable from the service is turned into a failure value rather than
                    // thrown; exceptionOf pulls it back out for logging. The caller gets null both
                    // when the service returns null and when it fails.
                    IMiniAppDbService service = (IMiniAppDbService) input;
                    Intrinsics.checkNotNullParameter(service, "$this$runWithDBService");
                    Object result;
                    try { result = service.getFullPackages(arg); } catch (Throwable th) { result = ResultKt.createFailure(th); }
                    Throwable e = ResultWrapper.exceptionOf(result);
                    if (e != null) AtomicHelpers.logErrorWithMessage("loadMiniAppInfoByMiniAppId error: ", e, ContainerLog.logger, "GameLauncherDB");
                    return (List) (result instanceof Failure ? null : result);
                }
                case 2: {
                    IMiniAppDbService service = (IMiniAppDbService) input;
                    Intrinsics.checkNotNullParameter(service, "$this$runWithDBService");
                    Object result;
                    // Unlike the branches that return null on failure, this returns a
                    // ResultWrapper holding Unit or the failure, so the caller can tell the two
                    // apart.
                    try { service.touchPackage(arg); result = Unit.INSTANCE; } catch (Throwable th) { result = ResultKt.createFailure(th); }
                    Throwable e = ResultWrapper.exceptionOf(result);
                    if (e != null) AtomicHelpers.logErrorWithMessage("deleteMiniAppInfoByMiniAppId error: ", e, ContainerLog.logger, "GameLauncherDB");
                    return new ResultWrapper(result);
                }
                case 3: {
                    IMiniAppDbService service = (IMiniAppDbService) input;
                    Intrinsics.checkNotNullParameter(service, "$this$runWithDBService");
                    // Stays null when the service returns no list, so a null list gives a null
                    // result without any log entry.
                    Object typed = null;
                    try {
                        List list2 = service.getAllPreloadLaunchInfos();
                        if (list2 != null) {
                            Iterator<?> i = ((Iterable<?>) list2).iterator();
                            ArrayList<Object> filtered = new ArrayList<>();
                            while (i.hasNext()) { Object item = i.next();
                                // areEqual is null-safe, so a null arg keeps only items whose game
                                // type is also null. Example: types "a", "b", "a" with arg "a"
                                // keep the first and third items. An element that is not a
                                // TapMiniAppDbInfo throws ClassCastException, which is captured as
                                // a failure.
                                if (Intrinsics.areEqual(((TapMiniAppDbInfo) item).getGameType(), arg))
                                    filtered.add(item);
                            }
                            typed = filtered;
                        }
                    } catch (Throwable th) { typed = ResultKt.createFailure(th); }
                    Throwable e = ResultWrapper.exceptionOf(typed);
                    if (e != null) AtomicHelpers.logErrorWithMessage("loadMiniAppInfoByGameType error: ", e, ContainerLog.logger, "GameLauncherDB");
                    return (List) (typed instanceof Failure ? null : typed);
                }
                case 4: {
                    IMiniAppDbService service = (IMiniAppDbService) input;
                    Intrinsics.checkNotNullParameter(service, "$this$runWithDBService");
                    Object result;
                    // Returns Unit on success and null on failure.
                    try { service.deleteMiniApp(arg); result = Unit.INSTANCE; } catch (Throwable th) { result = ResultKt.createFailure(th); }
                    Throwable e = ResultWrapper.exceptionOf(result);
                    if (e != null) AtomicHelpers.logErrorWithMessage("insertServerVersion error: ", e, ContainerLog.logger, "GameLauncherDB");
                    return (Unit) (result instanceof Failure ? null : result);
                }
                case 5: {
                    IMiniAppDbService service = (IMiniAppDbService) input;
                    Intrinsics.checkNotNullParameter(service, "$this$runWithDBService");
                    Object result;
                    // Wraps Unit or the failure so the caller can inspect the outcome.
                    try { service.deleteByPackage(arg); result = Unit.INSTANCE; } catch (Throwable th) { result = ResultKt.createFailure(th); }
                    Throwable e = ResultWrapper.exceptionOf(result);
                    if (e != null) AtomicHelpers.logErrorWithMessage("deletePreloadLaunchByMiniAppId error: ", e, ContainerLog.logger, "GameLauncherDB");
                    return new ResultWrapper(result);
                }
                case 6: {
                    IMiniAppDbService service = (IMiniAppDbService) input;
                    Intrinsics.checkNotNullParameter(service, "$this$runWithDBService");
                    Object result;
                    // Null on failure or when no row exists; the caller cannot tell these apart.
                    try { result = service.getPreloadLaunchInfo(arg); } catch (Throwable th) { result = ResultKt.createFailure(th); }
                    Throwable e = ResultWrapper.exceptionOf(result);
                    if (e != null) AtomicHelpers.logErrorWithMessage("loadPreloadLaunch error: ", e, ContainerLog.logger, "GameLauncherDB");
                    return (PreloadLaunchDbInfo) (result instanceof Failure ? null : result);
                }
                case 7: {
                    IMiniAppDbService service = (IMiniAppDbService) input;
                    Intrinsics.checkNotNullParameter(service, "$this$runWithDBService");
                    Object result;
                    try { result = service.getServerVersion(arg); } catch (Throwable th) { result = ResultKt.createFailure(th); }
                    Throwable e = ResultWrapper.exceptionOf(result);
                    if (e != null) AtomicHelpers.logErrorWithMessage("getServerVersion error: ", e, ContainerLog.logger, "GameLauncherDB");
                    return (ServerVersionDBInfo) (result instanceof Failure ? null : result);
                }
                case 8: {
                    IMiniAppDbService service = (IMiniAppDbService) input;
                    Intrinsics.checkNotNullParameter(service, "$this$runWithDBService");
                    Object result;
                    // Failure is kept in the ResultWrapper as well as logged.
                    try { service.deletePreloadLaunchInfo(arg); result = Unit.INSTANCE; } catch (Throwable th) { result = ResultKt.createFailure(th); }
                    Throwable e = ResultWrapper.exceptionOf(result);
                    if (e != null) AtomicHelpers.logErrorWithMessage("deleteFullPack error: ", e, ContainerLog.logger, "GameLauncherDB");
                    return new ResultWrapper(result);
                }
                case 9: {
                    // Input here is the id array rather than a connection or service.
                    long[] ids = (long[]) input;
                    Intrinsics.checkNotNullParameter(ids, "ids");
                    // One-slot array used as an out parameter. registryInvalidateOwner may write a
                    // second value into it, and the slot stays 0 if the call never writes it.
                    int[] handle = new int[1];
                    Integer id = LiteAdsCore.registryInvalidateOwner(arg, ids, handle);
                    Integer out1 = handle[0];
                    // Pairs the returned id, which may be null, with the value left in the out
                    // slot.
                    return new Pair(id, out1);
                }
                case 10: {
                    // Looks up the path for an md5. Only the first matching row is read, and null
                    // means no row matched.
                    SQLiteStatement query = ((SQLiteConnection) input).prepare("SELECT * FROM mini_game_md5_to_path WHERE md5 = ?");
                    SQLiteStatement statement = query;
                    try {
                        if (arg == null) statement.bindNull(1); else statement.bindText(1, arg);
                        // Columns are resolved by name, so the mapping does not depend on the
                        // table's column order.
                        int colMd5 = SQLiteStatementUtil.getColumnIndex(statement, "md5"); int colPath = SQLiteStatementUtil.getColumnIndex(statement, "path");
                        if (statement.step()) { LocalPathDbInfo info = new LocalPathDbInfo(statement.isNull(colMd5) ? null : statement.getText(colMd5),
                                                         statement.isNull(colPath) ? null : statement.getText(colPath)); return info; }
                        return null;
                    } finally { statement.close(); }
                }
                case 11: {
                    // Rejects a null callback before forwarding arg to onStarted.
                    Intrinsics.checkNotNullParameter((LiteGameCallback) input, "it");
                    ((LiteGameCallback) input).onStarted(arg);
                    return Unit.INSTANCE;
                }
                case 12: {
                    // Forwards arg to onFailure after the null check.
                    Intrinsics.checkNotNullParameter((LiteGameCallback) input, "it");
                    ((LiteGameCallback) input).onFailure(arg);
                    return Unit.INSTANCE;
                }
                case 13: {
                    // Forwards arg to onSuccess after the null check.
                    Intrinsics.checkNotNullParameter((LiteGameCallback) input, "it");
                    ((LiteGameCallback) input).onSuccess(arg);
                    return Unit.INSTANCE;
                }
                case 14: {
                    // Removes every preload launch row for the mini app in arg; the statement is
                    // closed in finally.
                    SQLiteStatement query = ((SQLiteConnection) input).prepare("DELETE FROM tap_mini_app_preload_launch_info WHERE miniAppId = ?");
                    SQLiteStatement statement = query;
                    try {
                        if (arg == null) statement.bindNull(1); else statement.bindText(1, arg);
                        statement.step();
                    } finally { statement.close(); }
                    return Unit.INSTANCE;
                }
                case 15: {
                    // Reads one privacy row; text columns become null when SQL NULL.
                    SQLiteStatement query = ((SQLiteConnection) input).prepare("select * from mini_app_privacy where miniAppId = ?");
                    SQLiteStatement statement = query;
                    try {
                        if (arg == null) statement.bindNull(1); else statement.bindText(1, arg);
                        int colMaid = SQLiteStatementUtil.getColumnIndex(statement, "miniAppId"); int colPid = SQLiteStatementUtil.getColumnIndex(statement, "privacyId");
                        int colWx = SQLiteStatementUtil.getColumnIndex(statement, "wxPrivacyStatus"); int colUs = SQLiteStatementUtil.getColumnIndex(statement, "userStatus");
                        int colJs = SQLiteStatementUtil.getColumnIndex(statement, "jsonStr");
                        // Integer columns are read without isNull checks and narrowed to int. The
                        // narrowing keeps the low 32 bits, so a stored 4294967297 reads as 1.
                        if (statement.step()) { PrivacyDbInfo info = new PrivacyDbInfo(statement.isNull(colMaid) ? null : statement.getText(colMaid),
                                                        (int) statement.getLong(colPid), (int) statement.getLong(colWx), (int) statement.getLong(colUs),
                                                        statement.isNull(colJs) ? null : statement.getText(colJs)); return info; }
                        return null;
                    } finally { statement.close(); }
                }
                case 16: {
                    // Input is the cancellation cause; its message may be null and is concatenated
                    // as given.
                    Throwable e = (Throwable) input;
                    Intrinsics.checkNotNullParameter(e, "cause");
                    LogChannel logger = ContainerLog.logger; String msg = e.getMessage();
                    // The line names arg as the download and adds a stage text; only that stage
                    // text differs across kinds 16 to 19.
                    logger.e("RemoteLauncherUtil", CommonUtils.concatFour("download ", arg, ": fail cancel\uff0c", msg));
                    return Unit.INSTANCE;
                }
                case 17: {
                    Throwable e = (Throwable) input;
                    Intrinsics.checkNotNullParameter(e, "cause");
                    LogChannel logger = ContainerLog.logger; String msg = e.getMessage();
                    logger.e("RemoteLauncherUtil", CommonUtils.concatFour("download ", arg, ": install success cancel\uff0c", msg));
                    return Unit.INSTANCE;
                }
                case 18: {
                    Throwable e = (Throwable) input;
                    Intrinsics.checkNotNullParameter(e, "cause");
                    LogChannel logger = ContainerLog.logger; String msg = e.getMessage();
                    logger.e("RemoteLauncherUtil", CommonUtils.concatFour("download ", arg, ": install success cancel\uff0c", msg));
                    return Unit.INSTANCE;
                }
                case 19: {
                    Throwable e = (Throwable) input;
                    Intrinsics.checkNotNullParameter(e, "cause");
                    LogChannel logger = ContainerLog.logger; String msg = e.getMessage();
                    logger.e("RemoteLauncherUtil", CommonUtils.concatFour("download ", arg, ": install fail cancel\uff0c", msg));
                    return Unit.INSTANCE;
                }
                case 20: {
                    // Maps a url to its md5 and source type; the first matching row wins, and null
                    // means no row matched.
                    SQLiteStatement query = ((SQLiteConnection) input).prepare("SELECT * FROM mini_game_url_to_md5 WHERE url = ?");
                    SQLiteStatement statement = query;
                    try {
                        if (arg == null) statement.bindNull(1); else statement.bindText(1, arg);
                        int colUrl = SQLiteStatementUtil.getColumnIndex(statement, "url"); int colMd5 = SQLiteStatementUtil.getColumnIndex(statement, "md5");
                        int colType = SQLiteStatementUtil.getColumnIndex(statement, "sourceType");
                        if (statement.step()) { ResourceDbInfo info = new ResourceDbInfo(statement.isNull(colUrl) ? null : statement.getText(colUrl),
                                                  statement.isNull(colMd5) ? null : statement.getText(colMd5), (int) statement.getLong(colType)); return info; }
                        return null;
                    } finally { statement.close(); }
                }
                case 21: {
                    // Reads one scope row by name. status is narrowed from long to int, and reason
                    // becomes null when SQL NULL.
                    SQLiteStatement query = ((SQLiteConnection) input).prepare("select * from mini_app_scope where scopeName = ?");
                    SQLiteStatement statement = query;
                    try {
                        if (arg == null) statement.bindNull(1); else statement.bindText(1, arg);
                        int colSn = SQLiteStatementUtil.getColumnIndex(statement, "scopeName"); int colStatus = SQLiteStatementUtil.getColumnIndex(statement, "status");
                        int colReason = SQLiteStatementUtil.getColumnIndex(statement, "reason");
                        if (statement.step()) { ScopeDbInfo info = new ScopeDbInfo(statement.isNull(colSn) ? null : statement.getText(colSn),
                                                  (int) statement.getLong(colStatus), statement.isNull(colReason) ? null : statement.getText(colReason)); return info; }
                        return null;
                    } finally { statement.close(); }
                }
                case 22: {
                    // Reads the stored server version for a mini app; versionId and packageId are
                    // narrowed to int.
                    SQLiteStatement query = ((SQLiteConnection) input).prepare("SELECT * FROM server_version WHERE miniAppId = ?");
                    SQLiteStatement statement = query;
                    try {
                        if (arg == null) statement.bindNull(1); else statement.bindText(1, arg);
                        int colMaid = SQLiteStatementUtil.getColumnIndex(statement, "miniAppId"); int colVer = SQLiteStatementUtil.getColumnIndex(statement, "versionId");
                        int colPack = SQLiteStatementUtil.getColumnIndex(statement, "packageId");
                        if (statement.step()) { ServerVersionDBInfo info = new ServerVersionDBInfo(statement.isNull(colMaid) ? null : statement.getText(colMaid),
                                                      (int) statement.getLong(colVer), (int) statement.getLong(colPack)); return info; }
                        return null;
                    } finally { statement.close(); }
                }
                case 23: {
                    // Deletes the server_version rows for arg; no result is read back from step.
                    SQLiteStatement query = ((SQLiteConnection) input).prepare("DELETE FROM server_version WHERE miniAppId = ?");
                    SQLiteStatement statement = query;
                    try {
                        if (arg == null) statement.bindNull(1); else statement.bindText(1, arg);
                        statement.step();
                    } finally { statement.close(); }
                    return Unit.INSTANCE;
                }
                case 24: {
                    // Input is a string to combine with arg; arg must be non-null here because its
                    // length is read.
                    String raw = (String) input;
                    String result;
                    Intrinsics.checkNotNullParameter(raw, "it");
                    // For blank input, the longer of the two strings wins and a tie keeps raw.
                    // Example: raw of two spaces and arg "abc" gives "abc", while raw of three
                    // spaces gives raw. Non-blank input is joined with arg by concatPair.
                    if (StringUtils.isBlank(raw)) { result = raw.length() < arg.length() ? arg : raw; }
                    else { result = MiscUtils.concatPair(arg, raw); }
                    return result;
                }
                default:
                    // every creator passes one of the kinds above
                    return null;
            }
        } catch (Throwable thrown) {
            // checked exceptions from the statement calls pass through unchanged
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows any throwable without wrapping it or declaring it. The cast to T is erased at
     * runtime, so a checked exception passes unchecked. The RuntimeException return type lets
     * callers write `throw sneakyThrow(x)`, which ends control flow for the compiler, but the
     * method never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
