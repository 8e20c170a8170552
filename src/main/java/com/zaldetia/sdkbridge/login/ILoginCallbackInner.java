/*
 * Login callback contract with typed overloads next to the raw ResultObject methods. DefaultImpls
 * converts a raw error into an ErrorResult and a raw success into a LoginResult, then calls the
 * typed overload. Implementers who route through it therefore only handle onError(ErrorResult) and
 * onSuccess(LoginResult).
 */
package com.zaldetia.sdkbridge.login;

import com.zaldetia.sdkbridge.ICallResult;
import com.zaldetia.sdkbridge.ResultObject;
import com.zaldetia.sdkbridge.base.ErrorResult;

public interface ILoginCallbackInner extends ICallResult {
   @Override
   void onComplete(ResultObject result);

   @Override
   void onError(ResultObject result);

   void onError(ErrorResult error);

   @Override
   void onSuccess(ResultObject result);

   void onSuccess(LoginResult result);

   public static final class DefaultImpls {
      public static final void onComplete(ILoginCallbackInner inner, ResultObject result) {
      }

      public static final void onError(ILoginCallbackInner inner, ResultObject result) {
         inner.onError(ErrorResult.Companion.obtainResult(result));
      }

      public static final void onResult(ILoginCallbackInner inner, ResultObject result) {
         ICallResult.DefaultImpls.onResult(inner, result);
      }

      public static final void onSuccess(ILoginCallbackInner inner, ResultObject result) {
         // LoginResult parsing swallows its own errors, so this overload is still called, with a
         // null code, when the reply cannot be read.
         inner.onSuccess(LoginResult.Companion.obatinResult(result));
      }
   }
}
