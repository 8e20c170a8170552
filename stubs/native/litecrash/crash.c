/*
 * Stand-in for litecrash, the app's native crash capture. nativeInstall puts a handler on the fatal
 * signals that appends one text record (signal, code, fault address, pid, tid, time) to the given
 * file when the handler that was there before does not handle it, then lets the signal take its
 * course; nativeDisable puts the
 * earlier handlers back.
 */
#include <jni.h>
#include <fcntl.h>
#include <limits.h>
#include <signal.h>
#include <string.h>
#include <sys/syscall.h>
#include <time.h>
#include <unistd.h>

static const int signals[] = {SIGSEGV, SIGABRT, SIGBUS, SIGFPE, SIGILL, SIGTRAP};
#define NSIG_CAUGHT (sizeof(signals) / sizeof(signals[0]))
static struct sigaction previous[NSIG_CAUGHT];
static char crash_path[PATH_MAX];
static volatile sig_atomic_t installed;

/* Async-signal-safe number formatting: the handler may not call printf. */
static int put_num(char *out, unsigned long value, int base) {
    char digits[32];
    int n = 0, len = 0;
    do {
        digits[n++] = "0123456789abcdef"[value % base];
        value /= base;
    } while (value != 0);
    while (n > 0) out[len++] = digits[--n];
    return len;
}

static int put_field(char *out, const char *name, unsigned long value, int base) {
    int len = (int) strlen(name);
    memcpy(out, name, len);
    if (base == 16) {
        out[len++] = '0';
        out[len++] = 'x';
    }
    len += put_num(out + len, value, base);
    out[len++] = '\n';
    return len;
}

static void on_signal(int sig, siginfo_t *info, void *context) {
    int index = -1;
    for (unsigned i = 0; i < NSIG_CAUGHT; i++) {
        if (signals[i] == sig) index = (int) i;
    }
    // A runtime that uses faults itself (implicit null checks) handles them in its own handler and
    // returns: only a fault that nobody before us handled is a crash.
    if (index >= 0 && (previous[index].sa_flags & SA_SIGINFO) && previous[index].sa_sigaction != NULL) {
        previous[index].sa_sigaction(sig, info, context);
        return;
    }
    int fd = open(crash_path, O_WRONLY | O_CREAT | O_APPEND, 0600);
    if (fd >= 0) {
        char record[256];
        int len = 0;
        len += put_field(record + len, "signal=", (unsigned long) sig, 10);
        len += put_field(record + len, "code=", (unsigned long) (info == NULL ? 0 : info->si_code), 10);
        len += put_field(record + len, "addr=", (unsigned long) (info == NULL ? 0 : info->si_addr), 16);
        len += put_field(record + len, "pid=", (unsigned long) getpid(), 10);
        len += put_field(record + len, "tid=", (unsigned long) syscall(SYS_gettid), 10);
        len += put_field(record + len, "time=", (unsigned long) time(NULL), 10);
        record[len++] = '\n';
        (void) write(fd, record, len);
        close(fd);
    }
    // The earlier handler (the runtime's, or the default) decides what the signal does next.
    if (index >= 0) {
        sigaction(sig, &previous[index], NULL);
    }
    raise(sig);
}

JNIEXPORT jboolean JNICALL Java_com_taptap_lite_host_CrashNative_nativeInstall(JNIEnv *env, jclass cls, jstring path) {
    if (installed) return JNI_TRUE;
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    if (chars == NULL) return JNI_FALSE;
    size_t length = strlen(chars);
    int usable = length > 0 && length < sizeof(crash_path);
    if (usable) memcpy(crash_path, chars, length + 1);
    (*env)->ReleaseStringUTFChars(env, path, chars);
    if (!usable) return JNI_FALSE;
    struct sigaction action;
    memset(&action, 0, sizeof(action));
    action.sa_sigaction = on_signal;
    action.sa_flags = SA_SIGINFO | SA_ONSTACK;
    sigemptyset(&action.sa_mask);
    for (unsigned i = 0; i < NSIG_CAUGHT; i++) {
        if (sigaction(signals[i], &action, &previous[i]) != 0) {
            while (i-- > 0) sigaction(signals[i], &previous[i], NULL);
            return JNI_FALSE;
        }
    }
    installed = 1;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_taptap_lite_host_CrashNative_nativeDisable(JNIEnv *env, jclass cls) {
    if (!installed) return;
    for (unsigned i = 0; i < NSIG_CAUGHT; i++) sigaction(signals[i], &previous[i], NULL);
    installed = 0;
}
