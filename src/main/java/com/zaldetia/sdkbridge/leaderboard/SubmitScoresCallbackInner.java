/*
 * Turns the native reply to a score submission into typed results for an ISubmitScoresCallback.
 * onSuccess pulls the "results" array out of the reply's first argument and converts it to
 * SubmitScoresResultItem[]. onError wraps the reply in an ErrorResult and reports its errno and
 * message, and onComplete does nothing. Both paths skip the callback when it is null, so clearing
 * it with setCallback silences later replies.
 */
package com.zaldetia.sdkbridge.leaderboard;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaldetia.sdkbridge.ICallResult;
import com.zaldetia.sdkbridge.ResultObject;
import com.zaldetia.sdkbridge.base.ErrorResult;
import com.zaldetia.sdkbridge.utils.BridgeJsonUtil;

import kotlin.collections.CollectionsKt;

public final class SubmitScoresCallbackInner implements ICallResult {
   /**
    * Transient, so a serializer that honours the modifier, such as Gson, leaves the user callback
    * out when this object is written as JSON.
    */
   private transient ISubmitScoresCallback callback;

   public SubmitScoresCallbackInner(ISubmitScoresCallback callback) {
      this.callback = callback;
   }

   public final ISubmitScoresCallback getCallback() {
      return this.callback;
   }

   public void onError(ResultObject result) {
      ErrorResult errorResult = ErrorResult.Companion.obtainResult(result);
      ISubmitScoresCallback callback = this.callback;
      if (callback != null) {
         callback.onFailure(errorResult.getErrno(), errorResult.getErrMsg());
      }

   }

   public void onResult(ResultObject object) {
      // Delegates to the shared default onResult of ICallResult.
      ICallResult.DefaultImpls.onResult(this, object);
   }

   public void onSuccess(ResultObject result) {
      SubmitScoresResultItem[] items;
      try {
         JsonArray argsJson = result.getArgsArray();
         JsonElement element;
         // only a JSON object as the first argument carries results
         if (argsJson == null || (element = (JsonElement) CollectionsKt.firstOrNull(argsJson)) == null
                 || !(element instanceof JsonObject)) {
            element = null;
         }
         // For example, a first argument {"results":[{...}]} yields the array here, while
         // {"other":1} yields null.
         JsonElement results = element != null ? element.getAsJsonObject().get("results") : null;
         // The array is written back to text because the converter takes a string. Any exception
         // while reading or converting is caught, and items becomes null.
         items = (SubmitScoresResultItem[]) BridgeJsonUtil.INSTANCE.fromJson(results != null ? results.toString() : null, SubmitScoresResultItem[].class);
      } catch (Throwable e) {
         items = null;
      }

      ISubmitScoresCallback callback = this.callback;
      if (callback != null) {
         // May receive null when the reply had no readable results.
         callback.onSuccess(items);
      }

   }

   public final void setCallback(ISubmitScoresCallback callback) {
      this.callback = callback;
   }

   public void onComplete(ResultObject result) {
   }
}
