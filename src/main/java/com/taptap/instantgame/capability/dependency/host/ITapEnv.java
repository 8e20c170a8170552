package com.taptap.instantgame.capability.dependency.host;

/**
 * Reports host environment values such as app id, language, version and display mode.
 */
public interface ITapEnv {
   String getHostAppId();

   String getLanguage();

   String getTapVersion();

   boolean isNightMode();

   boolean isOverseaLite();
}
