/*
 * Runs one of several deferred tasks chosen by kind, casting target and argument to the types that
 * branch expects. Kind 2 reads exit records through an AbnormalExitCollector, reports abnormal
 * exits of other processes through a bridge, reports remembered foreground processes that died
 * without a record, then prunes the collector's pending list and saves a checkpoint of the latest
 * handled exit time. Kinds 3 and 4 drive a one-click login session, either starting the auth page
 * and token request or ending the session. Kind 7 drops a binder token from a dispatcher and
 * refreshes it; the remaining kinds forward to an ad activity or a login callback, or throw.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.TotalCaptureResult;
import android.media.AudioDeviceInfo;
import android.media.AudioRouting;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.ArrayMap;
import android.view.Surface;
import android.view.View;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.tapsdk.tapad.internal.runtime.plugin.stub.BaseAdActivity;
import com.taptap.lite.host.AbnormalExitCollector;
import com.taptap.lite.host.AliyunOneClickLogin;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.IntFunction;
import java.util.function.Supplier;

import org.json.JSONObject;

/**
 * The three final fields are set once in the constructor, and run() decides what they mean from
 * kind alone, so a non-null target or argument of another type than its kind expects fails with a
 * ClassCastException when run.
 */
public final class CodeSwitchRunnable implements Runnable {
    /**
     * Selects the branch of run(); any value other than 2, 3, 4, 7, 10, 15, 16 and 26 makes run()
     * return without doing anything.
     */
    public final int kind;
    /**
     * Receiver of the task, for example an AbnormalExitCollector for kind 2 or a BaseAdActivity
     * for kinds 15 and 16.
     */
    public final Object target;
    /**
     * Second input, which may be null: kind 2 then returns at once and kind 26 maps it to
     * DISMISSED.
     */
    public final Object argument;

