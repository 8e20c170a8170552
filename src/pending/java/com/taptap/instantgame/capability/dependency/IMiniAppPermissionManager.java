package com.taptap.instantgame.capability.dependency;

import android.content.Context;

import unnamed.n50;

/**
 * Permission state here is keyed by miniAppId in both methods.
 */
public interface IMiniAppPermissionManager {

  void init(Context context, String miniAppId);

  Object syncFromRemote(String miniAppId, n50 continuation);

}
