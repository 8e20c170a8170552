/*
 * Implements the host router so that nearly every navigation request is refused. Each refusing
 * method first checks its non-null parameters and then calls reportRouteUnavailable, which logs
 * and posts a "not supported" notice through DialogHost. Two routes differ: feedback links go to
 * the interface's default implementation, and web pages are opened by posting a WebViewCreateEvent
 * carrying the URL and context. The class keeps no state, so one shared instance serves every
 * caller.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.taptap.instantgame.capability.dependency.bean.OpenGameNavDialogBean;
import com.taptap.instantgame.capability.dependency.bean.OpenGameUploadLogDialogBean;
import com.taptap.instantgame.capability.dependency.bean.StartMiniGameBean;
import com.taptap.instantgame.capability.dependency.host.IHostRouter;
import kotlin.jvm.internal.Intrinsics;

public final class UnavailableHostRouter implements IHostRouter {

    /**
     * One shared instance; the class has no fields, so callers need no other copy.
     */
    public static final UnavailableHostRouter instance = new UnavailableHostRouter();

    /**
     * The routes return nothing, so this log and the posted "not supported" toast (LazyValueFactory
     * kind 12) are the only signs that a request was refused.
     */
    public static void reportRouteUnavailable() {
        Log.w("NshGame", "sdk_route_unavailable");
        final DialogHost dialogHost = DialogHost.INSTANCE;
        DialogHost.post(new LazyValueFactory(12));
    }

    @Override
    public final void handleFeedbackLink(final Context context, final String link, final String extra) {
        // Delegates to the interface's default implementation instead of refusing, so feedback
        // links behave as IHostRouter defines them.
        IHostRouter.DefaultImpls.handleFeedbackLink(this, context, link, extra);
    }

    @Override
    public final void openGameDetailPage(final Activity activity, final String tapAppId) {
        // The null checks run before anything is logged, so a null argument throws instead of
        // producing the refusal notice.
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(tapAppId, "tapAppId");
        reportRouteUnavailable();
    }

    @Override
    public final void openGameNavDialog(final Activity activity, final OpenGameNavDialogBean openGameNavDialogBean) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(openGameNavDialogBean, "openGameNavDialogBean");
        reportRouteUnavailable();
    }

    @Override
    public final void openUploadGameLogDialog(final Activity activity, final OpenGameUploadLogDialogBean openGameUploadLogDialogBean) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(openGameUploadLogDialogBean, "openGameUploadLogDialogBean");
        reportRouteUnavailable();
    }

    @Override
    public final void startAchievementPage(final String tapAppId, final String sourcePackage, final String sourceActivity) {
        Intrinsics.checkNotNullParameter(tapAppId, "tapAppId");
        Intrinsics.checkNotNullParameter(sourcePackage, "sourcePackage");
        Intrinsics.checkNotNullParameter(sourceActivity, "sourceActivity");
        reportRouteUnavailable();
    }

    @Override
    public final void startFeedbackPage(final String link) {
        // The link is not checked, so even a null link just produces the refusal.
        reportRouteUnavailable();
    }

    @Override
    public final void startFriendPage(final Activity activity, final Integer index) {
        // The index is nullable and unchecked; only the activity must be non-null.
        Intrinsics.checkNotNullParameter(activity, "activity");
        reportRouteUnavailable();
    }

    @Override
    public final void startTapMiniGame(final Activity activity, final StartMiniGameBean startMiniGameBean) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(startMiniGameBean, "startMiniGameBean");
        reportRouteUnavailable();
    }

    @Override
    public final void startTapUpdatePager(final Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        reportRouteUnavailable();
    }

    @Override
    public final void startWebActivity(final Context context, final String url) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(url, "url");
        final DialogHost dialogHost = DialogHost.INSTANCE;
        // This is the only route that acts: it posts a kind 16 event with the URL and context, and
        // DialogHost performs the opening when it runs the event.
        DialogHost.post(new WebViewCreateEvent(16, url, context));
    }

    /**
     * The short-link overload is refused the same way as the bean overload.
     */
    @Override
    public final void startTapMiniGame(final Activity activity, final String shortLink) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(shortLink, "shortLink");
        reportRouteUnavailable();
    }
}
