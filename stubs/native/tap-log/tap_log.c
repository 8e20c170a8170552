/*
 * Stand-in for the native library tap-log (the xlog writer behind com.taptap.logger.appender.
 * LogBuffer), which is not rebuilt. It buffers what LogBuffer hands it and writes it as plain text
 * lines to <logdir>/<nameprefix>_<yyyyMMdd>.xlog: in sync mode at once, in async mode when the
 * buffer fills, on flush and on release. No compression and no encryption (the real library's
 * zlib/zstd and public-key formats are not reproduced). Only the natives LogBuffer calls.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/time.h>
#include <time.h>

#define BUFFER_LIMIT (150 * 1024)
#define MAX_INSTANCES 16

typedef struct {
    char *prefix;
    char *dir;
    int level;
    int mode; /* 0 async, 1 sync */
    char *buf;
    size_t len;
    size_t cap;
} xlog;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static xlog *instances[MAX_INSTANCES];

static const char LEVELS[] = "VDIWEF";

static char *dup_string(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static jobject get_object(JNIEnv *env, jobject obj, const char *name, const char *sig) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID id = (*env)->GetFieldID(env, cls, name, sig);
    return (*env)->GetObjectField(env, obj, id);
}

static jint get_int(JNIEnv *env, jobject obj, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    return (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, cls, name, "I"));
}

static void mkdirs(const char *path) {
    char tmp[4096];
    snprintf(tmp, sizeof tmp, "%s", path);
    for (char *p = tmp + 1; *p; p++) {
        if (*p == '/') {
            *p = 0;
            mkdir(tmp, 0700);
            *p = '/';
        }
    }
    mkdir(tmp, 0700);
}

/* Appends the buffer to today's file and empties it; called with the lock held. */
static void write_out(xlog *x) {
    if (x->len == 0 || x->dir == NULL) return;
    mkdirs(x->dir);
    time_t now = time(NULL);
    struct tm tm;
    localtime_r(&now, &tm);
    char path[4096];
    snprintf(path, sizeof path, "%s/%s_%04d%02d%02d.xlog", x->dir, x->prefix ? x->prefix : "TapLog",
             tm.tm_year + 1900, tm.tm_mon + 1, tm.tm_mday);
    FILE *f = fopen(path, "a");
    if (f == NULL) return;
    fwrite(x->buf, 1, x->len, f);
    fclose(f);
    x->len = 0;
}

static void append(xlog *x, const char *s, size_t n) {
    if (x->len + n > x->cap) {
        size_t cap = x->cap ? x->cap : 4096;
        while (cap < x->len + n) cap *= 2;
        char *b = realloc(x->buf, cap);
        if (b == NULL) return;
        x->buf = b;
        x->cap = cap;
    }
    memcpy(x->buf + x->len, s, n);
    x->len += n;
}

static void free_instance(xlog *x) {
    free(x->prefix);
    free(x->dir);
    free(x->buf);
    free(x);
}

static int same_prefix(const char *a, const char *b) {
    if (a == NULL || b == NULL) return a == b;
    return strcmp(a, b) == 0;
}

JNIEXPORT jlong JNICALL
Java_com_taptap_logger_appender_LogBuffer_newXlogInstance(JNIEnv *env, jobject thiz, jobject config) {
    xlog *x = calloc(1, sizeof(xlog));
    x->level = get_int(env, config, "level");
    x->mode = get_int(env, config, "mode");
    x->dir = dup_string(env, get_object(env, config, "logdir", "Ljava/lang/String;"));
    x->prefix = dup_string(env, get_object(env, config, "nameprefix", "Ljava/lang/String;"));
    pthread_mutex_lock(&lock);
    /* One instance per name prefix: a second one with the same prefix replaces the first. */
    int slot = -1;
    for (int i = 0; i < MAX_INSTANCES; i++) {
        if (instances[i] != NULL && same_prefix(instances[i]->prefix, x->prefix)) {
            write_out(instances[i]);
            free_instance(instances[i]);
            instances[i] = NULL;
        }
        if (instances[i] == NULL && slot < 0) slot = i;
    }
    if (slot < 0) {
        pthread_mutex_unlock(&lock);
        free_instance(x);
        return 0;
    }
    instances[slot] = x;
    pthread_mutex_unlock(&lock);
    return (jlong) (intptr_t) x;
}

static xlog *find(jlong ptr) {
    for (int i = 0; i < MAX_INSTANCES; i++) {
        if (instances[i] != NULL && (jlong) (intptr_t) instances[i] == ptr) return instances[i];
    }
    return NULL;
}

JNIEXPORT void JNICALL
Java_com_taptap_logger_appender_LogBuffer_logWrite2(JNIEnv *env, jobject thiz, jlong ptr, jint level,
                                                    jstring tag, jint pid, jlong tid, jlong maintid,
                                                    jstring msg) {
    pthread_mutex_lock(&lock);
    xlog *x = find(ptr);
    if (x == NULL || level < x->level || level > 5) {
        pthread_mutex_unlock(&lock);
        return;
    }
    struct timeval tv;
    gettimeofday(&tv, NULL);
    struct tm tm;
    localtime_r(&tv.tv_sec, &tm);
    const char *t = tag ? (*env)->GetStringUTFChars(env, tag, NULL) : "";
    const char *m = (*env)->GetStringUTFChars(env, msg, NULL);
    char head[512];
    int n = snprintf(head, sizeof head, "[%c][%04d-%02d-%02d %02d:%02d:%02d.%03ld][%d, %lld%s][%s]",
                     LEVELS[level], tm.tm_year + 1900, tm.tm_mon + 1, tm.tm_mday, tm.tm_hour,
                     tm.tm_min, tm.tm_sec, (long) (tv.tv_usec / 1000), pid, (long long) tid,
                     tid == maintid ? "*" : "", t);
    if (n > (int) sizeof head - 1) n = sizeof head - 1;
    append(x, head, n);
    append(x, m, strlen(m));
    append(x, "\n", 1);
    if (tag) (*env)->ReleaseStringUTFChars(env, tag, t);
    (*env)->ReleaseStringUTFChars(env, msg, m);
    if (x->mode == 1 || x->len >= BUFFER_LIMIT) write_out(x);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_com_taptap_logger_appender_LogBuffer_appenderFlush(JNIEnv *env, jobject thiz, jlong ptr,
                                                        jboolean sync) {
    /* Both kinds write at once here: there is no writer thread to hand an async flush to. */
    pthread_mutex_lock(&lock);
    xlog *x = find(ptr);
    if (x != NULL) write_out(x);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_com_taptap_logger_appender_LogBuffer_releaseXlogInstance(JNIEnv *env, jobject thiz, jstring name) {
    char *prefix = dup_string(env, name);
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_INSTANCES; i++) {
        if (instances[i] != NULL && same_prefix(instances[i]->prefix, prefix)) {
            write_out(instances[i]);
            free_instance(instances[i]);
            instances[i] = NULL;
        }
    }
    pthread_mutex_unlock(&lock);
    free(prefix);
}
