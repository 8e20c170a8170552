/*
 * Stand-in for MMKV's native library (libmmkv, the key-value store behind com.tencent.mmkv.MMKV),
 * whose Android builds do not load on the JVM that runs the tests and the start. Each store (by
 * id and root directory) keeps its entries in memory and writes them to <root>/<id>.kv on every
 * change, so a store opened again finds them. Values are kept as text (numbers and booleans
 * written in decimal); a crypt key is accepted and not applied (the file is plain). Only the
 * natives that MMKV's Java side calls for initialize, mmkvWithID, encode/decode of strings,
 * booleans and numbers, containsKey, allKeys, totalSize/actualSize, removeValueForKey, clearAll
 * and close.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

typedef struct {
    char *key;
    char *value;
} entry;

typedef struct {
    char *path;
    entry *entries;
    size_t count;
    size_t cap;
    int refs;
} store;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *root_dir;
static store **stores;
static size_t store_count;

static char *utf(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static void mkdirs(const char *dir) {
    char buf[4096];
    snprintf(buf, sizeof buf, "%s", dir);
    for (char *p = buf + 1; *p; p++) {
        if (*p == '/') {
            *p = 0;
            mkdir(buf, 0700);
            *p = '/';
        }
    }
    mkdir(buf, 0700);
}

static void save(store *s) {
    char tmp[4200];
    snprintf(tmp, sizeof tmp, "%s.tmp", s->path);
    FILE *f = fopen(tmp, "wb");
    if (f == NULL) return;
    for (size_t i = 0; i < s->count; i++) {
        fprintf(f, "%zu\n", strlen(s->entries[i].key));
        fputs(s->entries[i].key, f);
        fprintf(f, "%zu\n", strlen(s->entries[i].value));
        fputs(s->entries[i].value, f);
    }
    fclose(f);
    rename(tmp, s->path);
}

static char *read_field(FILE *f) {
    size_t n;
    if (fscanf(f, "%zu", &n) != 1 || fgetc(f) != '\n') return NULL;
    char *r = malloc(n + 1);
    if (fread(r, 1, n, f) != n) {
        free(r);
        return NULL;
    }
    r[n] = 0;
    return r;
}

static entry *find(store *s, const char *key) {
    for (size_t i = 0; i < s->count; i++) {
        if (strcmp(s->entries[i].key, key) == 0) return &s->entries[i];
    }
    return NULL;
}

static void put(store *s, char *key, char *value) {
    entry *e = find(s, key);
    if (e) {
        free(key);
        free(e->value);
        e->value = value;
        return;
    }
    if (s->count == s->cap) {
        s->cap = s->cap ? s->cap * 2 : 16;
        s->entries = realloc(s->entries, s->cap * sizeof(entry));
    }
    s->entries[s->count].key = key;
    s->entries[s->count].value = value;
    s->count++;
}

static store *handle(jlong h) {
    return (store *) (intptr_t) h;
}

static jlong field_handle(JNIEnv *env, jobject self) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jfieldID fid = (*env)->GetFieldID(env, cls, "nativeHandle", "J");
    return (*env)->GetLongField(env, self, fid);
}

JNIEXPORT void JNICALL Java_com_tencent_mmkv_MMKV_jniInitialize(JNIEnv *env, jclass cls, jstring rootDir, jstring cacheDir,
        jint level, jboolean redirect) {
    pthread_mutex_lock(&lock);
    free(root_dir);
    root_dir = utf(env, rootDir);
    if (root_dir) mkdirs(root_dir);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_tencent_mmkv_MMKV_setLogLevel(JNIEnv *env, jclass cls, jint level) {
}

JNIEXPORT void JNICALL Java_com_tencent_mmkv_MMKV_setCallbackHandler(JNIEnv *env, jclass cls, jboolean log, jboolean error) {
}

JNIEXPORT jint JNICALL Java_com_tencent_mmkv_MMKV_pageSize(JNIEnv *env, jclass cls) {
    return 4096;
}

JNIEXPORT jstring JNICALL Java_com_tencent_mmkv_MMKV_version(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "stand-in");
}

JNIEXPORT jlong JNICALL Java_com_tencent_mmkv_MMKV_getMMKVWithID(JNIEnv *env, jclass cls, jstring id, jint mode,
        jstring cryptKey, jstring rootPath, jlong capacity) {
    char *name = utf(env, id);
    char *dir = rootPath ? utf(env, rootPath) : (root_dir ? strdup(root_dir) : NULL);
    if (name == NULL || dir == NULL) {
        free(name);
        free(dir);
        return 0;
    }
    char path[4096];
    snprintf(path, sizeof path, "%s/%s.kv", dir, name);
    pthread_mutex_lock(&lock);
    store *found = NULL;
    for (size_t i = 0; i < store_count; i++) {
        if (strcmp(stores[i]->path, path) == 0) found = stores[i];
    }
    if (found == NULL) {
        mkdirs(dir);
        found = calloc(1, sizeof(store));
        found->path = strdup(path);
        FILE *f = fopen(path, "rb");
        if (f) {
            char *k, *v;
            while ((k = read_field(f)) && (v = read_field(f))) put(found, k, v);
            fclose(f);
        }
        stores = realloc(stores, (store_count + 1) * sizeof(store *));
        stores[store_count++] = found;
    }
    found->refs++;
    pthread_mutex_unlock(&lock);
    free(name);
    free(dir);
    return (jlong) (intptr_t) found;
}

JNIEXPORT jboolean JNICALL Java_com_tencent_mmkv_MMKV_checkProcessMode(JNIEnv *env, jclass cls, jlong h) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_tencent_mmkv_MMKV_encodeString(JNIEnv *env, jobject self, jlong h, jstring key, jstring value) {
    store *s = handle(h);
    if (s == NULL || key == NULL) return JNI_FALSE;
    char *k = utf(env, key);
    pthread_mutex_lock(&lock);
    if (value == NULL) {
        entry *e = find(s, k);
        if (e) {
            free(e->key);
            free(e->value);
            *e = s->entries[--s->count];
        }
        free(k);
    } else {
        put(s, k, utf(env, value));
    }
    save(s);
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_com_tencent_mmkv_MMKV_decodeString(JNIEnv *env, jobject self, jlong h, jstring key, jstring def) {
    store *s = handle(h);
    if (s == NULL || key == NULL) return def;
    char *k = utf(env, key);
    pthread_mutex_lock(&lock);
    entry *e = find(s, k);
    jstring r = e ? (*env)->NewStringUTF(env, e->value) : def;
    pthread_mutex_unlock(&lock);
    free(k);
    return r;
}

/* Stores a number or boolean under key as its decimal text. */
static jboolean put_text(JNIEnv *env, jlong h, jstring key, const char *text) {
    store *s = handle(h);
    if (s == NULL || key == NULL) return JNI_FALSE;
    char *k = utf(env, key);
    pthread_mutex_lock(&lock);
    put(s, k, strdup(text));
    save(s);
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

/* The text under key, copied (the caller frees it), or NULL. */
static char *get_text(JNIEnv *env, jlong h, jstring key) {
    store *s = handle(h);
    if (s == NULL || key == NULL) return NULL;
    char *k = utf(env, key);
    pthread_mutex_lock(&lock);
    entry *e = find(s, k);
    char *r = e ? strdup(e->value) : NULL;
    pthread_mutex_unlock(&lock);
    free(k);
    return r;
}

#define NUMBER(Name, jtype, fmt, cast, parse) \
JNIEXPORT jboolean JNICALL Java_com_tencent_mmkv_MMKV_encode##Name(JNIEnv *env, jobject self, jlong h, jstring key, jtype value) { \
    char buf[64]; \
    snprintf(buf, sizeof buf, fmt, (cast) value); \
    return put_text(env, h, key, buf); \
} \
JNIEXPORT jtype JNICALL Java_com_tencent_mmkv_MMKV_decode##Name(JNIEnv *env, jobject self, jlong h, jstring key, jtype def) { \
    char *t = get_text(env, h, key); \
    if (t == NULL) return def; \
    jtype r = (jtype) parse; \
    free(t); \
    return r; \
}

