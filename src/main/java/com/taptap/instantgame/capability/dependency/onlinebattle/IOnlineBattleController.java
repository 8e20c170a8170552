package com.taptap.instantgame.capability.dependency.onlinebattle;

public interface IOnlineBattleController {

    void onPause();

    void onResume();

    void onRestartGame();

    void onDestroy();
}
