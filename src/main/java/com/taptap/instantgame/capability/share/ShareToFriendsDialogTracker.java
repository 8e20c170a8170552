/*
 * Builds analytics events for the share-to-friends message layer and sends each one through
 * HostTrackerLogUtils after logging it on ShareLog. Every event carries the booth "tap_mini_app",
 * an action and an object type. It also carries an "extra" object that
 * ShareTrackerUtilsKt.addCommonFieldsWithTriggerType fills with the app, game, session, start,
 * environment, community and play-tag fields. Each instance holds one flag, so only its first
 * layer exposure also records a share through ShareTrackerUtilsKt.doTrackShare. JSON errors are
 * rethrown unchecked, so callers see no checked exception.
 */
package com.taptap.instantgame.capability.share;

import com.taptap.instantgame.capability.dependency.share.GameEnvType;
import com.taptap.instantgame.capability.dependency.share.ShareDrawerTriggerType;
import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShareToFriendsDialogTracker {
    /**
     * True until the first exposure on this instance; a new tracker starts the once-only share
     * record over.
     */
    private boolean isSendFirstExposure = true;

    public final void trackSendMsgContainerExposure(String appId, String miniGameId, ShareDrawerTriggerType triggerType, String sessionId, String startType, GameEnvType envType, String originalShareLink, String trackedShareLink, String title, String description, boolean isUsedInCommunity, String playTag) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "view");
            jsonObject.put("booth", "tap_mini_app");
            jsonObject.put("object_type", "share_send_message_layer");
            JSONObject extraJson = new JSONObject();
            ShareTrackerUtilsKt.addCommonFieldsWithTriggerType(extraJson, appId, miniGameId, sessionId, startType, envType, isUsedInCommunity, triggerType, playTag);
            jsonObject.put("extra", extraJson);
            ShareLog.INSTANCE.info("trackSendMsgContainerExposure jsonObject=" + jsonObject);
            HostTrackerLogUtils.INSTANCE.sendLog(jsonObject);
            // The flag is cleared before the share call, so later exposures from this instance
            // send only the view event, even if that call throws.
            if (this.isSendFirstExposure) {
                this.isSendFirstExposure = false;
                // Records the share with a fixed platform label, the same one trackSendMsgSuccess
                // passes to the success record.
                ShareTrackerUtilsKt.doTrackShare("最近联系人", appId, miniGameId, triggerType, sessionId, startType, envType, originalShareLink, trackedShareLink, title, description, isUsedInCommunity, playTag);
            }
        } catch (JSONException e) {
            // sneakyThrow throws the JSONException itself; the throw keyword only satisfies the
            // compiler, since nothing is ever returned.
            throw sneakyThrow(e);
        }
    }

    /**
     * Click event for the more-friends button; unlike the message events, it adds only the share
     * URL to the common fields.
     */
    public final void trackShareMoreFriendsClick(String appId, String miniGameId, ShareDrawerTriggerType triggerType, String sessionId, String startType, GameEnvType envType, boolean isUsedInCommunity, String shareUrl, String playTag) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "click");
            jsonObject.put("booth", "tap_mini_app");
            jsonObject.put("object_type", "share_more_friends_button");
            JSONObject extraJson = new JSONObject();
            ShareTrackerUtilsKt.addCommonFieldsWithTriggerType(extraJson, appId, miniGameId, sessionId, startType, envType, isUsedInCommunity, triggerType, playTag);
            extraJson.put("share_url", shareUrl);
            jsonObject.put("extra", extraJson);
            ShareLog.INSTANCE.info("trackSendMsgBtnClick jsonObject=" + jsonObject);
            HostTrackerLogUtils.INSTANCE.sendLog(jsonObject);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Success path for a sent message: first the generic share-success record, then a
     * "messageSendSuccess" event on the send button carrying the message text, the recipient list
     * and the share URL.
     */
    public final void trackSendMsgSuccess(String appId, String miniGameId, ShareDrawerTriggerType triggerType, String sessionId, String startType, GameEnvType envType, String originalShareLink, String trackedShareLink, String title, String description, boolean isUsedInCommunity, String msgContent, String msgUserIdList, String shareUrl, String playTag) {
        try {
            // This runs before the event object is built, so the generic success record goes out
            // even if a later put fails.
            ShareTrackerUtilsKt.doTrackShareSuccess("最近联系人", appId, miniGameId, triggerType, sessionId, startType, envType, originalShareLink, trackedShareLink, title, description, isUsedInCommunity, playTag);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "messageSendSuccess");
            jsonObject.put("booth", "tap_mini_app");
            jsonObject.put("object_type", "share_send_message_button");
            JSONObject extraJson = new JSONObject();
            ShareTrackerUtilsKt.addCommonFieldsWithTriggerType(extraJson, appId, miniGameId, sessionId, startType, envType, isUsedInCommunity, triggerType, playTag);
            // org.json's put removes the key when the value is null, so a null message, recipient
            // list or URL is left out rather than sent as null.
            extraJson.put("message", msgContent);
            extraJson.put("message_user_id_list", msgUserIdList);
            extraJson.put("share_url", shareUrl);
            jsonObject.put("extra", extraJson);
            ShareLog.INSTANCE.info("trackSendMsgSuccess jsonObject=" + jsonObject);
            HostTrackerLogUtils.INSTANCE.sendLog(jsonObject);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Same payload as the success event but with the action "messageSendFailed", and without the
     * generic success record.
     */
    public final void trackSendMsgFailed(String appId, String miniGameId, ShareDrawerTriggerType triggerType, String sessionId, String startType, GameEnvType envType, boolean isUsedInCommunity, String msgContent, String msgUserIdList, String shareUrl, String failedReason, String playTag) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "messageSendFailed");
            jsonObject.put("booth", "tap_mini_app");
            jsonObject.put("object_type", "share_send_message_button");
            JSONObject extraJson = new JSONObject();
            ShareTrackerUtilsKt.addCommonFieldsWithTriggerType(extraJson, appId, miniGameId, sessionId, startType, envType, isUsedInCommunity, triggerType, playTag);
            extraJson.put("message", msgContent);
            extraJson.put("message_user_id_list", msgUserIdList);
            extraJson.put("share_url", shareUrl);
            jsonObject.put("extra", extraJson);
            // The failure reason goes in a separate "args" object beside "extra", not among the
            // common fields.
            JSONObject argsJson = new JSONObject();
            argsJson.put("failed_reason", failedReason);
            jsonObject.put("args", argsJson);
            ShareLog.INSTANCE.info("trackSendMsgFailed jsonObject=" + jsonObject);
            HostTrackerLogUtils.INSTANCE.sendLog(jsonObject);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Click on the send button before the outcome is known; it has the same extra fields as the
     * success and failed events, with the action "click".
     */
    public final void trackSendMsgBtnClick(String appId, String miniGameId, ShareDrawerTriggerType triggerType, String sessionId, String startType, GameEnvType envType, boolean isUsedInCommunity, String msgContent, String msgUserIdList, String shareUrl, String playTag) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "click");
            jsonObject.put("booth", "tap_mini_app");
            jsonObject.put("object_type", "share_send_message_button");
            JSONObject extraJson = new JSONObject();
            ShareTrackerUtilsKt.addCommonFieldsWithTriggerType(extraJson, appId, miniGameId, sessionId, startType, envType, isUsedInCommunity, triggerType, playTag);
            extraJson.put("message", msgContent);
            extraJson.put("message_user_id_list", msgUserIdList);
            extraJson.put("share_url", shareUrl);
            jsonObject.put("extra", extraJson);
            ShareLog.INSTANCE.info("trackSendMsgBtnClick jsonObject=" + jsonObject);
            HostTrackerLogUtils.INSTANCE.sendLog(jsonObject);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the inferred type parameter T is unchecked, so the original exception
        // propagates with its own type while callers need no throws clause.
        throw (T) thrown;
    }
}
