/*
 * Adapts a GameInfoParcelable to the IInstantGameInfo interface that the ad code takes, mapping a
 * null id or name to an empty string.
 */
package com.taptap.instantgame.capability.ad;

import com.taptap.instantgame.capability.ad.protocol.IInstantGameInfo;

import unnamed.GameInfoParcelable;
import kotlin.jvm.internal.Intrinsics;

public final class AdUtilsKt {
    public static final IInstantGameInfo getGameInfo(final GameInfoParcelable gameInfoParcelable) {
        Intrinsics.checkNotNullParameter(gameInfoParcelable, "gameInfo");
        // The anonymous object keeps the parcelable and queries it on each call instead of copying
        // the values once.
        return (IInstantGameInfo)new IInstantGameInfo() {
            @Override
            public String getInstantGameId() {
            String appId = gameInfoParcelable.getAppId();
            return appId == null ? "" : appId;
          }

            @Override
            public String getInstantGameName() {
            String gameName = gameInfoParcelable.getGameName();
            return gameName == null ? "" : gameName;
          }
      };
      }
  }
