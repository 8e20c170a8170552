package unnamed;

import com.tapsdk.tapad.feed.FeedOption;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedAd;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * The custom feed ad's load step once the SDK handed over its express ad: the ad is rendered in the
 * loader's activity (full width, its own height; the ad's style sizes the view after), and the
 * render result goes to the loader through an ExpressFeedRenderListener.
 */
public final class ExpressAdLoadedTask implements Function0 {
    public final long requestId;
    public final DispatchTask6 onFinish;
    public final CustomFeedAd feedAd;
    public final Ref.ObjectRef holder;
    public final DirichletExpressFeedAd ad;

    public ExpressAdLoadedTask(long requestId, DispatchTask6 onFinish, CustomFeedAd feedAd, Ref.ObjectRef holder, DirichletExpressFeedAd ad) {
        this.requestId = requestId;
        this.onFinish = onFinish;
        this.feedAd = feedAd;
        this.holder = holder;
        this.ad = ad;
    }

    @Override
    public Object invoke() {
        this.ad.setExpressRenderListener(new ExpressFeedRenderListener(this.requestId, this.onFinish, this.feedAd, this.holder, this.ad));
        AdLoader2 loader = (AdLoader2) this.holder.element;
        this.ad.render(loader.activity, new FeedOption());
        return Unit.INSTANCE;
    }
}
