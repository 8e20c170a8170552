/*
 * Stand-in for lite_game_resource_jni, the app's game logic in native form (launch admission kernel,
 * resource-download scheduler, hashing and quota, ad owner/session/placement/attempt policy). Each
 * native forwards to the stand-in Java of the same name under stubs/java (<Class>StandIn).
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
JNIEXPORT jlong JNICALL Java_com_taptap_lite_host_GameAdmissionNative_ownerOpen(JNIEnv *env, jclass self) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/GameAdmissionNativeStandIn", "ownerOpen", "()J")) return 0;
    return (jlong) (*env)->CallStaticLongMethod(env, c, m);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_GameAdmissionNative_ownerReset(JNIEnv *env, jclass self, jlong owner) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/GameAdmissionNativeStandIn", "ownerReset", "(J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, owner);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_GameAdmissionNative_ownerClose(JNIEnv *env, jclass self, jlong owner) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/GameAdmissionNativeStandIn", "ownerClose", "(J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, owner);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_GameAdmissionNative_opBegin(JNIEnv *env, jclass self, jlong owner, jint generation, jlongArray nextBoundary) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/GameAdmissionNativeStandIn", "opBegin", "(JI[J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, owner, generation, nextBoundary);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_GameAdmissionNative_opSettle(JNIEnv *env, jclass self, jlong owner, jlong completionNs, jintArray operation) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/GameAdmissionNativeStandIn", "opSettle", "(JJ[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, owner, completionNs, operation);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_GameAdmissionNative_mapDeadlines(JNIEnv *env, jclass self, jlong boundary, jlong nowNs, jlong deadline, jlong saveNs, jboolean quote, jlong exportId, jboolean resourceId, jlong listener, jlongArray mapProfile) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/GameAdmissionNativeStandIn", "mapDeadlines", "(JJJJZJZJ[J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, boundary, nowNs, deadline, saveNs, quote, exportId, resourceId, listener, mapProfile);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_GameAdmissionNative_opCheck(JNIEnv *env, jclass self, jlong localId, jlong delay, jint owner, jboolean shouldCancel) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/GameAdmissionNativeStandIn", "opCheck", "(JJIZ)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, localId, delay, owner, shouldCancel);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_GameAdmissionNative_windowAcquire(JNIEnv *env, jclass self, jlong baseUrl, jint operation, jstring id, jboolean mapName, jlong downloadBytes, jlong versionCheckNs, jlong sourceChecking, jlong listener, jlong priority, jlong off, jlongArray boundary) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/GameAdmissionNativeStandIn", "windowAcquire", "(JILjava/lang/String;ZJJJJJJ[J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, baseUrl, operation, id, mapName, downloadBytes, versionCheckNs, sourceChecking, listener, priority, off, boundary);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_GameAdmissionNative_opRelease(JNIEnv *env, jclass self, jlong localId, jlong owner) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/GameAdmissionNativeStandIn", "opRelease", "(JJ)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, localId, owner);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_GameAdmissionNative_opCancel(JNIEnv *env, jclass self, jlong owner, jlong nowNs, jintArray localId) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/GameAdmissionNativeStandIn", "opCancel", "(JJ[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, owner, nowNs, localId);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_GameAdmissionNative_windowClaimDispatch(JNIEnv *env, jclass self, jlong baseUrl, jstring operation, jintArray off) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/GameAdmissionNativeStandIn", "windowClaimDispatch", "(JLjava/lang/String;[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, baseUrl, operation, off);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_GameAdmissionNative_abiVersion(JNIEnv *env, jclass self) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/GameAdmissionNativeStandIn", "abiVersion", "()I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_GameAdmissionNative_opSettleCurrent(JNIEnv *env, jclass self, jlong intermediateBytes, jlong targetBytes, jint owner, jboolean nowNs, jintArray ns) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/GameAdmissionNativeStandIn", "opSettleCurrent", "(JJIZ[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, intermediateBytes, targetBytes, owner, nowNs, ns);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_GameAdmissionNative_opGet(JNIEnv *env, jclass self, jlong nowNs, jlong deadline, jintArray saveNs) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/GameAdmissionNativeStandIn", "opGet", "(JJ[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, nowNs, deadline, saveNs);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_host_GameAdmissionNative_attemptAcquire(JNIEnv *env, jclass self, jlong afterConfirm, jstring windowHandle, jstring id, jstring nowNs, jlong operation, jlong sourceChecking, jobjectArray fileId) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/host/GameAdmissionNativeStandIn", "attemptAcquire", "(JLjava/lang/String;Ljava/lang/String;Ljava/lang/String;JJ[Ljava/lang/String;)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, afterConfirm, windowHandle, id, nowNs, operation, sourceChecking, fileId);
}

JNIEXPORT jlong JNICALL Java_com_taptap_lite_download_ResourceCore_nativeCreate(JNIEnv *env, jclass self, jintArray timing, jintArray retryDelay1, jintArray retryDelay2) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/download/ResourceCoreStandIn", "nativeCreate", "([I[I[I)J")) return 0;
    return (jlong) (*env)->CallStaticLongMethod(env, c, m, timing, retryDelay1, retryDelay2);
}

JNIEXPORT void JNICALL Java_com_taptap_lite_download_ResourceCore_nativeFree(JNIEnv *env, jclass self, jlong request) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/download/ResourceCoreStandIn", "nativeFree", "(J)V")) return;
    (*env)->CallStaticVoidMethod(env, c, m, request);
}

JNIEXPORT jlong JNICALL Java_com_taptap_lite_download_ResourceCore_nativeWaiterJob(JNIEnv *env, jclass self, jlong request, jlong generation) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/download/ResourceCoreStandIn", "nativeWaiterJob", "(JJ)J")) return 0;
    return (jlong) (*env)->CallStaticLongMethod(env, c, m, request, generation);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_download_ResourceCore_nativeSubmit(JNIEnv *env, jclass self, jlong request, jlong lease, jlongArray values, jobjectArray strings, jintArray output) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/download/ResourceCoreStandIn", "nativeSubmit", "(JJ[J[Ljava/lang/String;[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, request, lease, values, strings, output);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_download_ResourceCore_nativeStep(JNIEnv *env, jclass self, jlong request, jlong lease, jlong generation, jlongArray values, jobjectArray strings) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/download/ResourceCoreStandIn", "nativeStep", "(JJJ[J[Ljava/lang/String;)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, request, lease, generation, values, strings);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_download_ResourceCore_nativeNextEvent(JNIEnv *env, jclass self, jlong request, jlongArray values, jobjectArray strings) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/download/ResourceCoreStandIn", "nativeNextEvent", "(J[J[Ljava/lang/String;)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, request, values, strings);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_download_ResourceCore_nativeProgress(JNIEnv *env, jclass self, jlong request, jlong lease, jlong generation, jlong downloaded, jlong total) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/download/ResourceCoreStandIn", "nativeProgress", "(JJJJJ)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, request, lease, generation, downloaded, total);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_download_ResourceCore_nativeObserve(JNIEnv *env, jclass self, jlong request, jlong lease, jlong generation, jlongArray values, jobjectArray strings) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/download/ResourceCoreStandIn", "nativeObserve", "(JJJ[J[Ljava/lang/String;)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, request, lease, generation, values, strings);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_download_ResourceCore_nativeTick(JNIEnv *env, jclass self, jlong request, jlong generation) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/download/ResourceCoreStandIn", "nativeTick", "(JJ)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, request, generation);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_download_ResourceCore_nativePick(JNIEnv *env, jclass self, jlong request, jlong generation, jlongArray lease) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/download/ResourceCoreStandIn", "nativePick", "(JJ[J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, request, generation, lease);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_download_ResourceCore_nativeSetPriority(JNIEnv *env, jclass self, jlong request, jlong lease, jint priority) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/download/ResourceCoreStandIn", "nativeSetPriority", "(JJI)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, request, lease, priority);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_download_ResourceCore_nativeCancel(JNIEnv *env, jclass self, jlong request, jlong lease, jlong generation) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/download/ResourceCoreStandIn", "nativeCancel", "(JJJ)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, request, lease, generation);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_download_ResourceCore_nativeRunningCount(JNIEnv *env, jclass self, jlong request) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/download/ResourceCoreStandIn", "nativeRunningCount", "(J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, request);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_download_ResourceCore_nativeClose(JNIEnv *env, jclass self, jlong request, jlong lease) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/download/ResourceCoreStandIn", "nativeClose", "(JJ)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, request, lease);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_download_ResourceCore_nativeJobLimit(JNIEnv *env, jclass self, jlong request, jlong lease, jlongArray values) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/download/ResourceCoreStandIn", "nativeJobLimit", "(JJ[J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, request, lease, values);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_download_ResourceCore_nativeReleaseLease(JNIEnv *env, jclass self, jlong request, jlong lease) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/download/ResourceCoreStandIn", "nativeReleaseLease", "(JJ)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, request, lease);
}

JNIEXPORT jlong JNICALL Java_com_taptap_lite_download_ResourceAlgorithms_nativeHashNew(JNIEnv *env, jclass self, jint algorithm) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/download/ResourceAlgorithmsStandIn", "nativeHashNew", "(I)J")) return 0;
    return (jlong) (*env)->CallStaticLongMethod(env, c, m, algorithm);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_download_ResourceAlgorithms_nativeHashUpdate(JNIEnv *env, jclass self, jlong handle, jbyteArray data, jint offset, jint length) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/download/ResourceAlgorithmsStandIn", "nativeHashUpdate", "(J[BII)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, handle, data, offset, length);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_download_ResourceAlgorithms_nativeHashFinish(JNIEnv *env, jclass self, jlong handle, jlongArray size, jobjectArray digest) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/download/ResourceAlgorithmsStandIn", "nativeHashFinish", "(J[J[Ljava/lang/String;)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, handle, size, digest);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_download_ResourceAlgorithms_nativeHashRelease(JNIEnv *env, jclass self, jlong handle) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/download/ResourceAlgorithmsStandIn", "nativeHashRelease", "(J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, handle);
}

JNIEXPORT jlong JNICALL Java_com_taptap_lite_download_ResourceAlgorithms_nativeQuotaNew(JNIEnv *env, jclass self, jlong limit) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/download/ResourceAlgorithmsStandIn", "nativeQuotaNew", "(J)J")) return 0;
    return (jlong) (*env)->CallStaticLongMethod(env, c, m, limit);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_download_ResourceAlgorithms_nativeQuotaAdd(JNIEnv *env, jclass self, jlong handle, jint offset, jlong length, jstring value, jintArray output, jlongArray record) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/download/ResourceAlgorithmsStandIn", "nativeQuotaAdd", "(JIJLjava/lang/String;[I[J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, handle, offset, length, value, output, record);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_download_ResourceAlgorithms_nativeQuotaNext(JNIEnv *env, jclass self, jlong handle, jlongArray length, jobjectArray message) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/download/ResourceAlgorithmsStandIn", "nativeQuotaNext", "(J[J[Ljava/lang/String;)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, handle, length, message);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_download_ResourceAlgorithms_nativeQuotaReport(JNIEnv *env, jclass self, jlong handle, jstring output, jint count, jlong total) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/download/ResourceAlgorithmsStandIn", "nativeQuotaReport", "(JLjava/lang/String;IJ)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, handle, output, count, total);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_download_ResourceAlgorithms_nativeQuotaSummary(JNIEnv *env, jclass self, jlong handle, jlongArray output) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/download/ResourceAlgorithmsStandIn", "nativeQuotaSummary", "(J[J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, handle, output);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_download_ResourceAlgorithms_nativeQuotaRelease(JNIEnv *env, jclass self, jlong handle) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/download/ResourceAlgorithmsStandIn", "nativeQuotaRelease", "(J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, handle);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_ads_LiteAdsCore_idCanonicalPolicy(JNIEnv *env, jclass self, jint kind, jint length, jstring value, jintArray output, jlongArray record) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/ads/LiteAdsCoreStandIn", "idCanonicalPolicy", "(IILjava/lang/String;[I[J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, kind, length, value, output, record);
}

JNIEXPORT jlong JNICALL Java_com_taptap_lite_ads_LiteAdsCore_ownerOpen(JNIEnv *env, jclass self) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/ads/LiteAdsCoreStandIn", "ownerOpen", "()J")) return 0;
    return (jlong) (*env)->CallStaticLongMethod(env, c, m);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_ads_LiteAdsCore_ownerClose(JNIEnv *env, jclass self, jlong owner) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/ads/LiteAdsCoreStandIn", "ownerClose", "(J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, owner);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_ads_LiteAdsCore_ownerDestroy(JNIEnv *env, jclass self, jlong owner, jintArray output) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/ads/LiteAdsCoreStandIn", "ownerDestroy", "(J[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, owner, output);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_ads_LiteAdsCore_ownerState(JNIEnv *env, jclass self, jlong owner, jintArray output) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/ads/LiteAdsCoreStandIn", "ownerState", "(J[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, owner, output);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_ads_LiteAdsCore_sessionCurrent(JNIEnv *env, jclass self, jintArray output, jintArray records, jobjectArray output2) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/ads/LiteAdsCoreStandIn", "sessionCurrent", "([I[I[Ljava/lang/String;)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, output, records, output2);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_ads_LiteAdsCore_sessionBind(JNIEnv *env, jclass self, jstring output, jstring token, jstring kind, jstring owner, jstring source, jstring type, jintArray output2, jintArray records, jobjectArray values, jobjectArray values2) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/ads/LiteAdsCoreStandIn", "sessionBind", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;[I[I[Ljava/lang/String;[Ljava/lang/String;)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, output, token, kind, owner, source, type, output2, records, values, values2);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_ads_LiteAdsCore_sessionTokenFor(JNIEnv *env, jclass self, jstring kind, jstring owner, jintArray output, jobjectArray token) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/ads/LiteAdsCoreStandIn", "sessionTokenFor", "(Ljava/lang/String;Ljava/lang/String;[I[Ljava/lang/String;)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, kind, owner, output, token);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_ads_LiteAdsCore_sessionIsCurrent(JNIEnv *env, jclass self, jstring kind, jintArray output) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/ads/LiteAdsCoreStandIn", "sessionIsCurrent", "(Ljava/lang/String;[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, kind, output);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_ads_LiteAdsCore_sessionRevoke(JNIEnv *env, jclass self, jstring kind, jintArray output) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/ads/LiteAdsCoreStandIn", "sessionRevoke", "(Ljava/lang/String;[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, kind, output);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_ads_LiteAdsCore_sessionRevokeFor(JNIEnv *env, jclass self, jstring kind, jstring token, jintArray output) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/ads/LiteAdsCoreStandIn", "sessionRevokeFor", "(Ljava/lang/String;Ljava/lang/String;[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, kind, token, output);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_ads_LiteAdsCore_scopeOpen(JNIEnv *env, jclass self, jlong owner, jlongArray records) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/ads/LiteAdsCoreStandIn", "scopeOpen", "(J[J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, owner, records);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_ads_LiteAdsCore_scopeRevoke(JNIEnv *env, jclass self, jlong scope, jlongArray records) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/ads/LiteAdsCoreStandIn", "scopeRevoke", "(J[J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, scope, records);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_ads_LiteAdsCore_placement(JNIEnv *env, jclass self, jint kind, jlong scope, jlong container, jint source, jlong request, jstring type, jstring timeout, jstring kind2, jstring owner, jintArray output, jlongArray records) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/ads/LiteAdsCoreStandIn", "placement", "(IJJIJLjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;[I[J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, kind, scope, container, source, request, type, timeout, kind2, owner, output, records);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_ads_LiteAdsCore_sessionActivityCreated(JNIEnv *env, jclass self, jstring output, jstring token, jstring kind, jstring owner, jintArray token2, jobjectArray token3) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/ads/LiteAdsCoreStandIn", "sessionActivityCreated", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;[I[Ljava/lang/String;)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, output, token, kind, owner, token2, token3);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_ads_LiteAdsCore_attemptBegin(JNIEnv *env, jclass self, jlong placement, jstring output, jlong token, jlong kind, jlong owner, jlong source, jlong request, jint type, jint timeout, jboolean scope, jlongArray records) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/ads/LiteAdsCoreStandIn", "attemptBegin", "(JLjava/lang/String;JJJJJIIZ[J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, placement, output, token, kind, owner, source, request, type, timeout, scope, records);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_ads_LiteAdsCore_attemptState(JNIEnv *env, jclass self, jlong attempt, jlong generation, jintArray output) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/ads/LiteAdsCoreStandIn", "attemptState", "(JJ[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, attempt, generation, output);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_ads_LiteAdsCore_attemptRelease(JNIEnv *env, jclass self, jlong attempt, jlong generation, jintArray output) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/ads/LiteAdsCoreStandIn", "attemptRelease", "(JJ[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, attempt, generation, output);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_ads_LiteAdsCore_attemptLoaded(JNIEnv *env, jclass self, jlong attempt, jlong generation) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/ads/LiteAdsCoreStandIn", "attemptLoaded", "(JJ)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, attempt, generation);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_ads_LiteAdsCore_attemptArmDeadline(JNIEnv *env, jclass self, jlong attempt, jlong output, jlong token, jlong timeout) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/ads/LiteAdsCoreStandIn", "attemptArmDeadline", "(JJJJ)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, attempt, output, token, timeout);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_ads_LiteAdsCore_attemptDeadlinePassed(JNIEnv *env, jclass self, jlong attempt, jlong output, jlong token, jintArray timeout) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/ads/LiteAdsCoreStandIn", "attemptDeadlinePassed", "(JJJ[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, attempt, output, token, timeout);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_ads_LiteAdsCore_attemptShow(JNIEnv *env, jclass self, jlong attempt, jlong generation, jintArray output) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/ads/LiteAdsCoreStandIn", "attemptShow", "(JJ[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, attempt, generation, output);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_ads_LiteAdsCore_attemptFail(JNIEnv *env, jclass self, jlong attempt, jlong generation, jintArray output, jintArray token) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/ads/LiteAdsCoreStandIn", "attemptFail", "(JJ[I[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, attempt, generation, output, token);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_ads_LiteAdsCore_attemptReward(JNIEnv *env, jclass self, jlong attempt, jlong generation, jintArray output) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/ads/LiteAdsCoreStandIn", "attemptReward", "(JJ[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, attempt, generation, output);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_ads_LiteAdsCore_attemptClose(JNIEnv *env, jclass self, jlong attempt, jlong generation, jintArray output) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/ads/LiteAdsCoreStandIn", "attemptClose", "(JJ[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, attempt, generation, output);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_ads_LiteAdsCore_attemptTakeAnswer(JNIEnv *env, jclass self, jlong attempt, jlong generation, jintArray output) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/ads/LiteAdsCoreStandIn", "attemptTakeAnswer", "(JJ[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, attempt, generation, output);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_ads_LiteAdsCore_registryAdd(JNIEnv *env, jclass self, jstring output, jlong token, jlongArray records) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/ads/LiteAdsCoreStandIn", "registryAdd", "(Ljava/lang/String;J[J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, output, token, records);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_ads_LiteAdsCore_registryRemove(JNIEnv *env, jclass self, jlong owner, jintArray output) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/ads/LiteAdsCoreStandIn", "registryRemove", "(J[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, owner, output);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_ads_LiteAdsCore_registryInvalidateAll(JNIEnv *env, jclass self, jlongArray token, jintArray timeout) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/ads/LiteAdsCoreStandIn", "registryInvalidateAll", "([J[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, token, timeout);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_ads_LiteAdsCore_registryInvalidateOwner(JNIEnv *env, jclass self, jstring output, jlongArray token, jintArray timeout) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/ads/LiteAdsCoreStandIn", "registryInvalidateOwner", "(Ljava/lang/String;[J[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, output, token, timeout);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_ads_LiteAdsCore_registryInvalidateContainer(JNIEnv *env, jclass self, jlong owner, jlongArray output, jintArray token) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/ads/LiteAdsCoreStandIn", "registryInvalidateContainer", "(J[J[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, owner, output, token);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_ads_LiteAdsCore_sessionPublish(JNIEnv *env, jclass self, jstring output, jstring owner, jstring source, jstring timeout, jstring kind, jint request, jstring type, jintArray token) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/ads/LiteAdsCoreStandIn", "sessionPublish", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;[I)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, output, owner, source, timeout, kind, request, type, token);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_ads_LiteAdsCore_deploymentPolicy(JNIEnv *env, jclass self, jint kind, jint length, jint request, jint attempt, jstring output, jint token, jstring kind2, jint owner, jint source, jint earnings, jint timeout, jint request2, jint execution, jstring type, jint timeout2, jstring event, jintArray limit, jlongArray attempt2) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/ads/LiteAdsCoreStandIn", "deploymentPolicy", "(IIIILjava/lang/String;ILjava/lang/String;IIIIIILjava/lang/String;ILjava/lang/String;[I[J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, kind, length, request, attempt, output, token, kind2, owner, source, earnings, timeout, request2, execution, type, timeout2, event, limit, attempt2);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_ads_LiteAdsCore_runtimeBlockPolicy(JNIEnv *env, jclass self, jint kind, jint type, jint timeout, jint token, jint kind2, jint placement, jint scope, jstring owner, jint source, jint request, jint version, jint priority, jint surface, jint attempt, jstring timeout2, jint kind3, jstring type2, jintArray placement2, jlongArray event) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/ads/LiteAdsCoreStandIn", "runtimeBlockPolicy", "(IIIIIIILjava/lang/String;IIIIIILjava/lang/String;ILjava/lang/String;[I[J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, kind, type, timeout, token, kind2, placement, scope, owner, source, request, version, priority, surface, attempt, timeout2, kind3, type2, placement2, event);
}

JNIEXPORT jint JNICALL Java_com_taptap_lite_ads_LiteAdsCore_sessionMerge(JNIEnv *env, jclass self, jint source, jintArray integer, jlongArray owner, jint request, jintArray timeout, jlongArray kind, jstring version, jintArray minimum, jlongArray token) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/ads/LiteAdsCoreStandIn", "sessionMerge", "(I[I[JI[I[JLjava/lang/String;[I[J)I")) return 0;
    return (jint) (*env)->CallStaticIntMethod(env, c, m, source, integer, owner, request, timeout, kind, version, minimum, token);
}

