package com.u3d.webglhost;

/**
 * Where the game script stands on the game thread.
 */
public enum ScriptState {
    NONE,
    GAME_SCRIPT_LOADING,
    GAME_SCRIPT_LOADED,
    GAME_SCRIPT_INITIALIZED
}
