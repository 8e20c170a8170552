package com.taptap.instantgame.capability.ad;

import android.content.Context;
import android.os.Bundle;

import com.taptap.instantgame.capability.ad.impl.AdProvider;
import com.taptap.instantgame.capability.ad.protocol.IAdDependency;
import com.taptap.instantgame.capability.ad.protocol.IAdProviderInner;

import unnamed.rm1;

public final class WxAdInitHelper {
    public static final WxAdInitHelper INSTANCE = new WxAdInitHelper();

    private WxAdInitHelper() {
    }

    public final void init(Context context, IAdProviderInner iAdProviderInner, Bundle bundle, IAdDependency iAdDependency) {
        rm1.q(context, "context");
        rm1.q(iAdProviderInner, "adProvider");
        rm1.q(bundle, "bundle");
        rm1.q(iAdDependency, "dependency");
        // The provider is registered before its SDK is initialised, so AdProvider already routes
        // to it during initAdSDK. Calling init again replaces the earlier provider.
        AdProvider.INSTANCE.setRealProvider(iAdProviderInner);
        iAdProviderInner.initAdSDK(context, bundle, iAdDependency);
      }
  }
