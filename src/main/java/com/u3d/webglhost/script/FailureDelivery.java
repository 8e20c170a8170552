package com.u3d.webglhost.script;

/**
 * Loads a WeChat-style mini game (game type "weixinminigame"): game.json and game.js.
 */
public class FailureDelivery extends DefaultConfigLoader {
    public FailureDelivery() {
        super("game.json", "game.js");
    }
}
