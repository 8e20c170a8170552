/*
 * Stand-in for litecloudsave_jni, the cloud-save protocol engine. nExecute forwards to
 * com.taptap.lite.game.LiteCloudSaveJniStandIn, which runs the protocol and makes its HTTP calls
 * back through LiteCloudSaveSession.http(byte[]).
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
JNIEXPORT jbyteArray JNICALL Java_com_taptap_lite_game_LiteCloudSaveJni_nExecute(JNIEnv *env, jobject self, jobject session, jbyteArray descriptor) {
    jclass c; jmethodID m;
    if (!bind(env, &c, &m, "com/taptap/lite/game/LiteCloudSaveJniStandIn", "nExecute", "(Lcom/taptap/lite/game/LiteCloudSaveSession;[B)[B")) return 0;
    return (jbyteArray) (*env)->CallStaticObjectMethod(env, c, m, session, descriptor);
}

