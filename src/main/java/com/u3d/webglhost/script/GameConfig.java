/*
 * Holds a game's configuration as read by Gson from JSON, with field names matching the JSON keys.
 * Getters resolve alternatives: deviceOrientation wins over orientation, and "subPackages" wins
 * over "subpackages". Plugins are checked for contexts of type "isolatedContext". The raw workers
 * element is turned back into a JSON string on request. Setters let loaders build a config by hand
 * instead of parsing one.
 */
package com.u3d.webglhost.script;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.internal.Streams;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GameConfig {

    /**
     * Context type that marks a plugin as needing an isolated context.
     */
    public static final String ISOLATE_CONTEXT = "isolatedContext";

    private String companyName;
    private String deviceOrientation;
    private String[] es6ModuleDirs;
    private NetworkTimeout networkTimeout;
    private String orientation;
    private Map<String, Plugin> plugins;
    private String productName;
    private String productVersion;
    private boolean showStatusBar;
    private List<SubPackage> subPackages;
    // Lowercase key, used only when "subPackages" is absent.
    private List<SubPackage> subpackages;
    /**
     * Used when the JSON has no "subpackagesPath" key, since Gson leaves absent fields at the
     * values set by the no-argument constructor.
     */
    private String subpackagesPath = "subpkg";
    private String versionCode;
    /**
     * Kept as a raw JSON tree so any shape is accepted; getWorkersJson turns it back into text.
     */
    private JsonElement workers;

    public static class Context {
        public String type;
    }

    public static class NetworkTimeout {
        public long connectSocket;
        public long downloadFile;
        public long request;
        public long uploadFile;
    }

    public static class Plugin {
        public List<Context> contexts;
        public String provider;
        public String version;

        /**
         * True when any listed context has type "isolatedContext". Null contexts, or a context
         * whose type is null, count as no match.
         */
        public boolean hasIsolatedContext() {
            if (contexts == null) {
                return false;
            }
            for (Context context : contexts) {
                if (ISOLATE_CONTEXT.equals(context.type)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static class SubPackage {
        public boolean independent;
        public String name;
        public String root;
    }

    public String getCompanyName() {
        return companyName;
    }

    /**
     * Example: {"orientation":"landscape"} alone gives "landscape"; adding
     * "deviceOrientation":"portrait" gives "portrait".
     */
    public String getEffectiveOrientation() {
        return deviceOrientation == null ? orientation : deviceOrientation;
    }

    public String[] getEs6ModuleDirs() {
        return es6ModuleDirs;
    }

    public NetworkTimeout getNetworkTimeout() {
        return networkTimeout;
    }

    /**
     * Returns null, not an empty list, when there are no plugins. Otherwise it returns the map
     * keys of plugins with an isolated context, which may be an empty list.
     */
    public List<String> getIsolatedContextPlugins() {
        if (plugins == null || plugins.size() == 0) {
            return null;
        }
        List<String> isolatedContextPlugins = new ArrayList();
        for (Map.Entry<String, Plugin> entry : plugins.entrySet()) {
            String key = entry.getKey();
            Plugin value = entry.getValue();
            if (value.hasIsolatedContext()) {
                isolatedContextPlugins.add(key);
            }
        }
        return isolatedContextPlugins;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductVersion() {
        return productVersion;
    }

    /**
     * Example: JSON with only "subpackages" returns that list; with both keys, the "subPackages"
     * list is used.
     */
    public List<SubPackage> getSubPackages() {
        return this.subPackages == null ? this.subpackages : this.subPackages;
    }

    public String getSubpackagesPath() {
        return this.subpackagesPath;
    }

    public String getVersionCode() {
        return this.versionCode;
    }

    /**
     * Returns "" when no workers key was present. Otherwise it writes the element through a Gson
     * JsonWriter into a StringWriter and rethrows any IOException unchecked as JsonIOException.
     */
    public String getWorkersJson() {
        if (this.workers == null) {
            return "";
        }
        Gson gson = new Gson();
        JsonElement jsonElement = this.workers;
        StringWriter stringWriter = new StringWriter();
        try {
            gson.toJson(jsonElement, gson.newJsonWriter(Streams.writerForAppendable(stringWriter)));
            return stringWriter.toString();
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }

    public boolean isShowStatusBar() {
        return showStatusBar;
    }

    /**
     * Stores the number as its decimal string, e.g. 12 becomes "12", the same form the String
     * overload keeps.
     */
    public void setVersionCode(int versionCode) {
        this.versionCode = String.valueOf(versionCode);
    }

    public void setDeviceOrientation(String deviceOrientation) {
        this.deviceOrientation = deviceOrientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setSubpackagesPath(String subpackagesPath) {
        this.subpackagesPath = subpackagesPath;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setEs6ModuleDirs(String[] es6ModuleDirs) {
        this.es6ModuleDirs = es6ModuleDirs;
    }

    public void setShowStatusBar(boolean showStatusBar) {
        this.showStatusBar = showStatusBar;
    }

    public void setNetworkTimeout(NetworkTimeout networkTimeout) {
        this.networkTimeout = networkTimeout;
    }

    public void setSubPackages(List<SubPackage> subPackages) {
        this.subPackages = subPackages;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }
}
