/*
 * Exposes achievement operations through a native bridge registered as "TapAchievement": each
 * public method passes a method name to the inherited call, together with a request object or
 * callback where the operation needs arguments. The constructor hands the object manager and
 * bridge to BaseCrossBridge, then passes the toast flag to init. IncrementAchievementRequest and
 * UnlockAchievementRequest carry those arguments and return their own class from getJsonClass to
 * satisfy IJsonObject.
 */
package com.zaldetia.sdkbridge.achievement;

import com.zaldetia.sdkbridge.base.BaseCrossBridge;
import com.zaldetia.sdkbridge.base.IJsonObject;

import unnamed.ObjectManager;
import unnamed.NativeBridgeCrossObject;
import kotlin.jvm.internal.Intrinsics;

public final class AchievementManager extends BaseCrossBridge {
    public AchievementManager(ObjectManager crossObjectMgr,NativeBridgeCrossObject nativeBridge, boolean toastEnable) {
        super(crossObjectMgr, nativeBridge, "TapAchievement");
        Intrinsics.checkNotNullParameter(crossObjectMgr ,"crossObjectMgr");
        Intrinsics.checkNotNullParameter(nativeBridge ,"nativeBridge");
        // Runs only after the base bridge has been built by the super call, so init works on a
        // constructed bridge.
        this.init(toastEnable);
    }

    public final void incrementAchievement(String achId, long step) {
        // The id is not checked here, so a null achId travels inside the request as is.
        this.call("incrementAchievement", new IncrementAchievementRequest(achId, step));
    }


    public final void registerListener(IAchievementCallback callback) {
        // The callback object itself is passed, unlike increment and unlock, which wrap their
        // arguments in a request object.
        this.call("registerListener", callback);
    }

    public final void showAchievements() {
        // No arguments, so only the method name is sent.
        this.call("showAchievements");
    }

    public final void unlockAchievement(String achId) {
        // Wraps the id in the same way as incrementAchievement, but without a step count.
        this.call("unlockAchievement", new UnlockAchievementRequest(achId));
    }

    public final void unregisterListener(IAchievementCallback callback) {
        // Passes the callback object directly, in the same way as registerListener.
        this.call("unregisterListener", callback);
    }


    public static final class AchievementConstructorRequest {
        private boolean toastEnable;

        public AchievementConstructorRequest(boolean toastEnable) {
            super();
            this.toastEnable = toastEnable;
        }

        public final boolean getToastEnable() {
            return this.toastEnable;
        }

        public final void setToastEnable(boolean toastEnable) {
            this.toastEnable = toastEnable;
        }
    }

    /**
     * Arguments of incrementAchievement: the achievement id and how many steps to add.
     */
    public static final class IncrementAchievementRequest implements IJsonObject {
        private String achievementId;
        private long steps;

        public IncrementAchievementRequest(String achievementId, long steps) {
            super();
            this.achievementId = achievementId;
            this.steps = steps;
        }

        public final String getAchievementId() {
            return this.achievementId;
        }

        public final long getSteps() {
            return this.steps;
        }

        public final void setAchievementId(String achievementId) {
            this.achievementId = achievementId;
        }

        public final void setSteps(long steps) {
            this.steps = steps;
        }

        @Override
        public Class<?> getJsonClass() {
            return IncrementAchievementRequest.class;
        }
    }

    /**
     * Argument of unlockAchievement: only the achievement id.
     */
    public static final class UnlockAchievementRequest implements IJsonObject {
        private String achievementId;

        public UnlockAchievementRequest(String achievementId) {
            super();
            this.achievementId = achievementId;
        }

        public final String getAchievementId() {
            return this.achievementId;
        }

        public final void setAchievementId(String achievementId) {
            this.achievementId = achievementId;
        }

        @Override
        public Class<?> getJsonClass() {
            return UnlockAchievementRequest.class;
        }
    }
}
