/*
 * Stand-in for the WebGL (Tuanjie) game engine's native library, which is not rebuilt. It keeps
 * what com.u3d.webglhost.Host hands it (the game's info, the bundled script, the surface size,
 * paused or running) per host handle, answers the host's start, pause and resume requests through
 * Host.onNativeResult and reports a first frame once a script runs; then it plays the calls the
 * game's script would make into the host (com.u3d.webglhost.engine.GameEngineStandIn.playCalls,
 * from the file named by the setting webglhost.engine.script). It runs no script and draws
 * nothing: what the host sends on to the game (results of the game's host calls, device events,
 * promise answers of the camera, dialogs and video) is written down through GameEngineStandIn, as
 * the game would have received it. A custom script's value comes back empty.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_HOSTS 16

typedef struct {
    int used;
    int paused;
    int running;
    int width;
    int height;
    long script_bytes;
    long builtin_bytes;
} engine;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static engine hosts[MAX_HOSTS + 1];

static engine *get(jint ptr) {
    return ptr > 0 && ptr <= MAX_HOSTS && hosts[ptr].used ? &hosts[ptr] : NULL;
}

static void host_call(JNIEnv *env, const char *name, const char *sig, ...) {
    jclass cls = (*env)->FindClass(env, "com/u3d/webglhost/Host");
    if (cls == NULL) return;
    jmethodID m = (*env)->GetStaticMethodID(env, cls, name, sig);
    if (m == NULL) return;
    va_list args;
    va_start(args, sig);
    (*env)->CallStaticVoidMethodV(env, cls, m, args);
    va_end(args);
    (*env)->DeleteLocalRef(env, cls);
}

/* Writes down what the game receives: call name and a detail line. */
static void received(JNIEnv *env, const char *call, const char *detail) {
    jclass cls = (*env)->FindClass(env, "com/u3d/webglhost/engine/GameEngineStandIn");
    if (cls == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    jmethodID m = (*env)->GetStaticMethodID(env, cls, "received", "(Ljava/lang/String;Ljava/lang/String;)V");
    jstring c = (*env)->NewStringUTF(env, call);
    jstring d = detail ? (*env)->NewStringUTF(env, detail) : NULL;
    (*env)->CallStaticVoidMethod(env, cls, m, c, d);
    (*env)->DeleteLocalRef(env, c);
    if (d) (*env)->DeleteLocalRef(env, d);
    (*env)->DeleteLocalRef(env, cls);
}

/* A Java string as C text; "null" for null. The caller frees it. */
static char *text(JNIEnv *env, jstring s) {
    if (s == NULL) return strdup("null");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static void received_fmt(JNIEnv *env, const char *call, const char *fmt, ...) {
    char buf[4096];
    va_list args;
    va_start(args, fmt);
    vsnprintf(buf, sizeof buf, fmt, args);
    va_end(args);
    received(env, call, buf);
}

/* ---- com.u3d.webglhost.Host ---- */

JNIEXPORT jint JNICALL Java_com_u3d_webglhost_Host_nativeCreate(JNIEnv *env, jclass cls, jobject host) {
    pthread_mutex_lock(&lock);
    jint handle = 0;
    for (int i = 1; i <= MAX_HOSTS; i++) {
        if (!hosts[i].used) {
            memset(&hosts[i], 0, sizeof hosts[i]);
            hosts[i].used = 1;
            handle = i;
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    return handle;
}

JNIEXPORT void JNICALL Java_com_u3d_webglhost_Host_nativeDestroy(JNIEnv *env, jclass cls, jint ptr) {
    pthread_mutex_lock(&lock);
    engine *e = get(ptr);
    if (e) e->used = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_u3d_webglhost_Host_nativeSetGameInfo(JNIEnv *env, jclass cls, jint ptr,
        jstring appId, jstring codePath, jstring userDataPath, jstring domainWhitelists) {
    char *a = text(env, appId), *p = text(env, codePath), *w = text(env, domainWhitelists);
    received_fmt(env, "setGameInfo", "appId=%s codePath=%s domainWhitelists=%s", a, p, w);
    free(a);
    free(p);
    free(w);
}

JNIEXPORT void JNICALL Java_com_u3d_webglhost_Host_nativeRunScript(JNIEnv *env, jclass cls, jint ptr,
        jstring script, jbyteArray builtin) {
    pthread_mutex_lock(&lock);
    engine *e = get(ptr);
    long bytes = script ? (*env)->GetStringUTFLength(env, script) : 0;
    if (e) {
        e->script_bytes = bytes;
        e->builtin_bytes = builtin ? (*env)->GetArrayLength(env, builtin) : 0;
        e->running = bytes > 0;
        e->paused = 0;
    }
    pthread_mutex_unlock(&lock);
    if (e == NULL) {
        jstring msg = (*env)->NewStringUTF(env, "no engine for this host");
        host_call(env, "onNativeResult", "(IIILjava/lang/String;)V", ptr, 1, 1006, msg);
        return;
    }
    if (bytes == 0) {
        jstring msg = (*env)->NewStringUTF(env, "the game script is empty");
        host_call(env, "onNativeResult", "(IIILjava/lang/String;)V", ptr, 1, 1007, msg);
        return;
    }
    received_fmt(env, "runScript", "bytes=%ld", bytes);
    host_call(env, "onNativeResult", "(IIILjava/lang/String;)V", ptr, 1, 0, NULL);
    host_call(env, "onNativeFirstFrame", "(I)V", ptr);
    jclass standIn = (*env)->FindClass(env, "com/u3d/webglhost/engine/GameEngineStandIn");
    if (standIn != NULL) {
        jmethodID play = (*env)->GetStaticMethodID(env, standIn, "playCalls", "()V");
        (*env)->CallStaticVoidMethod(env, standIn, play);
        (*env)->DeleteLocalRef(env, standIn);
    }
}

JNIEXPORT void JNICALL Java_com_u3d_webglhost_Host_nativePause(JNIEnv *env, jclass cls, jint ptr) {
    pthread_mutex_lock(&lock);
    engine *e = get(ptr);
    if (e) e->paused = 1;
    pthread_mutex_unlock(&lock);
    host_call(env, "onNativeResult", "(IIILjava/lang/String;)V", ptr, 3, e ? 0 : 1006, NULL);
}

JNIEXPORT void JNICALL Java_com_u3d_webglhost_Host_nativeResume(JNIEnv *env, jclass cls, jint ptr) {
    pthread_mutex_lock(&lock);
    engine *e = get(ptr);
    if (e) e->paused = 0;
    pthread_mutex_unlock(&lock);
    host_call(env, "onNativeResult", "(IIILjava/lang/String;)V", ptr, 2, e ? 0 : 1006, NULL);
}

JNIEXPORT void JNICALL Java_com_u3d_webglhost_Host_nativeAttachSurface(JNIEnv *env, jclass cls, jint ptr,
        jobject surface, jint width, jint height) {
    pthread_mutex_lock(&lock);
    engine *e = get(ptr);
    if (e) {
        e->width = surface ? width : 0;
        e->height = surface ? height : 0;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_u3d_webglhost_Host_nativeDispatchEvent(JNIEnv *env, jclass cls, jint ptr,
        jstring name, jstring data) {
    char *n = text(env, name), *d = text(env, data);
    received_fmt(env, "event", "%s %s", n, d);
    free(n);
    free(d);
}

JNIEXPORT void JNICALL Java_com_u3d_webglhost_Host_nativeRunCustomScript(JNIEnv *env, jclass cls, jint ptr,
        jstring script, jlong id) {
    char *s = text(env, script);
    received_fmt(env, "runCustomScript", "id=%lld %s", (long long) id, s);
    free(s);
    jstring value = (*env)->NewStringUTF(env, "");
    host_call(env, "onNativeScriptResult", "(JLjava/lang/String;)V", id, value);
}

JNIEXPORT void JNICALL Java_com_u3d_webglhost_Host_nativeCustomCommandResult(JNIEnv *env, jclass cls, jint ptr,
        jlong id, jstring result) {
    char *r = text(env, result);
    received_fmt(env, "customCommandResult", "id=%lld %s", (long long) id, r);
    free(r);
}

JNIEXPORT void JNICALL Java_com_u3d_webglhost_Host_nativeGetFrameRate(JNIEnv *env, jclass cls, jint ptr, jdoubleArray out) {
    pthread_mutex_lock(&lock);
    engine *e = get(ptr);
    /* The stand-in's loop would tick at 60 frames a second while a game runs and is not paused. */
    jdouble rates[2] = {0, 0};
    if (e && e->running && !e->paused) rates[0] = rates[1] = 60.0;
    pthread_mutex_unlock(&lock);
    jsize n = (*env)->GetArrayLength(env, out);
    (*env)->SetDoubleArrayRegion(env, out, 0, n < 2 ? n : 2, rates);
}

JNIEXPORT void JNICALL Java_com_u3d_webglhost_Host_nativeGetHeapSnapshot(JNIEnv *env, jclass cls, jint ptr, jdoubleArray out) {
    pthread_mutex_lock(&lock);
    engine *e = get(ptr);
    /* The only script memory the stand-in holds is the script text it was given. */
    jdouble values[2] = {e ? (jdouble) e->script_bytes : 0, e ? (jdouble) e->builtin_bytes : 0};
    pthread_mutex_unlock(&lock);
    jsize n = (*env)->GetArrayLength(env, out);
    (*env)->SetDoubleArrayRegion(env, out, 0, n < 2 ? n : 2, values);
}

JNIEXPORT void JNICALL Java_com_u3d_webglhost_Host_nativeEmitScreencastFrame(JNIEnv *env, jclass cls, jint ptr,
        jobject frame, jint offset, jint length) {
    received_fmt(env, "screencastFrame", "length=%d", length);
}

JNIEXPORT void JNICALL Java_com_u3d_webglhost_Host_onJavaResult(JNIEnv *env, jclass cls, jint ptr, jint requestId,
        jboolean success, jint errCode, jstring errMsg) {
    char *m = text(env, errMsg);
    received_fmt(env, "result", "req=%d success=%d code=%d msg=%s", requestId, success ? 1 : 0, errCode, m);
    free(m);
}

/* ---- com.u3d.webglhost.camera.CameraController: promise answers ---- */

JNIEXPORT void JNICALL Java_com_u3d_webglhost_camera_CameraController_invokeStartRecordSuccessPromise(JNIEnv *env, jclass cls, jlong p) {
    received_fmt(env, "startRecord", "promise=%lld ok", (long long) p);
}

JNIEXPORT void JNICALL Java_com_u3d_webglhost_camera_CameraController_invokeStartRecordFailPromise(JNIEnv *env, jclass cls, jlong p) {
    received_fmt(env, "startRecord", "promise=%lld fail", (long long) p);
}

JNIEXPORT void JNICALL Java_com_u3d_webglhost_camera_CameraController_invokeStopRecordSuccessPromise(JNIEnv *env, jclass cls,
        jlong p, jstring photo, jstring video) {
    char *a = text(env, photo), *b = text(env, video);
    received_fmt(env, "stopRecord", "promise=%lld ok photo=%s video=%s", (long long) p, a, b);
    free(a);
    free(b);
}

JNIEXPORT void JNICALL Java_com_u3d_webglhost_camera_CameraController_invokeStopRecordFailPromise(JNIEnv *env, jclass cls, jlong p) {
    received_fmt(env, "stopRecord", "promise=%lld fail", (long long) p);
}

JNIEXPORT void JNICALL Java_com_u3d_webglhost_camera_CameraController_invokeOnStopCallback(JNIEnv *env, jclass cls, jlong p) {
    received_fmt(env, "onStop", "promise=%lld", (long long) p);
}

JNIEXPORT void JNICALL Java_com_u3d_webglhost_camera_CameraController_invokeTakePhotoSuccessPromise(JNIEnv *env, jclass cls,
        jstring path, jint width, jint height, jlong p) {
    char *a = text(env, path);
    received_fmt(env, "takePhoto", "promise=%lld path=%s %dx%d", (long long) p, a, width, height);
    free(a);
}

/* ---- com.u3d.webglhost.ui.Interaction: dialog answers ---- */

JNIEXPORT void JNICALL Java_com_u3d_webglhost_ui_Interaction_invokeOnModalSuccess(JNIEnv *env, jclass cls,
        jstring content, jboolean confirm, jboolean cancel, jlong hostPtr) {
    char *c = text(env, content);
    received_fmt(env, "modal", "confirm=%d cancel=%d content=%s", confirm ? 1 : 0, cancel ? 1 : 0, c);
    free(c);
}

JNIEXPORT void JNICALL Java_com_u3d_webglhost_ui_Interaction_invokeOnModalComplete(JNIEnv *env, jclass cls, jlong hostPtr) {
    received(env, "modalComplete", NULL);
}

JNIEXPORT void JNICALL Java_com_u3d_webglhost_ui_Interaction_invokeOnActionSheetSuccess(JNIEnv *env, jclass cls, jint index, jlong hostPtr) {
    received_fmt(env, "actionSheet", "index=%d", index);
}

JNIEXPORT void JNICALL Java_com_u3d_webglhost_ui_Interaction_invokeOnActionSheetFail(JNIEnv *env, jclass cls, jlong hostPtr) {
    received(env, "actionSheet", "fail");
}

JNIEXPORT void JNICALL Java_com_u3d_webglhost_ui_Interaction_invokeOnActionSheetComplete(JNIEnv *env, jclass cls, jlong hostPtr) {
    received(env, "actionSheetComplete", NULL);
}

/* ---- com.u3d.webglhost.video.Video: player events ---- */

JNIEXPORT void JNICALL Java_com_u3d_webglhost_video_Video_invokeOnEnded(JNIEnv *env, jobject self, jlong id) {
    received_fmt(env, "video", "id=%lld ended", (long long) id);
}

JNIEXPORT void JNICALL Java_com_u3d_webglhost_video_Video_invokeOnError(JNIEnv *env, jobject self, jlong id, jstring error) {
    char *e = text(env, error);
    received_fmt(env, "video", "id=%lld error=%s", (long long) id, e);
    free(e);
}

JNIEXPORT void JNICALL Java_com_u3d_webglhost_video_Video_invokeOnProgress(JNIEnv *env, jobject self, jlong id, jint buffered, jint duration) {
    received_fmt(env, "video", "id=%lld progress=%d/%d", (long long) id, buffered, duration);
}

JNIEXPORT void JNICALL Java_com_u3d_webglhost_video_Video_invokeOnTimeUpdate(JNIEnv *env, jobject self, jlong id, jint current, jint duration) {
    received_fmt(env, "video", "id=%lld time=%d/%d", (long long) id, current, duration);
}

JNIEXPORT void JNICALL Java_com_u3d_webglhost_video_Video_invokeOnWaiting(JNIEnv *env, jobject self, jlong id) {
    received_fmt(env, "video", "id=%lld waiting", (long long) id);
}
