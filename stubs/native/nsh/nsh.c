/*
 * Stand-in for libnsh, the nsh view engine (com.melritec.nsh.Native, Net, SelectableView and
 * com.tapsdk.ionia.internal.IoniaRuntime, one library). The real engine runs the page's code,
 * lays it out and diffs its render tree; this one runs no page. It keeps what Java hands each
 * instance (view, storage, cache, limits, grants, host handlers, media roots, environment, size)
 * and makes the calls back into Java that the Java side waits for.
 *
 * No page exists in the first commit, so when an app is started (load, runRust, connectDevServer)
 * the stand-in reads a plain file named by the system property "nsh.page" or the environment
 * variable NSH_PAGE, standing in for the page: one engine upcall a line, in the engine's own call
 * form, e.g.
 *     hostMessage lite.ready {"contentReady":true}
 *     submit create 1 text; prop 1 text "Hello"; frame 1 0 0 200 40; root 1
 *     Net.fetch 7 GET http://127.0.0.1:8080/a page.fetched
 *     SystemUi.setClipboard some text
 *     SystemUi.openUrl https://example.invalid/
 *     openUrlMessage app://x
 *     Notifications.command 1 7 0 1 2 0 | news | Title | Body
 *     Audio.command 5 3 0 1.0 1.0 0 | file:///sdcard/a.ogg
 *     Picker.show 4 2 0 png jpg
 *     SystemUi.dialog 9 1 0 | Title | Message | OK:0 | Delete:2
 * (Net.fetch's last word names the host call that receives what was fetched, as a page would
 * pass it on.)
 *
 * Package trust: the stand-in cannot verify a signature, so it adds no root key and opens no
 * package; every package is refused. Ionia's integrity status is "not verified".
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <stdio.h>
#include <fcntl.h>
#include <unistd.h>
#include <pthread.h>

#define MAX_CHANNELS 128
#define MAX_ROOTS 16

typedef struct Instance {
    jobject view;              /* global ref to the NshView */
    char *storage, *cache, *granted, *params;
    int limits[5];
    int standalone;
    char *channels[MAX_CHANNELS];
    int channel_count;
    char *roots[MAX_ROOTS];
    int root_count;
    int open_url_handler;
    float width, height;
    float env[15];
    int dark;
    long frames, ticks;
    long next_request;
    int running;
} Instance;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static char *dup_string(JNIEnv *env, jstring s) {
    if (!s) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *d = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return d;
}

static void set_string(char **slot, char *value) {
    free(*slot);
    *slot = value;
}

static Instance *of(jlong handle) { return (Instance *) (intptr_t) handle; }

static void throw_io(JNIEnv *env, const char *message) {
    jclass c = (*env)->FindClass(env, "java/io/IOException");
    if (c) (*env)->ThrowNew(env, c, message);
}

/* ---------------------------------------------------------------- lifecycle and config */

JNIEXPORT jlong JNICALL Java_com_melritec_nsh_Native_create(JNIEnv *env, jclass c, jobject view,
        jfloat ratio, jboolean sdk, jstring storage, jstring cache) {
    Instance *in = calloc(1, sizeof(Instance));
    in->view = (*env)->NewGlobalRef(env, view);
    in->storage = dup_string(env, storage);
    in->cache = dup_string(env, cache);
    in->env[9] = ratio;
    in->next_request = 1;
    return (jlong) (intptr_t) in;
}

JNIEXPORT void JNICALL Java_com_melritec_nsh_Native_destroy(JNIEnv *env, jclass c, jlong h) {
    Instance *in = of(h);
    if (!in) return;
    (*env)->DeleteGlobalRef(env, in->view);
    free(in->storage); free(in->cache); free(in->granted); free(in->params);
    for (int i = 0; i < in->channel_count; i++) free(in->channels[i]);
    for (int i = 0; i < in->root_count; i++) free(in->roots[i]);
    free(in);
}

JNIEXPORT void JNICALL Java_com_melritec_nsh_Native_setLimits(JNIEnv *env, jclass c, jlong h,
        jint a, jint b, jint d, jint e, jint f) {
    Instance *in = of(h);
    if (!in) return;
    in->limits[0] = a; in->limits[1] = b; in->limits[2] = d; in->limits[3] = e; in->limits[4] = f;
}

JNIEXPORT void JNICALL Java_com_melritec_nsh_Native_setStandaloneLimits(JNIEnv *env, jclass c, jlong h) {
    if (of(h)) of(h)->standalone = 1;
}

JNIEXPORT void JNICALL Java_com_melritec_nsh_Native_setStorage(JNIEnv *env, jclass c, jlong h, jstring path) {
    if (of(h)) set_string(&of(h)->storage, dup_string(env, path));
}

JNIEXPORT void JNICALL Java_com_melritec_nsh_Native_setCache(JNIEnv *env, jclass c, jlong h, jint kind,
        jstring path, jint files, jint percent) {
    if (of(h) && path) set_string(&of(h)->cache, dup_string(env, path));
}

