package com.taptap.instantgame.capability.openapis;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.taptap.instantgame.capability.openapis.achievement.TapAchievementCallback;
import com.taptap.instantgame.capability.openapis.achievement.TapTapAchievementResult;
import com.taptap.instantgame.capability.openapis.achievement.TapTapAchievementType;
import com.taptap.instantgame.capability.openapis.achievement.internal.TapAchievementInternal;
import com.taptap.instantgame.net.log.TapLogger;

import java.lang.ref.WeakReference;

import unnamed.CallbackDispatcher2;
import unnamed.CrossResult;
import unnamed.CrossResultCompanion;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Result.Failure;
import unnamed.GameHost;
import kotlin.jvm.internal.Intrinsics;
import unnamed.JsonArrayBuilder;
import unnamed.JsBoundObject;
import unnamed.JsonBuilder;
import unnamed.JsonConverter;
import kotlin.NoWhenBranchMatchedException;
import unnamed.RequestPayload;
import kotlin.ResultKt;

/**
 * Passes game-side cross-method calls to TapAchievementInternal. Every operation silently does
 * nothing until onInitCrossObject has created that instance.
 */
public final class TapAchievement extends JsBoundObject {
    public static final Companion Companion = new Companion(null);
    private static final String TAG = "TapAchievement";
    private TapAchievementInternal achievementInternal;

