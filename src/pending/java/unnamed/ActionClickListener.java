package unnamed;

import android.view.View;

import com.melritec.nsh.NshHostReply;

import kotlin.jvm.functions.Function0;

/**
 * Small callbacks told apart by kind. Kinds 0-2 are the one-click sign-in page's own buttons
 * (OneClickViewDelegate): another phone number (0) asks for the texted-code sign-in, QQ (1) and
 * mail (2) leave the carrier page for the page's other sign-ins. Kinds 8 and 9 are the home page
 * launch's age-check questions (MediaUtils.runAgeCheck): is the launch still wanted when an
 * answer comes back.
 */
public final class ActionClickListener implements Function0<Object>, View.OnClickListener {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public ActionClickListener(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    public ActionClickListener(Object first, int kind) {
        this(first, null, null, kind);
    }

    @Override
    public void onClick(View view) {
        ((AuthResultCallback) first).onResult(kind == 0 ? LoginExitReason.FALLBACK : LoginExitReason.DISMISSED);
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 8: {
                // The age check's answer stands only while the launch's token is live and the
                // account is still the one the launch was started under.
                final CallerInfo cancellation = (CallerInfo) first;
                final GameLaunchController host = (GameLaunchController) second;
                final LaunchCredentials credentials = (LaunchCredentials) third;
                return !cancellation.isCancelled() && !host.destroyed && credentials.matchesSession(host.bridge);
            }
            case 9: {
                // A failure is shown only while this launch still owns the page's reply.
                final GameLaunchController host = (GameLaunchController) first;
                final CallerInfo cancellation = (CallerInfo) second;
                final NshHostReply reply = (NshHostReply) third;
                return !cancellation.isCancelled() && !host.destroyed && host.pendingReply == reply;
            }
            default:
                throw new IllegalStateException("kind " + kind);
        }
    }
}
