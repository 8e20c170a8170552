/*
 * Holds the scores to submit and links them to their reply handler through an object pool. scores
 * is the only non-transient field, so it is what a serializer honouring transient writes out.
 * subCallbacks registers the callback in JavaObjectPool and returns the handle ids the bridge uses
 * to route replies.
 */
package com.zaldetia.sdkbridge.leaderboard;

import com.zaldetia.sdkbridge.base.IJsonObject;
import com.zaldetia.sdkbridge.base.IOnPoolMethods;
import com.zaldetia.sdkbridge.base.JavaObjectPool;
import com.zaldetia.sdkbridge.base.PoolObject;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SubmitScoresRequest implements IJsonObject, IOnPoolMethods {
   private SubmitScoreItem[] scores;
   private transient SubmitScoresCallbackInner callback;
   /**
    * Kept across calls, so calling subCallbacks again overwrites the same keys rather than
    * starting from an empty map.
    */
   private final transient Map<String, String> maps = new LinkedHashMap<>();

   public final SubmitScoresCallbackInner getCallback() {
      return this.callback;
   }

   public final SubmitScoreItem[] getScores() {
      return this.scores;
   }

   public final void setCallback(SubmitScoresCallbackInner callback) {
      this.callback = callback;
   }

   public final void setScores(SubmitScoreItem[] scores) {
      this.scores = scores;
   }

   public Map<String, String> subCallbacks(PoolObject poolObject) {
      // If the callback cannot be pooled or has no handle id, the "complete" entry is left out.
      PoolObject object = JavaObjectPool.INSTANCE.putObject(this.callback);
      if (object != null) {
         String handleId = object.getHandleId();
         if (handleId != null) {
            this.maps.put("complete", handleId);
         }
      }

      // poolObject must not be null, because its handle id is read here without a check.
      this.maps.put("_#_callback_poll_self_id_", poolObject.getHandleId());
      return this.maps;
   }

   public Class<?> getJsonClass() {
      return SubmitScoresRequest.class;
   }
}
