/*
 * Stand-in for the crash reporter's native libraries themis and themis-slim-* (the natives of
 * com.taptap.sdk.themis.lite.Themis), which are not rebuilt; their report server is not either.
 * It keeps what Java hands it: the custom fields, the pre-set one-id, the background flag, and
 * every report (Java crash, custom exception, hang), which it appends as text to
 * <app dir>/app_THEMIS/reports.txt instead of sending. After init it makes the calls Java waits
 * for (onTDIDReady, onGidReady); the ids are only those handed in, none is made up here. Init with a
 * context (InitThemisByKeyEx) also makes the upcall that installs the Java crash handler
 * (Themis.initJava), so an uncaught Java exception is reported.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define THEMIS_CLASS "com/taptap/sdk/themis/lite/Themis"
#define MAX_FIELDS 64

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *report_path;
static char *app_key;
static char *pre_oneid;
static int app_bg;
static int n_fields;
static char *field_keys[MAX_FIELDS];
static char *field_values[MAX_FIELDS];

static char *dup_string(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

/* The reports go beside the updated libraries, in the directory Context.getDir("THEMIS") gives. */
static void set_report_dir(JNIEnv *env, jobject ctx) {
    if (ctx == NULL) return;
    jclass cc = (*env)->GetObjectClass(env, ctx);
    jmethodID getDir = (*env)->GetMethodID(env, cc, "getDir", "(Ljava/lang/String;I)Ljava/io/File;");
    jobject dir = (*env)->CallObjectMethod(env, ctx, getDir, (*env)->NewStringUTF(env, "THEMIS"), 0);
    if ((*env)->ExceptionCheck(env) || dir == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    jclass fc = (*env)->GetObjectClass(env, dir);
    jstring path = (*env)->CallObjectMethod(env, dir,
            (*env)->GetMethodID(env, fc, "getAbsolutePath", "()Ljava/lang/String;"));
    char *p = dup_string(env, path);
    pthread_mutex_lock(&lock);
    free(report_path);
    report_path = malloc(strlen(p) + 16);
    sprintf(report_path, "%s/reports.txt", p);
    pthread_mutex_unlock(&lock);
    free(p);
}

static void call_static_void(JNIEnv *env, const char *name) {
    jclass tc = (*env)->FindClass(env, THEMIS_CLASS);
    jmethodID m = (*env)->GetStaticMethodID(env, tc, name, "()V");
    (*env)->CallStaticVoidMethod(env, tc, m);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

/* Asks the app's callback for its text, as the report builder does; NULL when it has none. */
static char *call_static_string(JNIEnv *env, const char *name) {
    jclass tc = (*env)->FindClass(env, THEMIS_CLASS);
    jmethodID m = (*env)->GetStaticMethodID(env, tc, name, "()Ljava/lang/String;");
    jstring s = (*env)->CallStaticObjectMethod(env, tc, m);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return dup_string(env, s);
}

static void init_done(JNIEnv *env, jstring key) {
    pthread_mutex_lock(&lock);
    free(app_key);
    app_key = dup_string(env, key);
    pthread_mutex_unlock(&lock);
    call_static_void(env, "onTDIDReady");
    call_static_void(env, "onGidReady");
}

static void write_report(JNIEnv *env, int type, const char *name, const char *reason,
                         const char *stack, int openness, const char *file, int errcode) {
    char *extra = call_static_string(env, "getExtraMessage");
    char *exmsg = type == 1 ? call_static_string(env, "getExceptionMessage") : NULL;
    pthread_mutex_lock(&lock);
    FILE *f = report_path ? fopen(report_path, "a") : NULL;
    if (f != NULL) {
        fprintf(f, "--- report type=%d time=%ld openness=%d errcode=%d background=%d key=%s\n",
                type, (long) time(NULL), openness, errcode, app_bg, app_key ? app_key : "");
        fprintf(f, "name: %s\nreason: %s\n", name ? name : "", reason ? reason : "");
        if (file) fprintf(f, "file: %s\n", file);
        for (int i = 0; i < n_fields; i++) fprintf(f, "field: %s=%s\n", field_keys[i], field_values[i]);
        if (extra) fprintf(f, "extra: %s\n", extra);
        if (exmsg) fprintf(f, "exception: %s\n", exmsg);
        fprintf(f, "stack:\n%s\n", stack ? stack : "");
        fclose(f);
    }
    pthread_mutex_unlock(&lock);
    free(extra);
    free(exmsg);
}

JNIEXPORT void JNICALL
Java_com_taptap_sdk_themis_lite_Themis_InitThemisByKeyEx(JNIEnv *env, jclass cls, jobject ctx,
                                                         jstring key, jboolean isPre) {
    set_report_dir(env, ctx);
    init_done(env, key);
    /* Themis becomes the default uncaught-exception handler; isPre passes a crash on to the previous one. */
    jmethodID initJava = (*env)->GetStaticMethodID(env, cls, "initJava", "(Z)V");
    (*env)->CallStaticVoidMethod(env, cls, initJava, isPre);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

JNIEXPORT void JNICALL
Java_com_taptap_sdk_themis_lite_Themis_InitThemisByKey(JNIEnv *env, jclass cls, jstring key) {
    jobject ctx = (*env)->GetStaticObjectField(env, cls,
            (*env)->GetStaticFieldID(env, cls, "m_ctx", "Landroid/content/Context;"));
    set_report_dir(env, ctx);
    init_done(env, key);
}

JNIEXPORT void JNICALL
Java_com_taptap_sdk_themis_lite_Themis_ReportExceptionEx(JNIEnv *env, jclass cls, jstring title,
        jstring msg, jstring data, jint type, jboolean openness, jstring file, jint errcode) {
    char *t = dup_string(env, title), *m = dup_string(env, msg), *d = dup_string(env, data);
    char *p = dup_string(env, file);
    write_report(env, type, t, m, d, openness, p, errcode);
    free(t);
    free(m);
    free(d);
    free(p);
}

JNIEXPORT void JNICALL
Java_com_taptap_sdk_themis_lite_Themis_handleException(JNIEnv *env, jobject thiz, jobject thread,
                                                      jthrowable ex) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jstring trace = (*env)->CallStaticObjectMethod(env, log, (*env)->GetStaticMethodID(env, log,
            "getStackTraceString", "(Ljava/lang/Throwable;)Ljava/lang/String;"), ex);
    jclass oc = (*env)->FindClass(env, "java/lang/Object");
    jstring text = (*env)->CallObjectMethod(env, ex,
            (*env)->GetMethodID(env, oc, "toString", "()Ljava/lang/String;"));
    jstring tname = (*env)->CallObjectMethod(env, thread, (*env)->GetMethodID(env,
            (*env)->FindClass(env, "java/lang/Thread"), "getName", "()Ljava/lang/String;"));
    char *s = dup_string(env, trace), *r = dup_string(env, text), *n = dup_string(env, tname);
    write_report(env, 1, n, r, s, 0, NULL, 0);
    free(s);
    free(r);
    free(n);
}

JNIEXPORT jboolean JNICALL
Java_com_taptap_sdk_themis_lite_Themis_report_1hang_1info(JNIEnv *env, jclass cls, jlong sleepMs) {
    jstring anr = (*env)->GetStaticObjectField(env, cls,
            (*env)->GetStaticFieldID(env, cls, "anrMessageString", "Ljava/lang/String;"));
    char *a = dup_string(env, anr);
    char reason[64];
    snprintf(reason, sizeof reason, "main thread blocked %lld ms", (long long) sleepMs);
    write_report(env, 3, "hang", reason, a, 0, NULL, 0);
    free(a);
    return report_path != NULL;
}

JNIEXPORT void JNICALL
Java_com_taptap_sdk_themis_lite_Themis_addCustomFieldNative(JNIEnv *env, jclass cls, jstring key,
                                                           jstring value) {
    char *k = dup_string(env, key), *v = dup_string(env, value);
    pthread_mutex_lock(&lock);
    int i = 0;
    while (i < n_fields && strcmp(field_keys[i], k) != 0) i++;
    if (i < n_fields) {
        free(field_values[i]);
        field_values[i] = v;
        free(k);
    } else if (n_fields < MAX_FIELDS) {
        field_keys[n_fields] = k;
        field_values[n_fields++] = v;
    } else {
        free(k);
        free(v);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_com_taptap_sdk_themis_lite_Themis_set_1pre_1oneid(JNIEnv *env, jclass cls, jstring oneid) {
    char *o = dup_string(env, oneid);
    pthread_mutex_lock(&lock);
    free(pre_oneid);
    pre_oneid = o;
    pthread_mutex_unlock(&lock);
}

/* Only the one-id handed in by set_pre_oneid: without the report server there is no other. */
JNIEXPORT jstring JNICALL
Java_com_taptap_sdk_themis_lite_Themis_get_1origin_1oneid(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    jstring r = (*env)->NewStringUTF(env, pre_oneid ? pre_oneid : "");
    pthread_mutex_unlock(&lock);
    return r;
}

JNIEXPORT jstring JNICALL
Java_com_taptap_sdk_themis_lite_Themis_get_1oneid_1data(JNIEnv *env, jclass cls) {
    return Java_com_taptap_sdk_themis_lite_Themis_get_1origin_1oneid(env, cls);
}

/* The device id comes from the report server, which is not here. */
JNIEXPORT jstring JNICALL
Java_com_taptap_sdk_themis_lite_Themis_get_1themis_1oaid(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL
Java_com_taptap_sdk_themis_lite_Themis_set_1app_1bg(JNIEnv *env, jclass cls, jboolean bg) {
    pthread_mutex_lock(&lock);
    app_bg = bg;
    pthread_mutex_unlock(&lock);
}
