package com.tapsdk.tapad.group.ads;

import android.view.View;
import android.view.ViewGroup;

import com.tapsdk.tapad.group.adapter.AdapterBannerSession;

import unnamed.BannerEventRunnable;

public final class BannerAdImpl
  extends AdSessionBase
{
  public com.tapsdk.tapad.group.views.DirichletAdView bannerView;
  public DirichletBannerAd.BannerInteractionListener interactionListener;
  
  public BannerAdImpl(AdapterBannerSession paramAdapterBannerSession)
  {
    super(paramAdapterBannerSession);
  }
  
  /**
   * Detaches the banner from its parent and empties it. Calling this again does nothing because
   * bannerView is set to null.
   */
  @Override
  public final void releaseView()
  {
    com.tapsdk.tapad.group.views.DirichletAdView localView = this.bannerView;
    if (localView != null)
    {
      if ((localView.getParent() != null) && ((localView.getParent() instanceof ViewGroup))) {
        ((ViewGroup)localView.getParent()).removeView(localView);
      }
      if (localView.contentView != null)
      {
        localView.removeAllViews();
        localView.contentView = null;
      }
      localView.adType = null;
      localView.adInfo = null;
      localView.attached = false;
      this.bannerView = null;
    }
  }
  
  @Override
  public final void onClick(View paramView)
  {
    super.onClick(paramView);
    DirichletBannerAd.BannerInteractionListener localListener = this.interactionListener;
    if (localListener != null) {
      // Listener callbacks are posted to the main handler, so they run after this method returns.
      AdSessionBase.MAIN_HANDLER.post(new BannerEventRunnable(localListener, 1));
    }
  }
  
  @Override
  public final void onClose()
  {
    // The session is marked closed and its resources freed before the listener is told of the
    // close.
    markClosed();
    releaseResources();
    DirichletBannerAd.BannerInteractionListener localBannerInteractionListener = this.interactionListener;
    if (localBannerInteractionListener != null) {
      AdSessionBase.MAIN_HANDLER.post(new BannerEventRunnable(localBannerInteractionListener, 0));
    }
  }
  
  @Override
  public final void onShow(View paramView)
  {
    super.onShow(paramView);
    DirichletBannerAd.BannerInteractionListener localListener = this.interactionListener;
    if (localListener != null) {
      AdSessionBase.MAIN_HANDLER.post(new BannerEventRunnable(localListener, 2));
    }
  }
}