NUMBER(Bool, jboolean, "%d", int, (strtol(t, NULL, 10) != 0))
NUMBER(Int, jint, "%d", int, strtol(t, NULL, 10))
NUMBER(Long, jlong, "%lld", long long, strtoll(t, NULL, 10))
NUMBER(Float, jfloat, "%.9g", double, strtod(t, NULL))
NUMBER(Double, jdouble, "%.17g", double, strtod(t, NULL))

JNIEXPORT jboolean JNICALL Java_com_tencent_mmkv_MMKV_containsKey(JNIEnv *env, jobject self, jlong h, jstring key) {
    char *t = get_text(env, h, key);
    free(t);
    return t != NULL;
}

JNIEXPORT jobjectArray JNICALL Java_com_tencent_mmkv_MMKV_allKeys(JNIEnv *env, jobject self, jlong h, jboolean filterExpired) {
    store *s = handle(h);
    jclass string = (*env)->FindClass(env, "java/lang/String");
    pthread_mutex_lock(&lock);
    size_t n = s ? s->count : 0;
    jobjectArray r = (*env)->NewObjectArray(env, (jsize) n, string, NULL);
    for (size_t i = 0; i < n; i++) {
        jstring k = (*env)->NewStringUTF(env, s->entries[i].key);
        (*env)->SetObjectArrayElement(env, r, (jsize) i, k);
        (*env)->DeleteLocalRef(env, k);
    }
    pthread_mutex_unlock(&lock);
    return r;
}

JNIEXPORT jlong JNICALL Java_com_tencent_mmkv_MMKV_actualSize(JNIEnv *env, jobject self, jlong h) {
    store *s = handle(h);
    long total = 0;
    pthread_mutex_lock(&lock);
    for (size_t i = 0; s && i < s->count; i++) {
        total += strlen(s->entries[i].key) + strlen(s->entries[i].value);
    }
    pthread_mutex_unlock(&lock);
    return total;
}

JNIEXPORT jlong JNICALL Java_com_tencent_mmkv_MMKV_totalSize(JNIEnv *env, jobject self, jlong h) {
    long actual = Java_com_tencent_mmkv_MMKV_actualSize(env, self, h);
    return (actual / 4096 + 1) * 4096;
}

JNIEXPORT void JNICALL Java_com_tencent_mmkv_MMKV_removeValueForKey(JNIEnv *env, jobject self, jlong h, jstring key) {
    Java_com_tencent_mmkv_MMKV_encodeString(env, self, h, key, NULL);
}

JNIEXPORT void JNICALL Java_com_tencent_mmkv_MMKV_clearAll(JNIEnv *env, jobject self) {
    store *s = handle(field_handle(env, self));
    if (s == NULL) return;
    pthread_mutex_lock(&lock);
    for (size_t i = 0; i < s->count; i++) {
        free(s->entries[i].key);
        free(s->entries[i].value);
    }
    s->count = 0;
    save(s);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_tencent_mmkv_MMKV_close(JNIEnv *env, jobject self) {
    store *s = handle(field_handle(env, self));
    if (s == NULL) return;
    pthread_mutex_lock(&lock);
    /* The entries stay in memory, so a store closed and opened again in the process still
       reads them, as MMKV reads them back from its file. */
    if (s->refs > 0) s->refs--;
    pthread_mutex_unlock(&lock);
}
