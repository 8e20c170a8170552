package unnamed;

import android.view.View;

import com.melritec.nsh.NshHostReply;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedAd;
import com.taptap.instantgame.capability.dependency.controller.InstantGameControllerProxy;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

/**
 * Small callbacks told apart by kind. Kinds 0-2 are the one-click sign-in page's own buttons
 * (OneClickViewDelegate): another phone number (0) asks for the texted-code sign-in, QQ (1) and
 * mail (2) leave the carrier page for the page's other sign-ins; as a Function0, kind 1 is an H5
 * game's stop when its container did not take it, kind 7 an offline save confirmed on a mobile
 * network. Kinds 3 and 4 are a custom feed
 * ad's show and its rendered view (CustomFeedAd, ExpressFeedRenderListener). Kinds 8 and 9 are the
 * home page launch's age-check questions (MediaUtils.runAgeCheck): is the launch still wanted when
 * an answer comes back.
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
            case 3: {
                // A custom feed ad's show: a destroyed ad or one with no loader fails at once,
                // otherwise the loader shows and answers through the two callbacks.
                final CustomFeedAd feedAd = (CustomFeedAd) first;
                final Function3 onFail = (Function3) second;
                final Function0 onSuccess = (Function0) third;
                final AdLoader2 loader = feedAd.ad;
                if (feedAd.ready) {
                    onFail.invoke(-6, -6, "广告实例已销毁");
                } else if (loader == null) {
                    onFail.invoke(-4, -4, "广告尚未填充");
                } else {
                    loader.load(false, new AdOutcomeCallback(onSuccess, onFail, 4));
                }
                return Unit.INSTANCE;
            }
            case 4: {
                // A custom feed ad's rendered express ad: its view replaces the previous one in
                // the container, hidden until the ad is shown, and takes the ad's style.
                final CustomFeedAd feedAd = (CustomFeedAd) first;
                final DirichletExpressFeedAd expressAd = (DirichletExpressFeedAd) second;
                final View view = (View) third;
                final View previous = feedAd.adView;
                if (previous != null && previous != view) {
                    feedAd.container.removeView(previous);
                }
                feedAd.expressAd = expressAd;
                feedAd.adView = view;
                if (view.getParent() == null) {
                    view.setVisibility(View.GONE);
                    feedAd.container.addView(view);
                }
                feedAd.applyStyle(feedAd.style);
                return Unit.INSTANCE;
            }
            case 1: {
                // An H5 game's stop that the container's binder did not take (WebglHostHandler):
                // the game is stopped through the instant-game controller instead, as a WebGL
                // instance's is, and a failure is only logged.
                final WebglHostHandler handler = (WebglHostHandler) first;
                final String gameId = (String) second;
                try {
                    InstantGameControllerProxy.INSTANCE.stopInstantGame((android.content.Context) handler.scopeStore, gameId);
                } catch (RuntimeException e) {
                    android.util.Log.w("NshGame", "h5_stop_failed:" + e.getClass().getSimpleName());
                }
                return Unit.INSTANCE;
            }
            case 7:
                // The mobile-network tip's confirm (OfflineTipAction): the player asked to save the
                // game for offline play, so its full package is preloaded now.
                GameLaunchHelper.preloadOfflinePackage((com.taptap.instantgame.capability.dependency.page.IRunningGameInfo) second);
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("kind " + kind);
        }
    }
}
