package com.tapsdk.tapad.group.ads;

import android.view.View;
import android.view.ViewGroup;

import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedRenderOptions;
import com.tapsdk.tapad.group.adapter.AdapterExpressFeedSession;
import com.tapsdk.tapad.feed.FeedOption;
import com.tapsdk.tapad.feed.VideoOption;

import unnamed.CallbackDispatcher3;
import unnamed.CallbackTask2;
import unnamed.CodeUtils;
import unnamed.ViewCallbackTask;
import unnamed.ViewErrorTask;

/**
 * Express feed session that forwards adapter events to renderListener through the main handler.
 */
public final class ExpressFeedAdImpl
  extends AdSessionBase
{
  public volatile DirichletExpressFeedAd.ExpressRenderListener renderListener;
  
  public ExpressFeedAdImpl(AdapterExpressFeedSession paramAdapterExpressFeedSession)
  {
    super(paramAdapterExpressFeedSession);
  }
  
  public static AdapterExpressFeedRenderOptions buildRenderOptions(FeedOption feedOption)
  {
    // -1 and -2 are the match-parent and wrap-content sizes
    int width = feedOption == null ? -1 : feedOption.expressWidth;
    int height = feedOption == null ? -2 : feedOption.expressHeight;
    VideoOption localVideoOption;
    if (feedOption == null) {
      localVideoOption = null;
    } else {
      localVideoOption = feedOption.videoOption;
    }
    // Autoplay is on when there is no video option or its policy is ALWAYS. Any other policy turns
    // it off.
    boolean autoPlay = (localVideoOption == null) || (localVideoOption.autoPlayPolicy == VideoOption.AutoPlayPolicy.ALWAYS);
    return new AdapterExpressFeedRenderOptions(width, height, autoPlay);
  }
  
  public final void renderView(View paramView)
  {
    // With no view or no context the view is passed on unwrapped.
    if ((paramView == null) || (paramView.getContext() == null))
    {
      this.renderListener.onRenderSuccess(paramView);
      return;
    }
    // A view can have only one parent, so it is detached before going into the new container.
    if ((paramView.getParent() instanceof ViewGroup)) {
      ((ViewGroup)paramView.getParent()).removeView(paramView);
    }
    com.tapsdk.tapad.group.views.DirichletAdView container = new com.tapsdk.tapad.group.views.DirichletAdView(paramView.getContext());
    container.bind(paramView, "express_feed", getAdInfo());
    this.renderListener.onRenderSuccess(container);
  }
  
  /**
   * Unlike the on* callbacks, this reads renderListener without a null check, so a listener must
   * already be set.
   */
  public final void notifyAdShow(View paramView)
  {
    this.renderListener.onAdShow(paramView);
  }
  
  public final void notifyAdClosed()
  {
    this.renderListener.onAdClosed(null);
  }
  
  @Override
  public final void onClick(View paramView)
  {
    super.onClick(paramView);
    if (this.renderListener != null) {
      AdSessionBase.MAIN_HANDLER.post(new ViewCallbackTask(this, paramView, 2));
    }
  }
  
  @Override
  public final void onClose()
  {
    markClosed();
    releaseResources();
    if (this.renderListener != null) {
      AdSessionBase.MAIN_HANDLER.post(new CallbackTask2(this, 13));
    }
  }
  
  @Override
  public final void onRenderFailure(View paramView, int paramInt, String paramString)
  {
    super.onRenderFailure(paramView, paramInt, paramString);
    if (this.renderListener != null) {
      AdSessionBase.MAIN_HANDLER.post(new ViewErrorTask(this, paramView, paramInt, paramString, 7));
    }
  }
  
  @Override
  public final void onRenderSuccess(View paramView, float paramFloat1, float paramFloat2)
  {
    super.onRenderSuccess(paramView, paramFloat1, paramFloat2);
    if (this.renderListener != null) {
      AdSessionBase.MAIN_HANDLER.post(new ViewCallbackTask(this, paramView, 0));
    }
  }
  
  @Override
  public final void onShow(View paramView)
  {
    super.onShow(paramView);
    if (this.renderListener != null) {
      AdSessionBase.MAIN_HANDLER.post(new ViewCallbackTask(this, paramView, 1));
    }
  }
  
  /**
   * The volatile listener is read once, so the value checked for null is the one that gets posted.
   */
  public final void postRenderFail(DirichletExpressFeedAd ad, int paramInt)
  {
    DirichletExpressFeedAd.ExpressRenderListener localExpressRenderListener = this.renderListener;
    if (localExpressRenderListener == null) {
      return;
    }
    AdSessionBase.MAIN_HANDLER.post(new CallbackDispatcher3(localExpressRenderListener, ad, paramInt, 26));
  }
  
  /**
   * Listener exceptions are swallowed. The message is "render_rejected:" plus the code, so code 3
   * gives "render_rejected:3".
   */
  public static void invokeRenderFail(DirichletExpressFeedAd.ExpressRenderListener listener, DirichletExpressFeedAd paramDirichletExpressFeedAd, int paramInt)
  {
    try
    {
      listener.onRenderFail(null, paramDirichletExpressFeedAd, paramInt, "render_rejected:" + paramInt);
    }
    catch (Throwable localThrowable) {}
  }
  
  public final void notifyAdClick(View paramView)
  {
    this.renderListener.onAdClicked(paramView);
  }
  
  /**
   * The listener always gets 200010 as its code. The adapter's code appears only inside the
   * message text, after the source name.
   */
  public final void notifyRenderFailure(View paramView, int paramInt, String paramString)
  {
    DirichletExpressFeedAd.ExpressRenderListener localExpressRenderListener = this.renderListener;
    DirichletExpressFeedAd localDirichletExpressFeedAd = facade == null ? null : (DirichletExpressFeedAd)facade.get();
    StringBuilder localStringBuilder = new StringBuilder();
    AdNetworkType sourceInfo = getNetworkType();
    CodeUtils.appendQuad(localStringBuilder, sourceInfo == null ? "" : sourceInfo.getName(), ",", paramInt, ",");
    localExpressRenderListener.onRenderFail(paramView, localDirichletExpressFeedAd, 200010, localStringBuilder.append(paramString).toString());
  }
}
