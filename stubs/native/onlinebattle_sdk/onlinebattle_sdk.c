/*
 * Stand-in for onlinebattle_sdk, the online battle SDK of the mini-game open APIs. The random number
 * generators that frame sync games share (same seed, same numbers on every player's device) are
 * here; the battle client forwards each request of
 * com.taptap.minigame.onlinebattle.internal.TapOnlineBattleRemote, with the object that takes the
 * callbacks, to com.taptap.minigame.onlinebattle.internal.OnlineBattleSdkStandIn (stubs/java).
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

#define STAND_IN "com/taptap/minigame/onlinebattle/internal/OnlineBattleSdkStandIn"
#define JNI(name) Java_com_taptap_minigame_onlinebattle_internal_TapOnlineBattleRemote_##name

/* Looks the stand-in up on each call, through the caller's class loader (each Robolectric sandbox
 * has its own); a pending exception is left for the caller to see. */
static jmethodID bind(JNIEnv *env, jclass *cls, const char *method, const char *desc) {
    *cls = (*env)->FindClass(env, STAND_IN);
    if (*cls == NULL) return NULL;
    return (*env)->GetStaticMethodID(env, *cls, method, desc);
}

/* xorshift32: the same seed gives the same sequence on every device. */
typedef struct { uint32_t state; } rng_t;

JNIEXPORT jlong JNICALL JNI(newRandomNumberGenerator)(JNIEnv *env, jobject self, jint seed) {
    rng_t *rng = malloc(sizeof(rng_t));
    if (rng == NULL) return 0;
    rng->state = seed != 0 ? (uint32_t) seed : 0x9E3779B9u;
    return (jlong) (intptr_t) rng;
}

JNIEXPORT jint JNICALL JNI(randomInt)(JNIEnv *env, jobject self, jlong ptr) {
    rng_t *rng = (rng_t *) (intptr_t) ptr;
    if (rng == NULL) return 0;
    uint32_t x = rng->state;
    x ^= x << 13; x ^= x >> 17; x ^= x << 5;
    rng->state = x;
    return (jint) (x & 0x7fffffff);
}

JNIEXPORT void JNICALL JNI(freeRandomNumberGenerator)(JNIEnv *env, jobject self, jlong ptr) {
    free((void *) (intptr_t) ptr);
}

JNIEXPORT jstring JNICALL JNI(version)(JNIEnv *env, jobject self) {
    jclass c; jmethodID m = bind(env, &c, "version", "()Ljava/lang/String;");
    return m ? (jstring) (*env)->CallStaticObjectMethod(env, c, m) : NULL;
}

JNIEXPORT jstring JNICALL JNI(gitCommit)(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "standin");
}

JNIEXPORT void JNICALL JNI(setLogLevel)(JNIEnv *env, jobject self, jint category, jint level) {
}

JNIEXPORT jint JNICALL JNI(initialize)(JNIEnv *env, jobject self, jstring config) {
    jclass c; jmethodID m = bind(env, &c, "initialize", "(Ljava/lang/String;)I");
    return m ? (*env)->CallStaticIntMethod(env, c, m, config) : -1;
}

JNIEXPORT void JNICALL JNI(finalize)(JNIEnv *env, jobject self) {
    jclass c; jmethodID m = bind(env, &c, "finalizeSdk", "()V");
    if (m) (*env)->CallStaticVoidMethod(env, c, m);
}

JNIEXPORT jint JNICALL JNI(onForeground)(JNIEnv *env, jobject self, jstring clientId) {
    jclass c; jmethodID m = bind(env, &c, "onForeground", "(Ljava/lang/String;)I");
    return m ? (*env)->CallStaticIntMethod(env, c, m, clientId) : -1;
}

JNIEXPORT jint JNICALL JNI(onBackground)(JNIEnv *env, jobject self, jstring clientId) {
    jclass c; jmethodID m = bind(env, &c, "onBackground", "(Ljava/lang/String;)I");
    return m ? (*env)->CallStaticIntMethod(env, c, m, clientId) : -1;
}

JNIEXPORT jint JNICALL JNI(connect)(JNIEnv *env, jobject self, jlong reqId, jstring config) {
    jclass c; jmethodID m = bind(env, &c, "connect", "(Ljava/lang/Object;JLjava/lang/String;)I");
    return m ? (*env)->CallStaticIntMethod(env, c, m, self, reqId, config) : -1;
}

