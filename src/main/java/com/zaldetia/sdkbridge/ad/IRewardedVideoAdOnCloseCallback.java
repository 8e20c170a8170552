/*
 * Turns a close event's raw result into a RewardedVideoAdManager.OnCloseResult and passes it to
 * the subclass's onClose. onResult reads isEnded and an optional extra string from the JSON object
 * in the first argument. Any parse failure is printed and swallowed, and the defaults (not ended,
 * no extra) are delivered instead.
 */
package com.zaldetia.sdkbridge.ad;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.zaldetia.sdkbridge.IHandleResult;
import com.zaldetia.sdkbridge.ResultObject;

public abstract class IRewardedVideoAdOnCloseCallback implements IHandleResult {
    private static final String CLOSE_RESULT_EXTRA = "extra";
    private static final String CLOSE_RESULT_IS_ENDED = "isEnded";
    public static final Companion Companion = new Companion();

    @Override
    public void onResult(ResultObject result) {
        boolean isEnded = false;
        String extra = null;
        try {
            JsonArray argsArray = result.getArgsArray();
            // An empty args array makes get(0) throw; the catch below absorbs it and the defaults
            // stay in place.
            JsonElement argsElement = argsArray != null ? argsArray.get(0) : null;
            JsonObject args = argsElement != null ? argsElement.getAsJsonObject() : null;
            if (args != null) {
                JsonElement ele = args.get(CLOSE_RESULT_IS_ENDED);
                isEnded = ele != null ? ele.getAsBoolean() : isEnded;
            }
            if (args != null) {
                JsonElement ele = args.get(CLOSE_RESULT_EXTRA);
                // A JSON null for extra becomes Java null instead of being read as a string.
                ele = ele instanceof JsonNull ? null : ele;
                extra = ele != null ? ele.getAsString() : extra;
            }
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }

        // Built after the try, so a failed parse still reports a close. For example, args
        // [{"isEnded":true}] gives isEnded true and extra null.
        RewardedVideoAdManager.OnCloseResult closeResult = new RewardedVideoAdManager.OnCloseResult(isEnded);
        closeResult.setExtra(extra);

        onClose(closeResult);
    }

    public abstract void onClose(RewardedVideoAdManager.OnCloseResult result);

    public static final class Companion {
        private Companion() {
        }
    }
}