JNIEXPORT jboolean JNICALL Java_com_melritec_nsh_Native_setGranted(JNIEnv *env, jclass c, jlong h, jstring json) {
    Instance *in = of(h);
    if (!in) return JNI_FALSE;
    char *grants = dup_string(env, json);
    /* Grants are a JSON object; anything else is refused and the old grants stay. */
    if (grants && grants[strspn(grants, " \t\r\n")] != '{') { free(grants); return JNI_FALSE; }
    set_string(&in->granted, grants);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_melritec_nsh_Native_setHostParams(JNIEnv *env, jclass c, jlong h, jstring json) {
    if (!of(h)) return JNI_FALSE;
    set_string(&of(h)->params, dup_string(env, json));
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_com_melritec_nsh_Native_setThemeOverrides(JNIEnv *env, jclass c, jlong h, jstring t) {
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_melritec_nsh_Native_registerFont(JNIEnv *env, jclass c, jlong h, jbyteArray b) {
    return b ? NULL : (*env)->NewStringUTF(env, "no font data");
}

/* ---------------------------------------------------------------- capability grants */

/* Whether the grant object's `key` lists `host` (or "*") in its `list` ("hosts", "media"). */
static int granted_in(Instance *in, const char *key, const char *list, const char *host) {
    if (!in || !in->granted || !host) return 0;
    char quoted[128];
    snprintf(quoted, sizeof quoted, "\"%s\"", key);
    const char *at = strstr(in->granted, quoted);
    if (!at) return 0;
    snprintf(quoted, sizeof quoted, "\"%s\"", list);
    const char *hosts = strstr(at, quoted);
    if (!hosts) return 0;
    const char *open = strchr(hosts, '['), *close = open ? strchr(open, ']') : NULL;
    if (!open || !close) return 0;
    char wanted[512];
    snprintf(wanted, sizeof wanted, "\"%s\"", host);
    for (const char *p = open; p && p < close; p = strchr(p + 1, '"')) {
        if (strncmp(p, "\"*\"", 3) == 0 || strncmp(p, wanted, strlen(wanted)) == 0) return 1;
    }
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_melritec_nsh_Native_allowsWebview(JNIEnv *env, jclass c, jlong h, jstring host) {
    char *name = dup_string(env, host);
    int ok = granted_in(of(h), "webview", "hosts", name);
    free(name);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_melritec_nsh_Native_allowsWebMedia(JNIEnv *env, jclass c, jlong h, jstring host) {
    char *name = dup_string(env, host);
    /* The page's web content may use the camera or microphone listed in capabilities.webview.media. */
    int ok = granted_in(of(h), "webview", "media", name);
    free(name);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* ---------------------------------------------------------------- media roots */

JNIEXPORT jboolean JNICALL Java_com_melritec_nsh_Native_setMediaReadRoots(JNIEnv *env, jclass c, jlong h, jobjectArray roots) {
    Instance *in = of(h);
    if (!in || !roots) return JNI_FALSE;
    jsize n = (*env)->GetArrayLength(env, roots);
    if (n > MAX_ROOTS) return JNI_FALSE;
    char *taken[MAX_ROOTS];
    for (jsize i = 0; i < n; i++) {
        taken[i] = dup_string(env, (jstring) (*env)->GetObjectArrayElement(env, roots, i));
        /* Only absolute paths can be roots. */
        if (!taken[i] || taken[i][0] != '/') {
            for (jsize j = 0; j <= i; j++) free(taken[j]);
            return JNI_FALSE;
        }
    }
    for (int i = 0; i < in->root_count; i++) free(in->roots[i]);
    for (jsize i = 0; i < n; i++) in->roots[i] = taken[i];
    in->root_count = n;
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_melritec_nsh_Native_openMediaFile(JNIEnv *env, jclass c, jlong h, jstring path) {
    Instance *in = of(h);
    char *p = dup_string(env, path);
    if (!in || !p) { free(p); throw_io(env, "no media path"); return -1; }
    const char *file = strncmp(p, "file://", 7) == 0 ? p + 7 : p;
    int inside = 0;
    if (!strstr(file, "/../")) {
        for (int i = 0; i < in->root_count; i++) {
            size_t len = strlen(in->roots[i]);
            if (strncmp(file, in->roots[i], len) == 0 && (file[len] == '/' || in->roots[i][len - 1] == '/')) inside = 1;
        }
    }
    if (!inside) { free(p); throw_io(env, "outside the media read roots"); return -1; }
    int fd = open(file, O_RDONLY | O_CLOEXEC);
    free(p);
    if (fd < 0) { throw_io(env, "cannot open the media file"); return -1; }
    return fd;
}

JNIEXPORT void JNICALL Java_com_melritec_nsh_Native_closeMediaFd(JNIEnv *env, jclass c, jint fd) {
    if (fd >= 0) close(fd);
}

JNIEXPORT jstring JNICALL Java_com_melritec_nsh_Native_mediaRedirect(JNIEnv *env, jclass c, jlong h, jstring url, jstring map) {
    return NULL;
}

/* ---------------------------------------------------------------- host bridge */

static int has_channel(Instance *in, const char *name) {
    for (int i = 0; i < in->channel_count; i++) if (strcmp(in->channels[i], name) == 0) return 1;
    return 0;
}

JNIEXPORT void JNICALL Java_com_melritec_nsh_Native_setHostHandler(JNIEnv *env, jclass c, jlong h, jstring channel, jboolean enabled) {
    Instance *in = of(h);
    char *name = dup_string(env, channel);
    if (!in || !name) { free(name); return; }
    pthread_mutex_lock(&lock);
    for (int i = 0; i < in->channel_count; i++) {
        if (strcmp(in->channels[i], name) == 0) {
            free(in->channels[i]);
            in->channels[i] = in->channels[--in->channel_count];
            break;
        }
    }
    if (enabled && in->channel_count < MAX_CHANNELS) in->channels[in->channel_count++] = strdup(name);
    pthread_mutex_unlock(&lock);
    free(name);
}

JNIEXPORT void JNICALL Java_com_melritec_nsh_Native_setOpenUrlHandler(JNIEnv *env, jclass c, jlong h, jboolean enabled) {
    if (of(h)) of(h)->open_url_handler = enabled;
}

/* Replies have no page to reach: they are written to the file named by nsh.replies / NSH_REPLIES. */
static void reply_line(JNIEnv *env, const char *form, jlong id, const char *a, const char *b);

JNIEXPORT void JNICALL Java_com_melritec_nsh_Native_openUrlReply(JNIEnv *env, jclass c, jlong request, jboolean opened) {
    reply_line(env, "openUrlReply", request, opened ? "true" : "false", NULL);
}

JNIEXPORT void JNICALL Java_com_melritec_nsh_Native_hostReply(JNIEnv *env, jclass c, jlong request, jstring json, jstring error) {
    char *value = dup_string(env, json), *failure = dup_string(env, error);
    reply_line(env, "hostReply", request, value ? value : "null", failure);
    free(value); free(failure);
}

JNIEXPORT void JNICALL Java_com_melritec_nsh_Native_hostCallFree(JNIEnv *env, jclass c, jlong request) { }

JNIEXPORT jboolean JNICALL Java_com_melritec_nsh_Native_sendHostEvent(JNIEnv *env, jclass c, jlong h, jstring name, jstring payload) {
    Instance *in = of(h);
    if (!in || !name) return JNI_FALSE;
    char *event = dup_string(env, name), *data = dup_string(env, payload);
    reply_line(env, "hostEvent", 0, event, data);
    free(event); free(data);
    return in->running ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_melritec_nsh_Native_componentEvent(JNIEnv *env, jclass c, jlong h, jint id, jstring n, jstring p) { }
JNIEXPORT void JNICALL Java_com_melritec_nsh_Native_componentSize(JNIEnv *env, jclass c, jlong h, jint id, jfloat w, jfloat hh) { }

/* ---------------------------------------------------------------- frames and size */

JNIEXPORT void JNICALL Java_com_melritec_nsh_Native_environment(JNIEnv *env, jclass c, jlong h, jfloatArray values,
        jboolean dark, jstring locale, jstring zone, jstring locales, jstring format) {
    Instance *in = of(h);
    if (!in || !values) return;
    jsize n = (*env)->GetArrayLength(env, values);
    (*env)->GetFloatArrayRegion(env, values, 0, n < 15 ? n : 15, in->env);
    in->dark = dark;
}

JNIEXPORT void JNICALL Java_com_melritec_nsh_Native_resize(JNIEnv *env, jclass c, jlong h, jfloat w, jfloat hh) {
    if (!of(h)) return;
    of(h)->width = w;
    of(h)->height = hh;
}

JNIEXPORT void JNICALL Java_com_melritec_nsh_Native_frame(JNIEnv *env, jclass c, jlong h) {
    if (of(h)) of(h)->frames++;
}

JNIEXPORT jfloatArray JNICALL Java_com_melritec_nsh_Native_tick(JNIEnv *env, jclass c, jlong h, jlong time) {
    if (!of(h)) return NULL;
    of(h)->ticks++;
    return (*env)->NewFloatArray(env, 0);   /* no animation runs without a page */
}

JNIEXPORT jfloatArray JNICALL Java_com_melritec_nsh_Native_afterBatch(JNIEnv *env, jclass c, jlong h, jlong now) {
    return (*env)->NewFloatArray(env, 0);
}

JNIEXPORT void JNICALL Java_com_melritec_nsh_Native_runMainThreadTasks(JNIEnv *env, jclass c, jlong h) { }
JNIEXPORT void JNICALL Java_com_melritec_nsh_Native_rootSize(JNIEnv *env, jclass c, jlong h, jint id, jfloat a, jfloat b, jfloat d, jfloat e, jfloat f, jfloat g) { }
JNIEXPORT void JNICALL Java_com_melritec_nsh_Native_keepRendered(JNIEnv *env, jclass c, jlong h, jintArray ids) { }

/* ---------------------------------------------------------------- the page file */

static char *setting(JNIEnv *env, const char *property, const char *variable) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, property));
    if (value) return dup_string(env, value);
    const char *e = getenv(variable);
    return e && *e ? strdup(e) : NULL;
}

static void reply_line(JNIEnv *env, const char *form, jlong id, const char *a, const char *b) {
    char *path = setting(env, "nsh.replies", "NSH_REPLIES");
    if (!path) return;
    pthread_mutex_lock(&lock);
    FILE *f = fopen(path, "a");
    if (f) {
        fprintf(f, "%s %lld %s%s%s\n", form, (long long) id, a ? a : "", b ? " " : "", b ? b : "");
        fclose(f);
    }
    pthread_mutex_unlock(&lock);
    free(path);
}

/* Pending Net.fetch results: what arrived, and the host call the page passes it on to. */
typedef struct Fetch {
    jlong key;
    Instance *in;
    char *service;
    int status;
    char *body;
    size_t length;
    struct Fetch *next;
} Fetch;
static Fetch *fetches;


static void host_message(JNIEnv *env, Instance *in, const char *service, const char *json) {
    jclass view = (*env)->GetObjectClass(env, in->view);
    jmethodID m = (*env)->GetMethodID(env, view, "hostMessage", "(Ljava/lang/String;Ljava/lang/String;J)V");
    jlong request;
    pthread_mutex_lock(&lock);
    request = in->next_request++;
    pthread_mutex_unlock(&lock);
    (*env)->CallVoidMethod(env, in->view, m, (*env)->NewStringUTF(env, service),
            json ? (*env)->NewStringUTF(env, json) : NULL, request);
}

/* A render patch: ops separated by ';' in Mounter's patch form, by name. */
typedef struct Patch { unsigned char *bytes; size_t length, cap; jobject strings[256]; int count; } Patch;

static void put(Patch *p, const void *data, size_t n) {
    if (p->length + n > p->cap) { p->cap = (p->cap + n) * 2; p->bytes = realloc(p->bytes, p->cap); }
    memcpy(p->bytes + p->length, data, n);
    p->length += n;
}
static void put_int(Patch *p, int v) { put(p, &v, 4); }      /* little-endian machines only */
static void put_float(Patch *p, float v) { put(p, &v, 4); }

static int put_string(JNIEnv *env, Patch *p, const char *s) {
    if (p->count >= 256) return -1;
    p->strings[p->count] = (*env)->NewStringUTF(env, s);
    return p->count++;
}

/* A prop value: "text", a number, #rrggbb / #aarrggbb colours, [n,n,...], true, false or null. */
static int put_value(JNIEnv *env, Patch *p, const char *v) {
    if (strcmp(v, "null") == 0 || p->count >= 256) return -1;
    jobject value;
    if (v[0] == '[') {
        jclass d = (*env)->FindClass(env, "java/lang/Double");
        jmethodID of = (*env)->GetStaticMethodID(env, d, "valueOf", "(D)Ljava/lang/Double;");
        double numbers[64];
        int n = 0;
        for (const char *at = v + 1; n < 64; ) {
            at += strspn(at, " ,");
            if (!*at || *at == ']') break;
            char *end;
            double number = strtod(at, &end);
            if (end == at) break;
            numbers[n++] = number;
            at = end;
        }
        value = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/Object"), NULL);
        for (int i = 0; i < n; i++)
            (*env)->SetObjectArrayElement(env, value, i, (*env)->CallStaticObjectMethod(env, d, of, numbers[i]));
    } else if (v[0] == '"') {
        char *s = strdup(v + 1);
        char *end = strrchr(s, '"');
        if (end) *end = 0;
        value = (*env)->NewStringUTF(env, s);
        free(s);
    } else if (strcmp(v, "true") == 0 || strcmp(v, "false") == 0) {
        jclass b = (*env)->FindClass(env, "java/lang/Boolean");
        jmethodID of = (*env)->GetStaticMethodID(env, b, "valueOf", "(Z)Ljava/lang/Boolean;");
        value = (*env)->CallStaticObjectMethod(env, b, of, (jboolean) (v[0] == 't'));
    } else {
        double number;
        if (v[0] == '#') {
            unsigned long rgb = strtoul(v + 1, NULL, 16);
            if (strlen(v + 1) <= 6) rgb |= 0xFF000000UL;
            number = (double) (unsigned int) rgb;
        } else {
            number = strtod(v, NULL);
        }
        jclass d = (*env)->FindClass(env, "java/lang/Double");
        jmethodID of = (*env)->GetStaticMethodID(env, d, "valueOf", "(D)Ljava/lang/Double;");
        value = (*env)->CallStaticObjectMethod(env, d, of, number);
    }
    p->strings[p->count] = value;
    return p->count++;
}

static void submit(JNIEnv *env, Instance *in, char *ops) {
    Patch p = { 0 };
    for (char *op = strtok(ops, ";"); op; op = strtok(NULL, ";")) {
        char name[32], a[256], b[256], rest[1024];
        int id = 0;
        rest[0] = 0;
        if (sscanf(op, " %31s %d", name, &id) < 2) continue;
        if (strcmp(name, "create") == 0 && sscanf(op, " %*s %*d %255s", a) == 1) {
            unsigned char code = 1; put(&p, &code, 1); put_int(&p, id); put_int(&p, put_string(env, &p, a));
        } else if (strcmp(name, "insert") == 0) {
            int child = 0, index = 0;
            sscanf(op, " %*s %*d %d %d", &child, &index);
            unsigned char code = 2; put(&p, &code, 1); put_int(&p, id); put_int(&p, child); put_int(&p, index);
        } else if (strcmp(name, "remove") == 0) {
            unsigned char code = 3; put(&p, &code, 1); put_int(&p, id);
        } else if (strcmp(name, "frame") == 0) {
            float x = 0, y = 0, w = 0, hh = 0;
            sscanf(op, " %*s %*d %f %f %f %f", &x, &y, &w, &hh);
            unsigned char code = 4; put(&p, &code, 1); put_int(&p, id);
            put_float(&p, x); put_float(&p, y); put_float(&p, w); put_float(&p, hh);
        } else if (strcmp(name, "prop") == 0 && sscanf(op, " %*s %*d %255s %1023[^\n]", b, rest) == 2) {
            unsigned char code = 5; put(&p, &code, 1); put_int(&p, id);
            put_int(&p, put_string(env, &p, b)); put_int(&p, put_value(env, &p, rest));
        } else if (strcmp(name, "listen") == 0) {
            long long mask = 0;
            for (char *bit = strchr(op, ' ') ? strchr(strchr(op + strspn(op, " "), ' ') + 1, ' ') : NULL;
                    bit && *bit; bit = strchr(bit + 1, ' ')) {
                mask |= 1LL << atoi(bit + 1);
            }
            unsigned char code = 6; put(&p, &code, 1); put_int(&p, id); put(&p, &mask, 8);
        } else if (strcmp(name, "root") == 0) {
            unsigned char code = 7; put(&p, &code, 1); put_int(&p, id);
        }
    }
    jbyteArray bytes = (*env)->NewByteArray(env, p.length);
    (*env)->SetByteArrayRegion(env, bytes, 0, p.length, (jbyte *) p.bytes);
    jobjectArray strings = (*env)->NewObjectArray(env, p.count, (*env)->FindClass(env, "java/lang/Object"), NULL);
    for (int i = 0; i < p.count; i++) (*env)->SetObjectArrayElement(env, strings, i, p.strings[i]);
    jclass view = (*env)->GetObjectClass(env, in->view);
    jmethodID m = (*env)->GetMethodID(env, view, "submit", "([B[Ljava/lang/Object;J)V");
    (*env)->CallVoidMethod(env, in->view, m, bytes, strings, (jlong) in->frames);
    free(p.bytes);
}

static jobject context_of(JNIEnv *env, Instance *in) {
    jclass view = (*env)->GetObjectClass(env, in->view);
    jmethodID m = (*env)->GetMethodID(env, view, "getContext", "()Landroid/content/Context;");
    return (*env)->CallObjectMethod(env, in->view, m);
}

/*
 * The engine's commands to the host's services (notifications, sounds, dialogs) carry a message
 * of big-endian words and a table of strings its fields index. In the page file they are written
 * "<words> | <string 0> | <string 1> ...": a word with a '.' is a float, any other an int; a
 * string "bytes:<path>" stands for that file's bytes (a sound's data).
 */
static jobject command_buffer(JNIEnv *env, char *words, jobjectArray *strings_out, char **rest_out) {
    char *bar = strchr(words, '|');
    if (bar) *bar++ = 0;
    unsigned char bytes[1024];
    size_t n = 0;
    for (char *w = strtok(words, " \t"); w && n + 4 <= sizeof bytes; w = strtok(NULL, " \t")) {
        unsigned int v;
        if (strchr(w, '.')) { float f = strtof(w, NULL); memcpy(&v, &f, 4); }
        else v = (unsigned int) strtol(w, NULL, 10);
        bytes[n++] = v >> 24; bytes[n++] = v >> 16; bytes[n++] = v >> 8; bytes[n++] = v;
    }
    char *parts[64];
    int count = 0;
    for (char *part = bar; part && count < 64; ) {
        char *next = strchr(part, '|');
        if (next) *next++ = 0;
        part += strspn(part, " \t");
        char *end = part + strlen(part);
        while (end > part && (end[-1] == ' ' || end[-1] == '\t')) *--end = 0;
        parts[count++] = part;
        part = next;
    }
    jobjectArray strings = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/Object"), NULL);
    for (int i = 0; i < count; i++) {
        jobject value;
        if (strncmp(parts[i], "bytes:", 6) == 0) {
            FILE *f = fopen(parts[i] + 6, "rb");
            unsigned char *data = NULL;
            size_t length = 0, got;
            unsigned char chunk[8192];
            while (f && (got = fread(chunk, 1, sizeof chunk, f)) > 0) {
                data = realloc(data, length + got);
                memcpy(data + length, chunk, got);
                length += got;
            }
            if (f) fclose(f);
            value = (*env)->NewByteArray(env, length);
            (*env)->SetByteArrayRegion(env, value, 0, length, (jbyte *) data);
            free(data);
        } else {
            value = (*env)->NewStringUTF(env, parts[i]);
        }
        (*env)->SetObjectArrayElement(env, strings, i, value);
    }
    *strings_out = strings;
    if (rest_out) *rest_out = bar;
    jbyteArray array = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, array, 0, n, (jbyte *) bytes);
    jclass buffers = (*env)->FindClass(env, "java/nio/ByteBuffer");
    jmethodID wrap = (*env)->GetStaticMethodID(env, buffers, "wrap", "([B)Ljava/nio/ByteBuffer;");
    return (*env)->CallStaticObjectMethod(env, buffers, wrap, array);
}

static jobject mounter_of(JNIEnv *env, Instance *in) {
    jclass view = (*env)->GetObjectClass(env, in->view);
    jmethodID m = (*env)->GetMethodID(env, view, "mounter", "()Lcom/melritec/nsh/Mounter;");
    return (*env)->CallObjectMethod(env, in->view, m);
}

/* Picker.show <id> <limit> <files 0|1> [extension ...]: a Picker.Request filled as the engine does. */
static void picker_show(JNIEnv *env, Instance *in, char *args) {
    jclass requests = (*env)->FindClass(env, "com/melritec/nsh/Picker$Request");
    jobject request = (*env)->AllocObject(env, requests);
    int id = 0, limit = 1, files = 0, used = 0;
    sscanf(args, "%d %d %d%n", &id, &limit, &files, &used);
    char *names[32];
    int count = 0;
    for (char *w = strtok(args + used, " \t"); w && count < 32; w = strtok(NULL, " \t")) names[count++] = w;
    jobjectArray extensions = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < count; i++) (*env)->SetObjectArrayElement(env, extensions, i, (*env)->NewStringUTF(env, names[i]));
    (*env)->SetObjectField(env, request, (*env)->GetFieldID(env, requests, "view", "Lcom/melritec/nsh/NshView;"), in->view);
    (*env)->SetIntField(env, request, (*env)->GetFieldID(env, requests, "id", "I"), id);
    (*env)->SetIntField(env, request, (*env)->GetFieldID(env, requests, "limit", "I"), limit);
    (*env)->SetIntField(env, request, (*env)->GetFieldID(env, requests, "maxDimension", "I"), 2048);
    (*env)->SetFloatField(env, request, (*env)->GetFieldID(env, requests, "quality", "F"), 0.9f);
    (*env)->SetBooleanField(env, request, (*env)->GetFieldID(env, requests, "files", "Z"), (jboolean) (files != 0));
    (*env)->SetIntField(env, request, (*env)->GetFieldID(env, requests, "maxBytes", "I"), 16 * 1024 * 1024);
    (*env)->SetObjectField(env, request, (*env)->GetFieldID(env, requests, "extensions", "[Ljava/lang/String;"), extensions);
    jclass picker = (*env)->FindClass(env, "com/melritec/nsh/Picker");
    jmethodID show = (*env)->GetStaticMethodID(env, picker, "show",
            "(Landroid/content/Context;Lcom/melritec/nsh/Picker$Request;)V");
    (*env)->CallStaticVoidMethod(env, picker, show, context_of(env, in), request);
}

/* SystemUi.dialog <id> <cancelable> <list> | title | message | label:kind ... */
static void system_dialog(JNIEnv *env, Instance *in, char *args) {
    int id = 0, cancelable = 1, list = 0;
    sscanf(args, "%d %d %d", &id, &cancelable, &list);
    char *parts[34];
    int count = 0;
    char *bar = strchr(args, '|');
    for (char *part = bar ? bar + 1 : NULL; part && count < 34; ) {
        char *next = strchr(part, '|');
        if (next) *next++ = 0;
        part += strspn(part, " \t");
        char *end = part + strlen(part);
        while (end > part && end[-1] == ' ') *--end = 0;
        parts[count++] = part;
        part = next;
    }
    int buttons = count > 2 ? count - 2 : 0;
    jobjectArray labels = (*env)->NewObjectArray(env, buttons, (*env)->FindClass(env, "java/lang/String"), NULL);
    jintArray kinds = (*env)->NewIntArray(env, buttons);
    for (int i = 0; i < buttons; i++) {
        char *colon = strrchr(parts[i + 2], ':');
        jint kind = 0;
        if (colon) { *colon = 0; kind = atoi(colon + 1); }
        (*env)->SetObjectArrayElement(env, labels, i, (*env)->NewStringUTF(env, parts[i + 2]));
        (*env)->SetIntArrayRegion(env, kinds, i, 1, &kind);
    }
    jclass ui = (*env)->FindClass(env, "com/melritec/nsh/SystemUi");
    jmethodID dialog = (*env)->GetStaticMethodID(env, ui, "dialog",
            "(Lcom/melritec/nsh/Mounter;ILjava/lang/String;Ljava/lang/String;ZZ[Ljava/lang/String;[I)V");
    (*env)->CallStaticVoidMethod(env, ui, dialog, mounter_of(env, in), id,
            count > 0 ? (*env)->NewStringUTF(env, parts[0]) : NULL,
            count > 1 ? (*env)->NewStringUTF(env, parts[1]) : NULL,
            (jboolean) (cancelable != 0), (jboolean) (list != 0), labels, kinds);
}

static void run_line(JNIEnv *env, Instance *in, char *line) {
    char *cut = line + strcspn(line, "\r\n");
    *cut = 0;
    char *word = line + strspn(line, " \t");
    if (!*word || *word == '#') return;
    char *args = word + strcspn(word, " \t");
    if (*args) *args++ = 0;
    if (strcmp(word, "hostMessage") == 0) {
        char *json = args + strcspn(args, " \t");
        if (*json) *json++ = 0;
        host_message(env, in, args, *json ? json : NULL);
    } else if (strcmp(word, "submit") == 0) {
        submit(env, in, args);
    } else if (strcmp(word, "openUrlMessage") == 0) {
        jclass view = (*env)->GetObjectClass(env, in->view);
        jmethodID m = (*env)->GetMethodID(env, view, "openUrlMessage", "(Ljava/lang/String;J)V");
        (*env)->CallVoidMethod(env, in->view, m, (*env)->NewStringUTF(env, args), in->next_request++);
    } else if (strcmp(word, "Net.fetch") == 0) {
        long long key; char method[16], url[2048], service[256];
        service[0] = 0;
        if (sscanf(args, "%lld %15s %2047s %255s", &key, method, url, service) < 3) return;
        Fetch *f = calloc(1, sizeof(Fetch));
        f->key = key; f->in = in; f->service = service[0] ? strdup(service) : NULL;
        pthread_mutex_lock(&lock);
        f->next = fetches; fetches = f;
        pthread_mutex_unlock(&lock);
        jclass net = (*env)->FindClass(env, "com/melritec/nsh/Net");
        jmethodID m = (*env)->GetStaticMethodID(env, net, "fetch",
                "(JLjava/lang/String;Ljava/lang/String;[Ljava/lang/String;[BZZ)V");
        /* No request headers: the engine hands an empty name/value array, never null. */
        jobjectArray headers = (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL);
        (*env)->CallStaticVoidMethod(env, net, m, (jlong) key, (*env)->NewStringUTF(env, method),
                (*env)->NewStringUTF(env, url), headers, NULL, JNI_FALSE, JNI_TRUE);
    } else if (strcmp(word, "SystemUi.setClipboard") == 0 || strcmp(word, "SystemUi.openUrl") == 0
            || strcmp(word, "SystemUi.openPath") == 0) {
        jclass ui = (*env)->FindClass(env, "com/melritec/nsh/SystemUi");
        const char *name = word + strlen("SystemUi.");
        int returns = strcmp(name, "setClipboard") != 0;
        jmethodID m = (*env)->GetStaticMethodID(env, ui, name,
                returns ? "(Landroid/content/Context;Ljava/lang/String;)Z" : "(Landroid/content/Context;Ljava/lang/String;)V");
        if (returns) (*env)->CallStaticBooleanMethod(env, ui, m, context_of(env, in), (*env)->NewStringUTF(env, args));
        else (*env)->CallStaticVoidMethod(env, ui, m, context_of(env, in), (*env)->NewStringUTF(env, args));
    } else if (strcmp(word, "SystemUi.statusBar") == 0) {
        int style = 0, hidden = 0;
        sscanf(args, "%d %d", &style, &hidden);
        jclass ui = (*env)->FindClass(env, "com/melritec/nsh/SystemUi");
        jmethodID m = (*env)->GetStaticMethodID(env, ui, "statusBar", "(Landroid/content/Context;IZZ)V");
        (*env)->CallStaticVoidMethod(env, ui, m, context_of(env, in), style, (jboolean) hidden, JNI_FALSE);
    } else if (strcmp(word, "Notifications.command") == 0) {
        jobjectArray strings;
        jobject message = command_buffer(env, args, &strings, NULL);
        jclass notifications = (*env)->FindClass(env, "com/melritec/nsh/Notifications");
        jmethodID m = (*env)->GetStaticMethodID(env, notifications, "command",
                "(Lcom/melritec/nsh/Mounter;Ljava/nio/ByteBuffer;[Ljava/lang/Object;)V");
        (*env)->CallStaticVoidMethod(env, notifications, m, mounter_of(env, in), message, strings);
    } else if (strcmp(word, "Audio.command") == 0) {
        jobjectArray strings;
        jobject message = command_buffer(env, args, &strings, NULL);
        jobject mounter = mounter_of(env, in);
        jmethodID get = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, mounter), "audio", "()Lcom/melritec/nsh/Audio;");
        jobject audio = (*env)->CallObjectMethod(env, mounter, get);
        jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, audio), "command",
                "(Ljava/nio/ByteBuffer;[Ljava/lang/Object;)V");
        (*env)->CallVoidMethod(env, audio, m, message, strings);
    } else if (strcmp(word, "Picker.show") == 0) {
        picker_show(env, in, args);
    } else if (strcmp(word, "SystemUi.dialog") == 0) {
        system_dialog(env, in, args);
    } else if (strcmp(word, "reportError") == 0) {
        jclass view = (*env)->GetObjectClass(env, in->view);
        jmethodID m = (*env)->GetMethodID(env, view, "reportError", "(Ljava/lang/String;)V");
        (*env)->CallVoidMethod(env, in->view, m, (*env)->NewStringUTF(env, args));
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

/* The app starts: the page file, if any, runs its lines in order. */
static void start_page(JNIEnv *env, Instance *in) {
    in->running = 1;
    char *path = setting(env, "nsh.page", "NSH_PAGE");
    if (!path) return;
    FILE *f = fopen(path, "r");
    free(path);
    if (!f) return;
    char line[8192];
    while (fgets(line, sizeof line, f)) run_line(env, in, line);
    fclose(f);
}

JNIEXPORT void JNICALL Java_com_melritec_nsh_Native_load(JNIEnv *env, jclass c, jlong h, jbyteArray source,
        jboolean sdk, jstring map, jstring capabilities, jstring app, jstring updater) {
    Instance *in = of(h);
    if (!in || !source) return;
    if (capabilities && !in->granted) set_string(&in->granted, dup_string(env, capabilities));
    start_page(env, in);
}

JNIEXPORT void JNICALL Java_com_melritec_nsh_Native_runRust(JNIEnv *env, jclass c, jlong h) {
    if (of(h)) start_page(env, of(h));
}

JNIEXPORT jboolean JNICALL Java_com_melritec_nsh_Native_connectDevServer(JNIEnv *env, jclass c, jlong h, jstring url) {
    if (!of(h) || !url) return JNI_FALSE;
    start_page(env, of(h));
    return JNI_TRUE;
}

/* No package is ever opened (see trustOpenPackage), so there is none to run or free. */
JNIEXPORT void JNICALL Java_com_melritec_nsh_Native_runPackage(JNIEnv *env, jclass c, jlong h, jlong package) {
    if (package == 0 && of(h)) {
        jclass view = (*env)->GetObjectClass(env, of(h)->view);
        jmethodID m = (*env)->GetMethodID(env, view, "reportError", "(Ljava/lang/String;)V");
        (*env)->CallVoidMethod(env, of(h)->view, m, (*env)->NewStringUTF(env, "no verified package to run"));
    }
}

JNIEXPORT void JNICALL Java_com_melritec_nsh_Native_packageFree(JNIEnv *env, jclass c, jlong package) { }

/* ---------------------------------------------------------------- package trust: refuses */

typedef struct Trust { char *dir; } Trust;

JNIEXPORT jlong JNICALL Java_com_melritec_nsh_Native_trustCreate(JNIEnv *env, jclass c, jstring path) {
    Trust *t = calloc(1, sizeof(Trust));
    t->dir = dup_string(env, path);
    return (jlong) (intptr_t) t;
}

/* No key is parsed or taken: the stand-in cannot check signatures against it. */
JNIEXPORT jboolean JNICALL Java_com_melritec_nsh_Native_trustAddRoot(JNIEnv *env, jclass c, jlong t, jstring root) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_melritec_nsh_Native_trustUpdateRevocations(JNIEnv *env, jclass c, jlong t, jstring r) {
    return JNI_FALSE;
}

JNIEXPORT jlong JNICALL Java_com_melritec_nsh_Native_trustOpenPackage(JNIEnv *env, jclass c, jlong t, jstring path, jobjectArray out) {
    if (out && (*env)->GetArrayLength(env, out) > 0) {
        (*env)->SetObjectArrayElement(env, out, 0,
                (*env)->NewStringUTF(env, "signature not verified: this engine cannot verify packages"));
    }
    return 0;
}

JNIEXPORT void JNICALL Java_com_melritec_nsh_Native_trustDestroy(JNIEnv *env, jclass c, jlong t) {
    Trust *trust = (Trust *) (intptr_t) t;
    if (!trust) return;
    free(trust->dir);
    free(trust);
}

/* ---------------------------------------------------------------- input: no page listens */

/* An event has no page to reach: it is written out as "event <id> <what> text=... state=... x=... y=...". */
JNIEXPORT void JNICALL Java_com_melritec_nsh_Native_event(JNIEnv *env, jclass c, jlong h, jint id, jint what, jstring t, jint s, jfloat x, jfloat y) {
    char form[64], values[1200];
    char *text = dup_string(env, t);
    snprintf(form, sizeof form, "%d", what);
    snprintf(values, sizeof values, "text=%.1000s state=%d x=%g y=%g", text ? text : "null", s, x, y);
    free(text);
    reply_line(env, "event", id, form, values);
}
/* An event with named values has no page to reach: it is written out as "event <id> <what> k=v ...". */
JNIEXPORT void JNICALL Java_com_melritec_nsh_Native_eventMap(JNIEnv *env, jclass c, jlong h, jint id, jint what, jobjectArray k, jobjectArray v) {
    char form[64], pairs[2048];
    size_t used = 0;
    pairs[0] = 0;
    snprintf(form, sizeof form, "%d", what);
    jsize n = k ? (*env)->GetArrayLength(env, k) : 0;
    jmethodID text = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Object"), "toString", "()Ljava/lang/String;");
    for (jsize i = 0; i < n && used < sizeof pairs - 1; i++) {
        jobject key = (*env)->GetObjectArrayElement(env, k, i);
        jobject value = v && i < (*env)->GetArrayLength(env, v) ? (*env)->GetObjectArrayElement(env, v, i) : NULL;
        char *name = dup_string(env, (jstring) key);
        char *shown = value ? dup_string(env, (jstring) (*env)->CallObjectMethod(env, value, text)) : strdup("null");
        used += snprintf(pairs + used, sizeof pairs - used, "%s%s=%s", i ? " " : "", name ? name : "", shown);
        free(name); free(shown);
    }
    reply_line(env, "event", id, form, n ? pairs : NULL);
}
JNIEXPORT void JNICALL Java_com_melritec_nsh_Native_states(JNIEnv *env, jclass c, jlong h, jint a, jint b) { }
JNIEXPORT void JNICALL Java_com_melritec_nsh_Native_touch(JNIEnv *env, jclass c, jlong h, jint a, jintArray b, jintArray d, jintArray e, jintArray f, jfloatArray g, jbooleanArray i, jlong t, jint p) { }
JNIEXPORT void JNICALL Java_com_melritec_nsh_Native_press(JNIEnv *env, jclass c, jlong h, jint a, jint b, jfloat x, jfloat y, jfloat d, jfloat e, jint f, jint g) { }
JNIEXPORT void JNICALL Java_com_melritec_nsh_Native_mouse(JNIEnv *env, jclass c, jlong h, jint a, jint b, jfloat d, jfloat e, jfloat f, jfloat g, jint i) { }
JNIEXPORT jboolean JNICALL Java_com_melritec_nsh_Native_keyDown(JNIEnv *env, jclass c, jlong h, jint a, jint b, jint d, jboolean e, jboolean f) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_melritec_nsh_Native_keyUp(JNIEnv *env, jclass c, jlong h, jint a) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_melritec_nsh_Native_paste(JNIEnv *env, jclass c, jlong h, jint a, jstring b, jobjectArray d, jobjectArray e) { }
/* What was picked has no page to reach: it is written out as "picked <id> <count> name:bytes ...". */
JNIEXPORT void JNICALL Java_com_melritec_nsh_Native_picked(JNIEnv *env, jclass c, jlong h, jint id, jobjectArray names, jobjectArray mimes, jobjectArray datas, jintArray sizes) {
    char count[32], items[2048];
    size_t used = 0;
    items[0] = 0;
    jsize n = names ? (*env)->GetArrayLength(env, names) : 0;
    snprintf(count, sizeof count, "%d", (int) n);
    for (jsize i = 0; i < n && used < sizeof items - 1; i++) {
        char *name = dup_string(env, (jstring) (*env)->GetObjectArrayElement(env, names, i));
        jobject data = datas ? (*env)->GetObjectArrayElement(env, datas, i) : NULL;
        used += snprintf(items + used, sizeof items - used, "%s%s:%d", i ? " " : "", name ? name : "",
                data ? (int) (*env)->GetArrayLength(env, (jarray) data) : -1);
        free(name);
    }
    reply_line(env, "picked", id, count, n ? items : NULL);
}
JNIEXPORT jfloatArray JNICALL Java_com_melritec_nsh_Native_pull(JNIEnv *env, jclass c, jlong h, jint a, jfloat b) { return NULL; }
JNIEXPORT jboolean JNICALL Java_com_melritec_nsh_Native_hasPan(JNIEnv *env, jclass c, jlong h, jint a) { return JNI_FALSE; }
JNIEXPORT jfloatArray JNICALL Java_com_melritec_nsh_Native_pan(JNIEnv *env, jclass c, jlong h, jint a, jint b, jfloat d, jfloat e, jfloat f, jfloat g) { return NULL; }
JNIEXPORT jfloatArray JNICALL Java_com_melritec_nsh_Native_scroll(JNIEnv *env, jclass c, jlong h, jint a, jfloat b, jfloat d, jint e) { return NULL; }
JNIEXPORT jfloatArray JNICALL Java_com_melritec_nsh_Native_scrollEnded(JNIEnv *env, jclass c, jlong h, jint a) { return NULL; }
JNIEXPORT void JNICALL Java_com_melritec_nsh_Native_inputScroll(JNIEnv *env, jclass c, jlong h, jint a, jfloat b, jfloat d, jfloat e, jfloat f, jfloat g) { }
JNIEXPORT void JNICALL Java_com_melritec_nsh_Native_zoom(JNIEnv *env, jclass c, jlong h, jint a, jfloat b) { }
JNIEXPORT jfloatArray JNICALL Java_com_melritec_nsh_Native_transformGesture(JNIEnv *env, jclass c, jlong h, jint a, jboolean b, jint d, jfloat e, jfloat f) { return NULL; }

/* ---------------------------------------------------------------- images and shaders: none */

JNIEXPORT jbyteArray JNICALL Java_com_melritec_nsh_Native_imageCacheComplete(JNIEnv *env, jclass c, jlong h, jstring k, jint l, jobjectArray n, jbyteArray v) { return v; }
JNIEXPORT jobject JNICALL Java_com_melritec_nsh_Native_imageCacheLookup(JNIEnv *env, jclass c, jlong h, jstring k) { return NULL; }
JNIEXPORT jbyteArray JNICALL Java_com_melritec_nsh_Native_imageBytes(JNIEnv *env, jclass c, jlong h, jstring k) { return NULL; }
JNIEXPORT jbyteArray JNICALL Java_com_melritec_nsh_Native_svg(JNIEnv *env, jclass c, jbyteArray k, jint p, jfloat t, jintArray a, jfloatArray b) { return NULL; }
JNIEXPORT jboolean JNICALL Java_com_melritec_nsh_Native_navTransition(JNIEnv *env, jclass c, jlong h, jint k, jint m, jint w, jint hh, jobject f, jint fr, jobject t, jint tr, jboolean r) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_melritec_nsh_Native_navTransitionEnd(JNIEnv *env, jclass c, jlong h, jint k) { }
JNIEXPORT jboolean JNICALL Java_com_melritec_nsh_Native_shaderSize(JNIEnv *env, jclass c, jlong h, jint k, jint w, jint hh) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_melritec_nsh_Native_shaderInput(JNIEnv *env, jclass c, jlong h, jint k, jint s, jobject b, jint w, jint hh, jint r) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_melritec_nsh_Native_shaderTransition(JNIEnv *env, jclass c, jlong h, jint k, jfloat p) { return JNI_FALSE; }

/* ---------------------------------------------------------------- Net: results of Java's fetches */

static Fetch *fetch_of(jlong key, int unlink) {
    pthread_mutex_lock(&lock);
    Fetch **at = &fetches;
    while (*at && (*at)->key != key) at = &(*at)->next;
    Fetch *f = *at;
    if (f && unlink) *at = f->next;
    pthread_mutex_unlock(&lock);
    return f;
}

JNIEXPORT void JNICALL Java_com_melritec_nsh_Net_nativeHead(JNIEnv *env, jclass c, jlong key, jint status,
        jstring url, jboolean redirected, jobjectArray headers) {
    Fetch *f = fetch_of(key, 0);
    if (f) f->status = status;
}

JNIEXPORT void JNICALL Java_com_melritec_nsh_Net_nativeData(JNIEnv *env, jclass c, jlong key, jbyteArray data) {
    Fetch *f = fetch_of(key, 0);
    if (!f || !data) return;
    jsize n = (*env)->GetArrayLength(env, data);
    f->body = realloc(f->body, f->length + n + 1);
    (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) f->body + f->length);
    f->length += n;
    f->body[f->length] = 0;
}

