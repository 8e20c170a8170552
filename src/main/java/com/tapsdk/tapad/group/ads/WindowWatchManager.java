package com.tapsdk.tapad.group.ads;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tapsdk.tapad.internal.AppContextHolder;
import com.tapsdk.tapad.internal.ionia.ModuleConfig;
import com.tapsdk.tapad.internal.ionia.IoniaManager;

import unnamed.LoadErrorTask;
import unnamed.TaskDispatchRunnable;

/**
 * Holds at most one ActivityWindowWatcher for the process. Both scheduling methods run their task
 * inline on the main thread and otherwise post it to mainHandler.
 */
public final class WindowWatchManager
{
  public static final WindowWatchManager INSTANCE = new WindowWatchManager();
  public ActivityWindowWatcher current;
  public final Handler mainHandler = new Handler(Looper.getMainLooper());
  
  /**
   * Does nothing when the session has no track id or no scene name.
   */
  public final void scheduleAdOverlay(AdSessionBase paramAdSessionBase)
  {
    String trackId = paramAdSessionBase.getTrackId();
    String sceneName = paramAdSessionBase.getSceneName();
    if ((TextUtils.isEmpty(trackId)) || (TextUtils.isEmpty(sceneName))) {
      return;
    }
    LoadErrorTask localTask = new LoadErrorTask(this, paramAdSessionBase, trackId, sceneName, 17);
    if (Looper.myLooper() == Looper.getMainLooper())
    {
      localTask.run();
      return;
    }
    this.mainHandler.post(localTask);
  }
  
  public final void runOnMainThread(AdSessionBase paramAdSessionBase)
  {
    TaskDispatchRunnable localTask = new TaskDispatchRunnable(28, this, paramAdSessionBase);
    if (Looper.myLooper() == Looper.getMainLooper())
    {
      localTask.run();
      return;
    }
    this.mainHandler.post(localTask);
  }
  
  /**
   * Stops the watcher only for this exact ad instance. A watcher for another ad keeps running.
   */
  public final void stopWatching(AdData paramAdData)
  {
    ActivityWindowWatcher localActivityWindowWatcher = this.current;
    if ((localActivityWindowWatcher != null) && (localActivityWindowWatcher.ad == paramAdData))
    {
      this.current = null;
      localActivityWindowWatcher.release();
    }
  }
  
  public final void startWatching(AdData ad, String sceneId, String sceneName)
  {
    IoniaManager localIoniaManager = IoniaManager.INSTANCE;
    // Watching needs privacy granted, an active signal, a config with the module, its provider
    // touch hook and sensor window switched on, and bit 0x80000 set in the current signal mask.
    if ((!localIoniaManager.privacyGranted) || (!localIoniaManager.isSignalActive())) {
      return;
    }
    ModuleConfig localConfig = localIoniaManager.moduleConfig;
    if ((localConfig != null) && (localConfig.enabled) && ((0x80000L & localIoniaManager.currentSignalMask()) != 0L) && (localConfig.touchEnabled) && (localConfig.sensorWindowEnabled))
    {
      ActivityWindowWatcher localCurrent = this.current;
      if (localCurrent != null)
      {
        // The same ad is already watched, so the running watcher and its 15-minute timeout are
        // kept.
        if (localCurrent.ad == ad) {
          return;
        }
        // A different ad replaces the old watcher, which is released first so its hooks are
        // undone.
        this.current = null;
        localCurrent.release();
      }
      Context localContext = AppContextHolder.INSTANCE;
      // Registration needs an Application context. With any other context nothing is watched.
      if ((localContext instanceof Application))
      {
        this.current = new ActivityWindowWatcher(this, (Application)localContext, ad, sceneId, sceneName);
        if (!this.current.register()) {
          // Cleared so a watcher that failed to register is never left as current.
          this.current = null;
        }
      }
    }
  }
}
