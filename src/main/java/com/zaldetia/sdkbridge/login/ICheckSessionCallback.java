/*
 * Session-check callback that adds two outcome hooks, onExpire and onValidity, to the generic
 * result methods. DefaultImpls sends a success reply to onValidity and an error reply to onExpire,
 * ignoring the reply contents, and does nothing on completion. LoginManager.checkSession passes
 * such a callback to the bridge.
 */
package com.zaldetia.sdkbridge.login;

import com.zaldetia.sdkbridge.ICallResult;
import com.zaldetia.sdkbridge.ResultObject;

public interface ICheckSessionCallback extends ICallResult {
   @Override
   void onComplete(ResultObject result);

   @Override
   void onError(ResultObject result);

   void onExpire();

   @Override
   void onSuccess(ResultObject result);

   void onValidity();

   public static final class DefaultImpls {
      public static final void onComplete(ICheckSessionCallback callback, ResultObject result) {
      }

      /**
       * Any error, whatever its content, is reported as expiry.
       */
      public static final void onError(ICheckSessionCallback callback, ResultObject result) {
         callback.onExpire();
      }

      public static final void onResult(ICheckSessionCallback callback, ResultObject result) {
         ICallResult.DefaultImpls.onResult(callback, result);
      }

      public static final void onSuccess(ICheckSessionCallback callback, ResultObject result) {
         callback.onValidity();
      }
   }
}
