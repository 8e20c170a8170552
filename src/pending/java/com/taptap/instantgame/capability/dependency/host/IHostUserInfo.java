package com.taptap.instantgame.capability.dependency.host;

import unnamed.ValueFunction;

public interface IHostUserInfo {
   String getAvatar();

   String getNickName();

   boolean isLogin();

   /**
    * Login is requested here; the outcome arrives through the callback, not a return value.
    */
   void requestLogin(ValueFunction callback);
}
