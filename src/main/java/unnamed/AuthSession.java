/*
 * Per-session state for a phone-number login flow. Identity, timeout, interval, attempt limit,
 * stage and options are fixed at construction; the helper, tasks, error and flags are filled in by
 * other code. The single-count latch is the completion signal. cancelFlow marks the session
 * finished, records a cancellation error and releases any thread waiting on the latch.
 */
package unnamed;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

import java.util.concurrent.CountDownLatch;

/**
 * 认证会话
 */
public final class AuthSession {
    public final CountDownLatch latch;

    public ApiException2 error;

    public PhoneNumberAuthHelper authHelper;

    public AuthLifecycleCallbacks lifecycleCallbacks;

    public long startTime;

    public LoginTask gatewayTask;

    public LoginTask authTask;

    public LayoutState config;

    public LoginExitReason callback;

    public boolean loginStarted;

    public volatile boolean verified;

    public final String sessionId;

    public final int timeout;

    public final int interval;

    public final ZoomState options;

    public final int maxAttempts;

    public final int stage;

    public volatile boolean finished;

    // The page's card style for the one-click page (lite.account updateOneClickAppearance).
    public volatile boolean cardDark;


    public AuthSession(String sessionId, int timeout, int interval, int maxAttempts, int stage, ZoomState options, boolean verified) {
        // Count of one: the first countDown releases every waiter, and later calls have no effect.
        this.latch = new CountDownLatch(1);
        this.sessionId = sessionId;
        this.timeout = timeout;
        this.interval = interval;
        this.verified = verified;
        this.options = options;
        this.maxAttempts = maxAttempts;
        this.stage = stage;
    }

    /** Ends this session as cancelled when it is the named flow's (lite.account cancelPassport). */
    public final void cancelFlow(String flowId) {
        // A null or different flow id, or a session already finished, returns without touching the
        // error or the latch.
        if (flowId == null || !flowId.equals(sessionId) || finished) return;
        finished = true;
        // An error recorded earlier is kept rather than replaced by the cancellation.
        if (error == null) error = ApiException2.cancelled();
        latch.countDown();
    }
}
