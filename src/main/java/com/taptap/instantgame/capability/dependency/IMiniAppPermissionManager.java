/*
 * Permissions for a mini app id: init with a context, and syncFromRemote, a Kotlin suspend
 * function.
 */
package com.taptap.instantgame.capability.dependency;

import android.content.Context;

import kotlin.coroutines.Continuation;

public interface IMiniAppPermissionManager {

  void init(Context context, String miniAppId);

  Object syncFromRemote(String miniAppId, Continuation continuation);

}
