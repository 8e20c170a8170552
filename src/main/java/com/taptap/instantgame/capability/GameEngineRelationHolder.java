/*
 * Keeps the host's IInstantGameRelationUi in a static field reachable through INSTANCE.
 * getRelationUi returns null until init has run, and each later init call replaces the stored
 * object.
 */
package com.taptap.instantgame.capability;

import com.taptap.instantgame.capability.interf.IInstantGameRelationUi;

public final class GameEngineRelationHolder {
    private static IInstantGameRelationUi relationUiInstance;
    public static final GameEngineRelationHolder INSTANCE = new GameEngineRelationHolder();

    private GameEngineRelationHolder() {
    }

    public final IInstantGameRelationUi getRelationUi() {
        return relationUiInstance;
    }

    public final void init(IInstantGameRelationUi iInstantGameRelationUi) {
        relationUiInstance = iInstantGameRelationUi;
    }
}
