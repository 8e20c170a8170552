/*
 * Concatenates JavaScript modules into one script. It writes an opening wrapper, then each module
 * as a define(name, function(require, module, exports)) block. A footer follows that by default
 * requires GameGlobal.entryJs and closes the wrapper.
 */
package com.u3d.webglhost.script;

public class ScriptBuilder {

    public static class ScriptModule {
        public String name;
        public String source;
    }

    /**
     * Never reset, so a second buildScript call on one instance also returns the earlier output.
     */
    public StringBuilder script = new StringBuilder();

    /**
     * A non-null entryScript replaces the opening wrapper, and any custom footer must close what
     * the header opened. useLegacyStyle adds a navigator parameter and starts each module body
     * with "tj = null;".
     */
    public String buildScript(ScriptModule[] modules, String footer, boolean useLegacyStyle, String entryScript) {
        if (entryScript != null) {
            script.append(entryScript);
        } else if (useLegacyStyle) {
            script.append("(function(entry, navigator) {");
        } else {
            script.append("(function(entry) {");
        }

        for (ScriptModule module : modules) {
            appendModule(module, useLegacyStyle);
        }

        String scriptFooter = footer;
        if (scriptFooter == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("require(entry);");
            sb.append('\n');
            sb.append("})(GameGlobal.entryJs);");
            scriptFooter = sb.toString();
        }
        script.append(scriptFooter);
        return script.toString();
    }

    private void appendModule(ScriptModule module, boolean useLegacyStyle) {
        script.append(new StringBuilder().append("define(\"").append(module.name).append("\", function (require, module, exports) {").append(useLegacyStyle ? "tj = null;" : "").append("\n").append(module.source).append("\n});\n").toString());
    }

}
