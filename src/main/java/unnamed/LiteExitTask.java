/*
 * Runnable that tries to append one exit event to an outbox and reports the outcome to an int
 * callback. It runs a restore step on the outbox executor first, then checks in turn that the
 * outbox is open, the request is complete, the key matches, and the freshly built context matches
 * the request. Only after those checks does it activate the context and append. Any failed check
 * ends with the current value, and exceptions are mapped to values rather than thrown, except
 * non-runtime throwables.
 */
package unnamed;

import org.json.JSONObject;

public final class LiteExitTask implements Runnable {
  public final EventOutbox outbox;
  public final SessionInfo request;
  public final JSONObject params;
  public final long now;
  public final long ttlMillis;
  public final String scope;
  public final String key;
  public final CompletableFutureIntConsumer callback;

  public LiteExitTask(EventOutbox outbox, SessionInfo request, JSONObject params, long now, long ttlMillis, String scope, String key, CompletableFutureIntConsumer callback) {
    this.outbox = outbox;
    this.request = request;
    this.params = params;
    this.now = now;
    this.ttlMillis = ttlMillis;
    this.scope = scope;
    this.key = key;
    this.callback = callback;
  }

  /**
   * Reports 1 when the exit event was stored durably, -1 when it was rejected
   * and 0 in every other case.
   */
  @Override
  public final void run() {
    int callbackValue = 0;
    try {
      outbox.runOnExecutor(new OutboxRestoreCallable(outbox, 0));
      compute: {
        // Only the closed check is held under the lock. The later steps run without it.
        synchronized (outbox.stateLock) {
          if (outbox.closed) {
            break compute;
          }
        }
        if (!request.isComplete()) {
          break compute;
        }
        // A null or empty key skips this check. A non-empty key that differs from the request URL
        // counts as a rejection.
        if (key != null && !key.isEmpty() && !key.equals(request.url)) {
          callbackValue = -1;
          break compute;
        }
        SessionInfo sessionContext = outbox.contextSource.buildContext();
        if (!sessionContext.sameAs(request)) {
          break compute;
        }
        // A missing contextKey defaults to "", which ends the task with 0.
        String contextKey = outbox.activateContext(sessionContext).optString("contextKey", "");
        if (contextKey.isEmpty()) {
          break compute;
        }
        // A positive TTL is passed through, for example 5000 becomes 5000L. Zero or a negative
        // value passes null instead.
        Long expireAfterMs = ttlMillis > 0L ? Long.valueOf(ttlMillis) : null;
        JSONObject appended = outbox.appendEvent(
            outbox.requireContext(contextKey),
            EventPayloadSanitizer.sanitizeEventPayload(params),
            now,
            true,
            EventOutbox.stableUuid("lite-exit-v1:", scope),
            expireAfterMs,
            null
        );
        // An append that comes back without durable set to true still reports 0.
        if (appended != null && appended.optBoolean("durable", false)) {
          callbackValue = 1;
        }
      }
    } catch (AnalyticsException ace) {
      // Only these two codes count as rejections; any other analytics code reports 0.
      if ("INVALID_PAYLOAD".equals(ace.code) || "CONSENT_REQUIRED".equals(ace.code)) {
        callbackValue = -1;
      } else {
        callbackValue = 0;
      }
    } catch (RuntimeException e) {
      callbackValue = 0;
    } catch (Throwable e) {
      // Errors and other non-runtime throwables still give the callback 0 before they propagate.
      try {
        callback.accept(0);
      } catch (RuntimeException ignored) {
      }
      throw e;
    }
    // Exceptions from the callback are swallowed, so run returns normally.
    try {
      callback.accept(callbackValue);
    } catch (RuntimeException ignored) {
    }
  }
}
