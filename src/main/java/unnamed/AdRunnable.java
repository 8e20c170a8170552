package unnamed;

import java.util.concurrent.Executor;

/**
 * The worker half of MediaUtils.runAgeCheck: asks the host session for the account's age group off
 * the main thread, then answers on the main thread. No profile means the page must sign in first; a
 * failed lookup (real-name certification missing, session closed) is shown as the launch's error; an
 * age group lets the launch go on only while the launch and its account still stand.
 */
public final class AdRunnable implements Runnable {
    public final CallerInfo info;
    public final Executor dispatcher;
    public final DbCallback ageLookup;
    public final ActionClickListener replyOwned;
    public final DbCallback onError;
    public final ActionClickListener answerStands;
    public final AdShowTask2 loginRequired;
    public final BooleanCallback callback;

    public AdRunnable(CallerInfo info, Executor dispatcher, DbCallback ageLookup, ActionClickListener replyOwned,
            DbCallback onError, ActionClickListener answerStands, AdShowTask2 loginRequired, BooleanCallback callback) {
        this.info = info;
        this.dispatcher = dispatcher;
        this.ageLookup = ageLookup;
        this.replyOwned = replyOwned;
        this.onError = onError;
        this.answerStands = answerStands;
        this.loginRequired = loginRequired;
        this.callback = callback;
    }

    @Override
    public void run() {
        Object ageGroup = null;
        Throwable failure = null;
        try {
            ageGroup = ageLookup.invoke(info);
        } catch (Throwable t) {
            failure = t;
        }
        final Object answer = ageGroup;
        final Throwable error = failure;
        dispatcher.execute(() -> {
            if (error != null) {
                // Shown only while this launch still owns the page's reply.
                if ((Boolean) replyOwned.invoke()) {
                    String message = error.getMessage();
                    onError.invoke(message != null && !message.isEmpty() ? message : "防沉迷校验暂不可用，请稍后重试");
                }
                return;
            }
            if (answer == null) {
                if ((Boolean) replyOwned.invoke()) {
                    loginRequired.invoke();
                }
                return;
            }
            // A cancelled launch or a changed account drops the answer; the callback then does nothing.
            callback.invoke((Boolean) answerStands.invoke());
        });
    }
}
