package com.taptap.instantgame.capability.dependency.onlinebattle;

import unnamed.NoArgFunction;

public interface IOnlineBattleControllerCreator {

    IOnlineBattleController createOnlineBattleController(NoArgFunction getGameInfo);
}
