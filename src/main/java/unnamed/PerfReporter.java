/*
 * Turns launch and runtime performance signals for mini-game sessions into JSON analytics
 * envelopes shaped as {action, extra, args}. Per-session state lives in SessionMetrics objects in
 * the shared sessions map, with roughly 16 entries kept across it and samples, and this class
 * changes a session's metrics only while holding that object's monitor. Stage events are merged
 * into the metrics by applyEvent, either early through ingestStageEvent or inside buildPerfEvent.
 * Then buildFirstFrameStage or buildAbortedStage claims the launch, at most once per session, and
 * later interactive stage events and buildLaunchResult read what that claim recorded. Invalid
 * identifiers make the builders return null, JSON errors are rethrown unchecked, and resetSession
 * marks a session finished so most writers ignore it afterwards.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import kotlin.text.StringsKt;
import kotlin.text.Regex;

public final class PerfReporter {
    /**
     * Upper bound for every duration reported here, equal to ten minutes. Range checks elsewhere
     * use "< 600001", so exactly 600000 is still accepted as a value.
     */
    public static final long FIRST_FRAME_CEILING_MS = 600000L;
    /**
     * Clamp for memory readings in kilobytes, equal to 64 GiB (64 × 1024 × 1024 KB). Larger
     * readings are lowered to this value rather than rejected.
     */
    private static final long MEMORY_CEILING_KB = 67108864L;
    /**
     * The pattern is anchored at both ends, so the whole string must be 1 to 64 characters drawn
     * from letters, digits, dot, underscore, colon and hyphen.
     */
    public static final Regex ID_PATTERN = new Regex("^[A-Za-z0-9._:-]{1,64}$");
    /**
     * Time source for the interactive calculations. Its results are subtracted from startClock and
     * added to millisecond durations. The field is volatile, so a replacement clock becomes
     * visible to all threads that read it afterwards.
     */
    public static volatile MergedLambda clock = new MergedLambda(9);
    /**
     * Per-session SampleData keyed by normalized session id. In this class it is only reset by
     * resetSession and trimmed by evictIfFull.
     */
    public static final ConcurrentHashMap samples = new ConcurrentHashMap<>();
    /**
     * SessionMetrics keyed by normalized session id. Entries are created lazily by sessionFor, and
     * some readers use plain get so that they do not create one.
     */
    public static final ConcurrentHashMap sessions = new ConcurrentHashMap<>();

    /**
     * Claims the launch for a session and builds its first_frame stage event. It returns null for
     * an invalid game or session id, when a launch or abort was already claimed, when the session
     * is finished, or when samplePermille is 0. A startClock of Long.MIN_VALUE means the current
     * clock reading is used instead.
     */
    public static JSONObject buildFirstFrameStage(String gameId, String sessionId, String serviceLaunchId, String launchAttemptId, String engineType, long firstFrameMs, String firstFrameSource, long memoryKb, String sampleStream, int samplePermille, long startClock) {
        try {
            long firstFrameMsN;
            boolean hasInteractive;
            long interactiveMs;
            String gameIdN = normalizeId(gameId);
            if (gameIdN == null) {
                return null;
            }
            String sessionN = normalizeId(sessionId);
            if (sessionN == null) {
                return null;
            }
            SessionMetrics metrics = sessionFor(sessionN);
            synchronized (metrics) {
                if (metrics.launchStarted || metrics.abortStarted || metrics.finished) {
                    return null;
                }
                // The flag is set before the sampling check, so a launch that is not sampled still
                // blocks any later first-frame or abort claim for the same session.
                metrics.launchStarted = true;
                // If no valid engine is passed in, the engine recorded earlier by applyEvent or
                // setAdmission-era calls is used, and a newly valid one replaces the stored value.
                String engine = normalizeEngineType(engineType);
                if (engine == null) {
                    engine = metrics.engineType;
                }
                if (engine != null) {
                    metrics.engineType = engine;
                }
                // A negative memoryKb means no reading and keeps the previous value. An oversize
                // reading is clamped, so 70,000,000 becomes 67,108,864.
                if (memoryKb >= 0L) {
                    metrics.memoryKb = memoryKb > MEMORY_CEILING_KB ? MEMORY_CEILING_KB : memoryKb;
                }
                // A caller timing within 0 to 600000 wins. Otherwise the time taken from a
                // first_frame stage event is used, and 0 is used if that is also out of range. For
                // example, firstFrameMs -1 with a stored event value of 1200 gives 1200, with
                // firstFrameTimed false.
                boolean firstFrameTimed = 0L <= firstFrameMs && firstFrameMs < 600001L;
                if (firstFrameTimed) {
                    firstFrameMsN = firstFrameMs;
                } else {
                    long eventFf = metrics.firstFrameEventMs;
                    firstFrameMsN = (0L > eventFf || eventFf >= 600001L) ? 0L : eventFf;
                }
                metrics.firstFrameMs = firstFrameMsN;
                // Long.MIN_VALUE is the "not supplied" sentinel. computeInteractiveMs also treats
                // it on metrics.startClock as "no start recorded".
                metrics.startClock = startClock != Long.MIN_VALUE ? startClock : ((Number) clock.invoke()).longValue();
                metrics.firstFrameTimed = firstFrameTimed;
                // Each phase total is bounded by the first-frame time when that is positive, and
                // by the ten-minute ceiling when it is 0. A negative result is treated below as
                // absent and left out of the event.
                long containerInitMs = metrics.containerInit.totalDuration(firstFrameMsN > 0L ? firstFrameMsN : FIRST_FRAME_CEILING_MS);
                long packageReadyMs = metrics.packageReady.totalDuration(firstFrameMsN > 0L ? firstFrameMsN : FIRST_FRAME_CEILING_MS);
                long engineInitMs = metrics.engineInit.totalDuration(firstFrameMsN > 0L ? firstFrameMsN : FIRST_FRAME_CEILING_MS);
                // The interactive time is resolved in three ways. It is -1 when no interactive
                // stage has completed yet. When the first frame was timed by the caller, it is the
                // first frame plus the time from startClock to the interactive clock. Otherwise it
                // is the larger of the first frame and the recorded interactive cost. Example:
                // first frame 800, startClock 10,000, interactiveClock 10,450 gives 800 + 450 =
                // 1250.
                if (!metrics.interactive) {
                    interactiveMs = -1L;
                } else if (firstFrameTimed) {
                    long interactiveClock = metrics.interactiveClock;
                    long confirmDelta = 0L;
                    // An interactive clock that is unset or not after startClock adds nothing, so
                    // a clock running backwards cannot make the result smaller than the first
                    // frame.
                    if (interactiveClock != Long.MIN_VALUE && interactiveClock > metrics.startClock) {
                        confirmDelta = interactiveClock - metrics.startClock;
                        if (confirmDelta > FIRST_FRAME_CEILING_MS) {
                            confirmDelta = FIRST_FRAME_CEILING_MS;
                        }
                    }
                    long total = firstFrameMsN + confirmDelta;
                    interactiveMs = total <= FIRST_FRAME_CEILING_MS ? total : FIRST_FRAME_CEILING_MS;
                } else if (metrics.interactiveMs < 0L) {
                    interactiveMs = -1L;
                } else {
                    long interactive = Math.max(firstFrameMsN, metrics.interactiveMs);
                    interactiveMs = interactive <= FIRST_FRAME_CEILING_MS ? interactive : FIRST_FRAME_CEILING_MS;
                }
                // Marking the milestone as reported here stops buildPerfEvent from sending a
                // separate interactive stage event later.
                hasInteractive = interactiveMs >= 0L;
                if (hasInteractive) {
                    metrics.interactiveReported = true;
                }
                // A samplePermille of 0 means the launch is not sampled. No event is built, and
                // skipped also suppresses the later interactive milestone.
                if (samplePermille != 0) {
                    JSONObject args = buildBaseJson(sessionN, launchAttemptId, engine).put("milestone", "first_frame").put("last_phase", hasInteractive ? "interactive" : "first_frame").put("first_frame_ms", firstFrameMsN);
                    if (containerInitMs >= 0L) {
                        args.put("container_init_ms", containerInitMs);
                    }
                    if (packageReadyMs >= 0L) {
                        args.put("package_ready_ms", packageReadyMs);
                    }
                    if (engineInitMs >= 0L) {
                        args.put("engine_init_ms", engineInitMs);
                    }
                    if (hasInteractive) {
                        args.put("interactive_ms", interactiveMs);
                    }
                    String normFrameSource = normalizeFirstFrameSource(firstFrameSource);
                    if (normFrameSource != null) {
                        args.put("first_frame_source", normFrameSource);
                    }
                    if (metrics.memoryKb >= 0L) {
                        args.put("memory_kb", metrics.memoryKb);
                    }
                    // CAS counters are only reported for the maker engine or an unknown engine. A
                    // negative counter means no value was recorded.
                    if (engine == null || engine.equals("maker")) {
                        if (metrics.casHits >= 0L) {
                            args.put("cas_hits", metrics.casHits);
                        }
                        if (metrics.casMisses >= 0L) {
                            args.put("cas_misses", metrics.casMisses);
                        }
                        if (metrics.casSavedKb >= 0L) {
                            args.put("cas_saved_kb", metrics.casSavedKb);
                        }
                    }
                    // appendCommonFields also stores the sample stream and permille on metrics,
                    // which buildPerfEvent reuses when it emits the interactive milestone.
                    appendCommonFields(args, metrics, engine, sampleStream, samplePermille);
                    return wrapEnvelope("minigame_perf_stage", gameIdN, serviceLaunchId, args);
                }
                metrics.skipped = true;
            }
            return null;
        } catch (JSONException e) {
            // JSONObject.put declares JSONException. It is rethrown unchanged but unchecked, so
            // this method needs no throws clause.
            throw sneakyThrow(e);
        }
    }

    /**
     * Reads the shared clock as a long, using the same source as the interactive timing.
     */
    public static long now() {
        return ((Number) clock.invoke()).longValue();
    }

    /**
     * Starts every args object with schema version 2 and the session id exactly as passed in, so
     * callers pass an id that is already normalized. The attempt id and engine are added only when
     * they are valid. appendCommonFields later overwrites the version with 3 on stage events.
     */
    public static JSONObject buildBaseJson(String sessionId, String launchAttemptId, String engineType) throws JSONException {
        JSONObject args = new JSONObject().put("perf_schema_version", 2).put("runtime_session_id", sessionId);
        String attemptId = normalizeId(launchAttemptId);
        if (attemptId != null) {
            args.put("launch_attempt_id", attemptId);
        }
        String engine = normalizeEngineType(engineType);
        if (engine != null) {
            args.put("engine_type", engine);
        }
        return args;
    }

    /**
     * Builds a launch_error fault by wrapping the inputs in a fault record and passing it through
     * buildPerfEvent, which checks the game id again and confirms the session match. An invalid
     * error code becomes null and is left out. A null retryable leaves hasRetryable false, so no
     * retryable field is written, and Boolean.TRUE.equals avoids unboxing null.
     */
    public static JSONObject buildLaunchErrorFault(String gameId, String sessionId, String serviceLaunchId, String launchAttemptId, String engineType, String errorCode, Boolean retryable) {
        String sessionN = normalizeId(sessionId);
        if (sessionN == null) {
            return null;
        }
        return buildPerfEvent(new SanitizedRecord("fault", sessionN, normalizeEngineType(engineType), null, false, false, 0L, 0L, 0L, 0, 0L, 0L, 0L, 0L, 0L, "launch_error",
                normalizeId(errorCode), 0L, retryable != null, Boolean.TRUE.equals(retryable), 0L, 0L, 0L, 0L, 31784952), gameId, sessionN, serviceLaunchId, launchAttemptId, engineType);
    }

    /**
     * Merges a stage record into its session's metrics under the session lock, ahead of
     * buildPerfEvent. Records that are not stage records, are already ingested or carry an invalid
     * session id come back unchanged. buildPerfEvent calls applyEvent only when stageIngested is
     * false, so callers should pass the returned record along rather than the original.
     */
    public static SanitizedRecord ingestStageEvent(SanitizedRecord event) {
        if ("stage".equals(event.kind) && !event.stageIngested) {
            String sessionN = normalizeId(event.sessionId);
            if (sessionN != null) {
                SessionMetrics metrics = sessionFor(sessionN);
                synchronized (metrics) {
                    applyEvent(event, metrics, normalizeEngineType(event.engineType));
                }
                return SanitizedRecord.copy(event, 0L, 33554399);
            }
        }
        return event;
    }

    /**
     * Builds a fault, stage or runtime event from a record, choosing by its kind. It returns null
     * for an invalid game id, for a session id that does not exactly match the record's, for an
     * unknown kind or when a required field is missing. An engine passed in explicitly takes
     * precedence over the record's own engine.
     */
    public static JSONObject buildPerfEvent(SanitizedRecord event, String gameId, String sessionId, String serviceLaunchId, String launchAttemptId, String engineType) {
        try {
            String gameIdN = normalizeId(gameId);
            if (gameIdN == null) {
                return null;
            }
            String sessionN = normalizeId(sessionId);
            // The record must belong to the session being reported, so a record for another
            // session is dropped instead of being merged into the wrong metrics.
            if (sessionN == null || !sessionN.equals(event.sessionId)) {
                return null;
            }
            String engine = normalizeEngineType(engineType);
            if (engine == null) {
                engine = normalizeEngineType(event.engineType);
            }
            String kind = event.kind;
            switch (kind.hashCode()) {
                case 97204770:
                    // A fault needs a non-empty faultKind. The error code and error type are
                    // optional, and a negative error type means absent.
                    if (kind.equals("fault") && event.faultKind.length() != 0) {
                        JSONObject args = buildBaseJson(sessionN, launchAttemptId, engine).put("fault_kind", event.faultKind);
                        String errorCode = normalizeId(event.errorCode);
                        if (errorCode != null) {
                            args.put("error_code", errorCode);
                        }
                        if (event.errorType >= 0L) {
                            args.put("error_type", event.errorType);
                        }
                        if (event.hasRetryable) {
                            args.put("retryable", event.retryable);
                        }
                        return wrapEnvelope("minigame_perf_fault", gameIdN, serviceLaunchId, args);
                    }
                    break;
                case 109757182:
                    if (kind.equals("stage")) {
                        // Stage records are merged into the metrics and otherwise produce no
                        // event. The one exception is the interactive milestone below.
                        SessionMetrics metrics = sessionFor(sessionN);
                        synchronized (metrics) {
                            if (metrics.finished) {
                                return null;
                            }
                            // Records already merged by ingestStageEvent only refresh the engine,
                            // which keeps their counters and intervals from being applied twice.
                            if (!event.stageIngested) {
                                applyEvent(event, metrics, engine);
                            } else if (engine != null) {
                                metrics.engineType = engine;
                            }
                            // The interactive milestone is sent only after a sampled first-frame
                            // claim that did not already report interactive time. For example, if
                            // the first frame was reported with interactive -1, the next completed
                            // interactive stage emits this event once.
                            if (event.isCompletedInterval && "interactive".equals(event.phaseBucket) && metrics.launchStarted && !metrics.skipped && !metrics.interactiveReported) {
                                long interactiveMs = computeInteractiveMs(metrics);
                                if (interactiveMs >= 0L) {
                                    metrics.interactiveReported = true;
                                    // The engine stored on the session takes precedence here,
                                    // because applyEvent has just updated it from this record.
                                    String engineStr = metrics.engineType;
                                    if (engineStr != null) {
                                        engine = engineStr;
                                    }
                                    JSONObject args2 = buildBaseJson(sessionN, launchAttemptId, engine).put("milestone", "interactive").put("last_phase", "interactive").put("interactive_ms", interactiveMs);
                                    if (metrics.memoryKb >= 0L) {
                                        args2.put("memory_kb", metrics.memoryKb);
                                    }
                                    // The sampling values are the ones appendCommonFields stored
                                    // during the first-frame claim, because this call has no
                                    // sampling arguments of its own.
                                    appendCommonFields(args2, metrics, engine, metrics.sampleStream, metrics.samplePermille);
                                    return wrapEnvelope("minigame_perf_stage", gameIdN, serviceLaunchId, args2);
                                }
                            }
                            return null;
                        }
                    }
                    break;
                case 1550962648:
                    // A runtime sample needs fps of 0 or more. A memory reading is also stored on
                    // the session so that hasMemorySample and later stage events can see it.
                    // Unlike the first-frame path, the reading is not clamped here.
                    if (kind.equals("runtime") && event.fps >= 0) {
                        if (event.memoryKb >= 0L) {
                            SessionMetrics metrics2 = sessionFor(sessionN);
                            synchronized (metrics2) {
                                metrics2.memoryKb = event.memoryKb;
                            }
                        }
                        JSONObject args3 = buildBaseJson(sessionN, launchAttemptId, engine).put("fps", event.fps);
                        if (event.jank >= 0L) {
                            args3.put("jank", event.jank);
                        }
                        if (event.bigJank >= 0L) {
                            args3.put("big_jank", event.bigJank);
                        }
                        if (event.memoryKb >= 0L) {
                            args3.put("memory_kb", event.memoryKb);
                        }
                        // The interval is reported only when it is positive. The elapsed time is
                        // reported when it is 0 or more.
                        if (event.intervalMs > 0L) {
                            args3.put("interval_ms", event.intervalMs);
                        }
                        if (event.elapsedMs >= 0L) {
                            args3.put("elapsed_ms", event.elapsedMs);
                        }
                        return wrapEnvelope("minigame_perf_runtime", gameIdN, serviceLaunchId, args3);
                    }
                    break;
            }
            return null;
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Adds the fields shared by stage events and records the sampling choice on metrics. The
     * stream and permille are stored and written only for "unbiased" or "anomaly" with a permille
     * of 1 to 1000; otherwise the earlier stored values stay. The cache state is derived from CAS
     * counts for the maker engine or an unknown engine. For other engines it is taken from what
     * setAdmission reported.
     */
    public static void appendCommonFields(JSONObject args, SessionMetrics metrics, String engineType, String sampleStream, int samplePermille) throws JSONException {
        String effectiveCache;
        args.put("perf_schema_version", 3);
        if ("unbiased".equals(sampleStream) || "anomaly".equals(sampleStream)) {
            if (1 <= samplePermille && samplePermille < 1001) {
                metrics.sampleStream = sampleStream;
                metrics.samplePermille = samplePermille;
                args.put("sample_stream", sampleStream);
                args.put("sample_permille", samplePermille);
            }
        }
        // Only the maker engine derives its cache state from CAS hits and misses.
        if (engineType != null && !engineType.equals("maker")) {
            effectiveCache = metrics.cacheState;
        } else if (metrics.casHits > 0L && metrics.casMisses <= 0L) {
            effectiveCache = "hot";
        } else if (metrics.casHits > 0L && metrics.casMisses > 0L) {
            effectiveCache = "warm";
        } else if (metrics.casHits > 0L || metrics.casMisses <= 0L) {
            effectiveCache = metrics.cacheState;
            if (effectiveCache == null) {
                effectiveCache = "maker".equals(engineType) && metrics.launchStarted ? "hot" : null;
            }
        } else {
            // Misses with no hits give cold, unless hot was reported, which softens the result to
            // warm. For example, 0 hits, 5 misses and a reported hot gives warm.
            effectiveCache = !"hot".equals(metrics.cacheState) ? "cold" : "warm";
        }
        if (effectiveCache != null) {
            args.put("cache_state", effectiveCache);
        }
        // A negative value means not recorded, so the field is left out.
        if (metrics.admissionMs >= 0L) {
            args.put("admission_ms", metrics.admissionMs);
        }
        if (metrics.processSpawnMs >= 0L) {
            args.put("process_spawn_ms", metrics.processSpawnMs);
        }
        if (metrics.downloadBytes >= 0L) {
            args.put("download_bytes", metrics.downloadBytes);
        }
        Boolean prewarmed = metrics.prewarmed;
        if (prewarmed != null) {
            // The key name is fixed and is written only when setAdmission received a non-null
            // flag.
            args.put("dradabex_prewarmed", prewarmed.booleanValue());
        }
    }

    /**
     * Computes the interactive time for the later milestone in the same way as
     * buildFirstFrameStage. An unset interactive clock uses the current clock. Example: first
     * frame 900, start 5000, clock 5300 gives 1200, while 590,000 plus a 30,000 delta gives
     * 620,000, which is capped to 600,000. Without timing, it returns -1 when no interactive cost
     * exists, and otherwise the larger of the cost and a first frame floored at 0.
     */
    public static long computeInteractiveMs(SessionMetrics metrics) {
        if (metrics.firstFrameTimed && metrics.firstFrameMs >= 0L && metrics.startClock != Long.MIN_VALUE) {
            long interactiveClock = metrics.interactiveClock;
            if (interactiveClock == Long.MIN_VALUE) {
                interactiveClock = ((Number) clock.invoke()).longValue();
            }
            long t = interactiveClock;
            long confirmDelta = 0L;
            if (t > metrics.startClock) {
                confirmDelta = t - metrics.startClock;
                if (confirmDelta > FIRST_FRAME_CEILING_MS) {
                    confirmDelta = FIRST_FRAME_CEILING_MS;
                }
            }
            long total = metrics.firstFrameMs + confirmDelta;
            return total <= FIRST_FRAME_CEILING_MS ? total : FIRST_FRAME_CEILING_MS;
        }
        if (metrics.interactiveMs < 0L) {
            return -1L;
        }
        long total2 = Math.max(Math.max(0L, metrics.firstFrameMs), metrics.interactiveMs);
        return total2 <= FIRST_FRAME_CEILING_MS ? total2 : FIRST_FRAME_CEILING_MS;
    }

    /**
     * Merges one stage record into a session's metrics, and callers hold the metrics lock.
     * Finished sessions are ignored. Non-negative counters overwrite the stored ones, so the
     * latest value wins rather than being added. Only completed intervals feed the durations.
     */
    public static void applyEvent(SanitizedRecord event, SessionMetrics metrics, String engineType) {
        long containerInitMs;
        if (metrics.finished) {
            return;
        }
        if (event.confirmedInteractive) {
            metrics.confirmedInteractive = true;
        }
        if (engineType != null) {
            metrics.engineType = engineType;
        }
        if (event.casHits >= 0L) {
            metrics.casHits = event.casHits;
        }
        if (event.casMisses >= 0L) {
            metrics.casMisses = event.casMisses;
        }
        if (event.casSavedKb >= 0L) {
            metrics.casSavedKb = event.casSavedKb;
        }
        if (event.downloadBytes >= 0L) {
            metrics.downloadBytes = event.downloadBytes;
        }
        if (event.memoryKb >= 0L) {
            metrics.memoryKb = event.memoryKb;
        }
        // The phase rank only rises and only tracks phases before first_frame. For example,
        // engine_init (3) after package_ready (2) gives 3, and a later package_ready does not
        // lower it.
        if (event.phaseBucket.length() > 0) {
            int rank = phaseRank(event.phaseBucket);
            if (rank < phaseRank("first_frame") && rank > metrics.phaseRank) {
                metrics.phaseRank = rank;
            }
        }
        if (!event.isCompletedInterval) {
            return;
        }
        switch (event.phaseBucket) {
            case "interactive": {
                metrics.interactive = true;
                // Each completed interactive interval updates the clock until the milestone has
                // been reported, so the latest one before reporting is the one measured.
                if (!metrics.interactiveReported) {
                    metrics.interactiveClock = ((Number) clock.invoke()).longValue();
                }
                // startCostMs is preferred, and costMs is used when it is negative. When both are
                // negative, the stored interactive cost is left unchanged.
                containerInitMs = event.startCostMs;
                long costN = containerInitMs < 0L ? event.costMs : containerInitMs;
                if (costN >= 0L) {
                    metrics.interactiveMs = costN;
                    return;
                }
                return;
            }
            case "engine_init": {
                containerInitMs = event.costMs;
                if (containerInitMs >= 0L) {
                    // Each completed interval is added with its end timestamp. The totals are
                    // bounded later by the first-frame or abort time.
                    metrics.engineInit.addInterval(containerInitMs, event.endTimestampMs);
                    return;
                }
                return;
            }
            case "container_init": {
                containerInitMs = event.costMs;
                if (containerInitMs >= 0L) {
                    metrics.containerInit.addInterval(containerInitMs, event.endTimestampMs);
                    return;
                }
                return;
            }
            case "package_ready": {
                containerInitMs = event.costMs;
                if (containerInitMs >= 0L) {
                    metrics.packageReady.addInterval(containerInitMs, event.endTimestampMs);
                    return;
                }
                return;
            }
            case "first_frame": {
                containerInitMs = event.startCostMs;
                long costN = containerInitMs < 0L ? event.costMs : containerInitMs;
                if (costN >= 0L) {
                    // This value is the fallback first-frame time for buildFirstFrameStage when
                    // the caller's own timing is out of range.
                    metrics.firstFrameEventMs = costN;
                    return;
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * Claims the session for an abort when neither a launch nor an abort was claimed and the
     * session is not finished. A samplePermille of 0 marks the session skipped and returns null.
     * The parameter order differs from buildFirstFrameStage: samplePermille comes third and the
     * abort time fifth.
     */
    public static JSONObject buildAbortedStage(String gameId, String sessionId, int samplePermille, String serviceLaunchId, long abortedAfterMs, String launchAttemptId, String engineType, String sampleStream) {
        try {
            String gameIdN = normalizeId(gameId);
            if (gameIdN == null) {
                return null;
            }
            String sessionN = normalizeId(sessionId);
            if (sessionN == null) {
                return null;
            }
            SessionMetrics metrics = sessionFor(sessionN);
            synchronized (metrics) {
                if (!metrics.launchStarted && !metrics.abortStarted && !metrics.finished) {
                    metrics.abortStarted = true;
                    if (samplePermille == 0) {
                        metrics.skipped = true;
                        return null;
                    }
                    String engine = normalizeEngineType(engineType);
                    if (engine == null) {
                        engine = metrics.engineType;
                    }
                    // An abort time outside 0 to 600000 becomes 0, and the phase totals are then
                    // bounded by the ten-minute ceiling instead.
                    long safeAbortAfter = (0L > abortedAfterMs || abortedAfterMs >= 600001L) ? 0L : abortedAfterMs;
                    long containerInitMs = metrics.containerInit.totalDuration(safeAbortAfter > 0L ? safeAbortAfter : FIRST_FRAME_CEILING_MS);
                    long packageReadyMs = metrics.packageReady.totalDuration(safeAbortAfter > 0L ? safeAbortAfter : FIRST_FRAME_CEILING_MS);
                    long engineInitMs = metrics.engineInit.totalDuration(safeAbortAfter > 0L ? safeAbortAfter : FIRST_FRAME_CEILING_MS);
                    JSONObject args = buildBaseJson(sessionN, launchAttemptId, engine).put("milestone", "aborted");
                    // Rank clamped to the range 1..3
                    int phase = Math.min(Math.max(metrics.phaseRank, 1), 3);
                    // With the clamped rank, 1 gives container_init, 2 gives package_ready and 3
                    // gives engine_init. This is the furthest early phase seen by applyEvent.
                    JSONObject stage = args.put("last_phase", phase != 2 ? phase != 3 ? phase != 4 ? phase != 5 ? "container_init" : "interactive" : "first_frame" : "engine_init" : "package_ready").put("aborted_after_ms", safeAbortAfter);
                    if (containerInitMs >= 0L) {
                        stage.put("container_init_ms", containerInitMs);
                    }
                    if (packageReadyMs >= 0L) {
                        stage.put("package_ready_ms", packageReadyMs);
                    }
                    if (engineInitMs >= 0L) {
                        stage.put("engine_init_ms", engineInitMs);
                    }
                    if (engine == null || engine.equals("maker")) {
                        if (metrics.casHits >= 0L) {
                            stage.put("cas_hits", metrics.casHits);
                        }
                        if (metrics.casMisses >= 0L) {
                            stage.put("cas_misses", metrics.casMisses);
                        }
                        if (metrics.casSavedKb >= 0L) {
                            stage.put("cas_saved_kb", metrics.casSavedKb);
                        }
                    }
                    appendCommonFields(stage, metrics, engine, sampleStream, samplePermille);
                    return wrapEnvelope("minigame_perf_stage", gameIdN, serviceLaunchId, stage);
                }
                // A session already claimed or finished produces nothing, so only the first claim
                // per session is reported.
                return null;
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Records admission details for later stage events. Only an admission time of 0 to 600000, a
     * known cache state and a non-null prewarmed flag are stored, and any other value keeps what
     * was stored before. Finished sessions are ignored.
     */
    public static void setAdmission(String sessionId, long admissionMs, String cacheState, Boolean prewarmed) {
        String sessionN = normalizeId(sessionId);
        if (sessionN == null) {
            return;
        }
        SessionMetrics metrics = sessionFor(sessionN);
        synchronized (metrics) {
            if (metrics.finished) {
                return;
            }
            if (0L <= admissionMs && admissionMs < 600001L) {
                metrics.admissionMs = admissionMs;
            }
            String cacheStateN = normalizeCacheState(cacheState);
            if (cacheStateN != null) {
                metrics.cacheState = cacheStateN;
            }
            if (prewarmed != null) {
                metrics.prewarmed = prewarmed;
            }
        }
    }

    /**
     * Stores the process start time, which comes as the first argument, before the session id. A
     * negative time or an invalid id is ignored, as are finished sessions.
     */
    public static void setProcessSpawn(long uptimeStartMs, String sessionId) {
        String sessionN = normalizeId(sessionId);
        if (sessionN == null || uptimeStartMs < 0L) {
            return;
        }
        SessionMetrics metrics = sessionFor(sessionN);
        synchronized (metrics) {
            if (metrics.finished) {
                return;
            }
            metrics.processSpawnStart = uptimeStartMs;
        }
    }

    /**
     * Builds the one launch-result event for a session. The session is looked up by its id as
     * given, without creating one. launchAttemptId is only checked for validity; the emitted
     * attempt id is the stored override or else the valid fallback. The result is ready only when
     * the session is timing-capable and an interactive stage was confirmed. Otherwise an event is
     * sent only if emitUnconfirmed is true.
     */
    public static JSONObject buildLaunchResult(String gameId, String sessionId, String launchAttemptId, boolean emitUnconfirmed, String fallbackLaunchAttemptId) {
        try {
            if (normalizeId(launchAttemptId) == null) {
                return null;
            }
            SessionMetrics metrics = (SessionMetrics) sessions.get(sessionId);
            if (metrics == null) {
                return null;
            }
            synchronized (metrics) {
                if (!metrics.launchStarted || metrics.resultEmitted || metrics.finished) {
                    return null;
                }
                boolean ready = metrics.timingCapable && metrics.confirmedInteractive;
                if (!ready && !emitUnconfirmed) {
                    return null;
                }
                String launchAttemptN = metrics.launchAttemptOverride;
                // The stored override wins. Without it, an invalid fallback attempt id means no
                // event.
                if (launchAttemptN == null && (launchAttemptN = normalizeId(fallbackLaunchAttemptId)) == null) {
                    return null;
                }
                JSONObject dataArgs = new JSONObject().put("event_kind", "mini_app_launch_result").put("session_id", sessionId).put("launch_attempt_id", launchAttemptN);
                String rootOrigin = metrics.rootOriginActionId;
                if (rootOrigin != null) {
                    dataArgs.put("root_origin_action_id", rootOrigin);
                }
                String directOrigin = metrics.directOriginActionId;
                if (directOrigin != null) {
                    dataArgs.put("direct_origin_action_id", directOrigin);
                }
                String parentEvent = metrics.parentEventId;
                if (parentEvent != null) {
                    dataArgs.put("parent_event_id", parentEvent);
                }
                if (ready) {
                    // The first-open flag is written as an int and only for ready results.
                    dataArgs.put("result", "ready").put("timing_capability", "foreground_only");
                    Number isDeviceFirstOpen = metrics.deviceFirstOpen;
                    if (isDeviceFirstOpen != null) {
                        dataArgs.put("is_device_first_open", isDeviceFirstOpen.intValue());
                    }
                } else {
                    dataArgs.put("result", "unconfirmed").put("launch_stage", "interactive_confirm");
                }
                // The flag is set only after the args were built, so a JSONException thrown
                // earlier leaves the result able to be sent later.
                metrics.resultEmitted = true;
                // Unlike wrapEnvelope, this envelope puts gameId in as passed and adds no service
                // launch id.
                return new JSONObject().put("action", "mini_app_launch_result_v2")
                        .put("extra", new JSONObject().put("game_id", gameId)).put("args", dataArgs);
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Uses the same path with emitUnconfirmed false, so only ready results are sent.
     */
    public static JSONObject buildLaunchResultDefault(String gameId, String sessionId, String launchAttemptId, String fallbackLaunchAttemptId) {
        return buildLaunchResult(gameId, sessionId, launchAttemptId, false, fallbackLaunchAttemptId);
    }

    /**
     * Reads the session without creating it. It is true once any non-negative memory reading has
     * been stored, including one from a runtime event.
     */
    public static boolean hasMemorySample(String sessionId) {
        String sessionN = normalizeId(sessionId);
        if (sessionN == null) {
            return false;
        }
        SessionMetrics metrics = (SessionMetrics) sessions.get(sessionN);
        if (metrics == null) {
            return false;
        }
        synchronized (metrics) {
            if (metrics.memoryKb >= 0L) {
                return true;
            }
            return false;
        }
    }

    /**
     * Ends a session by clearing its runtime statistics and phase intervals and marking it
     * finished. Other metric fields stay in place and can still be read. sessionFor is used here,
     * so resetting an unknown id creates a finished entry that blocks later writes for that id.
     * Finished entries are the first ones evictIfFull removes.
     */
    public static void resetSession(String sessionId) {
        String sessionN = normalizeId(sessionId);
        if (sessionN == null) {
            return;
        }
        SampleData data = (SampleData) samples.get(sessionN);
        if (data != null) {
            synchronized (data) {
                RuntimeStats stats = data.stats;
                stats.count = 0L;
                stats.sum = 0.0;
                stats.active = false;
                stats.activeSince = 0L;
                stats.flagged = false;
                stats.flaggedSince = 0L;
                // A timestamp of -1 means no sample has been recorded since the reset.
                stats.firstTimestamp = -1L;
                stats.lastTimestamp = -1L;
            }
        }
        SessionMetrics metrics = sessionFor(sessionN);
        synchronized (metrics) {
            PhaseIntervals containerInit = metrics.containerInit;
            containerInit.intervals.clear();
            containerInit.totalMs = 0L;
            PhaseIntervals packageReady = metrics.packageReady;
            packageReady.intervals.clear();
            packageReady.totalMs = 0L;
            PhaseIntervals engineInit = metrics.engineInit;
            engineInit.intervals.clear();
            engineInit.totalMs = 0L;
            metrics.finished = true;
        }
    }

    /**
     * Returns the shared metrics for an id, making room first and creating the entry if needed.
     * When two threads create an entry at once, putIfAbsent keeps one object and the losing thread
     * adopts it, so both lock the same monitor. The size check and the insert are not atomic, so
     * the cap of 16 is only approximate.
     */
    public static SessionMetrics sessionFor(String sessionId) {
        evictIfFull(sessionId);
        Object metrics = sessions.get(sessionId);
        if (metrics == null) {
            metrics = new SessionMetrics();
            Object put = sessions.putIfAbsent(sessionId, metrics);
            if (put != null) {
                metrics = put;
            }
        }
        return (SessionMetrics) metrics;
    }

    /**
     * Keeps samples and sessions near 16 entries before a new id is added. Each map is checked
     * separately and each removal clears both maps. A finished session is preferred as the one
     * removed, and otherwise the first key in the map's iteration order is removed.
     * ConcurrentHashMap does not iterate in insertion order, so with 16 unfinished sessions any
     * one of them, even an active one, may be removed.
     */
    public static void evictIfFull(String nextSession) {
        if (samples.size() >= 16 && !samples.containsKey(nextSession)) {
            Map.Entry candidate = null;
            Iterator iterator = sessions.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry it = (Map.Entry) iterator.next();
                if (((SessionMetrics) it.getValue()).finished && samples.containsKey(it.getKey())) {
                    candidate = it;
                    break;
                }
            }
            String evictId = candidate != null ? (String) candidate.getKey() : null;
            if (evictId == null) {
                Iterator keys = samples.keySet().iterator();
                evictId = keys.hasNext() ? (String) keys.next() : null;
            }
            if (evictId != null) {
                samples.remove(evictId);
                sessions.remove(evictId);
            }
        }
        if (sessions.size() >= 16 && !sessions.containsKey(nextSession)) {
            Map.Entry candidate2 = null;
            Iterator iterator2 = sessions.entrySet().iterator();
            while (iterator2.hasNext()) {
                Map.Entry it3 = (Map.Entry) iterator2.next();
                if (((SessionMetrics) it3.getValue()).finished) {
                    candidate2 = it3;
                    break;
                }
            }
            String evictId2 = candidate2 != null ? (String) candidate2.getKey() : null;
            if (evictId2 == null) {
                Iterator keys2 = sessions.keySet().iterator();
                evictId2 = keys2.hasNext() ? (String) keys2.next() : null;
            }
            if (evictId2 != null) {
                sessions.remove(evictId2);
                samples.remove(evictId2);
            }
        }
    }

    /**
     * Returns the input unchanged when it matches, and null otherwise. Nothing is trimmed, so "
     * abc" is rejected.
     */
    public static String normalizeId(String raw) {
        if (raw != null && raw.length() != 0 && ID_PATTERN.matches(raw)) {
            return raw;
        }
        return null;
    }

    /**
     * Maps only three runtime names, after trimming and lower-casing. Unlike normalizeEngineType
     * it does not accept the canonical names or the other aliases, so "maker" returns null.
     */
    public static String engineTypeForRuntime(String raw) {
        String lowerCase = StringsKt.trim(raw).toString().toLowerCase(Locale.ROOT);
        switch (lowerCase) {
            case "dradabex":
                return "maker";
            case "webglhost":
                return "webglhost";
            case "h5_game":
                return "h5";
            default:
                return null;
        }
    }

    /**
     * Folds aliases into three canonical engine names, ignoring case and surrounding spaces. For
     * example, " Dradabex " gives "maker" and "TapTap" gives "webglhost".
     */
    public static String normalizeEngineType(String raw) {
        if (raw == null) {
            return null;
        }
        String lowerCase = StringsKt.trim(raw).toString().toLowerCase(Locale.ROOT);
        switch (lowerCase) {
            case "h5":
            case "h5_game":
                return "h5";
            case "maker":
            case "sce":
            case "dradabex":
                return "maker";
            case "taptap":
            case "webglhost":
                return "webglhost";
            default:
                return null;
        }
    }

    /**
     * Allows four sources and returns the trimmed, lower-cased form, so " Engine_Bootstrap " gives
     * "engine_bootstrap".
     */
    public static String normalizeFirstFrameSource(String raw) {
        if (raw == null) {
            return null;
        }
        String lowerCase = StringsKt.trim(raw).toString().toLowerCase(Locale.ROOT);
        switch (lowerCase) {
            case "engine_bootstrap":
            case "h5_visible_gate":
            case "container_rendered":
            case "webgl_delegate":
                break;
            default:
                return null;
        }
        return StringsKt.trim(raw).toString().toLowerCase(Locale.ROOT);
    }

    /**
     * Allows four cache states, including "unknown", and returns their trimmed, lower-cased form.
     * appendCommonFields later passes that form through as the reported state.
     */
    public static String normalizeCacheState(String raw) {
        if (raw == null) {
            return null;
        }
        String lowerCase = StringsKt.trim(raw).toString().toLowerCase(Locale.ROOT);
        switch (lowerCase) {
            case "unknown":
            case "hot":
            case "cold":
            case "warm":
                break;
            default:
                return null;
        }
        return StringsKt.trim(raw).toString().toLowerCase(Locale.ROOT);
    }

    /**
     * Orders launch phases as container_init or unknown at 1, package_ready 2, engine_init 3,
     * first_frame 4 and interactive 5. Matching is exact and case-sensitive with no trimming, so
     * "Engine_Init" ranks 1.
     */
    public static int phaseRank(String bucket) {
        switch (bucket.hashCode()) {
            case -702473442:
                if (bucket.equals("first_frame")) {
                    return 4;
                }
                break;
            case 855341582:
                bucket.equals("container_init");
                break;
            case 1700805869:
                if (bucket.equals("engine_init")) {
                    return 3;
                }
                break;
            case 1844104930:
                if (bucket.equals("interactive")) {
                    return 5;
                }
                break;
            case 1941218410:
                if (bucket.equals("package_ready")) {
                    return 2;
                }
                break;
        }
        return 1;
    }

    /**
     * Reads resident memory from a status file in the Linux /proc format. It uses the leading
     * digits of the first line that starts with "VmRSS:", so "VmRSS:\t  123456 kB" gives 123456,
     * clamped to the memory ceiling. A missing file, a missing line, no digits or a number too
     * large for a long all give -1.
     */
    public static long readVmRssKb(File statusFile) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(statusFile), StandardCharsets.UTF_8), 8192)) {
            String line;
            do {
                line = reader.readLine();
            } while (line != null && !line.startsWith("VmRSS:"));
            if (line == null) {
                return -1L;
            }
            // The line is known to start with the label, so this keeps what follows it, with
            // spaces trimmed, leaving the digits and the unit.
            String digits = StringsKt.trim(StringsKt.substringAfter(line, "VmRSS:", line)).toString();
            int length = digits.length();
            for (int i = 0; i < length; i++) {
                if (!Character.isDigit(digits.charAt(i))) {
                    digits = digits.substring(0, i);
                    break;
                }
            }
            long rawKb;
            try {
                rawKb = Long.parseLong(digits);
            } catch (NumberFormatException e) {
                rawKb = -1L;
            }
            if (rawKb < 0L) {
                return -1L;
            }
            return rawKb > MEMORY_CEILING_KB ? MEMORY_CEILING_KB : rawKb;
        } catch (Throwable th) {
            return -1L;
        }
    }

    /**
     * Wraps args in the common envelope. The game id is written as passed, and callers normalize
     * it first. The service launch id is added only when it is valid.
     */
    public static JSONObject wrapEnvelope(String kind, String gameId, String serviceLaunchId, JSONObject args) throws JSONException {
        JSONObject extra = new JSONObject().put("game_id", gameId);
        String normalizedServiceLaunchId = normalizeId(serviceLaunchId);
        if (normalizedServiceLaunchId != null) {
            extra.put("service_launch_id", normalizedServiceLaunchId);
        }
        return new JSONObject().put("action", kind).put("extra", extra).put("args", args);
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes the cast unchecked, so the original checked exception propagates
        // as it is. The call never returns, and callers write "throw" before it only so that the
        // statement ends their method.
        throw (T) thrown;
    }
}
