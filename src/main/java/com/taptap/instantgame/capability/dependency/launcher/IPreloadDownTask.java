/*
 * Pre-download task that starts on demand and notifies listeners, which are removed by tag.
 */
package com.taptap.instantgame.capability.dependency.launcher;

public interface IPreloadDownTask {
   void addListener(PreDownloadListener listener);

   void removeListener(String listenerTag);

   void start();
}
