/*
 * Stand-in for lite_telemetry_jni, the app's telemetry logic in native form (analytics outbox, policy
 * normalisation, heartbeat owner and segment store policy). Each native forwards to the stand-in
 * Java of the same name under stubs/java (<Class>StandIn), which does the work.
 */
#include <jni.h>
#include <stddef.h>

/* Looks the stand-in up on each call, through the caller's class loader (each Robolectric sandbox
 * has its own); a pending exception is left for the caller to see. */
static int bind(JNIEnv *env, jclass *cls, jmethodID *m, const char *name, const char *method, const char *desc) {
    *cls = (*env)->FindClass(env, name);
    if (*cls == NULL) return 0;
    *m = (*env)->GetStaticMethodID(env, *cls, method, desc);
    return *m != NULL;
}
JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_TelemetryNative_abiVersion(JNIEnv *env, jclass self) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/TelemetryNativeStandIn", "abiVersion", "()I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m);
}

JNIEXPORT jlong JNICALL Java_com_taptap_lite_telemetry_TelemetryNative_open(JNIEnv *env, jclass self, jint outboxMode, jint experimentVariant, jboolean metricIndicators, jboolean privacyDiagnostic, jlong maxFrames, jlong maxDelivered, jstring launchId, jstring installDate, jstring elapsedRealtimeMs, jstring userAgent, jstring devicePlatform, jstring deviceBrand, jstring deviceModel, jstring deviceType, jstring deviceUuid) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/TelemetryNativeStandIn", "open", "(IIZZJJLjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)J")) return 0;
    return (jlong) (*env)->CallStaticLongMethod(env, c, m, outboxMode, experimentVariant, metricIndicators, privacyDiagnostic, maxFrames, maxDelivered, launchId, installDate, elapsedRealtimeMs, userAgent, devicePlatform, deviceBrand, deviceModel, deviceType, deviceUuid);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_TelemetryNative_release(JNIEnv *env, jclass self, jlong runtime) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/TelemetryNativeStandIn", "release", "(J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, runtime);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_TelemetryNative_closeSegment(JNIEnv *env, jclass self, jlong runtime) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/TelemetryNativeStandIn", "closeSegment", "(J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, runtime);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_TelemetryNative_clearInFlight(JNIEnv *env, jclass self, jlong runtime) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/TelemetryNativeStandIn", "clearInFlight", "(J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, runtime);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_TelemetryNative_rollbackPending(JNIEnv *env, jclass self, jlong runtime) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/TelemetryNativeStandIn", "rollbackPending", "(J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, runtime);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_TelemetryNative_setState(JNIEnv *env, jclass self, jlong runtime, jint lifecycle, jlong now) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/TelemetryNativeStandIn", "setState", "(JIJ)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, runtime, lifecycle, now);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_TelemetryNative_suspend(JNIEnv *env, jclass self, jlong runtime, jlong now) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/TelemetryNativeStandIn", "suspend", "(JJ)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, runtime, now);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_TelemetryNative_resume(JNIEnv *env, jclass self, jlong runtime, jlong now) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/TelemetryNativeStandIn", "resume", "(JJ)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, runtime, now);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_TelemetryNative_promotePending(JNIEnv *env, jclass self, jlong runtime, jlongArray result, jobjectArray schema) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/TelemetryNativeStandIn", "promotePending", "(J[J[Ljava/lang/String;)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, runtime, result, schema);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_TelemetryNative_analyticsClassify(JNIEnv *env, jclass self, jint classification, jboolean privacyDiagnostic, jlong delivered, jlongArray result) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/TelemetryNativeStandIn", "analyticsClassify", "(IZJ[J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, classification, privacyDiagnostic, delivered, result);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_TelemetryNative_snapshot(JNIEnv *env, jclass self, jlong runtime, jint selector, jlong start, jlong frameLimit, jint byteLimit, jint flags, jlongArray result, jobjectArray text) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/TelemetryNativeStandIn", "snapshot", "(JIJJII[J[Ljava/lang/String;)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, runtime, selector, start, frameLimit, byteLimit, flags, result, text);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_TelemetryNative_analyticsPolicyDefaults(JNIEnv *env, jclass self, jlongArray policy) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/TelemetryNativeStandIn", "analyticsPolicyDefaults", "([J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, policy);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_TelemetryNative_analyticsPolicyNormalize(JNIEnv *env, jclass self, jboolean current, jboolean forcePublish, jobjectArray observers, jintArray active, jlongArray rules, jlongArray normalized) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/TelemetryNativeStandIn", "analyticsPolicyNormalize", "(ZZ[Ljava/lang/String;[I[J[J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, current, forcePublish, observers, active, rules, normalized);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_TelemetryNative_analyticsPolicyApply(JNIEnv *env, jclass self, jlongArray desired, jlongArray loadConfig, jlongArray result) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/TelemetryNativeStandIn", "analyticsPolicyApply", "([J[J[J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, desired, loadConfig, result);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_TelemetryNative_analyticsPolicyPatch(JNIEnv *env, jclass self, jboolean forcePublish, jboolean resetActive, jobjectArray observers, jintArray active, jlongArray timing, jlongArray maximums) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/TelemetryNativeStandIn", "analyticsPolicyPatch", "(ZZ[Ljava/lang/String;[I[J[J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, forcePublish, resetActive, observers, active, timing, maximums);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_TelemetryNative_info(JNIEnv *env, jclass self, jlong runtime, jlong maximum, jlongArray result, jobjectArray text) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/TelemetryNativeStandIn", "info", "(JJ[J[Ljava/lang/String;)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, runtime, maximum, result, text);
}

JNIEXPORT jlong JNICALL Java_com_taptap_lite_telemetry_AnalyticsOutboxNative_open(JNIEnv *env, jclass self, jlong arena, jlong maxFrames, jlong maxDelivered, jlong maxPending, jint mode, jlong now, jintArray errors) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/AnalyticsOutboxNativeStandIn", "open", "(JJJJIJ[I)J")) return 0;
    return (jlong) (*env)->CallStaticLongMethod(env, c, m, arena, maxFrames, maxDelivered, maxPending, mode, now, errors);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_AnalyticsOutboxNative_release(JNIEnv *env, jclass self, jlong outbox) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/AnalyticsOutboxNativeStandIn", "release", "(J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, outbox);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_AnalyticsOutboxNative_reserve(JNIEnv *env, jclass self, jlong offset, jlong boundNow, jint selector, jint limit, jbyteArray request, jint requestLength, jintArray payload) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/AnalyticsOutboxNativeStandIn", "reserve", "(JJII[BI[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, offset, boundNow, selector, limit, request, requestLength, payload);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_AnalyticsOutboxNative_commit(JNIEnv *env, jclass self, jlong outbox, jlong session) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/AnalyticsOutboxNativeStandIn", "commit", "(JJ)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, outbox, session);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_AnalyticsOutboxNative_abort(JNIEnv *env, jclass self, jlong outbox, jlong session) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/AnalyticsOutboxNativeStandIn", "abort", "(JJ)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, outbox, session);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_AnalyticsOutboxNative_append(JNIEnv *env, jclass self, jlong outbox, jlongArray headers, jintArray payloads, jbyteArray bytes, jlongArray keys) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/AnalyticsOutboxNativeStandIn", "append", "(J[J[I[B[J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, outbox, headers, payloads, bytes, keys);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_AnalyticsOutboxNative_accept(JNIEnv *env, jclass self, jlong outbox, jbyteArray request, jint requestLength, jlongArray keys) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/AnalyticsOutboxNativeStandIn", "accept", "(J[BI[J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, outbox, request, requestLength, keys);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_AnalyticsOutboxNative_defer(JNIEnv *env, jclass self, jlong outbox, jbyteArray request, jint requestLength, jlong earliest, jlong start, jlong lease, jboolean resume, jlongArray keys) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/AnalyticsOutboxNativeStandIn", "defer", "(J[BIJJJZ[J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, outbox, request, requestLength, earliest, start, lease, resume, keys);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_AnalyticsOutboxNative_restore(JNIEnv *env, jclass self, jlong outbox, jlongArray headers, jintArray payloads, jint frames, jbyteArray bytes, jlong deadline, jlongArray counters) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/AnalyticsOutboxNativeStandIn", "restore", "(J[J[II[BJ[J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, outbox, headers, payloads, frames, bytes, deadline, counters);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_AnalyticsOutboxNative_reject(JNIEnv *env, jclass self, jlong outbox, jbyteArray request, jint requestLength, jlongArray counters) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/AnalyticsOutboxNativeStandIn", "reject", "(J[BI[J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, outbox, request, requestLength, counters);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_AnalyticsOutboxNative_urgentDeadline(JNIEnv *env, jclass self, jlong outbox, jlong now, jlongArray result) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/AnalyticsOutboxNativeStandIn", "urgentDeadline", "(JJ[J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, outbox, now, result);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_AnalyticsOutboxNative_fit(JNIEnv *env, jclass self, jlong outbox, jlong index, jlong bytes, jlongArray result) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/AnalyticsOutboxNativeStandIn", "fit", "(JJJ[J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, outbox, index, bytes, result);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_AnalyticsOutboxNative_expire(JNIEnv *env, jclass self, jlong outbox, jlong now, jlongArray counters) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/AnalyticsOutboxNativeStandIn", "expire", "(JJ[J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, outbox, now, counters);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_AnalyticsOutboxNative_reset(JNIEnv *env, jclass self, jlong outbox, jlong elapsed, jlong wall, jlong anchor, jlong epoch, jint executor, jlong boundEpoch) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/AnalyticsOutboxNativeStandIn", "reset", "(JJJJJIJ)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, outbox, elapsed, wall, anchor, epoch, executor, boundEpoch);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_AnalyticsOutboxNative_setLimits(JNIEnv *env, jclass self, jlong outbox, jlong bytes, jlong disk, jlong frame, jlong delivered, jint flags, jlongArray coordinates) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/AnalyticsOutboxNativeStandIn", "setLimits", "(JJJJJI[J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, outbox, bytes, disk, frame, delivered, flags, coordinates);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_AnalyticsOutboxNative_purgeAll(JNIEnv *env, jclass self, jlong outbox, jlongArray result) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/AnalyticsOutboxNativeStandIn", "purgeAll", "(J[J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, outbox, result);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_AnalyticsOutboxNative_ownerId(JNIEnv *env, jclass self, jlong outbox, jbyteArray text, jintArray result) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/AnalyticsOutboxNativeStandIn", "ownerId", "(J[B[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, outbox, text, result);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_AnalyticsOutboxNative_ident(JNIEnv *env, jclass self, jlong outbox, jbyteArray keyHex, jbyteArray algorithm, jbyteArray installation, jbyteArray key, jbyteArray subject, jintArray result) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/AnalyticsOutboxNativeStandIn", "ident", "(J[B[B[B[B[B[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, outbox, keyHex, algorithm, installation, key, subject, result);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_AnalyticsOutboxNative_releaseBatch(JNIEnv *env, jclass self, jlong outbox, jbyteArray keys, jint bytes) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/AnalyticsOutboxNativeStandIn", "releaseBatch", "(J[BI)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, outbox, keys, bytes);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_AnalyticsOutboxNative_recost(JNIEnv *env, jclass self, jlong outbox, jlong id, jlongArray bytes, jint count, jlongArray result) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/AnalyticsOutboxNativeStandIn", "recost", "(JJ[JI[J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, outbox, id, bytes, count, result);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_AnalyticsOutboxNative_records(JNIEnv *env, jclass self, jlong outbox, jlong selector, jlongArray bytes, jintArray fixed, jint flags, jbyteArray ranges, jint rangeBytes, jlongArray result) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/AnalyticsOutboxNativeStandIn", "records", "(JJ[J[II[BI[J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, outbox, selector, bytes, fixed, flags, ranges, rangeBytes, result);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_telemetry_AnalyticsOutboxNative_facts(JNIEnv *env, jclass self, jlong outbox, jlongArray result) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/telemetry/AnalyticsOutboxNativeStandIn", "facts", "(J[J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, outbox, result);
}

JNIEXPORT jlong JNICALL Java_com_taptap_lite_heartbeat_HeartbeatOwnerNative_open(JNIEnv *env, jclass self, jintArray config, jlong nowMs, jintArray status) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/heartbeat/HeartbeatOwnerNativeStandIn", "open", "([IJ[I)J")) return 0;
    return (jlong) (*env)->CallStaticLongMethod(env, c, m, config, nowMs, status);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_heartbeat_HeartbeatOwnerNative_release(JNIEnv *env, jclass self, jlong handle) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/heartbeat/HeartbeatOwnerNativeStandIn", "release", "(J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, handle);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_heartbeat_HeartbeatOwnerNative_claim(JNIEnv *env, jclass self, jlong handle, jlong nowMs, jbyteArray arena, jlongArray slots, jintArray laneHints, jint laneCount, jlong leaseMs, jintArray ownerLane, jintArray laneSlots, jlongArray leaseTokens, jintArray plansWords, jbyteArray planArena) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/heartbeat/HeartbeatOwnerNativeStandIn", "claim", "(JJ[B[J[IIJ[I[I[J[I[B)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, handle, nowMs, arena, slots, laneHints, laneCount, leaseMs, ownerLane, laneSlots, leaseTokens, plansWords, planArena);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_heartbeat_HeartbeatOwnerNative_inFlight(JNIEnv *env, jclass self, jlong handle, jbyteArray arena, jlongArray slots, jintArray capacities, jint slotCount, jintArray plansWords) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/heartbeat/HeartbeatOwnerNativeStandIn", "inFlight", "(J[B[J[II[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, handle, arena, slots, capacities, slotCount, plansWords);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_heartbeat_HeartbeatOwnerNative_sendPlan(JNIEnv *env, jclass self, jlong handle, jlong leaseToken, jlongArray slots, jintArray wordCounts, jbyteArray arena) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/heartbeat/HeartbeatOwnerNativeStandIn", "sendPlan", "(JJ[J[I[B)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, handle, leaseToken, slots, wordCounts, arena);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_heartbeat_HeartbeatOwnerNative_ackApply(JNIEnv *env, jclass self, jlong handle, jlong leaseToken, jint arrivalActive, jint groupCount, jbyteArray groupKinds, jlongArray groupAckTokens, jintArray groupSlots, jbyteArray protectedArena, jint protectedCount, jlong serverTimeMs, jlongArray outSlots, jintArray outWordCounts, jbyteArray outArena) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/heartbeat/HeartbeatOwnerNativeStandIn", "ackApply", "(JJII[B[J[I[BIJ[J[I[B)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, handle, leaseToken, arrivalActive, groupCount, groupKinds, groupAckTokens, groupSlots, protectedArena, protectedCount, serverTimeMs, outSlots, outWordCounts, outArena);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_heartbeat_HeartbeatOwnerNative_sendFailed(JNIEnv *env, jclass self, jlong handle, jlong leaseToken, jint retryable, jlong serverTimeMs, jlong retryAfterMs, jlongArray atomicSlots, jintArray atomicWordCounts, jbyteArray atomicArena) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/heartbeat/HeartbeatOwnerNativeStandIn", "sendFailed", "(JJIJJ[J[I[B)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, handle, leaseToken, retryable, serverTimeMs, retryAfterMs, atomicSlots, atomicWordCounts, atomicArena);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_heartbeat_HeartbeatOwnerNative_identityReady(JNIEnv *env, jclass self, jbyteArray arena, jintArray slotWords, jint slotCount, jintArray outWords) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/heartbeat/HeartbeatOwnerNativeStandIn", "identityReady", "([B[II[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, arena, slotWords, slotCount, outWords);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_heartbeat_HeartbeatOwnerNative_identityApply(JNIEnv *env, jclass self, jlong handle, jbyteArray arena, jintArray slotWords, jint eventCount, jint arrivalActive, jint arrivalExpected, jlong serverTimeMs, jlongArray outEvents, jintArray outWordCounts, jbyteArray outArena) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/heartbeat/HeartbeatOwnerNativeStandIn", "identityApply", "(J[B[IIIIJ[J[I[B)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, handle, arena, slotWords, eventCount, arrivalActive, arrivalExpected, serverTimeMs, outEvents, outWordCounts, outArena);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_heartbeat_HeartbeatOwnerNative_laneControl(JNIEnv *env, jclass self, jlong handle, jint action, jlong newLeaseToken, jlongArray laneWords, jintArray laneWordCounts, jbyteArray arena) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/heartbeat/HeartbeatOwnerNativeStandIn", "laneControl", "(JIJ[J[I[B)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, handle, action, newLeaseToken, laneWords, laneWordCounts, arena);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_heartbeat_HeartbeatOwnerNative_effects(JNIEnv *env, jclass self, jlong handle, jlong queryToken, jbyteArray arena, jlongArray effects, jintArray effectWordCounts, jbyteArray protectedArena, jint protectedCount, jintArray outCount) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/heartbeat/HeartbeatOwnerNativeStandIn", "effects", "(JJ[B[J[I[BI[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, handle, queryToken, arena, effects, effectWordCounts, protectedArena, protectedCount, outCount);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_heartbeat_HeartbeatOwnerNative_facts(JNIEnv *env, jclass self, jlong handle, jlongArray words, jintArray outCount) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/heartbeat/HeartbeatOwnerNativeStandIn", "facts", "(J[J[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, handle, words, outCount);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_heartbeat_HeartbeatOwnerNative_commit(JNIEnv *env, jclass self, jlong handle, jlong leaseToken, jlong seq) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/heartbeat/HeartbeatOwnerNativeStandIn", "commit", "(JJJ)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, handle, leaseToken, seq);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_heartbeat_HeartbeatOwnerNative_abort(JNIEnv *env, jclass self, jlong handle, jlong leaseToken) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/heartbeat/HeartbeatOwnerNativeStandIn", "abort", "(JJ)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, handle, leaseToken);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_heartbeat_HeartbeatOwnerNative_releaseBatch(JNIEnv *env, jclass self, jlong handle, jlong leaseToken) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/heartbeat/HeartbeatOwnerNativeStandIn", "releaseBatch", "(JJ)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, handle, leaseToken);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_heartbeat_HeartbeatOwnerNative_tailKeep(JNIEnv *env, jclass self, jlong handle, jbyteArray arena, jintArray slots, jintArray outCount) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/heartbeat/HeartbeatOwnerNativeStandIn", "tailKeep", "(J[B[I[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, handle, arena, slots, outCount);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_heartbeat_HeartbeatOwnerNative_tailNote(JNIEnv *env, jclass self, jlong handle, jlong nowMs, jbyteArray arena, jint slotCount, jlong sealSeq, jlong requestedAtMs, jint tailDisposition) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/heartbeat/HeartbeatOwnerNativeStandIn", "tailNote", "(JJ[BIJJI)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, handle, nowMs, arena, slotCount, sealSeq, requestedAtMs, tailDisposition);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_heartbeat_HeartbeatStorePolicy_evaluate(JNIEnv *env, jclass self, jlongArray config, jlongArray entries, jintArray flags, jbyteArray blobs, jint count, jlongArray outputs, jlongArray actions, jint actionLimit, jintArray actionCount) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/heartbeat/HeartbeatStorePolicyStandIn", "evaluate", "([J[J[I[BI[J[JI[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, config, entries, flags, blobs, count, outputs, actions, actionLimit, actionCount);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_heartbeat_HeartbeatStorePolicy_order(JNIEnv *env, jclass self, jlongArray entries, jintArray flags, jbyteArray blobs, jint count, jintArray order, jintArray outCount) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/heartbeat/HeartbeatStorePolicyStandIn", "order", "([J[I[BI[I[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, entries, flags, blobs, count, order, outCount);
}