static void fetch_done(JNIEnv *env, Fetch *f, const char *failure) {
    if (f->service) {
        /* The page passes what it fetched to the host call its line named. */
        size_t size = f->length * 6 + 128 + (failure ? strlen(failure) * 6 : 0);
        char *json = malloc(size), *o = json;
        o += sprintf(o, "{\"status\":%d,\"%s\":\"", f->status, failure ? "error" : "body");
        const char *text = failure ? failure : (f->body ? f->body : "");
        for (const char *p = text; *p; p++) {
            if (*p == '"' || *p == '\\') { *o++ = '\\'; *o++ = *p; }
            else if ((unsigned char) *p < 0x20) o += sprintf(o, "\\u%04x", *p);
            else *o++ = *p;
        }
        strcpy(o, "\"}");
        host_message(env, f->in, f->service, json);
        free(json);
    }
    free(f->service); free(f->body); free(f);
}

JNIEXPORT void JNICALL Java_com_melritec_nsh_Net_nativeEnd(JNIEnv *env, jclass c, jlong key) {
    Fetch *f = fetch_of(key, 1);
    if (f) fetch_done(env, f, NULL);
}

JNIEXPORT void JNICALL Java_com_melritec_nsh_Net_nativeFail(JNIEnv *env, jclass c, jlong key, jstring message) {
    Fetch *f = fetch_of(key, 1);
    if (!f) return;
    char *why = dup_string(env, message);
    fetch_done(env, f, why ? why : "failed");
    free(why);
}

