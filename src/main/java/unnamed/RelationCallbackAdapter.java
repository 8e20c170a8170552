/*
 * Routes relation results from the SDK callbacks back to the launcher, tagging each report with
 * the callbackId given at construction. Failures go through reportRelationResult with the SDK's
 * error code and message. Plain results and friend lists go through nativeRelationResult with a
 * true flag, a zero code, an empty message and a JSON string. A null friend list is reported as a
 * failure with code -1.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zaldetia.sdkbridge.relation.IRelationFriendListCallback;
import com.zaldetia.sdkbridge.relation.IRelationResultCallback;
import com.zaldetia.sdkbridge.relation.RelationFriendList;
import com.zaldetia.sdkbridge.relation.RelationFriendListItem;
import com.zaldetia.sdkbridge.relation.RelationResult;

import xd.dradabex.game.EmbedDradaBexGameLauncher;

public final class RelationCallbackAdapter implements IRelationResultCallback, IRelationFriendListCallback {
   public final int mode;
   public final EmbedDradaBexGameLauncher launcher;
   public final long callbackId;

   public RelationCallbackAdapter(EmbedDradaBexGameLauncher launcher, long callbackId, int mode) {
      this.mode = mode;
      this.launcher = launcher;
      this.callbackId = callbackId;
   }

   @Override
   public final void onFailure(long errorCode, String message) {
      // Mode 0 and every other mode report the failure through the same call.
      switch (this.mode) {
         case 0:
            this.launcher.reportRelationResult(this.callbackId, errorCode, message);
            return;
         default:
            this.launcher.reportRelationResult(this.callbackId, errorCode, message);
      }
   }

   @Override
   public void onSuccess(RelationResult result) {
      // A null result or null data falls back to an empty string, so the native side always
      // receives a non-null JSON argument.
      String dataJson = "";
      if (result != null && result.getDataJson() != null) {
         dataJson = result.getDataJson();
      }

      this.launcher.nativeRelationResult(this.callbackId, true, 0L, "", dataJson);
   }

   @Override
   public void onSuccess(RelationFriendList result) {
      if (result == null) {
         this.launcher.reportRelationResult(this.callbackId, -1L, "invalid friend list payload");
      } else {
         // Each item becomes an object with sdkUserId, nickname and avatar, kept in the order
         // getItems returns them.
         JsonArray array = new JsonArray();

         for (RelationFriendListItem item : result.getItems()) {
            JsonObject object = new JsonObject();
            object.addProperty("sdkUserId", item.getSdkUserId());
            object.addProperty("nickname", item.getNickname());
            object.addProperty("avatar", item.getAvatar());
            array.add(object);
         }

         JsonObject data = new JsonObject();
         data.add("list", array);
         String nextPageToken = result.getNextPageToken();
         // A null token is sent as an empty string, so the field is always present.
         data.addProperty("nextPageToken", nextPageToken == null ? "" : nextPageToken);
         data.addProperty("total", result.getTotal());
         // Wraps the page as {version:1, code:0, data:{list, nextPageToken, total}}, unlike the
         // plain result path, which passes dataJson through unwrapped.
         JsonObject envelope = new JsonObject();
         envelope.addProperty("version", 1);
         envelope.addProperty("code", 0);
         envelope.add("data", data);
         this.launcher.nativeRelationResult(this.callbackId, true, 0L, "", envelope.toString());
      }
   }
}
