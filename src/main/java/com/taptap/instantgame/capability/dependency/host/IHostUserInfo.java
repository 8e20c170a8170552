/*
 * Exposes the host's user profile and login state, plus a login request answered through a
 * callback.
 */
package com.taptap.instantgame.capability.dependency.host;

import kotlin.jvm.functions.Function1;

public interface IHostUserInfo {
   String getAvatar();

   String getNickName();

   boolean isLogin();

   void requestLogin(Function1 callback);
}
