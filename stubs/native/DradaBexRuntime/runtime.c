/*
 * Stand-in for libDradaBexRuntime, the DradaBex game runtime inside the SCE engine. It runs no
 * game: every result, event and response the host hands the engine is passed on, as text, to the
 * engine's Java stand-in (com.dradabex.urho3d.EngineStandIn.received), which keeps them in order;
 * preload and the files directory go to EngineStandIn too. The host network provider is accepted.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static jclass engine(JNIEnv *env) {
    return (*env)->FindClass(env, "com/dradabex/urho3d/EngineStandIn");
}

static void forward(JNIEnv *env, const char *name, const char *detail) {
    jclass cls = engine(env);
    if (cls == NULL) return;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "received", "(Ljava/lang/String;Ljava/lang/String;)V");
    if (m == NULL) return;
    jstring n = (*env)->NewStringUTF(env, name);
    jstring d = detail ? (*env)->NewStringUTF(env, detail) : NULL;
    (*env)->CallStaticVoidMethod(env, cls, m, n, d);
}

/* Copies a Java string (NULL as ""). The caller frees it. */
static char *text(JNIEnv *env, jstring s) {
    if (s == NULL) return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static void forward_fmt(JNIEnv *env, const char *name, const char *fmt, ...);

#include <stdarg.h>
static void forward_fmt(JNIEnv *env, const char *name, const char *fmt, ...) {
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(NULL, 0, fmt, ap);
    va_end(ap);
    char *buf = malloc(n + 1);
    va_start(ap, fmt);
    vsnprintf(buf, n + 1, fmt, ap);
    va_end(ap);
    forward(env, name, buf);
    free(buf);
}

/* xd.dradabex.game: results of the engine's calls into the host */

JNIEXPORT void JNICALL Java_xd_dradabex_game_SDKAdaptor_nativeLoginResult(JNIEnv *env, jobject self,
        jint result, jstring userInfo, jstring token) {
    char *u = text(env, userInfo), *t = text(env, token);
    forward_fmt(env, "loginResult", "%d %s %s", result, u, t);
    free(u); free(t);
}

JNIEXPORT void JNICALL Java_xd_dradabex_game_SDKAdaptor_nativeExitResult(JNIEnv *env, jobject self, jint code) {
    forward_fmt(env, "exitResult", "%d", code);
}

JNIEXPORT void JNICALL Java_xd_dradabex_game_SCEGameLauncher_nativeAchievementResult(JNIEnv *env, jobject self,
        jboolean isIncrement, jlong callbackId, jstring achievementId, jstring data, jint current,
        jlong target, jstring error) {
    char *a = text(env, achievementId), *d = text(env, data), *e = text(env, error);
    forward_fmt(env, "achievementResult", "%d %lld %s %s %d %lld %s", isIncrement, (long long) callbackId,
            a, d, current, (long long) target, e);
    free(a); free(d); free(e);
}

JNIEXPORT void JNICALL Java_xd_dradabex_game_SCEGameLauncher_nativeLeaderboardResult(JNIEnv *env, jobject self,
        jlong callbackId, jboolean flag, jstring data, jlong resetTime, jstring error) {
    char *d = text(env, data), *e = text(env, error);
    forward_fmt(env, "leaderboardResult", "%lld %d %s %lld %s", (long long) callbackId, flag, d,
            (long long) resetTime, e);
    free(d); free(e);
}

JNIEXPORT void JNICALL Java_xd_dradabex_game_SCEGameLauncher_nativeRelationResult(JNIEnv *env, jobject self,
        jlong callbackId, jboolean enabled, jlong count, jstring data, jstring error) {
    char *d = text(env, data), *e = text(env, error);
    forward_fmt(env, "relationResult", "%lld %d %lld %s %s", (long long) callbackId, enabled,
            (long long) count, d, e);
    free(d); free(e);
}

JNIEXPORT void JNICALL Java_xd_dradabex_game_SCEGameLauncher_nativeTapDBResult(JNIEnv *env, jobject self,
        jlong callbackId, jint code, jstring message) {
    char *m = text(env, message);
    forward_fmt(env, "tapDBResult", "%lld %d %s", (long long) callbackId, code, m);
    free(m);
}

JNIEXPORT void JNICALL Java_xd_dradabex_game_SCEGameLauncher_reloadWithCommandLine(JNIEnv *env, jobject self,
        jstring commandLine) {
    char *c = text(env, commandLine);
    forward(env, "reload", c);
    free(c);
}

JNIEXPORT void JNICALL Java_xd_dradabex_game_CELauncher_onJsonEvent(JNIEnv *env, jclass cls,
        jstring name, jstring json) {
    char *n = text(env, name), *j = text(env, json);
    forward_fmt(env, "jsonEvent", "%s %s", n, j);
    free(n); free(j);
}

JNIEXPORT jboolean JNICALL Java_xd_dradabex_game_EmbedDradaBexGameLauncher_nativeInstallHostNetwork(JNIEnv *env, jclass cls) {
    forward(env, "installHostNetwork", NULL);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_xd_dradabex_game_EmbedDradaBexGameLauncher_nativeDetachHostNetwork(JNIEnv *env, jclass cls) {
    forward(env, "detachHostNetwork", NULL);
}

JNIEXPORT void JNICALL Java_xd_dradabex_game_EmbedDradaBexGameLauncher_nativeRespondBootstrapError(JNIEnv *env,
        jobject self, jint mode, jint allowDialog) {
    forward_fmt(env, "bootstrapErrorResponse", "%d %d", mode, allowDialog);
}

JNIEXPORT void JNICALL Java_xd_dradabex_game_EmbedDradaBexGameLauncher_nativeRewardedVideoAdEvent(JNIEnv *env,
        jclass cls, jlong adId, jint event, jstring payload, jlong listenerId) {
    char *p = text(env, payload);
    forward_fmt(env, "rewardedVideoAdEvent", "%lld %d %s %lld", (long long) adId, event, p, (long long) listenerId);
    free(p);
}

JNIEXPORT void JNICALL Java_xd_dradabex_game_EmbedDradaBexGameLauncher_nativeRewardedVideoAdLoadResult(JNIEnv *env,
        jclass cls, jlong adId, jlong requestId, jstring payload) {
    char *p = text(env, payload);
    forward_fmt(env, "rewardedVideoAdLoadResult", "%lld %lld %s", (long long) adId, (long long) requestId, p);
    free(p);
}

JNIEXPORT void JNICALL Java_xd_dradabex_game_EmbedDradaBexGameLauncher_nativeSetRuntimeExtraJson(JNIEnv *env,
        jclass cls, jstring json) {
    char *j = text(env, json);
    forward(env, "runtimeExtraJson", j);
    free(j);
}

JNIEXPORT jstring JNICALL Java_xd_dradabex_game_EmbedDradaBexGameLauncher_getRuntimeDebugInfo(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "{\"runtime\":\"stand-in\"}");
}

JNIEXPORT jstring JNICALL Java_xd_dradabex_game_EmbedDradaBexGameLauncher_themisGetExtraMessage(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_xd_dradabex_game_EmbedDradaBexGameLauncher_uploadLogPack(JNIEnv *env, jobject self,
        jstring id) {
    char *i = text(env, id);
    forward(env, "uploadLogPack", i);
    free(i);
}

/* com.taptap.scegame.container.network.DradaBexHostNetwork: responses to the engine's requests */

JNIEXPORT void JNICALL Java_com_taptap_scegame_container_network_DradaBexHostNetwork_nativeHostHttpHeaders(
        JNIEnv *env, jclass cls, jlong callId, jint status, jobjectArray names, jobjectArray values, jboolean hit) {
    forward_fmt(env, "httpHeaders", "%lld %d %d", (long long) callId, status, hit);
}

JNIEXPORT jboolean JNICALL Java_com_taptap_scegame_container_network_DradaBexHostNetwork_nativeHostHttpData(
        JNIEnv *env, jclass cls, jlong callId, jobject buffer, jint length) {
    char *p = (*env)->GetDirectBufferAddress(env, buffer);
    if (p == NULL) {
        forward_fmt(env, "httpData", "%lld %d", (long long) callId, length);
        return JNI_TRUE;
    }
    jlong pos = 0;
    jclass bb = (*env)->GetObjectClass(env, buffer);
    jmethodID position = (*env)->GetMethodID(env, bb, "position", "()I");
    if (position) pos = (*env)->CallIntMethod(env, buffer, position);
    forward_fmt(env, "httpData", "%lld %.*s", (long long) callId, (int) length, p + pos);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_taptap_scegame_container_network_DradaBexHostNetwork_nativeHostHttpComplete(
        JNIEnv *env, jclass cls, jlong callId, jint status, jstring payload) {
    char *p = text(env, payload);
    forward_fmt(env, "httpComplete", "%lld %d %s", (long long) callId, status, p);
    free(p);
}

JNIEXPORT void JNICALL Java_com_taptap_scegame_container_network_DradaBexHostNetwork_nativeHostWebSocketOpen(
        JNIEnv *env, jclass cls, jlong callId) {
    forward_fmt(env, "wsOpen", "%lld", (long long) callId);
}

JNIEXPORT void JNICALL Java_com_taptap_scegame_container_network_DradaBexHostNetwork_nativeHostWebSocketData(
        JNIEnv *env, jclass cls, jlong callId, jbyteArray payload) {
    jsize n = payload ? (*env)->GetArrayLength(env, payload) : 0;
    jbyte *b = payload ? (*env)->GetByteArrayElements(env, payload, NULL) : NULL;
    forward_fmt(env, "wsData", "%lld %.*s", (long long) callId, (int) n, b ? (char *) b : "");
    if (b) (*env)->ReleaseByteArrayElements(env, payload, b, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_taptap_scegame_container_network_DradaBexHostNetwork_nativeHostWebSocketError(
        JNIEnv *env, jclass cls, jlong callId, jstring message) {
    char *m = text(env, message);
    forward_fmt(env, "wsError", "%lld %s", (long long) callId, m);
    free(m);
}

JNIEXPORT void JNICALL Java_com_taptap_scegame_container_network_DradaBexHostNetwork_nativeHostWebSocketClosed(
        JNIEnv *env, jclass cls, jlong callId, jint status, jstring reason) {
    char *r = text(env, reason);
    forward_fmt(env, "wsClosed", "%lld %d %s", (long long) callId, status, r);
    free(r);
}

/* sdk.dradabex.embed.SCEUninstallService: files directory and preload */

JNIEXPORT void JNICALL Java_sdk_dradabex_embed_SCEUninstallService_nativeSetFilesDir(JNIEnv *env, jclass cls,
        jstring dir) {
    jclass e = engine(env);
    jmethodID m = e ? (*env)->GetStaticMethodID(env, e, "setFilesDir", "(Ljava/lang/String;)V") : NULL;
    if (m) (*env)->CallStaticVoidMethod(env, e, m, dir);
}

JNIEXPORT jstring JNICALL Java_sdk_dradabex_embed_SCEUninstallService_nativePreloadGame(JNIEnv *env, jobject self,
        jstring commandLine) {
    jclass e = engine(env);
    jmethodID m = e ? (*env)->GetStaticMethodID(env, e, "preload", "(Ljava/lang/Object;Ljava/lang/String;)Ljava/lang/String;") : NULL;
    if (m == NULL) return (*env)->NewStringUTF(env, "");
    return (jstring) (*env)->CallStaticObjectMethod(env, e, m, self, commandLine);
}

JNIEXPORT void JNICALL Java_sdk_dradabex_embed_SCEUninstallService_nativeCancelPreload(JNIEnv *env, jobject self,
        jstring gameId) {
    char *g = text(env, gameId);
    forward(env, "cancelPreload", g);
    free(g);
}

JNIEXPORT void JNICALL Java_sdk_dradabex_embed_SCEUninstallService_nativeCancelAllPreloads(JNIEnv *env, jobject self) {
    forward(env, "cancelAllPreloads", NULL);
}
