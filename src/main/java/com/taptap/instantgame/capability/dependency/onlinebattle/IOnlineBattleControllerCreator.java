package com.taptap.instantgame.capability.dependency.onlinebattle;

import kotlin.jvm.functions.Function0;

public interface IOnlineBattleControllerCreator {

    IOnlineBattleController createOnlineBattleController(Function0 getGameInfo);
}
