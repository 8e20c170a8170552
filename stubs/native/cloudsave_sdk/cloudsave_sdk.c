/*
 * Stand-in for cloudsave_sdk, the cloud save SDK of the mini-game open APIs. Each native method of
 * com.taptap.minigame.cloudsave.internal.TapCloudSaveRemote forwards to the static method of the same
 * name on com.taptap.minigame.cloudsave.internal.CloudSaveSdkStandIn (stubs/java), which keeps the
 * config and talks to the mini-game API server.
 */
#include <jni.h>
#include <stddef.h>

#define STAND_IN "com/taptap/minigame/cloudsave/internal/CloudSaveSdkStandIn"

/* Looks the stand-in up on each call, through the caller's class loader (each Robolectric sandbox
 * has its own); a pending exception is left for the caller to see. */
static jmethodID bind(JNIEnv *env, jclass *cls, const char *method, const char *desc) {
    *cls = (*env)->FindClass(env, STAND_IN);
    if (*cls == NULL) return NULL;
    return (*env)->GetStaticMethodID(env, *cls, method, desc);
}

#define JNI(name) Java_com_taptap_minigame_cloudsave_internal_TapCloudSaveRemote_##name

JNIEXPORT jint JNICALL JNI(initialize)(JNIEnv *env, jobject self, jstring config) {
    jclass c; jmethodID m = bind(env, &c, "initialize", "(Ljava/lang/String;)I");
    return m ? (*env)->CallStaticIntMethod(env, c, m, config) : -1;
}

JNIEXPORT jstring JNICALL JNI(version)(JNIEnv *env, jobject self) {
    jclass c; jmethodID m = bind(env, &c, "version", "()Ljava/lang/String;");
    return m ? (jstring) (*env)->CallStaticObjectMethod(env, c, m) : NULL;
}

JNIEXPORT void JNICALL JNI(setLogLevel)(JNIEnv *env, jobject self, jint level, jint toConsole) {
    jclass c; jmethodID m = bind(env, &c, "setLogLevel", "(II)V");
    if (m) (*env)->CallStaticVoidMethod(env, c, m, level, toConsole);
}

JNIEXPORT jint JNICALL JNI(clearCache)(JNIEnv *env, jobject self, jstring config) {
    jclass c; jmethodID m = bind(env, &c, "clearCache", "(Ljava/lang/String;)I");
    return m ? (*env)->CallStaticIntMethod(env, c, m, config) : -1;
}

JNIEXPORT jstring JNICALL JNI(createSave)(JNIEnv *env, jobject self, jstring metadata, jbyteArray save, jbyteArray cover, jstring extra) {
    jclass c; jmethodID m = bind(env, &c, "createSave", "(Ljava/lang/String;[B[BLjava/lang/String;)Ljava/lang/String;");
    return m ? (jstring) (*env)->CallStaticObjectMethod(env, c, m, metadata, save, cover, extra) : NULL;
}

JNIEXPORT jstring JNICALL JNI(updateSave)(JNIEnv *env, jobject self, jstring uuid, jstring metadata, jbyteArray save, jbyteArray cover, jstring extra) {
    jclass c; jmethodID m = bind(env, &c, "updateSave", "(Ljava/lang/String;Ljava/lang/String;[B[BLjava/lang/String;)Ljava/lang/String;");
    return m ? (jstring) (*env)->CallStaticObjectMethod(env, c, m, uuid, metadata, save, cover, extra) : NULL;
}

JNIEXPORT jstring JNICALL JNI(deleteSave)(JNIEnv *env, jobject self, jstring uuid, jstring extra) {
    jclass c; jmethodID m = bind(env, &c, "deleteSave", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return m ? (jstring) (*env)->CallStaticObjectMethod(env, c, m, uuid, extra) : NULL;
}

JNIEXPORT jstring JNICALL JNI(listSaves)(JNIEnv *env, jobject self, jstring extra) {
    jclass c; jmethodID m = bind(env, &c, "listSaves", "(Ljava/lang/String;)Ljava/lang/String;");
    return m ? (jstring) (*env)->CallStaticObjectMethod(env, c, m, extra) : NULL;
}

JNIEXPORT jbyteArray JNICALL JNI(readSave)(JNIEnv *env, jobject self, jstring uuid, jstring fileId, jstring extra) {
    jclass c; jmethodID m = bind(env, &c, "readSave", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)[B");
    return m ? (jbyteArray) (*env)->CallStaticObjectMethod(env, c, m, uuid, fileId, extra) : NULL;
}

JNIEXPORT jbyteArray JNICALL JNI(readCover)(JNIEnv *env, jobject self, jstring uuid, jstring fileId, jstring extra) {
    jclass c; jmethodID m = bind(env, &c, "readCover", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)[B");
    return m ? (jbyteArray) (*env)->CallStaticObjectMethod(env, c, m, uuid, fileId, extra) : NULL;
}
