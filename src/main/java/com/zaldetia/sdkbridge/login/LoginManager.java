/*
 * Login entry point on the native bridge, registered under the name "WxLogin". checkSession and
 * login pass their callback to the inherited call with a method name, while getLoginUserInfo goes
 * through LoginUtils instead of the bridge call. ILoginCallback is the abstract callback type for
 * login: it carries the timeout and forwards each raw reply method to
 * ILoginCallbackInner.DefaultImpls.
 */
package com.zaldetia.sdkbridge.login;

import com.zaldetia.sdkbridge.ResultObject;
import com.zaldetia.sdkbridge.base.BaseCrossBridge;
import com.zaldetia.sdkbridge.base.ErrorResult;
import com.zaldetia.sdkbridge.base.IJsonObject;

import unnamed.NativeBridgeCrossObject;
import unnamed.ObjectManager;

public final class LoginManager extends BaseCrossBridge {
   public final void checkSession(ICheckSessionCallback callback) {
      this.call("checkSession", callback);
   }

   public final void getLoginUserInfo(LoginManager.ILoginUserInfoCallback callback) {
      LoginUtils.Companion.loginUserInfo(callback);
   }

   public final void login(long timeout, ILoginCallback callback) {
      // The timeout is stored on the callback before call, so it is already set when call receives
      // the callback.
      callback.setTimeout(timeout);
      this.call("login", callback);
   }

   public LoginManager(ObjectManager crossObjectMgr, NativeBridgeCrossObject nativeBridge) {
      super(crossObjectMgr, nativeBridge, "WxLogin");
   }

   /**
    * Subclasses supply onError(ErrorResult) and onSuccess(LoginResult), because the raw
    * ResultObject methods are already wired to them.
    */
   public abstract static class ILoginCallback implements ILoginCallbackInner, IJsonObject {
      private long timeout;

      public final long getTimeout() {
         return this.timeout;
      }

      public void onComplete(ResultObject object) {
         ILoginCallbackInner.DefaultImpls.onComplete(this, object);
      }

      public void onError(ResultObject object) {
         ILoginCallbackInner.DefaultImpls.onError(this, object);
      }

      public void onResult(ResultObject object) {
         ILoginCallbackInner.DefaultImpls.onResult(this, object);
      }

      public void onSuccess(ResultObject object) {
         ILoginCallbackInner.DefaultImpls.onSuccess(this, object);
      }

      public final void setTimeout(long timeout) {
         this.timeout = timeout;
      }

      /**
       * Returns the abstract base class rather than the runtime subclass.
       */
      public Class<?> getJsonClass() {
         return ILoginCallback.class;
      }
   }

   /**
    * Plain listener for the user info lookup; unlike the other callbacks here, it does not extend
    * ICallResult.
    */
   public interface ILoginUserInfoCallback {
      void onError(ErrorResult error);

      void onSuccess(LoginUserInfoResult result);
   }
}
