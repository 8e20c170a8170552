/*
 * Stand-in for the Dirichlet mediation runtime library (DirichletRuntime, WasmModule, the adapter
 * registry and the show-admission natives), the ad service's native host, which is not rebuilt. It
 * keeps what Java hands it (the host API, the storage directories, the publisher settings). Its
 * decision core is built in (the Java DecisionStandIn and the classes beside it): asked to install
 * a bundle with no bytes, the runtime installs its own core, so it loads no bundle file. A bundle
 * or security package handed to it is signed for the real runtime, which alone can check it: it
 * stays refused, no key is made and no signature check is passed.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>


typedef struct {
    jobject host_api;
    int capacity;
    int core_installed;
} runtime;

/* The one module the runtime has: its built-in core. Its handle is this marker's address. */
static char builtin_core;
#define CORE_MODULE ((jlong) (intptr_t) &builtin_core)

static jclass core_class(JNIEnv *env) {
    return (*env)->FindClass(env, "com/tapsdk/tapad/internal/runtime/DecisionStandIn");
}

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

/*
 * Bundle bytes are signed WebAssembly that only the real runtime can check and run: refused. No
 * bytes asks for the runtime's own copy, which it has of the core alone.
 */
JNIEXPORT jboolean JNICALL Java_com_tapsdk_tapad_internal_runtime_DirichletRuntime_nativeLoadBundle(JNIEnv *env, jobject self, jlong handle, jstring name, jbyteArray bytes, jlong version, jint flags, jint mode, jint format) {
    runtime *rt = (runtime *) (intptr_t) handle;
    if (rt == NULL || name == NULL || (bytes != NULL && (*env)->GetArrayLength(env, bytes) > 0)) return JNI_FALSE;
    char *n = dup_utf(env, name);
    int core = n != NULL && strcmp(n, "core") == 0;
    free(n);
    if (core) rt->core_installed = 1;
    return core ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jlong JNICALL Java_com_tapsdk_tapad_internal_runtime_DirichletRuntime_nativeLoadModuleFromBundle(JNIEnv *env, jobject self, jlong handle, jstring bundle, jstring entry, jstring module, jint flags, jint mode) {
    runtime *rt = (runtime *) (intptr_t) handle;
    if (rt == NULL || !rt->core_installed || bundle == NULL || module == NULL) return 0;
    char *b = dup_utf(env, bundle), *m = dup_utf(env, module);
    int core = b != NULL && m != NULL && strcmp(b, "core") == 0 && strcmp(m, "core") == 0;
    free(b);
    free(m);
    return core ? CORE_MODULE : 0;
}

JNIEXPORT jlong JNICALL Java_com_tapsdk_tapad_internal_runtime_DirichletRuntime_nativeLoadSecurityModule(JNIEnv *env, jobject self, jlong handle, jbyteArray bytes, jstring module) {
    return 0;
}

JNIEXPORT jbyteArray JNICALL Java_com_tapsdk_tapad_internal_runtime_DirichletRuntime_nativeBundleReadAsset(JNIEnv *env, jobject self, jlong handle, jstring bundle, jstring path) {
    return NULL;
}

/* Events for the core (the host API's callback results and the runtime's own events) go to its Java side. */
JNIEXPORT void JNICALL Java_com_tapsdk_tapad_internal_runtime_DirichletRuntime_nativeDispatchEvent(JNIEnv *env, jobject self, jlong handle, jint type, jintArray args, jstring payload) {
    runtime *rt = (runtime *) (intptr_t) handle;
    if (rt == NULL || !rt->core_installed) return;
    jclass core = core_class(env);
    jmethodID event = core == NULL ? NULL : (*env)->GetStaticMethodID(env, core, "event", "(I[ILjava/lang/String;)V");
    if (event != NULL) (*env)->CallStaticVoidMethod(env, core, event, type, args, payload);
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

/* WasmModule: the built-in core's exports are answered by its Java side; no other module exists. */
static jint call_core(JNIEnv *env, jlong handle, jstring fn, jobjectArray args) {
    if (handle != CORE_MODULE) return -1;
    jclass core = core_class(env);
    jmethodID call = core == NULL ? NULL : (*env)->GetStaticMethodID(env, core, "call", "(Ljava/lang/String;[Ljava/lang/Object;)I");
    return call == NULL ? -1 : (*env)->CallStaticIntMethod(env, core, call, fn, args);
}

JNIEXPORT void JNICALL Java_com_tapsdk_tapad_internal_runtime_WasmModule_nativePostCallVoid(JNIEnv *env, jobject self, jlong handle, jstring fn, jobjectArray args) {
    call_core(env, handle, fn, args);
}

JNIEXPORT jint JNICALL Java_com_tapsdk_tapad_internal_runtime_WasmModule_nativePostCallIntSync(JNIEnv *env, jobject self, jlong handle, jstring fn, jobjectArray args) {
    return call_core(env, handle, fn, args);
}

JNIEXPORT void JNICALL Java_com_tapsdk_tapad_internal_runtime_WasmModule_nativePostCallVoidSync(JNIEnv *env, jobject self, jlong handle, jstring fn, jobjectArray args) {
    call_core(env, handle, fn, args);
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
    if (handle != CORE_MODULE) return -1;
    jclass core = core_class(env);
    jmethodID protocol = core == NULL ? NULL : (*env)->GetStaticMethodID(env, core, "protocol", "(I[B[B)I");
    return protocol == NULL ? -1 : (*env)->CallStaticIntMethod(env, core, protocol, op, payload, out);
}

JNIEXPORT jint JNICALL Java_com_tapsdk_tapad_internal_runtime_WasmModule_nativeCoreState(JNIEnv *env, jobject self, jlong handle, jint op, jbyteArray payload, jbyteArray out) {
    return -1;
}

JNIEXPORT jint JNICALL Java_com_tapsdk_tapad_internal_runtime_WasmModule_nativeFallbackDisplaySnapshot(JNIEnv *env, jobject self, jlong handle, jint width, jint height, jbyteArray out) {
    return -1;
}

JNIEXPORT jboolean JNICALL Java_com_tapsdk_tapad_internal_runtime_WasmModule_nativeHasFunction(JNIEnv *env, jobject self, jlong handle, jstring fn) {
    if (handle != CORE_MODULE) return JNI_FALSE;
    jclass core = core_class(env);
    jmethodID has = core == NULL ? NULL : (*env)->GetStaticMethodID(env, core, "hasFunction", "(Ljava/lang/String;)Z");
    return has == NULL ? JNI_FALSE : (*env)->CallStaticBooleanMethod(env, core, has, fn);
}

JNIEXPORT jlong JNICALL Java_com_tapsdk_tapad_internal_runtime_WasmModule_nativeMonotonicTimeMs(JNIEnv *env, jclass cls) {
    struct timespec now;
    clock_gettime(CLOCK_MONOTONIC, &now);
    return (jlong) now.tv_sec * 1000 + now.tv_nsec / 1000000;
}

/* Show admission: the core admits shows of the ads it handed handles out for (DecisionStandIn). */
JNIEXPORT jint JNICALL Java_com_tapsdk_tapad_group_ads_MediationShowAdmissionBridge_nativeClaim(JNIEnv *env, jclass cls, jlong ad, jint type, jint feedback, jboolean hold) {
    jclass core = core_class(env);
    jmethodID claim = core == NULL ? NULL : (*env)->GetStaticMethodID(env, core, "claimShow", "(JIIZ)I");
    return claim == NULL ? -9351 : (*env)->CallStaticIntMethod(env, core, claim, ad, type, feedback, hold);
}

JNIEXPORT jboolean JNICALL Java_com_tapsdk_tapad_group_ads_MediationShowAdmissionBridge_nativeIsReady(JNIEnv *env, jclass cls, jlong ad, jint type, jboolean fullscreen) {
    jclass core = core_class(env);
    jmethodID ready = core == NULL ? NULL : (*env)->GetStaticMethodID(env, core, "isShowReady", "(J)Z");
    return ready == NULL ? JNI_FALSE : (*env)->CallStaticBooleanMethod(env, core, ready, ad);
}

JNIEXPORT jboolean JNICALL Java_com_tapsdk_tapad_group_ads_MediationShowAdmissionBridge_nativeRelease(JNIEnv *env, jclass cls, jlong ad) {
    jclass core = core_class(env);
    jmethodID release = core == NULL ? NULL : (*env)->GetStaticMethodID(env, core, "releaseAd", "(J)Z");
    return release == NULL ? JNI_FALSE : (*env)->CallStaticBooleanMethod(env, core, release, ad);
}

/* No caller stages a transfer; the core keeps no transfer state. */
JNIEXPORT jlong JNICALL Java_com_tapsdk_tapad_group_ads_MediationShowAdmissionBridge_nativeStageTransfer(JNIEnv *env, jclass cls, jlong ad, jbyteArray payload, jlong min, jint fullscreen) {
    return 0;
}

/* The runtime's shared adapter registry, which decides per network whether to initialize it (AdapterRegistryStandIn). */
static jclass registry_class(JNIEnv *env) {
    return (*env)->FindClass(env, "com/tapsdk/tapad/internal/runtime/AdapterRegistryStandIn");
}

JNIEXPORT jlong JNICALL Java_com_tapsdk_tapad_group_config_AdapterRegistryNativeBridge_nativeCreate(JNIEnv *env, jclass cls, jbyteArray adapters) {
    jclass registry = registry_class(env);
    jmethodID create = registry == NULL ? NULL : (*env)->GetStaticMethodID(env, registry, "create", "([B)J");
    return create == NULL ? 0 : (*env)->CallStaticLongMethod(env, registry, create, adapters);
}

static jbyteArray registry_answer(JNIEnv *env, const char *name, const char *sig, jlong handle, jint token, jboolean ok) {
    jclass registry = registry_class(env);
    jmethodID method = registry == NULL ? NULL : (*env)->GetStaticMethodID(env, registry, name, sig);
    if (method == NULL) return NULL;
    if (token < 0) return (jbyteArray) (*env)->CallStaticObjectMethod(env, registry, method, handle);
    return (jbyteArray) (*env)->CallStaticObjectMethod(env, registry, method, handle, token, ok);
}

JNIEXPORT jbyteArray JNICALL Java_com_tapsdk_tapad_group_config_AdapterRegistryNativeBridge_nativeInitialBatch(JNIEnv *env, jclass cls, jlong handle) {
    return registry_answer(env, "initialBatch", "(J)[B", handle, -1, JNI_FALSE);
}

JNIEXPORT jbyteArray JNICALL Java_com_tapsdk_tapad_group_config_AdapterRegistryNativeBridge_nativeReset(JNIEnv *env, jclass cls, jlong handle) {
    return registry_answer(env, "reset", "(J)[B", handle, -1, JNI_FALSE);
}

JNIEXPORT jbyteArray JNICALL Java_com_tapsdk_tapad_group_config_AdapterRegistryNativeBridge_nativeApplyInitResult(JNIEnv *env, jclass cls, jlong handle, jint token, jboolean ok) {
    return registry_answer(env, "applyInitResult", "(JIZ)[B", handle, token < 0 ? 0 : token, ok);
}

JNIEXPORT void JNICALL Java_com_tapsdk_tapad_group_config_AdapterRegistryNativeBridge_nativeRelease(JNIEnv *env, jclass cls, jlong handle) {
    jclass registry = registry_class(env);
    jmethodID release = registry == NULL ? NULL : (*env)->GetStaticMethodID(env, registry, "release", "(J)V");
    if (release != NULL) (*env)->CallStaticVoidMethod(env, registry, release, handle);
}