    /**
     * Needs an object with a string "achievementId" and an integer "steps". If data is null or not
     * an object, or either field is missing or fails to convert, nothing is sent and no error is
     * reported.
     */
    private final void doIncrementAchievement(JsonElement data) {
        TapLogger.logi(TapAchievement.TAG, "doIncrementAchievement");
        if (data != null) {
            boolean isObject = data instanceof JsonObject;
            Object stepsResult = null;
            Object achievementIdResult;
            if (isObject) {
                try {
                    JsonElement idElement = ((JsonObject) data).get("achievementId");
                    achievementIdResult = JsonConverter.INSTANCE.fromJson(idElement, String.class);
                } catch (Throwable e) {
                    achievementIdResult = ResultKt.createFailure(e);
                }
                // A Failure marker means the conversion threw. It is treated as a missing id
                // rather than cast to String.
                if (achievementIdResult instanceof Failure) {
                    achievementIdResult = null;
                }
            } else {
                achievementIdResult = null;
            }
            String achievementId = (String) achievementIdResult;
            if (achievementId != null) {
                if (isObject) {
                    Object parsedSteps;
                    try {
                        JsonElement stepsElement = ((JsonObject) data).get("steps");
                        parsedSteps = JsonConverter.INSTANCE.fromJson(stepsElement, Integer.class);
                    } catch (Throwable e) {
                        parsedSteps = ResultKt.createFailure(e);
                    }
                    // Same as the id: a failed conversion leaves steps null, which ends the call.
                    if (!(parsedSteps instanceof Failure)) {
                        stepsResult = parsedSteps;
                    }
                }
                Integer steps = (Integer) stepsResult;
                // The step count is passed on as parsed; zero or negative values are not checked
                // here.
                if (steps != null) {
                    int steps1 = steps;
                    TapAchievementInternal tapAchievementInternal = achievementInternal;
                    if (tapAchievementInternal != null) {
                        tapAchievementInternal.incrementSteps(achievementId, steps1);
                        return;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Callbacks are registered even when handler is null; their payloads are then built and
     * dropped.
     */
    private final void doRegisterListener(final CallbackDispatcher2 handler) {
        TapLogger.logi(TapAchievement.TAG, "doRegisterListener");
        TapAchievementInternal tapAchievementInternal = achievementInternal;
        if (tapAchievementInternal != null) {
            tapAchievementInternal.registerAchievementCallback(new TapAchievementCallback() {
                @Override
                public void onAchievementFailure(String achievementId, int errorCode, String errorMessage) {
                    Intrinsics.checkNotNullParameter(achievementId, "achievementId");
                    Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
                    // The failure payload is positional: [achievementId, errorCode, errorMessage].
                    // The game side reads it by index, so this order must stay.
                    JsonArrayBuilder builder = new JsonArrayBuilder();
                    builder.addStringValue(achievementId);
                    Integer errorCodeValue = errorCode;
                    // The error code goes in as a JSON number, not a string.
                    builder.array.add(new JsonPrimitive(errorCodeValue));
                    builder.addStringValue(errorMessage);
                    CallbackDispatcher2 callbackDispatcher = handler;
                    if (callbackDispatcher != null) {
                        callbackDispatcher.invokeCallbackWithData("0.onAchievementFailure", builder);
                    }
                }

                @Override
                public void onAchievementSuccess(int code, TapTapAchievementResult achievementResult) {
                    // Achievement type is sent as 0 for NORMAL and 1 for PLATINUM. Any other enum
                    // value throws.
                    int type = 0;
                    JsonBuilder builder = new JsonBuilder(0);
                    // When the result is null, the payload is [code, {}] with an empty object.
                    if (achievementResult != null) {
                        builder.putString("achievementId", achievementResult.getAchievementId());
                        builder.putString("achievementName", achievementResult.getAchievementName());
                        TapTapAchievementType achievementType = achievementResult.getAchievementType();
                        switch (achievementType) {
                            case PLATINUM:
                                type = 1;
                                break;
                            case NORMAL:
                                break;
                            default:
                                throw new NoWhenBranchMatchedException();
                        }
                        builder.putNumber(type, "achievementType");
                        builder.putNumber(achievementResult.getCurrentSteps(), "currentStep");
                    }
                    // The success payload is [code, object], again read by position.
                    JsonArrayBuilder builder2 = new JsonArrayBuilder();
                    Integer codeValue = code;
                    builder2.array.add(new JsonPrimitive(codeValue));
                    builder2.addElement(builder);
                    CallbackDispatcher2 callbackDispatcher = handler;
                    if (callbackDispatcher != null) {
                        callbackDispatcher.invokeCallbackWithData("0.onAchievementSuccess", builder2);
                    }
                }
            });
        }
    }

    /**
     * Same parsing rules as incrementAchievement: without a usable string "achievementId", nothing
     * happens.
     */
    private final void doUnlockAchievement(JsonElement data) {
        TapLogger.logi(TapAchievement.TAG, "doUnlockAchievement");
        if (data != null) {
            Object achievementIdResult = null;
            if (data instanceof JsonObject) {
                Object parsedId;
                try {
                    JsonElement idElement = ((JsonObject) data).get("achievementId");
                    parsedId = JsonConverter.INSTANCE.fromJson(idElement, String.class);
                } catch (Throwable e) {
                    parsedId = ResultKt.createFailure(e);
                }
                if (!(parsedId instanceof Failure)) {
                    achievementIdResult = parsedId;
                }
            }
            String achievementId = (String) achievementIdResult;
            if (achievementId != null) {
                TapAchievementInternal tapAchievementInternal = achievementInternal;
                if (tapAchievementInternal != null) {
                    tapAchievementInternal.unlockAchievement(achievementId);
                }
            }
        }
    }

    private final void doUnregisterListener() {
        TapLogger.logi(TapAchievement.TAG, "doUnregisterListener");
        TapAchievementInternal tapAchievementInternal = achievementInternal;
        if (tapAchievementInternal != null) {
            tapAchievementInternal.unregisterAllAchievementCallback();
        }
    }

    /**
     * Always returns unhandled, even for known methods; outcomes reach the game only through the
     * registered callbacks. Unknown method names are ignored.
     */
    @Override
    public CrossResult onCrossMethod(RequestPayload param) {
        Intrinsics.checkNotNullParameter(param, "param");
        switch (param.method) {
            // toastEnable defaults to true when the element is null, not an object, lacks the
            // field, or the field is not a boolean.
            case "#SETDATA":
                JsonElement element = param.getElement();
                Boolean toastEnable = null;
                Object toastEnableResult = null;
                if (element != null) {
                    if (element instanceof JsonObject) {
                        Object parsedToastEnable;
                        try {
                            JsonElement toastEnableElement = ((JsonObject) element).get("toastEnable");
                            parsedToastEnable = JsonConverter.INSTANCE.fromJson(toastEnableElement, Boolean.class);
                        } catch (Throwable e) {
                            parsedToastEnable = ResultKt.createFailure(e);
                        }
                        if (!(parsedToastEnable instanceof Failure)) {
                            toastEnableResult = parsedToastEnable;
                        }
                    }
                    toastEnable = (Boolean) toastEnableResult;
                    // Keeps toastEnableResult equal to toastEnable, so the null check below guards
                    // the unboxing.
                    toastEnableResult = toastEnable;
                }
                TapAchievementInternal tapAchievementInternal = achievementInternal;
                if (tapAchievementInternal != null) {
                    tapAchievementInternal.setToastEnable(toastEnableResult != null ? toastEnable.booleanValue() : true);
                    break;
                }
                break;
            case "incrementAchievement":
                doIncrementAchievement(param.getElement());
                break;
            case "registerListener":
                doRegisterListener(param.parsedResult);
                break;
            case "showAchievements":
                TapAchievementInternal tapAchievementInternal2 = achievementInternal;
                if (tapAchievementInternal2 != null) {
                    tapAchievementInternal2.showAchievements();
                    break;
                }
                break;
            case "unlockAchievement":
                doUnlockAchievement(param.getElement());
                break;
            case "unregisterListener":
                doUnregisterListener();
                break;
        }
        return CrossResultCompanion.unhandled;
    }

    /**
     * getPage() is only read after super.onInitCrossObject has run. Missing app ids become empty
     * strings, so the internal instance never gets null ids. The activity is held weakly, so this
     * object does not keep it alive.
     */
    @Override
    public void onInitCrossObject(GameHost page) {
        Intrinsics.checkNotNullParameter(page, "page");
        TapLogger.logi(TapAchievement.TAG, "onInitCrossObject");
        super.onInitCrossObject(page);
        Activity activity = getPage().getActivity();
        String appId = getPage().getNavigation().getAppId();
        if (appId == null) {
            appId = "";
        }
        String tapAppId = getPage().getNavigation().getTapAppId();
        if (tapAppId == null) {
            tapAppId = "";
        }
        achievementInternal = new TapAchievementInternal(new WeakReference(activity), appId, tapAppId);
    }

    @Override
    public void onPageDestroy() {
        TapAchievementInternal tapAchievementInternal = achievementInternal;
        if (tapAchievementInternal != null) {
            tapAchievementInternal.onDestroy();
        }
    }

    @Override
    public void reset() {
        TapAchievementInternal tapAchievementInternal = achievementInternal;
        if (tapAchievementInternal != null) {
            tapAchievementInternal.reset();
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