    /**
     * Stores the inputs without checking them; a type mismatch only shows when run() casts them.
     */
    public CodeSwitchRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Each case ends in a return or a throw, so no case falls through to the next.
     */
    @Override
    public final void run() {
        switch (this.kind) {
            // Every early return below comes before the pending list or the checkpoint is changed,
            // so a later run starts from the same point.
            case 2: {
                AbnormalExitCollector collector = (AbnormalExitCollector) this.target;
                NativeBridge bridge = (NativeBridge) this.argument;
                if (bridge == null) {
                    return;
                }
                // Every report sent below, from either reporting loop, goes through this wrapper's
                // sendExitReport.
                ExitReportBridge reporter = new ExitReportBridge(bridge);
                // The same closed or disposed check repeats inside both reporting loops, so a
                // shutdown during the scan ends them early.
                if (collector.closed || bridge.isDisposed()) {
                    return;
                }
                // Runs on every pass before the recording check, so it happens even when canRecord
                // then ends the run.
                collector.recoverPreviousSession();
                if (!collector.canRecord()) {
                    return;
                }
                // The checkpoint is loaded by this key and compared with the collector's key again
                // before saving, so a run without a key does nothing.
                String sessionId = collector.currentSessionKey();
                if (sessionId.isEmpty()) {
                    return;
                }
                // since is the stored checkpoint for this session; exit records at or before it
                // count as handled, and the saved checkpoint never moves below it.
                long since = collector.loadProcessedUntil(sessionId);
                ArrayList pending;
                long sessionStart;
                // The pending records and session start are copied under the lock, so the long
                // scan below works on a snapshot while other threads may change the collector.
                synchronized (collector.lock) {
                    pending = new ArrayList<>(collector.pendingRecords);
                    sessionStart = collector.sessionStartMs;
                }
                Set excluded;
                // Pids in this set are never classified, so their exits are skipped yet still
                // advance the checkpoint; a supplier that throws counts as no exclusions.
                try {
                    excluded = (Set) collector.fallbackSource.get();
                } catch (RuntimeException unused) {
                    excluded = Collections.emptySet();
                }
                // Kills the app recorded itself, read from perfDir; a SIGKILL of a secondary
                // process near one of them is not reported.
                ArrayList knownKills = AbnormalExitCollector.readIntentionalKills(collector.perfDir);
                Supplier exitInfoSupplier = collector.crashPidSupplier;
                IntFunction exitInfoByPid = collector.listFactory;
                int myPid = android.os.Process.myPid();
                String packageName = collector.packageName;
                String appVersion = collector.appVersion;
                String appBuild = collector.buildId;
                JSONObject sessionExtras = collector.nativeBuild;
                String sessionTag = collector.ledgerKey;
                // Pids of other processes that have an exit record; later used to tell which
                // remembered processes already have one.
                HashSet otherPids = new HashSet<>();
                // processedUntil starts at the checkpoint and only moves forward, to the time of
                // each record that was reported or skipped on purpose.
                long processedUntil = since;
                // With neither record source there is nothing to scan, and the checkpoint
                // candidate stays at since.
                if (exitInfoSupplier != null || exitInfoByPid != null) {
                    ArrayList records = new ArrayList<>();
                    long lastPackageChange = 0L;
                    boolean collected = false;
                    try {
                        // The duplicate key is pid, timestamp and reason, for example 1234:5000:2,
                        // so an exit returned by both the bulk and the per-pid query is kept once.
                        HashSet seenKeys = new HashSet<>();
                        List infos = exitInfoSupplier == null ? null : (List) exitInfoSupplier.get();
                        if (infos != null) {
                            for (Object info : infos) {
                                ExitInfoRecord record = (ExitInfoRecord) info;
                                if (record == null) {
                                    continue;
                                }
                                int pid = record.pid;
                                if (seenKeys.add(pid + ":" + record.timestamp + ":" + record.reason)) {
                                    records.add(record);
                                }
                                // Other pids go into otherPids even when their record was a
                                // duplicate.
                                if (pid != myPid) {
                                    otherPids.add(pid);
                                }
                            }
                        }
                        // ask for the exit records of remembered processes that the bulk query missed
                        if (exitInfoByPid != null && !pending.isEmpty()) {
                            // queriedPids makes each pid queried at most once, even when several
                            // pending records share it.
                            HashSet queriedPids = new HashSet<>();
                            for (Object entry : pending) {
                                SessionRecord process = (SessionRecord) entry;
                                if (process == null) {
                                    continue;
                                }
                                int pid = process.pid;
                                // Skips non-positive pids, this process, and pids the bulk query
                                // already returned.
                                if (pid <= 0 || pid == myPid || otherPids.contains(pid) || !queriedPids.add(pid)) {
                                    continue;
                                }
                                List pidInfos = (List) exitInfoByPid.apply(pid);
                                if (pidInfos == null) {
                                    continue;
                                }
                                for (Object info : pidInfos) {
                                    ExitInfoRecord record = (ExitInfoRecord) info;
                                    if (record == null) {
                                        continue;
                                    }
                                    int recordPid = record.pid;
                                    if (seenKeys.add(recordPid + ":" + record.timestamp + ":" + record.reason)) {
                                        records.add(record);
                                    }
                                    if (recordPid != myPid) {
                                        otherPids.add(recordPid);
                                    }
                                }
                            }
                        }
                        if (!records.isEmpty()) {
                            // Sorted by the long key from LongExtractor(0), so the reporting loop
                            // advances processedUntil in that order and stops at the first failed
                            // send.
                            records.sort(Comparator.comparingLong(new LongExtractor(0)));
                            for (Object item : records) {
                                ExitInfoRecord record = (ExitInfoRecord) item;
                                if (record == null) {
                                    continue;
                                }
                                int pid = record.pid;
                                if (pid != myPid) {
                                    otherPids.add(pid);
                                }
                                // lastPackageChange becomes the latest timestamp among reason 15
                                // records; session data is only attached to exits after it.
                                if (record.reason == 15 && record.timestamp > lastPackageChange) {
                                    lastPackageChange = record.timestamp;
                                }
                            }
                        }
                        // Set only when every step above finished; any Throwable leaves it false,
                        // and then no record is reported.
                        collected = true;
                    } catch (Throwable t) {
                        // the previous checkpoint stays when the exit records can't be read
                    }
                    if (collected && !records.isEmpty()) {
                        for (Object item : records) {
                            try {
                                ExitInfoRecord record = (ExitInfoRecord) item;
                                if (collector.closed || bridge.isDisposed()) {
                                    break;
                                }
                                if (record == null) {
                                    continue;
                                }
                                int pid = record.pid;
                                if (pid == myPid) {
                                    continue;
                                }
                                long time = record.timestamp;
                                // Records at or before the stored checkpoint were handled by an
                                // earlier run.
                                if (time <= since) {
                                    continue;
                                }
                                // Only records labeled main are matched with a remembered process
                                // of the same pid; all others keep process null.
                                String processLabel = ExitReports.processLabel(packageName, record.processName);
                                SessionRecord process = null;
                                if ("main".equals(processLabel)) {
                                    for (Object entry : pending) {
                                        SessionRecord candidate = (SessionRecord) entry;
                                        if (candidate != null && candidate.pid == pid) {
                                            process = candidate;
                                            break;
                                        }
                                    }
                                }
                                int importance;
                                // A remembered foreground main process that neither exited cleanly
                                // nor crashed is treated as importance 100 even when the record
                                // says 400 or more, so a plain SIGKILL of it still counts as
                                // signal below.
                                if (process != null && process.foreground && !process.cleanExit && !process.crashed
                                        && record.importance >= 400) {
                                    importance = 100;
                                } else {
                                    importance = record.importance;
                                }
                                int reason = record.reason;
                                int status = record.status;
                                // a SIGKILL of a secondary process close to a kill the app recorded itself
                                if (!knownKills.isEmpty() && !"main".equals(processLabel) && pid > 0 && time > 0L
                                        && reason == 2 && status == 9) {
                                    // Worked window: a recorded kill at wallMs 10000 accepts exit
                                    // times from 5000 to 70000; the lower bound is kept at least 1
                                    // and the upper bound is capped at Long.MAX_VALUE instead of
                                    // overflowing.
                                    boolean ownKill = false;
                                    for (Object entry : knownKills) {
                                        ChildKillRecord kill = (ChildKillRecord) entry;
                                        if (kill != null) {
                                            long killTime = kill.wallMs;
                                            if (kill.pid == pid && killTime > 0L
                                                    && time >= Math.max(1L, killTime - 5000L)
                                                    && time <= (killTime > Long.MAX_VALUE - 60000L ? Long.MAX_VALUE
                                                    : killTime + 60000L)) {
                                                ownKill = true;
                                                break;
                                            }
                                        }
                                    }
                                    // An exit matching one of the app's own kills is not reported
                                    // but still moves the checkpoint past it.
                                    if (ownKill) {
                                        if (time > processedUntil) {
                                            processedUntil = time;
                                        }
                                        continue;
                                    }
                                }
                                String type = null;
                                // Reason 2 with a positive status counts as signal when importance
                                // is below 400 or the status is one of the listed values; reason 3
                                // counts as lmk only below 400; reasons 6 and 9 always count;
                                // anything else leaves type null.
                                if (excluded == null || !excluded.contains(pid)) {
                                    if (reason == 2) {
                                        if (status > 0 && (importance < 400 || status == 4 || status == 5
                                                || status == 6 || status == 7 || status == 8 || status == 11
                                                || status == 16 || status == 24 || status == 25 || status == 31)) {
                                            type = "signal";
                                        }
                                    } else if (reason == 3) {
                                        if (importance < 400) {
                                            type = "lmk";
                                        }
                                    } else if (reason == 6) {
                                        type = "anr";
                                    } else if (reason == 9) {
                                        type = "excessive_resource";
                                    }
                                }
                                // Unclassified exits are dropped but advance the checkpoint, so a
                                // later run does not look at them again.
                                if (type == null) {
                                    if (time > processedUntil) {
                                        processedUntil = time;
                                    }
                                    continue;
                                }
                                // Maps importance to a coarse label; for example 125 and 300 both
                                // become service, and any value not listed becomes other.
                                String importanceLabel;
                                if (importance == 100) {
                                    importanceLabel = "foreground";
                                } else if (importance == 125 || importance == 300) {
                                    importanceLabel = "service";
                                } else if (importance == 200) {
                                    importanceLabel = "visible";
                                } else if (importance == 400 || importance == 500) {
                                    importanceLabel = "cached";
                                } else {
                                    importanceLabel = "other";
                                }
                                // Memory values outside 1 to 67108864 are reported as -1.
                                long pss = record.pss;
                                if (pss <= 0L || pss > 67108864L) {
                                    pss = -1L;
                                }
                                long rss = record.rss;
                                rss = rss > 0L && rss <= 67108864L ? rss : -1L;
                                String trace = "";
                                // Only reason 6 records get a trace; try-with-resources closes the
                                // ApplicationExitInfo trace stream, and any read failure leaves
                                // the trace empty.
                                if (reason == 6) {
                                    try (InputStream in = ((ApplicationExitInfo) record.info).getTraceInputStream()) {
                                        trace = ExitReports.readTrace(in);
                                    } catch (IOException | RuntimeException e) {
                                        trace = "";
                                    }
                                }
                                // A key that fails KEY_PATTERN means the record is skipped yet
                                // counts as handled for the checkpoint.
                                String key = "aei:" + pid + ":" + time + ":" + reason;
                                if (!ExitReports.KEY_PATTERN.matcher(key).matches()) {
                                    if (time > processedUntil) {
                                        processedUntil = time;
                                    }
                                    continue;
                                }
                                // detail holds reason and status, for example reason 2 with status
                                // 9 gives r2_s9.
                                String detail = "r" + reason + "_s" + status;
                                // The report is filed under the remembered process's consent id
                                // when it has one, otherwise under the current session key.
                                String recordSession = process != null && !process.consentId.isEmpty()
                                        ? process.consentId : sessionId;
                                // session data only belongs to exits of the last session after the last package change
                                boolean attachSession = process == null && sessionTag != null && !sessionTag.isEmpty()
                                        && sessionStart > 0L && sessionStart < Long.MAX_VALUE
                                        && time >= sessionStart && time > lastPackageChange;
                                // Version, build and extras go into the report only when
                                // attachSession holds; otherwise null is passed for all three, and
                                // a null report is skipped as handled.
                                JSONObject report = AbnormalExitCollector.buildExitEvent(key, processLabel, type, time,
                                        importanceLabel, pss, rss, status, detail, trace, process,
                                        attachSession ? appVersion : null, attachSession ? appBuild : null,
                                        attachSession ? sessionExtras : null);
                                if (report == null) {
                                    if (time > processedUntil) {
                                        processedUntil = time;
                                    }
                                    continue;
                                }
                                // Results 1 and -1 count as handled and advance the checkpoint;
                                // any other result ends the loop, leaving processedUntil where the
                                // earlier records put it.
                                int result = reporter.sendExitReport(key, time, recordSession, report);
                                if (result != 1 && result != -1) {
                                    break;
                                }
                                if (time > processedUntil) {
                                    processedUntil = time;
                                }
                            } catch (Throwable t) {
                                break;
                            }
                        }
                    }
                }
                // The scanned pids and the checkpoint candidate are read back from ScanResult; max
                // never falls below since.
                ScanResult scan = new ScanResult(otherPids, processedUntil, 0);
                HashSet scannedPids = (HashSet) scan.pids;
                long max = Math.max(since, scan.processedUntil);
                int sdkInt = collector.sdkVersion;
                // apiTag is built from api, the SDK level and a suffix, _no_aei below API 30 where
                // ApplicationExitInfo does not exist and _aei_miss from 30 on; it stays null when
                // sdkVersion is 0 or less.
                String apiTag = null;
                if (sdkInt > 0) {
                    apiTag = StringBuilders.appendAndBuild(collector.sdkVersion, sdkInt < 30 ? "_no_aei" : "_aei_miss",
                            new StringBuilder("api"));
                }
                // Collects session ids of pending records that are done with; only a foreground
                // report whose send fails keeps its record pending.
                HashSet handledKeys = new HashSet<>();
                for (Object entry : pending) {
                    SessionRecord process = (SessionRecord) entry;
                    if (collector.closed || bridge.isDisposed()) {
                        break;
                    }
                    // Records lacking a session id or a consent id are dropped without a report.
                    if (process != null && !process.sessionId.isEmpty() && !process.consentId.isEmpty()) {
                        boolean scanned = scannedPids.contains(process.pid);
                        boolean excludedPid = excluded != null && excluded.contains(process.pid);
                        String expectedVersion = collector.appVersion;
                        String expectedBuild = collector.buildId;
                        String expectedVariant = collector.pageBuild;
                        // a foreground process of this build that died without any exit record
                        if (process.pid > 0 && process.foreground && !process.cleanExit && !process.crashed
                                && !scanned && !excludedPid
                                && (expectedVersion == null || expectedVersion.equals(process.appVersion))
                                && (expectedBuild == null || expectedBuild.equals(process.appBuild))
                                && (expectedVariant == null || expectedVariant.equals(process.pageBuild))
                                && process.updatedAtMs > 0L) {
                            // A key that fails KEY_PATTERN drops the record without a report, as
                            // does a null report from buildExitEvent.
                            String key = "fok:".concat(process.sessionId);
                            if (key.isEmpty() || !ExitReports.KEY_PATTERN.matcher(key).matches()) {
                                key = null;
                            }
                            if (key == null) {
                                handledKeys.add(process.sessionId);
                            } else {
                                JSONObject report = AbnormalExitCollector.buildExitEvent(key, "main",
                                        "foreground_unexplained_kill", process.updatedAtMs, "foreground", -1L,
                                        process.rssKb, null, apiTag, "", process, null, null, null);
                                if (report == null) {
                                    handledKeys.add(process.sessionId);
                                } else {
                                    // Sent with the record's own update time and consent id; a
                                    // result other than 1 or -1 leaves the record pending for a
                                    // later run.
                                    int result = reporter.sendExitReport(key, process.updatedAtMs, process.consentId, report);
                                    if (result == 1 || result == -1) {
                                        handledKeys.add(process.sessionId);
                                    }
                                }
                            }
                        } else {
                            // Records failing any condition above, including those whose pid had
                            // an exit record, are dropped without a report.
                            handledKeys.add(process.sessionId);
                        }
                    } else if (process != null) {
                        handledKeys.add(process.sessionId);
                    }
                }
                // Pruning runs under the lock on the live list rather than the snapshot, and the
                // copy taken there is written to perfDir outside the lock.
                if (!handledKeys.isEmpty() && !collector.closed) {
                    ArrayList remaining;
                    synchronized (collector.lock) {
                        collector.pendingRecords.removeIf(new FilterPredicate(handledKeys, 0));
                        remaining = new ArrayList<>(collector.pendingRecords);
                    }
                    AbnormalExitCollector.writePending(collector.perfDir, remaining);
                }
                // The checkpoint is saved only when it moved past since and the collector's
                // session key still equals the scanned one; a session switch during the scan
                // discards it.
                if (max > since && !collector.closed) {
                    Checkpoint checkpoint;
                    synchronized (collector.lock) {
                        if (sessionId.equals(collector.sessionKey)) {
                            // Keeping the larger value means a concurrent advance is not undone; a
                            // result of 0 or less saves nothing.
                            if (max > collector.processedUntil) {
                                collector.processedUntil = max;
                            }
                            long until = collector.processedUntil;
                            if (until > 0L) {
                                checkpoint = new Checkpoint(until, collector.pkgUpdateMs, collector.sessionStartMs,
                                        sessionId, collector.ledgerKey);
                            } else {
                                checkpoint = null;
                            }
                        } else {
                            checkpoint = null;
                        }
                    }
                    if (checkpoint != null) {
                        // Saving happens outside the lock, with the values captured inside it.
                        AbnormalExitCollector.saveCheckpoint(collector.context, checkpoint);
                    }
                }
                return;
            }
            // The setup below runs only while this session is still the login's current request; a
            // stale task does nothing.
            case 3: {
                Evaluator holder = (Evaluator) this.target;
                AuthSession session = (AuthSession) this.argument;
                AliyunOneClickLogin login = (AliyunOneClickLogin) holder.owner;
                if (login.isCurrentRequest(session)) {
                    try {
                        // startTime acts as a deadline on the elapsedRealtime clock: startTime
                        // 15000 at elapsed 12000 leaves 3000 ms, which becomes the token request
                        // timeout, while no time left finishes the session as ENV_UNAVAILABLE.
                        long remaining = session.startTime - SystemClock.elapsedRealtime();
                        if (remaining <= 0L) {
                            login.finish(session, LoginExitReason.ENV_UNAVAILABLE, null);
                            return;
                        }
                        // The page config is kept on the session; the AuthResultCallback passed
                        // here and the one set as click listener are separate instances.
                        session.config = AuthPageConfigurator.createAuthPage(login.activity, session.authHelper, session.timeout, session.interval, session.maxAttempts, session.stage, session.options, session.cardDark, new AuthResultCallback(login, session));
                        PhoneNumberAuthHelper helper = session.authHelper;
                        helper.setAuthListener(new Evaluator(2, login, session));
                        helper.setUIClickListener(new AuthResultCallback(login, session));
                        Application application = login.activity.getApplication();
                        // Lifecycle callbacks are registered at most once per session, and not at
                        // all when the activity has no application.
                        if (application != null && session.lifecycleCallbacks == null) {
                            AuthLifecycleCallbacks callbacks = new AuthLifecycleCallbacks(login, session);
                            session.lifecycleCallbacks = callbacks;
                            application.registerActivityLifecycleCallbacks(callbacks);
                        }
                        session.authHelper.getLoginToken(login.activity, (int) remaining);
                        return;
                    } catch (RuntimeException | LinkageError e) {
                    }
                    // Any RuntimeException or LinkageError during setup, such as a missing SDK
                    // class, ends here and finishes the session as ENV_UNAVAILABLE.
                    login.finish(session, LoginExitReason.ENV_UNAVAILABLE, null);
                }
                return;
            }
            // Finishes the session as ENV_UNAVAILABLE through the callbacks' login, but only if it
            // is still that login's current request.
            case 4: {
                AuthLifecycleCallbacks callbacks = (AuthLifecycleCallbacks) this.target;
                AuthSession session = (AuthSession) this.argument;
                AliyunOneClickLogin login = callbacks.login;
                if (login.isCurrentRequest(session)) {
                    login.finish(session, LoginExitReason.ENV_UNAVAILABLE, null);
                }
                return;
            }
            case 7: {
                // Removing a registered token that is not in keptBinders while active turns active
                // off and clears keptBinders; an unknown token changes neither, but update always
                // runs with the current BuildInfo.
                AppStateDispatcher dispatcher = (AppStateDispatcher) this.target;
                IBinder token = (IBinder) this.argument;
                HashMap binders = dispatcher.binders;
                HashSet keptBinders = dispatcher.keptBinders;
                if (binders.remove(token) != null && dispatcher.active && !keptBinders.contains(token)) {
                    dispatcher.active = false;
                    keptBinders.clear();
                }
                dispatcher.update(BuildInfo.current());
                return;
            }
            // Kind 10 throws a NullPointerException when run.
            case 10:
                throw new NullPointerException();
            // Forwards the Runnable array to the ad activity's postSettleStep.
            case 15:
                ((BaseAdActivity) this.target).postSettleStep((Runnable[]) this.argument);
                return;
            // Forwards the string argument to the ad activity's sendSurfaceReady.
            case 16:
                ((BaseAdActivity) this.target).sendSurfaceReady((String) this.argument);
                return;
            // A null argument reports DISMISSED and any non-null one reports FALLBACK.
            case 26:
                ((AuthResultCallback) this.target).onResult(this.argument == null ? LoginExitReason.DISMISSED : LoginExitReason.FALLBACK);
                return;
        }
    }
}
