/*
 * Derives tracking values: the environment label for a running game or for its track params, and a
 * renamed game type string.
 */
package com.taptap.instantgame.capability.dependency.bean;

import com.taptap.instantgame.capability.dependency.page.IRunningGameInfo;

import kotlin.jvm.internal.Intrinsics;

public final class MiniGameTypeKt {

    public static final String getEnvValue(IRunningGameInfo gameInfo) {
        Intrinsics.checkNotNullParameter(gameInfo, "gameInfo");
        String inspectorTag = null;
        // isAutoTest returns an object Boolean, so comparing it with Boolean.TRUE treats null as
        // not auto test instead of failing on unboxing.
        if (Intrinsics.areEqual(gameInfo.isAutoTest(), Boolean.TRUE)) {
            inspectorTag = "test";
        } else if (gameInfo.isDebug()) {
            inspectorTag = "debug";
        } else if (gameInfo.isDevelop()) {
            inspectorTag = "develop";
        }

        // Checks run in priority order test, debug, develop. For example, auto test null with
        // debug and develop both true gives "debug", and all false gives "release".
        return inspectorTag == null ? "release" : inspectorTag;
    }

    /**
     * For tracking, "instant" becomes "taptap" and "game_tool" becomes "dradabex". Any other value,
     * including null, passes through unchanged.
     */
    public static final String mapTrackValue(String $this$mapTrackValue) {
        if (Intrinsics.areEqual($this$mapTrackValue, MiniGameType.INSTANT)) {
            return "taptap";
        }
        return Intrinsics.areEqual($this$mapTrackValue, MiniGameType.GAME_TOOL) ? "dradabex" : $this$mapTrackValue;
    }

    public static final String getEnvValue(GameInfoTrackParams gameTrackParams) {
        Intrinsics.checkNotNullParameter(gameTrackParams, "gameTrackParams");
        // Same order and labels as the IRunningGameInfo overload; keep the two in step so both
        // inputs report the same environment.
        if (Intrinsics.areEqual(gameTrackParams.isAutoTest(), Boolean.TRUE)) {
            return "test";
        }
        if (gameTrackParams.isDebug()) {
            return "debug";
        }
        if (gameTrackParams.isDevelop()) {
            return "develop";
        }
        return "release";
    }
}
