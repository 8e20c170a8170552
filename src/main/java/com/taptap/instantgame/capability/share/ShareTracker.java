/*
 * Singleton that records share-drawer analytics: drawer exposure, share-button clicks and
 * successes per platform, and exposure and clicks of drawer tool buttons. Drawer and tool-button
 * events are built here as JSON with the booth "tap_mini_app", common fields from
 * ShareTrackerUtilsKt.addCommonFields and a view type derived from the trigger type, then sent
 * through HostTrackerLogUtils. Share clicks and successes instead turn the ShareType into a
 * platform label and hand everything to ShareTrackerUtilsKt. Every public method first logs its
 * arguments on ShareLog.
 */
package com.taptap.instantgame.capability.share;

import com.taptap.instantgame.capability.dependency.share.GameEnvType;
import com.taptap.instantgame.capability.dependency.share.ShareDrawerTriggerType;
import com.taptap.instantgame.capability.dependency.share.ShareType;
import com.taptap.instantgame.capability.dependency.utils.HostTrackerLogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.NoWhenBranchMatchedException;

public final class ShareTracker {
    public static final ShareTracker INSTANCE = new ShareTracker();

    private ShareTracker() {
    }

    /**
     * Maps each ShareType to the fixed platform label used in share records, one label per
     * constant listed here. A null type throws NullPointerException from the enum switch.
     */
    private final String getSharePlatform(ShareType type) {
        switch (type) {
            case SHARE_FRIEND: {
                return "私信好友";
            }
            case WEIXIN: {
                return "微信";
            }
            case QQ: {
                return "QQ";
            }
            case WEIXIN_CIRCLE: {
                return "微信朋友圈";
            }
            case QZONE: {
                return "QQ空间";
            }
            case WEIBO: {
                return "微博";
            }
            case SYSTEM: {
                return "更多";
            }
            case COPY_LINK: {
                return "复制链接";
            }
        }
        // Reached only for a constant with no case above, so adding a ShareType without a label
        // here makes share-click and share-success tracking throw.
        throw new NoWhenBranchMatchedException();
    }

    /**
     * Unlike the other builders, this one declares JSONException rather than rethrowing it
     * unchecked, so callers must handle it.
     */
    public final void trackShareDrawerExposure(String appId, String miniGameId, ShareDrawerTriggerType triggerType, String sessionId, String startType, GameEnvType envType, boolean isUsedInCommunity, String playTag) throws JSONException {
        ShareLog.INSTANCE.info("trackShareDrawerExposure appId=" + appId + ", miniGameId=" + miniGameId + ", triggerType=" + triggerType + ", sessionId=" + sessionId + ", startType=" + startType + ", envType=" + envType);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("action", "view");
        jsonObject.put("booth", "tap_mini_app");
        jsonObject.put("object_type", "shareDrawer");
        // Drawer exposure uses the fixed object id "shareLink", the same value that tool-button
        // events send as share_drawer_type.
        jsonObject.put("object_id", "shareLink");
        JSONObject extraJson = new JSONObject();
        ShareTrackerUtilsKt.addCommonFields(extraJson, appId, miniGameId, sessionId, startType, envType, isUsedInCommunity, playTag);
        // ShareTrackerUtilsKt.getViewType derives this from the trigger type alone; tool-button
        // events send the same derived value under share_drawer_view_type.
        extraJson.put("view_type", ShareTrackerUtilsKt.getViewType(triggerType));
        jsonObject.put("extra", extraJson);
        ShareLog.INSTANCE.info("trackShareDrawerExposure jsonObject=" + jsonObject);
        HostTrackerLogUtils.INSTANCE.sendLog(jsonObject);
    }

    /**
     * Records a tap on a share platform; the title, the description and both the original and
     * tracked links pass through unchanged, and only the type is replaced by its label.
     */
    public final void trackShareButtonClick(ShareType type, String appId, String miniGameId, ShareDrawerTriggerType triggerType, String sessionId, String startType, GameEnvType envType, String originalShareLink, String trackedShareLink, String title, String description, boolean isUsedInCommunity, String playTag) {
        ShareLog.INSTANCE.info("trackShareButtonClick type=" + type + ", appId=" + appId + ", miniGameId=" + miniGameId + ", triggerType=" + triggerType + ", sessionId=" + sessionId + ", startType=" + startType + ", envType=" + envType + ", originalShareLink=" + originalShareLink + ", trackedShareLink=" + trackedShareLink + ", title=" + title + ", description=" + description);
        ShareTrackerUtilsKt.doTrackShare(this.getSharePlatform(type), appId, miniGameId, triggerType, sessionId, startType, envType, originalShareLink, trackedShareLink, title, description, isUsedInCommunity, playTag);
    }

