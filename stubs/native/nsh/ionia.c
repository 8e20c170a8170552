/*
 * Stand-in for the Ionia request-signing runtime inside libnsh (com.tapsdk.ionia.internal.IoniaRuntime),
 * which is not rebuilt. It keeps what Java hands it and answers in the packet layout its callers read,
 * but it holds no key: it signs and encrypts nothing (the body passes through, the signature and tag
 * are empty, key version "0"), so a server that checks signatures refuses its requests. It cannot
 * check the library's integrity either, so it reports it unverified.
 *
 * Packets, in and out: big-endian int32 values; byte arrays and UTF-8 strings as an int32 length and
 * the bytes.
 * cmd 4 in:  level, body, method, raw path, raw query
 * cmd 4 out: header (empty), body, timestamp ms, tag, signature, key version, request id
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

static int initialized;
static uint64_t request_seq;

typedef struct {
    const uint8_t *p;
    size_t left;
} reader;

typedef struct {
    uint8_t *data;
    size_t len, cap;
} writer;

static int read_i32(reader *r, int32_t *out) {
    if (r->left < 4) return 0;
    *out = (int32_t) ((uint32_t) r->p[0] << 24 | (uint32_t) r->p[1] << 16 | (uint32_t) r->p[2] << 8 | r->p[3]);
    r->p += 4;
    r->left -= 4;
    return 1;
}

static int read_blob(reader *r, const uint8_t **data, int32_t *len) {
    if (!read_i32(r, len) || *len < 0 || (size_t) *len > r->left) return 0;
    *data = r->p;
    r->p += *len;
    r->left -= *len;
    return 1;
}

static int put(writer *w, const void *src, size_t n) {
    if (w->len + n > w->cap) {
        size_t cap = w->cap ? w->cap : 256;
        while (cap < w->len + n) cap *= 2;
        uint8_t *grown = realloc(w->data, cap);
        if (!grown) return 0;
        w->data = grown;
        w->cap = cap;
    }
    memcpy(w->data + w->len, src, n);
    w->len += n;
    return 1;
}

static int put_blob(writer *w, const void *src, size_t n) {
    uint8_t len[4] = {(uint8_t) (n >> 24), (uint8_t) (n >> 16), (uint8_t) (n >> 8), (uint8_t) n};
    return put(w, len, 4) && put(w, src, n);
}

static int put_str(writer *w, const char *s) {
    return put_blob(w, s, strlen(s));
}

JNIEXPORT jint JNICALL
Java_com_tapsdk_ionia_internal_IoniaRuntime_nativeInit(JNIEnv *env, jclass cls, jobject ctx, jbyteArray key, jint strict) {
    initialized = 1;
    return 0;
}

JNIEXPORT void JNICALL
Java_com_tapsdk_ionia_internal_IoniaRuntime_nativeRelease(JNIEnv *env, jclass cls) {
    initialized = 0;
}

JNIEXPORT jbyteArray JNICALL
Java_com_tapsdk_ionia_internal_IoniaRuntime_nativeExec(JNIEnv *env, jclass cls, jint cmd, jbyteArray req) {
    if (cmd != 4 || req == NULL) return NULL;
    jsize n = (*env)->GetArrayLength(env, req);
    jbyte *in = (*env)->GetByteArrayElements(env, req, NULL);
    if (in == NULL) return NULL;
    reader r = {(const uint8_t *) in, (size_t) n};
    int32_t level, body_len, len;
    const uint8_t *body, *skip;
    jbyteArray result = NULL;
    writer w = {0};
    if (read_i32(&r, &level) && read_blob(&r, &body, &body_len)
            && read_blob(&r, &skip, &len) && read_blob(&r, &skip, &len) && read_blob(&r, &skip, &len)
            && r.left == 0) {
        struct timespec now;
        clock_gettime(CLOCK_REALTIME, &now);
        char ts[32], rid[48];
        snprintf(ts, sizeof ts, "%lld", (long long) now.tv_sec * 1000LL + now.tv_nsec / 1000000);
        snprintf(rid, sizeof rid, "%llx%08lx", (unsigned long long) ++request_seq, (unsigned long) now.tv_nsec);
        if (put_blob(&w, "", 0) && put_blob(&w, body, (size_t) body_len) && put_str(&w, ts) && put_str(&w, "")
                && put_str(&w, "") && put_str(&w, "0") && put_str(&w, rid)) {
            result = (*env)->NewByteArray(env, (jsize) w.len);
            if (result != NULL) {
                (*env)->SetByteArrayRegion(env, result, 0, (jsize) w.len, (const jbyte *) w.data);
            }
        }
    }
    free(w.data);
    (*env)->ReleaseByteArrayElements(env, req, in, JNI_ABORT);
    return result;
}

/* Unverified: this stand-in cannot check the library it stands in for. */
JNIEXPORT jint JNICALL
Java_com_tapsdk_ionia_internal_IoniaRuntime_nativeSoIntegrityStatus(JNIEnv *env, jclass cls) {
    return -1;
}

/* The stand-in is itself the fallback: no real runtime is loaded. */
JNIEXPORT jint JNICALL
Java_com_tapsdk_ionia_internal_IoniaRuntime_nativeFallbackStatus(JNIEnv *env, jclass cls) {
    return 1;
}