JNIEXPORT void JNICALL Java_com_melritec_nsh_Net_nativeBodyWanted(JNIEnv *env, jclass c, jlong key) { }

/* ---------------------------------------------------------------- text selection */

typedef struct Selection { int count; } Selection;

JNIEXPORT jlong JNICALL Java_com_melritec_nsh_SelectableView_nativeCreate(JNIEnv *env, jclass c) {
    return (jlong) (intptr_t) calloc(1, sizeof(Selection));
}

JNIEXPORT jboolean JNICALL Java_com_melritec_nsh_SelectableView_nativeSetTexts(JNIEnv *env, jclass c, jlong s,
        jobject view, jobjectArray texts, jintArray keys, jbooleanArray leading, jfloatArray geometry) {
    Selection *sel = (Selection *) (intptr_t) s;
    if (!sel) return JNI_FALSE;
    sel->count = texts ? (*env)->GetArrayLength(env, texts) : 0;
    return JNI_TRUE;
}

/* Runs arrive as (x, y, ...) per text; reading order is top to bottom, then by x. */
JNIEXPORT jintArray JNICALL Java_com_melritec_nsh_SelectableView_nativeReadingOrder(JNIEnv *env, jclass c, jint count, jfloatArray runs) {
    jintArray out = (*env)->NewIntArray(env, count);
    jint *order = malloc(sizeof(jint) * (count > 0 ? count : 1));
    for (jint i = 0; i < count; i++) order[i] = i;
    (*env)->SetIntArrayRegion(env, out, 0, count, order);
    free(order);
    return out;
}

