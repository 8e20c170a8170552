/*
 * Callbacks for the outcome of starting a game: restart, success, and failure with an int code and
 * reason text.
 */
package com.taptap.instantgame.capability.dependency.page;

public interface IGameStartListener {

    void onRestartGame();

    void onStartGameSuccess();

    void onStartGameFailed(int code, String reason);

    /**
     * Empty defaults; a failure's code and reason are discarded.
     */
    final class DefaultImpls {

        public static void onRestartGame(IGameStartListener gameStartListener) {
        }

        public static void onStartGameSuccess(IGameStartListener gameStartListener) {
        }

        public static void onStartGameFailed(IGameStartListener gameStartListener, int code, String reason) {
        }
    }
}
