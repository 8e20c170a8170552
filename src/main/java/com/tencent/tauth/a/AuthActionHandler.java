/*
 * Turns the result of an authorization intent into a callback on the listener registered under
 * request code 11101. handleAction reads an integer result code from the intent: -1 leads to
 * validation of the attached bundle, 0 to onCancel, and any other value, including a missing
 * extra, to onError with code -6. A bundle passes when its JSON response holds both openid and
 * access_token, or a proxy_code with a nonzero proxy_expires_in. A passing bundle is copied into a
 * new intent tagged action_login and handed to UIListenerManager for delivery.
 */
package com.tencent.tauth.a;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.common.UIListenerManager;
import com.tencent.open.log.SLog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import unnamed.CodeUtils;

public class AuthActionHandler implements a {
   /**
    * Returns false on a missing or empty key_response and on JSON that fails to parse, since the
    * catch falls through to the last return. Example:
    * {"openid":"x","access_token":"","proxy_code":"c","proxy_expires_in":7200} fails the first
    * test but passes the second.
    */
   private static boolean checkAuthJsonDataValid(Bundle bundle) {
      try {
         String response = bundle.getString("key_response");
         if (!TextUtils.isEmpty(response)) {
            JSONObject json = new JSONObject(response);
            String openId = json.optString("openid");
            String accessToken = json.optString("access_token");
            String proxyCode = json.optString("proxy_code");
            long proxyExpiresIn = json.optLong("proxy_expires_in");
            if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken)) {
               SLog.i("AuthActionHandler", "--checkAuthJsonDataValid--openid and token not empty, setResult ACTIVITY_OK");
               return true;
            } else {
               if (!TextUtils.isEmpty(proxyCode) && proxyExpiresIn != 0L) {
                  SLog.i("AuthActionHandler", "--checkAuthJsonDataValid--proxy_code and proxy_expires_in are valid");
                  return true;
               } else {
                  SLog.w("AuthActionHandler", "--checkAuthJsonDataValid--openid or token is empty, setResult ACTIVITY_CANCEL");
                  return false;
               }
            }
         }
      } catch (Exception e) {
         SLog.e("AuthActionHandler", "--checkAuthJsonDataValid--parse response failed");
         SLog.e("AuthActionHandler", "--checkAuthJsonDataValid--parse response exception", e);
      }

      return false;
   }

   @Override
   public void handleAction(Intent intent, Bundle bundle) {
      // With no listener registered, the result is dropped after logging and no callback runs.
      IUiListener listener = UIListenerManager.getInstance().getListnerWithRequestCode(11101);
      if (listener == null) {
         SLog.e("AuthActionHandler", "handleActionAuth listener is null");
      } else if (intent == null) {
         SLog.e("AuthActionHandler", "handleActionAuth intent null");
         listener.onError(new UiError(-6,"\u65e0\u6cd5\u89e3\u6790\u56de\u8c03\u6570\u636e\uff1aintent\u6570\u636e\u4e3a\u7a7a","\u65e0\u6cd5\u89e3\u6790\u56de\u8c03\u6570\u636e\uff1aintent\u6570\u636e\u4e3a\u7a7a"));
      } else {
         // Integer.MIN_VALUE marks a missing extra; it is neither -1 nor 0, so it reaches the
         // generic onError branch.
         int resultCode = intent.getIntExtra("key_auth_result_code", Integer.MIN_VALUE);
         SLog.i("AuthActionHandler", "handleActionAuth resultCode: " + resultCode);
         if (resultCode != -1) {
            if (resultCode != 0) {
               listener.onError(new UiError(-6,CodeUtils.concatInt("\u65e0\u6cd5\u89e3\u6790\u56de\u8c03\u6570\u636e\uff1aresultCode=", resultCode),CodeUtils.concatInt("\u65e0\u6cd5\u89e3\u6790\u56de\u8c03\u6570\u636e\uff1aresultCode=", resultCode)));
            } else {
               listener.onCancel();
            }
         } else {
            Bundle resultData = intent.getBundleExtra("key_auth_result_data");
            if (resultData == null) {
               SLog.e("AuthActionHandler", "handleActionAuth resultOk but data is null");
               listener.onError(new UiError(-6,"\u65e0\u6cd5\u89e3\u6790\u56de\u8c03\u6570\u636e\uff1adata\u4e3a\u7a7a","\u65e0\u6cd5\u89e3\u6790\u56de\u8c03\u6570\u636e\uff1adata\u4e3a\u7a7a"));
            } else if (!checkAuthJsonDataValid(resultData)) {
               SLog.e("AuthActionHandler", "handleActionAuth resultOk but data is invalid");
               listener.onError(new UiError(-6,"\u65e0\u6cd5\u89e3\u6790\u56de\u8c03\u6570\u636e\uff1adata\u89e3\u6790\u5f02\u5e38","\u65e0\u6cd5\u89e3\u6790\u56de\u8c03\u6570\u636e\uff1adata\u89e3\u6790\u5f02\u5e38"));
            } else {
               // Because putExtras runs after putExtra, a key_action entry inside resultData would
               // replace action_login.
               Intent loginIntent = new Intent();
               loginIntent.putExtra("key_action", "action_login");
               loginIntent.putExtras(resultData);
               UIListenerManager.getInstance().handleDataToListener(loginIntent, listener);
            }
         }
      }
   }
}