    /**
     * Takes the same arguments and follows the same flow as trackShareButtonClick but ends in the
     * success record, so the two share events carry matching fields.
     */
    public final void trackShareSuccess(ShareType type, String appId, String miniGameId, ShareDrawerTriggerType triggerType, String sessionId, String startType, GameEnvType envType, String originalShareLink, String trackedShareLink, String title, String description, boolean isUsedInCommunity, String playTag) {
        ShareLog.INSTANCE.info("trackShareSuccess type=" + type + ", appId=" + appId + ", miniGameId=" + miniGameId + ", triggerType=" + triggerType + ", sessionId=" + sessionId + ", startType=" + startType + ", envType=" + envType + ", originalShareLink=" + originalShareLink + ", trackedShareLink=" + trackedShareLink + ", title=" + title + ", description=" + description);
        ShareTrackerUtilsKt.doTrackShareSuccess(this.getSharePlatform(type), appId, miniGameId, triggerType, sessionId, startType, envType, originalShareLink, trackedShareLink, title, description, isUsedInCommunity, playTag);
    }

    /**
     * Tool-button exposure and click build identical payloads apart from the action, which is
     * "view" here and "click" below.
     */
    public final void trackToolButtonExposure(String buttonType, String appId, String miniGameId, ShareDrawerTriggerType triggerType, String sessionId, String startType, GameEnvType envType, boolean isUsedInCommunity, String playTag) {
        try {
            ShareLog.INSTANCE.info("trackToolButtonExposure buttonType=" + buttonType + ", appId=" + appId + ", miniGameId=" + miniGameId + ", triggerType=" + triggerType + ", sessionId=" + sessionId + ", startType=" + startType + ", envType=" + envType);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "view");
            jsonObject.put("booth", "tap_mini_app");
            jsonObject.put("object_type", "drawerItem");
            JSONObject extraJson = new JSONObject();
            ShareTrackerUtilsKt.addCommonFields(extraJson, appId, miniGameId, sessionId, startType, envType, isUsedInCommunity, playTag);
            // buttonType is passed through as item_type without checks, and the drawer type is
            // always "shareLink".
            extraJson.put("item_type", buttonType);
            extraJson.put("share_drawer_type", "shareLink");
            extraJson.put("share_drawer_view_type", ShareTrackerUtilsKt.getViewType(triggerType));
            jsonObject.put("extra", extraJson);
            ShareLog.INSTANCE.info("trackToolButtonExposure jsonObject=" + jsonObject);
            HostTrackerLogUtils.INSTANCE.sendLog(jsonObject);
        } catch (JSONException e) {
            // Same unchecked rethrow as in the message-layer tracker, which keeps the signature
            // free of a throws clause.
            throw sneakyThrow(e);
        }
    }

    public final void trackToolButtonClick(String buttonType, String appId, String miniGameId, ShareDrawerTriggerType triggerType, String sessionId, String startType, GameEnvType envType, boolean isUsedInCommunity, String playTag) {
        try {
            ShareLog.INSTANCE.info("trackToolButtonClick buttonType=" + buttonType + ", appId=" + appId + ", miniGameId=" + miniGameId + ", triggerType=" + triggerType + ", sessionId=" + sessionId + ", startType=" + startType + ", envType=" + envType);
            JSONObject jsonObject = new JSONObject();
            // Only this value differs from trackToolButtonExposure.
            jsonObject.put("action", "click");
            jsonObject.put("booth", "tap_mini_app");
            jsonObject.put("object_type", "drawerItem");
            JSONObject extraJson = new JSONObject();
            ShareTrackerUtilsKt.addCommonFields(extraJson, appId, miniGameId, sessionId, startType, envType, isUsedInCommunity, playTag);
            extraJson.put("item_type", buttonType);
            extraJson.put("share_drawer_type", "shareLink");
            extraJson.put("share_drawer_view_type", ShareTrackerUtilsKt.getViewType(triggerType));
            jsonObject.put("extra", extraJson);
            ShareLog.INSTANCE.info("trackToolButtonClick jsonObject=" + jsonObject);
            HostTrackerLogUtils.INSTANCE.sendLog(jsonObject);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets the caught JSONException escape as itself without a
        // declared throws clause; nothing is ever returned.
        throw (T) thrown;
    }
}
