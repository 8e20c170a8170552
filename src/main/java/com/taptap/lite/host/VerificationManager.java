/*
 * Holds at most one human-verification session; the session, the native handle and the allowed
 * origin are guarded by stateLock. The constructor derives the allowed origin from the configured
 * captcha URL through the native layer, and opens a native handle only when an origin results.
 * beginSession registers a session, posts work to the main handler and blocks the caller until the
 * session finishes. isOriginAllowed checks page messages against the origin, and close and
 * cancelSession finish the current session with a null result.
 */
package com.taptap.lite.host;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.taptap.lite.MainActivity;

import java.util.Locale;

import unnamed.ManagedResource;
import unnamed.NshConfig;
import unnamed.TaskRunnable2;

/** 人机校验通道：同一时间至多一个校验会话。 */
public final class VerificationManager implements ManagedResource, AutoCloseable {
    /** 校验页可调用的桥方法名。 */
    public static final String[] BRIDGE_METHODS = {"getCaptchaErrorMetadata", "getTheme", "getClientXUA", "closeWebView", "tapEnv"};

    static {
        // The native library loads during class initialisation, before any native call from this
        // class.
        VerificationProtocolNative.ensureLoaded();
    }

    /**
     * Replaced or cleared here only under stateLock; a session also clears it when it finishes, if
     * it still points to that session.
     */
    public volatile VerificationSession session;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final MainActivity activity;
    /**
     * Set by close and never reset. After that, beginSession returns null and the constructor's
     * lock block does nothing.
     */
    public boolean closed;

    public volatile String origin;
    public volatile long nativeHandle;
    public final Object stateLock = new Object();

    public VerificationManager(MainActivity a, NshConfig c) {
        this.activity = a;
        // 由配置的校验地址得出允许的来源
        String parsedOrigin = null;
        // With no config or no URL, parsedOrigin stays null, so no native handle opens and
        // beginSession always returns null.
        if (c != null && c.captchaUrl != null) {
            Uri u = null;
            // A URL that fails to parse is still checked natively, as port -1 with empty scheme
            // and host.
            try {
                u = Uri.parse(c.captchaUrl);
            } catch (RuntimeException e) {
                u = null;
            }
            String[] confOut = new String[1];
            if (VerificationProtocolNative.humanConfigHost(
                            0,
                            u == null ? -1 : u.getPort(),
                            u != null && u.getUserInfo() != null,
                            u != null && u.getFragment() != null,
                            getScheme(u),
                            getHost(u),
                            confOut)
                    == 0) {
                String host = confOut[0];
                // An empty host in the output is treated like a failure, so no origin is set.
                if (host != null && !host.isEmpty()) parsedOrigin = confOut[0];
            }
        }
        VerificationSession stale = null;
        synchronized (stateLock) {
            if (closed) return;
            stale = session;
            session = null;
            final long previousHandle = nativeHandle;
            nativeHandle = 0L;
            if (previousHandle != 0L) VerificationProtocolNative.humanClose(previousHandle);
            long[] handleOut = new long[1];
            if (parsedOrigin != null && VerificationProtocolNative.humanOpen(handleOut) == 0) {
                nativeHandle = handleOut[0];
            }
            origin = parsedOrigin;
        }
        // The stale session is finished outside the lock, like in close and cancelSession.
        if (stale != null) stale.finish(null);
    }

    public static String getHost(Uri u) {
        return u == null || u.getHost() == null ? "" : u.getHost();
    }

    public static String getScheme(Uri u) {
        return u == null || u.getScheme() == null ? "" : u.getScheme();
    }

    /** 开启校验会话并阻塞等待结果；无法开启时返回 null。 */
    public final String beginSession(String url, String callbackName) {
        VerificationSession s;
        synchronized (stateLock) {
            if (closed || nativeHandle == 0L || origin == null) return null;
            long previousHandle = nativeHandle;
            String allowedOrigin = origin;
            Uri launchUri = null;
            if (url != null) {
                try {
                    launchUri = Uri.parse(url);
                } catch (RuntimeException ignored) {
                    launchUri = null;
                }
            }
            int[] launchOut = new int[3];
            if (VerificationProtocolNative.humanBegin(previousHandle,
                            0,
                            false,
                            launchUri == null ? -1 : launchUri.getPort(),
                            launchUri != null && launchUri.getUserInfo() != null,
                            launchUri != null && launchUri.getFragment() != null,
                            getScheme(launchUri),
                            getHost(launchUri),
                            allowedOrigin,
                            launchOut)
                    != 0
                    || launchOut[1] != 0) return null;
            // The session id is the manager's native handle, and the mode comes from launchOut[2].
            // The native call must return 0 with launchOut[1] equal to 0 for a session to exist.
            s = new VerificationSession(this, url, callbackName, previousHandle, launchOut[2]);
            session = s;
        }
        // The caller then blocks in awaitAnswer until finish runs. If it were called on the main
        // thread, the task just posted could not run while it waits.
        mainHandler.post(new TaskRunnable2(3, this, s));
        return s.awaitAnswer();
    }

    // 把字符串写成带引号的 JS 字符串字面量
    public static String quoteJs(String s) {
        StringBuilder b = new StringBuilder((s != null ? s.length() : 0) + 2);
        b.append('"');
        for (int i = 0; i < (s != null ? s.length() : 0); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    b.append("\\\"");
                    break;
                case '\\':
                    b.append("\\\\");
                    break;
                case '\n':
                    b.append("\\n");
                    break;
                case '\r':
                    b.append("\\r");
                    break;
                case '\t':
                    b.append("\\t");
                    break;
                case '\u2028':
                    b.append("\\u2028");
                    break;
                case '\u2029':
                    b.append("\\u2029");
                    break;
                default:
                    if (c < 0x20) b.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
                    else b.append(c);
            }
        }
        b.append('"');
        return b.toString();
    }

    public final boolean isOriginAllowed(String url) {
        Uri uri = null;
        if (url != null) {
            try {
                uri = Uri.parse(url);
            } catch (RuntimeException ignored) {
                uri = null;
            }
        }
        // origin is read once. After close it is null, so every URL is refused.
        String target = origin;
        if (uri == null || target == null) return false;
        int[] verdict = new int[2];
        if (VerificationProtocolNative.humanOrigin(uri.getPort(),
                        uri.getUserInfo() != null,
                        uri.getFragment() != null,
                        getScheme(uri),
                        getHost(uri),
                        target,
                        verdict)
                != 0) return false;
        // Only verdict[1] == 1 counts as allowed, and a nonzero native return refuses as well.
        return verdict[1] == 1;
    }

    @Override
    public final void close() {
        VerificationSession s;
        final long leakedHandle;
        // State is cleared under the lock; finishing the session and closing the native handle
        // happen after it is released.
        synchronized (stateLock) {
            closed = true;
            s = session;
            session = null;
            leakedHandle = nativeHandle;
            nativeHandle = 0L;
            origin = null;
        }
        if (s != null) s.finish(null);
        if (leakedHandle != 0L) VerificationProtocolNative.humanClose(leakedHandle);
    }

    /**
     * Unlike close, this keeps the handle and origin, so a new session can begin afterwards.
     */
    public final void cancelSession() {
        VerificationSession s;
        synchronized (stateLock) {
            s = session;
            session = null;
        }
        if (s != null) s.finish(null);
    }
}
