/*
 * Payment callback contract with typed overloads next to the raw ResultObject methods.
 * DefaultImpls turns a raw error into an ErrorResult and a raw success into a PaymentResult before
 * calling the typed overload, and does nothing on completion. Implementers routing through it
 * therefore only handle onError(ErrorResult) and onSuccess(PaymentResult).
 */
package com.zaldetia.sdkbridge.payment;

import com.zaldetia.sdkbridge.ICallResult;
import com.zaldetia.sdkbridge.ResultObject;
import com.zaldetia.sdkbridge.base.ErrorResult;

public interface IPaymentCallbackInner extends ICallResult {
   @Override
   void onComplete(ResultObject result);

   @Override
   void onError(ResultObject result);

   void onError(ErrorResult error);

   @Override
   void onSuccess(ResultObject result);

   void onSuccess(PaymentResult result);

   public static final class DefaultImpls {
      public static final void onComplete(IPaymentCallbackInner inner, ResultObject result) {
      }

      public static final void onError(IPaymentCallbackInner inner, ResultObject result) {
         inner.onError(ErrorResult.Companion.obtainResult(result));
      }

      public static final void onResult(IPaymentCallbackInner inner, ResultObject result) {
         ICallResult.DefaultImpls.onResult(inner, result);
      }

      public static final void onSuccess(IPaymentCallbackInner inner, ResultObject result) {
         // PaymentResult parsing catches its own failures, so a success reply that cannot be read
         // still arrives here with a null code.
         inner.onSuccess(PaymentResult.Companion.obtainResult(result));
      }
   }
}
