/*
 * Builds and sends a download_network_detail APM event for one finished LauncherDownloadTask.
 * invoke makes a fresh copy through create, which stores the scope in source, then runs
 * invokeSuspend once with Unit. The body never suspends, so the whole report is built and sent
 * synchronously inside invoke. invokeSuspend reads the task's per-attempt records, adds the launch
 * fields of DownloadTrackBaseInfo and hands the JSON to HostTrackerLogUtils.sendApm. The only
 * constructor sets state to 0; any other state ends in IllegalStateException.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;

import com.taptap.instantgame.capability.dependency.utils.FileUtils;
import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function1;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlinx.coroutines.CoroutineScope;

/**
 * One class held two coroutine bodies, selected by state. State 0 sends a download network
 * report. State 1 (a bitmap transform posted back through a BitmapProcessor) is left out: that
 * processor exists nowhere and nothing creates the body (DROPPED-CASES.md).
 */
public final class DownloadReportContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Always 0, because the only constructor sets it; it picks the branch in create, invoke and
     * invokeSuspend.
     */
    public final int state;
    public final Object input;
    public final String $type;
    public final boolean $success;
    public final Object info;
    /**
     * Set by create to the value it is given, which invoke passes as the CoroutineScope; the
     * constructor leaves it null.
     */
    public Object source;

    public DownloadReportContinuation(LauncherDownloadTask item, String type, boolean success, DownloadTrackBaseInfo reportInfo, Continuation continuation) {
        // Arity 2 matches the two-argument invoke of Function2.
        super(2, continuation);
        state = 0;
        input = item;
        $type = type;
        $success = success;
        info = reportInfo;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        switch (state) {
            case 0: {
                LauncherDownloadTask item = (LauncherDownloadTask) this.input;
                DownloadTrackBaseInfo reportInfo = (DownloadTrackBaseInfo) this.info;
                // Each run works on a new instance carrying the same task, type, flag and info, so
                // the original instance can be invoked again.
                DownloadReportContinuation reportContinuation = new DownloadReportContinuation(item, $type, $success, reportInfo, continuation);
                reportContinuation.source = value;
                return reportContinuation;
            }
            default:
                throw new IllegalStateException("unknown body " + state);
        }
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        int state = this.state;
        CoroutineScope contextProvider = (CoroutineScope) scope;
        Continuation continuation = (Continuation) completion;
        switch (state) {
            case 0: {
                // Runs the body to completion right away and returns Unit rather than a suspension
                // marker, since invokeSuspend returns without suspending.
                DownloadReportContinuation reportContinuation = (DownloadReportContinuation) create(contextProvider, continuation);
                Unit unit = Unit.INSTANCE;
                reportContinuation.invokeSuspend(unit);
                return unit;
            }
            default: {
                // create throws for every state but 0, so this branch ends in
                // IllegalStateException before invokeSuspend is reached.
                DownloadReportContinuation reportContinuation = (DownloadReportContinuation) create(contextProvider, continuation);
                Unit unit = Unit.INSTANCE;
                reportContinuation.invokeSuspend(unit);
                return unit;
            }
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        int state = this.state;
        Unit unit = Unit.INSTANCE;
        Object infoObject = this.info;
        boolean success = this.$success;
        Object inputObject = this.input;
        String type = this.$type;
        switch (state) {
            case 0: {
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                // Rethrows if the resumed result is a failure; invoke passes Unit, so this passes.
                ResultKt.throwOnFailure(result);
                CoroutineScope contextProvider = (CoroutineScope) this.source;
                LauncherDownloadTask downloadRequest = (LauncherDownloadTask) inputObject;
                DownloadTrackBaseInfo reportInfo = (DownloadTrackBaseInfo) infoObject;
                try {
                    // The MD5 is taken of the final path when it is set, else of filePath; str is
                    // then reused below for record values.
                    String str = (String) downloadRequest.finalPath.get();
                    String fileMD5 = FileUtils.getFileMD5(str == null ? downloadRequest.filePath : str);
                    // End time, status code, response times and body size come only from the last record.
                    Map lastRecord = (Map) CollectionsKt.lastOrNull(downloadRequest.records());
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("md5", fileMD5);
                    jSONObject.put("resource_type", type);
                    jSONObject.put("url", downloadRequest.url);
                    List records = downloadRequest.records();
                    Map firstRecord = null;
                    // start_ts comes from the first record when there are two or more, from the
                    // only record when there is one, and is 0 with no records or no startTime.
                    // Example: records with startTime "100", then startTime "250" and endTime
                    // "900", give start_ts 100 and end_ts 900.
                    if (records.size() >= 2) {
                        firstRecord = (Map) CollectionsKt.first(records);
                    }
                    Map singleRecord = (Map) CollectionsKt.lastOrNull(records);
                    long startTs = 0;
                    if (firstRecord == null) {
                        if (singleRecord != null) {
                            String startTime = (String) singleRecord.get("startTime");
                            if (startTime != null) {
                                // A non-numeric value throws NumberFormatException, which is
                                // caught below, so no event is sent.
                                startTs = Long.parseLong(startTime);
                            }
                        }
                    } else {
                        String startTime = (String) firstRecord.get("startTime");

                        if (startTime != null) {
                            startTs = Long.parseLong(startTime);
                        }
                    }
                    jSONObject.put("start_ts", startTs);
                    jSONObject.put("end_ts", (lastRecord == null || (str = (String) lastRecord.get("endTime")) == null) ? 0L : Long.parseLong(str));
                    jSONObject.put("success", success);
                    // The last record's responseCode is parsed as an int, giving 0 when it is
                    // missing.
                    jSONObject.put("status_code", (lastRecord == null || (str = (String) lastRecord.get("responseCode")) == null) ? 0 : Integer.parseInt(str));
                    // Each network-phase field is computed by DownloadTasks.sumMapValues from
                    // every record, not just the last.
                    jSONObject.put("dns_ms", DownloadTasks.sumMapValues(downloadRequest.records(), "dnsDurationMS"));
                    jSONObject.put("tcp_ms", DownloadTasks.sumMapValues(downloadRequest.records(), "connect"));
                    jSONObject.put("ssl_ms", DownloadTasks.sumMapValues(downloadRequest.records(), "sslDurationMS"));
                    // request_send_ms adds the head and body results over the same records.
                    jSONObject.put("request_send_ms", DownloadTasks.sumMapValues(downloadRequest.records(), "requestHeadDurationMS") + DownloadTasks.sumMapValues(downloadRequest.records(), "requestBodyDurationMS"));
                    jSONObject.put("ttfb_ms", DownloadTasks.sumMapValues(downloadRequest.records(), "ttfbMS"));
                    // Receive time uses the last record only: header duration plus body duration,
                    // each 0 when missing. For example, "40" and "160" give 200.0.
                    float receiveMs = ((lastRecord == null || (str = (String) lastRecord.get("responseHeadDurationMS")) == null) ? 0.0f : Float.parseFloat(str)) + ((lastRecord == null || (str = (String) lastRecord.get("responseBodyDurationMS")) == null) ? 0.0f : Float.parseFloat(str));
                    jSONObject.put("response_recv_ms", new Float(receiveMs));
                    jSONObject.put("total_network_ms", DownloadTasks.sumMapValues(downloadRequest.records(), "totalDurationMS"));
                    Long bodySize = null;
                    if (lastRecord != null) {
                        String bodyBytes = (String) lastRecord.get("responseBodyBytes");
                        if (bodyBytes != null) {
                            bodySize = new Long(Long.parseLong(bodyBytes));
                        }
                    }
                    // Left null when the last record has no responseBodyBytes; org.json's put with
                    // a null value removes the key, so the field is then absent.
                    jSONObject.put("bytes_rsp_body", bodySize);
                    Number speed;
                    // A zero receive time yields Integer 0 instead of dividing by zero.
                    if (receiveMs > 0.0f) {
                        // The division of bits by 1024 is a long division, so it truncates before
                        // the float division by seconds. Example: 256000 bytes in 2000 ms gives
                        // 2048000 / 1024 = 2000, then 2000 / 2.0 = 1000.0 kbps.
                        float kbps = (bodySize != null ? bodySize.longValue() * 8 : 0L) / 1024 / (receiveMs / 1000);
                        speed = new Float(kbps);
                    } else {
                        speed = new Integer(0);
                    }
                    jSONObject.put("download_speed_kbps", speed);
                    Object cdnHit;
                    // Holds the record's string as is when present and Boolean false otherwise, so
                    // the JSON type of cdn_cache_hit varies.
                    if (lastRecord == null || (cdnHit = (String) lastRecord.get("aliCdnHitCache")) == null) {
                        cdnHit = Boolean.FALSE;
                    }
                    jSONObject.put("cdn_cache_hit", cdnHit);
                    jSONObject.put("mini_game_engine_type", "taptap");
                    // Each optional launch field is added only when non-null, while auto_test is
                    // always written.
                    String startEnvType = reportInfo.startEnvType;
                    if (startEnvType != null) {
                        jSONObject.put("start_env_type", startEnvType);
                    }
                    Number packageId = reportInfo.miniGamePackageId;
                    if (packageId != null) {
                        jSONObject.put("mini_game_package_id", packageId.intValue());
                    }
                    String sessionId = reportInfo.sessionId;
                    if (sessionId != null) {
                        jSONObject.put("session_id", sessionId);
                    }
                    Number versionId = reportInfo.miniGameVersionId;
                    if (versionId != null) {
                        jSONObject.put("mini_game_version_id", versionId.intValue());
                    }
                    String parentSessionId = reportInfo.pSessionId;
                    if (parentSessionId != null) {
                        jSONObject.put("p_session_id", parentSessionId);
                    }
                    String gameId = reportInfo.gameId;
                    if (gameId != null) {
                        jSONObject.put("game_id", gameId);
                    }
                    jSONObject.put("auto_test", reportInfo.autoTest);
                    String miniGameVersion = reportInfo.miniGameVersion;
                    if (miniGameVersion != null) {
                        jSONObject.put("mini_game_version", miniGameVersion);
                    }
                    String miniGameId = reportInfo.miniGameId;
                    if (miniGameId != null) {
                        jSONObject.put("mini_game_id", miniGameId);
                    }
                    // A constant, not read from reportInfo.
                    jSONObject.put("host_runtime_version", "2.19.0");
                    Boolean isDebug = reportInfo.isDebug;
                    if (isDebug != null) {
                        jSONObject.put("is_debug", isDebug.booleanValue());
                    }
                    Number downloadTaskCount = reportInfo.curDownloadCount;
                    if (downloadTaskCount != null) {
                        jSONObject.put("download_task_count", downloadTaskCount.intValue());
                    }
                    // Sends one event per run.
                    HostTrackerLogUtils.INSTANCE.sendApm("download_network_detail", jSONObject);
                } catch (Throwable th) {
                    // Any throwable from parsing, hashing or sending lands here. The failure value
                    // is not kept, so the event is dropped and Unit is still returned.
                    ResultKt.createFailure(th);
                }
                return unit;
            }
            default:
                throw new IllegalStateException("unknown body " + state);
        }
    }
}
