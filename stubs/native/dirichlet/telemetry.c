/*
 * Stand-in for the runtime library's telemetry core (RustTelemetryBridge), which is not rebuilt.
 * The core decides the queue, batching and retry policy and posts to a server its config names;
 * without it there is no delivery policy, so every client config is refused: the SDK then runs
 * with telemetry off (its own "core unavailable" path), keeps no events and posts nothing.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_tapsdk_tapad_internal_telemetry_RustTelemetryBridge_configure(JNIEnv *env, jclass cls, jstring config) {
    return JNI_FALSE;
}

static jstring empty(JNIEnv *env) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_tapsdk_tapad_internal_telemetry_RustTelemetryBridge_deliveryPolicy(JNIEnv *env, jclass cls, jstring client) {
    return empty(env);
}

JNIEXPORT jboolean JNICALL Java_com_tapsdk_tapad_internal_telemetry_RustTelemetryBridge_restoreQueue(JNIEnv *env, jclass cls, jstring client, jstring queue) {
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_tapsdk_tapad_internal_telemetry_RustTelemetryBridge_snapshotQueue(JNIEnv *env, jclass cls, jstring client) {
    return empty(env);
}

JNIEXPORT jboolean JNICALL Java_com_tapsdk_tapad_internal_telemetry_RustTelemetryBridge_enqueue(JNIEnv *env, jclass cls, jstring client, jstring event, jstring fields, jint count) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_tapsdk_tapad_internal_telemetry_RustTelemetryBridge_enqueueFiltered(JNIEnv *env, jclass cls, jstring client, jstring event, jstring fields, jint count) {
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_tapsdk_tapad_internal_telemetry_RustTelemetryBridge_nextBatch(JNIEnv *env, jclass cls, jstring client) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_tapsdk_tapad_internal_telemetry_RustTelemetryBridge_nextForcedBatch(JNIEnv *env, jclass cls, jstring client) {
    return empty(env);
}

JNIEXPORT jstring JNICALL Java_com_tapsdk_tapad_internal_telemetry_RustTelemetryBridge_deliveryOutcome(JNIEnv *env, jclass cls, jint status, jint code, jstring client, jstring body) {
    return empty(env);
}
