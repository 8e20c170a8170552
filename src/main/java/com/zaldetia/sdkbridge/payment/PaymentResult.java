/*
 * Value object for a payment reply, holding the string read from the "code" member of the reply's
 * first argument. Companion.obtainResult builds it and never throws on bad input. For example, a
 * first argument {"code":"p7"} gives code "p7", and {"errMsg":"x"} gives null.
 */
package com.zaldetia.sdkbridge.payment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.zaldetia.sdkbridge.ResultObject;

public final class PaymentResult {
   public static final PaymentResult.Companion Companion = new PaymentResult.Companion();
   private String code;

   public PaymentResult(String code) {
      this.code = code;
   }

   public final String getCode() {
      return this.code;
   }

   public final void setCode(String code) {
      this.code = code;
   }

   public static final class Companion {
      private Companion() {
      }

      public final PaymentResult obtainResult(ResultObject result) {
         String code = null;

         try {
            JsonArray argsJson = result.getArgsArray();
            if (argsJson != null) {
               // An empty array makes get throw. That case, a non-object first element and a JSON
               // null code all land in the catch below and leave code null.
               JsonElement first = argsJson.get(0);
               if (first != null) {
                  JsonElement codeJson = first.getAsJsonObject().get("code");
                  if (codeJson != null) {
                     code = codeJson.getAsString();
                  }
               }
            }
         } catch (Throwable e) {
            // The failure is only printed, and callers get a PaymentResult with a null code.
            e.printStackTrace();
         }

         return new PaymentResult(code);
      }
   }
}
