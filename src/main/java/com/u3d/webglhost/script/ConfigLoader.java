/*
 * Abstract base for strategies that produce a GameConfig from a GameInfo.
 */
package com.u3d.webglhost.script;

public abstract class ConfigLoader {
    public GameInfo gameInfo = null;

    public abstract GameConfig loadConfig(GameInfo gameInfo);
}
