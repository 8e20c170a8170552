package com.u3d.webglhost.script;

import com.u3d.webglhost.runtime.DomainWhitelistCollection;
import com.u3d.webglhost.runtime.MiniGameLaunchOption;

/**
 * What the host knows of the running game: where it comes from, where its files are, and the
 * options TJGameHandle.start gave it. The host fills it in setup.
 */
public class GameInfo {
    public String appId;
    public String appVersion;
    public String versionId;
    public String gameUrl;
    public String gameType;
    /** The package's download address, for http and https games. */
    public String mainPKGNetPath;
    /** Where the unpacked package lies. */
    public String gameCodePath;
    /** The game's configuration file inside the package. */
    public String configJson = "game.json";
    public String entryJs = "game.js";
    public String manifestJsonString;
    public String versionCode;
    public String userDataPath;
    public String userTempPath;
    public String logDirPath;
    public int apiVersion = 100;
    public String coverviewPath;
    public MiniGameLaunchOption launchOption;
    public boolean enableV8Cache;
    public boolean enableGameScriptCache;
    public boolean enableDomainWhiteList;
    public DomainWhitelistCollection domainWhitelists;
}
