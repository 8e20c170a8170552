/*
 * Stand-in for the runtime library's telemetry core (RustTelemetryBridge), which is not rebuilt:
 * each call goes to its Java side, TelemetryStandIn, which keeps the queue and hands out batches
 * for the ad service's report address.
 */
#include <jni.h>

static jclass core(JNIEnv *env) {
    return (*env)->FindClass(env, "com/tapsdk/tapad/internal/telemetry/TelemetryStandIn");
}

static jmethodID method(JNIEnv *env, jclass cls, const char *name, const char *sig) {
    return cls == NULL ? NULL : (*env)->GetStaticMethodID(env, cls, name, sig);
}

JNIEXPORT jboolean JNICALL Java_com_tapsdk_tapad_internal_telemetry_RustTelemetryBridge_configure(JNIEnv *env, jclass cls, jstring config) {
    jclass c = core(env);
    jmethodID m = method(env, c, "configure", "(Ljava/lang/String;)Z");
    return m == NULL ? JNI_FALSE : (*env)->CallStaticBooleanMethod(env, c, m, config);
}

static jstring text(JNIEnv *env, const char *name, jstring client) {
    jclass c = core(env);
    jmethodID m = method(env, c, name, "(Ljava/lang/String;)Ljava/lang/String;");
    return m == NULL ? (*env)->NewStringUTF(env, "") : (jstring) (*env)->CallStaticObjectMethod(env, c, m, client);
}

JNIEXPORT jstring JNICALL Java_com_tapsdk_tapad_internal_telemetry_RustTelemetryBridge_deliveryPolicy(JNIEnv *env, jclass cls, jstring client) {
    return text(env, "deliveryPolicy", client);
}

JNIEXPORT jboolean JNICALL Java_com_tapsdk_tapad_internal_telemetry_RustTelemetryBridge_restoreQueue(JNIEnv *env, jclass cls, jstring client, jstring queue) {
    jclass c = core(env);
    jmethodID m = method(env, c, "restoreQueue", "(Ljava/lang/String;Ljava/lang/String;)Z");
    return m == NULL ? JNI_FALSE : (*env)->CallStaticBooleanMethod(env, c, m, client, queue);
}

JNIEXPORT jstring JNICALL Java_com_tapsdk_tapad_internal_telemetry_RustTelemetryBridge_snapshotQueue(JNIEnv *env, jclass cls, jstring client) {
    return text(env, "snapshotQueue", client);
}

static jboolean put(JNIEnv *env, jstring client, jstring event, jstring fields, jboolean filtered) {
    jclass c = core(env);
    jmethodID m = method(env, c, "enqueue", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Z)Z");
    return m == NULL ? JNI_FALSE : (*env)->CallStaticBooleanMethod(env, c, m, client, event, fields, filtered);
}

JNIEXPORT jboolean JNICALL Java_com_tapsdk_tapad_internal_telemetry_RustTelemetryBridge_enqueue(JNIEnv *env, jclass cls, jstring client, jstring event, jstring fields, jint count) {
    return put(env, client, event, fields, JNI_FALSE);
}

JNIEXPORT jboolean JNICALL Java_com_tapsdk_tapad_internal_telemetry_RustTelemetryBridge_enqueueFiltered(JNIEnv *env, jclass cls, jstring client, jstring event, jstring fields, jint count) {
    return put(env, client, event, fields, JNI_TRUE);
}

JNIEXPORT jstring JNICALL Java_com_tapsdk_tapad_internal_telemetry_RustTelemetryBridge_nextBatch(JNIEnv *env, jclass cls, jstring client) {
    return text(env, "nextBatch", client);
}

JNIEXPORT jstring JNICALL Java_com_tapsdk_tapad_internal_telemetry_RustTelemetryBridge_nextForcedBatch(JNIEnv *env, jclass cls, jstring client) {
    return text(env, "nextBatch", client);
}

JNIEXPORT jstring JNICALL Java_com_tapsdk_tapad_internal_telemetry_RustTelemetryBridge_deliveryOutcome(JNIEnv *env, jclass cls, jint status, jint code, jstring client, jstring body) {
    jclass c = core(env);
    jmethodID m = method(env, c, "deliveryOutcome", "(IILjava/lang/String;)Ljava/lang/String;");
    return m == NULL ? (*env)->NewStringUTF(env, "") : (jstring) (*env)->CallStaticObjectMethod(env, c, m, status, code, client);
}
