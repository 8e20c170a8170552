/*
 * Holds a factory for online battle controllers, set through init, and builds controllers through
 * it on request.
 */
package com.taptap.instantgame.capability.dependency.utils;

import com.taptap.instantgame.capability.dependency.onlinebattle.IOnlineBattleController;
import com.taptap.instantgame.capability.dependency.onlinebattle.IOnlineBattleControllerCreator;

import kotlin.jvm.functions.Function0;

public final class OnlineBattleUtil {
    public static final OnlineBattleUtil INSTANCE = new OnlineBattleUtil();
    private static IOnlineBattleControllerCreator onlineBattleControllerCreator = null;

    private OnlineBattleUtil() {
    }


    public final void init(IOnlineBattleControllerCreator creator) {
        onlineBattleControllerCreator = creator;
    }

    /**
     * Returns null before init. getGameInfo is passed on unevaluated, so the creator decides when
     * and whether to call it.
     */
    public final IOnlineBattleController createOnlineBattleController(Function0 getGameInfo) {
        if (onlineBattleControllerCreator != null) {
            return onlineBattleControllerCreator.createOnlineBattleController(getGameInfo);
        } else {
            return null;
        }
    }
}
