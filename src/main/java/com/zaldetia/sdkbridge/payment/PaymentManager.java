/*
 * Payment entry point on the native bridge, registered under the name "WxVirtualPayment". pay
 * copies its three signing strings onto the callback and then hands that callback to the inherited
 * call with the "requestPaymentGameItem" method, so the request data travels on the callback
 * object itself. IPaymentCallback is the abstract callback type: it stores those strings and
 * forwards each raw reply method to IPaymentCallbackInner.DefaultImpls.
 */
package com.zaldetia.sdkbridge.payment;

import android.util.Log;

import com.zaldetia.sdkbridge.ResultObject;
import com.zaldetia.sdkbridge.base.BaseCrossBridge;
import com.zaldetia.sdkbridge.base.IJsonObject;

import unnamed.NativeBridgeCrossObject;
import unnamed.ObjectManager;

public final class PaymentManager extends BaseCrossBridge {
   public final void pay(String signData, String paySig, String signature, IPaymentCallback callback) {
      StringBuilder builder = new StringBuilder();
      builder.append(" pay signData = ");
      builder.append(signData);
      builder.append(", paySig = ");
      builder.append(paySig);
      builder.append(", signature = ");
      builder.append(signature);
      Log.d("PaymentManager", builder.toString());
      // All three setters run before call, since the callback passed to call is the only place
      // these values are kept.
      callback.setSignData(signData);
      callback.setPaySig(paySig);
      callback.setSignature(signature);
      this.call("requestPaymentGameItem", callback);
   }

   public PaymentManager(ObjectManager crossObjectMgr, NativeBridgeCrossObject nativeBridge) {
      super(crossObjectMgr, nativeBridge, "WxVirtualPayment");
   }

   /**
    * Subclasses supply onError(ErrorResult) and onSuccess(PaymentResult). A reused instance keeps
    * the strings from its last pay until the next pay overwrites them.
    */
   public abstract static class IPaymentCallback implements IPaymentCallbackInner, IJsonObject {
      private String paySig;
      private String signData;
      private String signature;

      public final String getPaySig() {
         return this.paySig;
      }

      public final String getSignData() {
         return this.signData;
      }

      public final String getSignature() {
         return this.signature;
      }

      public void onComplete(ResultObject object) {
         IPaymentCallbackInner.DefaultImpls.onComplete(this, object);
      }

      public void onError(ResultObject object) {
         IPaymentCallbackInner.DefaultImpls.onError(this, object);
      }

      public void onResult(ResultObject object) {
         IPaymentCallbackInner.DefaultImpls.onResult(this, object);
      }

      public void onSuccess(ResultObject object) {
         IPaymentCallbackInner.DefaultImpls.onSuccess(this, object);
      }

      public final void setPaySig(String paySig) {
         this.paySig = paySig;
      }

      public final void setSignData(String signData) {
         this.signData = signData;
      }

      public final void setSignature(String signature) {
         this.signature = signature;
      }

      /**
       * Returns the abstract base class rather than the runtime subclass.
       */
      public Class<?> getJsonClass() {
         return PaymentManager.IPaymentCallback.class;
      }
   }
}
