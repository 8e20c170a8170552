/*
 * Value object for a login reply, holding the string read from the "code" member of the reply's
 * first argument. Companion.obatinResult builds it and never throws on bad input. For example, the
 * arguments [{"code":"x1"}] give code "x1".
 */
package com.zaldetia.sdkbridge.login;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.zaldetia.sdkbridge.ResultObject;

public final class LoginResult {
   public static final LoginResult.Companion Companion = new LoginResult.Companion();
   private String code;

   public LoginResult(String code) {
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

      public final LoginResult obatinResult(ResultObject result) {
         // Stays null unless every step below succeeds.
         String code = null;

         try {
            JsonArray argsJson = result.getArgsArray();
            if (argsJson != null) {
               // On an empty array this get throws, and the catch below turns that into a null
               // code. A first element that is not an object, or a code that is JSON null, also
               // throws and ends the same way.
               JsonElement first = argsJson.get(0);
               if (first != null) {
                  JsonElement codeJson = first.getAsJsonObject().get("code");
                  if (codeJson != null) {
                     code = codeJson.getAsString();
                  }
               }
            }
         } catch (Throwable e) {
            e.printStackTrace();
         }

         return new LoginResult(code);
      }
   }
}