JNIEXPORT jint JNICALL JNI(disconnect)(JNIEnv *env, jobject self, jlong reqId, jstring clientId) {
    jclass c; jmethodID m = bind(env, &c, "disconnect", "(Ljava/lang/Object;JLjava/lang/String;)I");
    return m ? (*env)->CallStaticIntMethod(env, c, m, self, reqId, clientId) : -1;
}

/* A request whose body is the bytes the game's call gave (null for none). */
static jint request(JNIEnv *env, jobject self, const char *api, jlong reqId, jstring clientId, jbyteArray data) {
    jclass c; jmethodID m = bind(env, &c, "request", "(Ljava/lang/Object;Ljava/lang/String;JLjava/lang/String;[B)I");
    if (m == NULL) return -1;
    jstring name = (*env)->NewStringUTF(env, api);
    jint result = (*env)->CallStaticIntMethod(env, c, m, self, name, reqId, clientId, data);
    (*env)->DeleteLocalRef(env, name);
    return result;
}

JNIEXPORT jint JNICALL JNI(createRoom)(JNIEnv *env, jobject self, jlong reqId, jstring clientId, jbyteArray data) {
    return request(env, self, "createRoom", reqId, clientId, data);
}

JNIEXPORT jint JNICALL JNI(matchRoom)(JNIEnv *env, jobject self, jlong reqId, jstring clientId, jbyteArray data) {
    return request(env, self, "matchRoom", reqId, clientId, data);
}

JNIEXPORT jint JNICALL JNI(joinRoom)(JNIEnv *env, jobject self, jlong reqId, jstring clientId, jbyteArray data) {
    return request(env, self, "joinRoom", reqId, clientId, data);
}

JNIEXPORT jint JNICALL JNI(getRoomList)(JNIEnv *env, jobject self, jlong reqId, jstring clientId, jbyteArray data) {
    return request(env, self, "getRoomList", reqId, clientId, data);
}

JNIEXPORT jint JNICALL JNI(leaveRoom)(JNIEnv *env, jobject self, jlong reqId, jstring clientId) {
    return request(env, self, "leaveRoom", reqId, clientId, NULL);
}

JNIEXPORT jint JNICALL JNI(sendCustomMessage)(JNIEnv *env, jobject self, jlong reqId, jstring clientId, jbyteArray data) {
    return request(env, self, "sendCustomMessage", reqId, clientId, data);
}

JNIEXPORT jint JNICALL JNI(sendFrameInput)(JNIEnv *env, jobject self, jlong reqId, jstring clientId, jbyteArray data) {
    return request(env, self, "sendFrameInput", reqId, clientId, data);
}

JNIEXPORT jint JNICALL JNI(startFrameSync)(JNIEnv *env, jobject self, jlong reqId, jstring clientId) {
    return request(env, self, "startFrameSync", reqId, clientId, NULL);
}

JNIEXPORT jint JNICALL JNI(stopFrameSync)(JNIEnv *env, jobject self, jlong reqId, jstring clientId) {
    return request(env, self, "stopFrameSync", reqId, clientId, NULL);
}

JNIEXPORT jint JNICALL JNI(updateRoomProperties)(JNIEnv *env, jobject self, jlong reqId, jstring clientId, jbyteArray data) {
    return request(env, self, "updateRoomProperties", reqId, clientId, data);
}

JNIEXPORT jint JNICALL JNI(kickRoomPlayer)(JNIEnv *env, jobject self, jlong reqId, jstring clientId, jstring playerId) {
    jclass c; jmethodID m = bind(env, &c, "kickRoomPlayer", "(Ljava/lang/Object;JLjava/lang/String;Ljava/lang/String;)I");
    return m ? (*env)->CallStaticIntMethod(env, c, m, self, reqId, clientId, playerId) : -1;
}

JNIEXPORT jint JNICALL JNI(updatePlayerCustomProperties)(JNIEnv *env, jobject self, jlong reqId, jstring clientId, jstring properties) {
    jclass c; jmethodID m = bind(env, &c, "updatePlayerCustomProperties", "(Ljava/lang/Object;JLjava/lang/String;Ljava/lang/String;)I");
    return m ? (*env)->CallStaticIntMethod(env, c, m, self, reqId, clientId, properties) : -1;
}

JNIEXPORT jint JNICALL JNI(updatePlayerCustomStatus)(JNIEnv *env, jobject self, jlong reqId, jstring clientId, jint status) {
    jclass c; jmethodID m = bind(env, &c, "updatePlayerCustomStatus", "(Ljava/lang/Object;JLjava/lang/String;I)I");
    return m ? (*env)->CallStaticIntMethod(env, c, m, self, reqId, clientId, status) : -1;
}