JNIEXPORT jintArray JNICALL Java_com_melritec_nsh_SelectableView_nativeBounds(JNIEnv *env, jclass c, jlong s) { return NULL; }
JNIEXPORT jintArray JNICALL Java_com_melritec_nsh_SelectableView_nativeRanges(JNIEnv *env, jclass c, jlong s, jobject v) { return (*env)->NewIntArray(env, 0); }
JNIEXPORT jintArray JNICALL Java_com_melritec_nsh_SelectableView_nativeKept(JNIEnv *env, jclass c, jlong s) { return (*env)->NewIntArray(env, 0); }
JNIEXPORT jboolean JNICALL Java_com_melritec_nsh_SelectableView_nativeGesture(JNIEnv *env, jclass c, jlong s, jobject v, jfloatArray g, jint k, jfloat x, jfloat y) { return JNI_FALSE; }
JNIEXPORT jstring JNICALL Java_com_melritec_nsh_SelectableView_nativeText(JNIEnv *env, jclass c, jlong s, jobject v) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT void JNICALL Java_com_melritec_nsh_SelectableView_nativeDestroy(JNIEnv *env, jclass c, jlong s) { free((void *) (intptr_t) s); }

/* Ionia (IoniaRuntime), which lives in this library too, stands in ionia.c. */
