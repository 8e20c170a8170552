/*
 * Declares a single result callback whose type parameter is bounded by OnlineBattleCallbackResult.
 */
package com.taptap.instantgame.capability.openapis.onlinebattle.eventdispatcher;

public interface IOnlineBattleApiCallback<T extends OnlineBattleCallbackResult> {

    /** API result callback */
    public void onResult(T result);
}
