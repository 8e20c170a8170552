package com.u3d.webglhost.script;

/**
 * Loads a quick game: its configuration is manifest.json and its entry main.js.
 */
public class QuickGameConfigLoader extends DefaultConfigLoader {
    public QuickGameConfigLoader() {
        super("manifest.json", "main.js");
    }
}
