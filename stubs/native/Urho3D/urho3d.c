/*
 * Stand-in for libUrho3D, the Urho3D engine with its SDL fork (org.libsdl.urhox). It renders
 * nothing: the JNI setup calls are accepted, input and device events are handed to the engine's
 * Java stand-in (com.dradabex.urho3d.EngineStandIn) as received calls, and the engine's main
 * forwards to EngineStandIn.runMain with the activity and its arguments.
 */
#include <jni.h>
#include <stdio.h>

static void forward(JNIEnv *env, const char *name, const char *detail) {
    jclass cls = (*env)->FindClass(env, "com/dradabex/urho3d/EngineStandIn");
    if (cls == NULL) return;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "received", "(Ljava/lang/String;Ljava/lang/String;)V");
    if (m == NULL) return;
    jstring n = (*env)->NewStringUTF(env, name);
    jstring d = detail ? (*env)->NewStringUTF(env, detail) : NULL;
    (*env)->CallStaticVoidMethod(env, cls, m, n, d);
}

JNIEXPORT void JNICALL Java_org_libsdl_urhox_SDLActivity_nativeSetupJNI(JNIEnv *env, jclass cls) {
    forward(env, "setupJNI", "SDLActivity");
}

JNIEXPORT void JNICALL Java_org_libsdl_urhox_SDLAudioManager_nativeSetupJNI(JNIEnv *env, jclass cls) {
    forward(env, "setupJNI", "SDLAudioManager");
}

JNIEXPORT void JNICALL Java_org_libsdl_urhox_SDLControllerManager_nativeSetupJNI(JNIEnv *env, jclass cls) {
    forward(env, "setupJNI", "SDLControllerManager");
}

JNIEXPORT jint JNICALL Java_org_libsdl_urhox_SDLActivity_nativeRunMain(JNIEnv *env, jclass cls,
        jstring library, jstring function, jobject arguments) {
    jfieldID f = (*env)->GetStaticFieldID(env, cls, "mSingleton", "Lorg/libsdl/urhox/SDLActivity;");
    jobject activity = f ? (*env)->GetStaticObjectField(env, cls, f) : NULL;
    jclass engine = (*env)->FindClass(env, "com/dradabex/urho3d/EngineStandIn");
    if (engine == NULL || activity == NULL) return -1;
    jmethodID m = (*env)->GetStaticMethodID(env, engine, "runMain", "(Ljava/lang/Object;[Ljava/lang/String;)I");
    if (m == NULL) return -1;
    return (*env)->CallStaticIntMethod(env, engine, m, activity, arguments);
}

JNIEXPORT void JNICALL Java_org_libsdl_urhox_SDLActivity_onNativeMouse(JNIEnv *env, jclass cls,
        jint button, jint action, jfloat x, jfloat y, jboolean relative) {
    char buf[96];
    snprintf(buf, sizeof buf, "%d %d %.1f %.1f %d", button, action, x, y, relative);
    forward(env, "mouse", buf);
}

JNIEXPORT void JNICALL Java_org_libsdl_urhox_SDLActivity_onNativeClipboardChanged(JNIEnv *env, jclass cls) {
    forward(env, "clipboardChanged", NULL);
}

JNIEXPORT void JNICALL Java_org_libsdl_urhox_SDLActivity_nativeBatteryChange(JNIEnv *env, jclass cls,
        jint level, jint scale, jint voltage, jint temperature, jint status, jint health) {
    char buf[96];
    snprintf(buf, sizeof buf, "%d %d %d %d %d %d", level, scale, voltage, temperature, status, health);
    forward(env, "battery", buf);
}
