/*
 * Stand-in for the Dirichlet mediation runtime library (the native host of the WebAssembly decision
 * core: DirichletRuntime, WasmModule and the show-admission natives), which is not rebuilt. It keeps
 * what Java hands it (the host API, the storage directories, the publisher settings) but runs no
 * core: the signed core/style bundles and the Ionia security package cannot be verified or run here,
 * so loading them is refused and no module handle is ever made. Requests then end in the Java
 * side's own "runtime unavailable" paths.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>


typedef struct {
    jobject host_api;
    int capacity;
} runtime;

/* Publisher settings, kept in insertion order; a key put again replaces its value. */
typedef struct setting {
    char *key, *value;
    struct setting *next;
} setting;
static setting *settings;

static char *dup_utf(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (c == NULL) return NULL;
    char *copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

JNIEXPORT jlong JNICALL Java_com_tapsdk_tapad_internal_runtime_DirichletRuntime_nativeInit(JNIEnv *env, jobject self, jint capacity) {
    runtime *rt = calloc(1, sizeof(runtime));
    if (rt == NULL) return 0;
    rt->capacity = capacity;
    return (jlong) (intptr_t) rt;
}

JNIEXPORT void JNICALL Java_com_tapsdk_tapad_internal_runtime_DirichletRuntime_nativeSetHostAPI(JNIEnv *env, jobject self, jlong handle, jobject host) {
    runtime *rt = (runtime *) (intptr_t) handle;
    if (rt == NULL) return;
    if (rt->host_api != NULL) (*env)->DeleteGlobalRef(env, rt->host_api);
    rt->host_api = host == NULL ? NULL : (*env)->NewGlobalRef(env, host);
}

JNIEXPORT jboolean JNICALL Java_com_tapsdk_tapad_internal_runtime_DirichletRuntime_nativeInitAssetRuntime(JNIEnv *env, jobject self, jlong handle, jstring dir) {
    return handle != 0 && dir != NULL;
}

JNIEXPORT jboolean JNICALL Java_com_tapsdk_tapad_internal_runtime_DirichletRuntime_nativeInitPricingPolicyStore(JNIEnv *env, jobject self, jlong handle, jstring dir) {
    return handle != 0 && dir != NULL;
}

JNIEXPORT jboolean JNICALL Java_com_tapsdk_tapad_internal_runtime_DirichletRuntime_nativeInitSchedulerPolicyStore(JNIEnv *env, jobject self, jlong handle, jstring dir) {
    return handle != 0 && dir != NULL;
}

/* The security package is sealed for the real runtime: it cannot be verified here, so it is refused. */
JNIEXPORT jboolean JNICALL Java_com_tapsdk_tapad_internal_runtime_DirichletRuntime_nativeInitSecurityHost(JNIEnv *env, jobject self, jlong handle, jobject context, jbyteArray package) {
    return JNI_FALSE;
}

JNIEXPORT jbyteArray JNICALL Java_com_tapsdk_tapad_internal_runtime_DirichletRuntime_nativeExtractIoniaSecurityPackage(JNIEnv *env, jclass cls, jbyteArray package, jlong key) {
    return NULL;
}

/* Bundles are signed WebAssembly that only the real runtime can check and run. */
JNIEXPORT jboolean JNICALL Java_com_tapsdk_tapad_internal_runtime_DirichletRuntime_nativeLoadBundle(JNIEnv *env, jobject self, jlong handle, jstring name, jbyteArray bytes, jlong version, jint flags, jint mode, jint format) {
    return JNI_FALSE;
}

JNIEXPORT jlong JNICALL Java_com_tapsdk_tapad_internal_runtime_DirichletRuntime_nativeLoadModuleFromBundle(JNIEnv *env, jobject self, jlong handle, jstring bundle, jstring entry, jstring module, jint flags, jint mode) {
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_tapsdk_tapad_internal_runtime_DirichletRuntime_nativeLoadSecurityModule(JNIEnv *env, jobject self, jlong handle, jbyteArray bytes, jstring module) {
    return 0;
}

JNIEXPORT jbyteArray JNICALL Java_com_tapsdk_tapad_internal_runtime_DirichletRuntime_nativeBundleReadAsset(JNIEnv *env, jobject self, jlong handle, jstring bundle, jstring path) {
    return NULL;
}

/*
 * The core's mediation decision is stood in for by the Java DecisionStandIn: an ad request (its
 * token first in args) is answered from the publisher settings it carries, and the answer goes to
 * the Java side as the runtime's "onMediationRuntimeResult". Other events have no receiver here.
 */
JNIEXPORT void JNICALL Java_com_tapsdk_tapad_internal_runtime_DirichletRuntime_nativeDispatchEvent(JNIEnv *env, jobject self, jlong handle, jint type, jintArray args, jstring payload) {
    if (handle == 0 || args == NULL || (*env)->GetArrayLength(env, args) < 1) return;
    jint token;
    (*env)->GetIntArrayRegion(env, args, 0, 1, &token);
    jclass decision = (*env)->FindClass(env, "com/tapsdk/tapad/internal/runtime/DecisionStandIn");
    jmethodID answer = decision == NULL ? NULL : (*env)->GetStaticMethodID(env, decision, "answer", "(ILjava/lang/String;)Ljava/lang/String;");
    jstring result = answer == NULL ? NULL : (jstring) (*env)->CallStaticObjectMethod(env, decision, answer, token, payload);
    jclass bridge = result == NULL ? NULL : (*env)->FindClass(env, "com/tapsdk/tapad/internal/runtime/MediationRuntimeBridge");
    jmethodID deliver = bridge == NULL ? NULL : (*env)->GetStaticMethodID(env, bridge, "handleRuntimeCallback", "(Ljava/lang/String;Ljava/lang/String;)V");
    if (deliver != NULL) {
        jstring method = (*env)->NewStringUTF(env, "onMediationRuntimeResult");
        if (method != NULL) (*env)->CallStaticVoidMethod(env, bridge, deliver, method, result);
    }
    /* A missing class or a throw in Java ends the dispatch here, as the core would drop it. */
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

/* No request is ever pending without a core, so no response has a receiver. */
JNIEXPORT jboolean JNICALL Java_com_tapsdk_tapad_internal_runtime_DirichletRuntime_nativeDispatchHttpResponse(JNIEnv *env, jobject self, jlong handle, jint id, jint status, jint error, jstring headers, jbyteArray body) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_tapsdk_tapad_internal_runtime_DirichletRuntime_nativeSubmitAssetFact(JNIEnv *env, jobject self, jlong handle, jbyteArray fact) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_tapsdk_tapad_internal_runtime_DirichletRuntime_nativeAssetMemoryPressure(JNIEnv *env, jobject self, jlong handle) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_tapsdk_tapad_internal_runtime_DirichletRuntime_nativePutPublisherSetting(JNIEnv *env, jclass cls, jstring key, jstring value) {
    char *k = dup_utf(env, key);
    if (k == NULL || *k == 0) {
        free(k);
        return JNI_FALSE;
    }
    char *v = value == NULL ? strdup("") : dup_utf(env, value);
    if (v == NULL) {
        free(k);
        return JNI_FALSE;
    }
    setting **at = &settings;
    while (*at != NULL && strcmp((*at)->key, k) != 0) at = &(*at)->next;
    if (*at != NULL) {
        free((*at)->value);
        (*at)->value = v;
        free(k);
        return JNI_TRUE;
    }
    setting *s = malloc(sizeof(setting));
    if (s == NULL) {
        free(k);
        free(v);
        return JNI_FALSE;
    }
    s->key = k;
    s->value = v;
    s->next = NULL;
    *at = s;
    return JNI_TRUE;
}

static size_t put_json_string(char *out, const char *s) {
    size_t n = 0;
    if (out) out[n] = '"';
    n++;
    for (; *s; s++) {
        unsigned char c = (unsigned char) *s;
        if (c == '"' || c == '\\') {
            if (out) { out[n] = '\\'; out[n + 1] = (char) c; }
            n += 2;
        } else if (c < 0x20) {
            static const char hex[] = "0123456789abcdef";
            if (out) { memcpy(out + n, "\\u00", 4); out[n + 4] = hex[c >> 4]; out[n + 5] = hex[c & 15]; }
            n += 6;
        } else {
            if (out) out[n] = (char) c;
            n++;
        }
    }
    if (out) out[n] = '"';
    return n + 1;
}

/* The settings as one JSON object of strings. */
JNIEXPORT jstring JNICALL Java_com_tapsdk_tapad_internal_runtime_DirichletRuntime_nativePublisherSettingsSnapshot(JNIEnv *env, jclass cls) {
    size_t n = 2;
    for (setting *s = settings; s; s = s->next) n += put_json_string(NULL, s->key) + 1 + put_json_string(NULL, s->value) + 1;
    char *json = malloc(n + 1);
    if (json == NULL) return NULL;
    size_t at = 0;
    json[at++] = '{';
    for (setting *s = settings; s; s = s->next) {
        if (s != settings) json[at++] = ',';
        at += put_json_string(json + at, s->key);
        json[at++] = ':';
        at += put_json_string(json + at, s->value);
    }
    json[at++] = '}';
    json[at] = 0;
    jstring result = (*env)->NewStringUTF(env, json);
    free(json);
    return result;
}

/* WasmModule: no module handle is ever made, so every call finds no module. */
JNIEXPORT void JNICALL Java_com_tapsdk_tapad_internal_runtime_WasmModule_nativePostCallVoid(JNIEnv *env, jobject self, jlong handle, jstring fn, jobjectArray args) {
}

JNIEXPORT jint JNICALL Java_com_tapsdk_tapad_internal_runtime_WasmModule_nativePostCallIntSync(JNIEnv *env, jobject self, jlong handle, jstring fn, jobjectArray args) {
    return -1;
}

JNIEXPORT void JNICALL Java_com_tapsdk_tapad_internal_runtime_WasmModule_nativePostCallVoidSync(JNIEnv *env, jobject self, jlong handle, jstring fn, jobjectArray args) {
}

JNIEXPORT jbyteArray JNICALL Java_com_tapsdk_tapad_internal_runtime_WasmModule_nativeSecurityExec(JNIEnv *env, jobject self, jlong handle, jint op, jbyteArray payload) {
    return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_com_tapsdk_tapad_internal_runtime_WasmModule_nativeGuardedSecurityExec(JNIEnv *env, jobject self, jlong handle, jint op, jbyteArray payload, jobject permission) {
    return NULL;
}

JNIEXPORT jobject JNICALL Java_com_tapsdk_tapad_internal_runtime_WasmModule_nativeBuildSecurityHttpRequest(JNIEnv *env, jobject self, jlong handle, jint op, jbyteArray payload, jstring base, jstring endpoint, jstring format) {
    return NULL;
}

JNIEXPORT jboolean JNICALL Java_com_tapsdk_tapad_internal_runtime_WasmModule_nativeRecordSecurityMotionEvent(JNIEnv *env, jobject self, jlong handle, jstring action, jobject event) {
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_tapsdk_tapad_internal_runtime_WasmModule_nativeMediationPool(JNIEnv *env, jobject self, jlong handle, jint op, jbyteArray payload, jbyteArray out) {
    return -1;
}

JNIEXPORT jint JNICALL Java_com_tapsdk_tapad_internal_runtime_WasmModule_nativeMediationProtocol(JNIEnv *env, jobject self, jlong handle, jint op, jbyteArray payload, jbyteArray out) {
    return -1;
}

JNIEXPORT jint JNICALL Java_com_tapsdk_tapad_internal_runtime_WasmModule_nativeCoreState(JNIEnv *env, jobject self, jlong handle, jint op, jbyteArray payload, jbyteArray out) {
    return -1;
}

JNIEXPORT jint JNICALL Java_com_tapsdk_tapad_internal_runtime_WasmModule_nativeFallbackDisplaySnapshot(JNIEnv *env, jobject self, jlong handle, jint width, jint height, jbyteArray out) {
    return -1;
}

JNIEXPORT jboolean JNICALL Java_com_tapsdk_tapad_internal_runtime_WasmModule_nativeHasFunction(JNIEnv *env, jobject self, jlong handle, jstring fn) {
    return JNI_FALSE;
}

JNIEXPORT jlong JNICALL Java_com_tapsdk_tapad_internal_runtime_WasmModule_nativeMonotonicTimeMs(JNIEnv *env, jclass cls) {
    struct timespec now;
    clock_gettime(CLOCK_MONOTONIC, &now);
    return (jlong) now.tv_sec * 1000 + now.tv_nsec / 1000000;
}

/* Show admission: ad handles come from the core, which never runs here, so no ad is admitted. */
JNIEXPORT jint JNICALL Java_com_tapsdk_tapad_group_ads_MediationShowAdmissionBridge_nativeClaim(JNIEnv *env, jclass cls, jlong ad, jint type, jint feedback, jboolean hold) {
    return -9351;
}

JNIEXPORT jboolean JNICALL Java_com_tapsdk_tapad_group_ads_MediationShowAdmissionBridge_nativeIsReady(JNIEnv *env, jclass cls, jlong ad, jint type, jboolean fullscreen) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_tapsdk_tapad_group_ads_MediationShowAdmissionBridge_nativeRelease(JNIEnv *env, jclass cls, jlong ad) {
    return JNI_TRUE;
}

JNIEXPORT jlong JNICALL Java_com_tapsdk_tapad_group_ads_MediationShowAdmissionBridge_nativeStageTransfer(JNIEnv *env, jclass cls, jlong ad, jbyteArray payload, jlong min, jint fullscreen) {
    return 0;
}
