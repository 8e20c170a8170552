/*
 * Installs an ad provider as the delegate behind AdProvider.INSTANCE, then starts that provider's
 * SDK with the given context, bundle and dependency.
 */
package com.taptap.instantgame.capability.ad;

import android.content.Context;
import android.os.Bundle;

import com.taptap.instantgame.capability.ad.impl.AdProvider;
import com.taptap.instantgame.capability.ad.protocol.IAdDependency;
import com.taptap.instantgame.capability.ad.protocol.IAdProviderInner;

import kotlin.jvm.internal.Intrinsics;

public final class WxAdInitHelper {
    public static final WxAdInitHelper INSTANCE = new WxAdInitHelper();

    private WxAdInitHelper() {
    }

    public final void init(Context context, IAdProviderInner iAdProviderInner, Bundle bundle, IAdDependency iAdDependency) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(iAdProviderInner, "adProvider");
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        Intrinsics.checkNotNullParameter(iAdDependency, "dependency");
        // Registering first means any AdProvider request made from here on, including one made
        // during SDK start-up, already reaches this provider instead of the empty fallbacks.
        AdProvider.INSTANCE.setRealProvider(iAdProviderInner);
        iAdProviderInner.initAdSDK(context, bundle, iAdDependency);
      }
  }
