package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.Window;

import com.tapsdk.tapad.internal.platform.PlatformFacade;
import com.tapsdk.tapad.internal.utils.ActivityUtils;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

import unnamed.CallbackTask2;

/**
 * Lifecycle observer tied to one ad. While registered it wraps the Window.Callback of each resumed
 * activity except the one current at construction, and it undoes every wrap on release.
 */
public final class ActivityWindowWatcher
  implements Application.ActivityLifecycleCallbacks
{
  public final AdData ad;
  public boolean areCallbacksCleared;
  public final ArrayList<WindowCallbackHook> callbacks;
  public final Activity launchActivity;
  public final WindowWatchManager owner;
  public final Runnable timeoutTask;
  public final Application application;
  public final String sceneId;
  public final String sceneName;
  
  public ActivityWindowWatcher(WindowWatchManager paramWindowWatchManager, Application paramApplication, AdData ad, String sceneId, String sceneName)
  {
    this.owner = paramWindowWatchManager;
    this.callbacks = new ArrayList<>(2);
    this.timeoutTask = new CallbackTask2(this, 1);
    this.application = paramApplication;
    this.ad = ad;
    this.sceneId = sceneId;
    this.sceneName = sceneName;
    // Captured once at construction, so this activity is never hooked even when it resumes again.
    this.launchActivity = PlatformFacade.currentActivity();
  }
  
  /**
   * Clears the manager's current slot only when it still points at this watcher. Either way this
   * watcher is released, and a second release does nothing.
   */
  public final void detachFromManager()
  {
    WindowWatchManager localWindowWatchManager = this.owner;
    ActivityWindowWatcher localCurrent = localWindowWatchManager.current;
    if (localCurrent == this)
    {
      localWindowWatchManager.current = null;
      if (localCurrent != null) {
        localCurrent.release();
      }
    }
    else
    {
      release();
    }
  }
  
  /**
   * Returns false, with nothing scheduled, when the lifecycle callbacks cannot be registered.
   */
  public final boolean register()
  {
    try
    {
      this.application.registerActivityLifecycleCallbacks(this);
    }
    catch (Throwable localThrowable)
    {
      localThrowable.getMessage();
      return false;
    }
    // 900000 ms is 15 minutes, after which the timeout task runs.
    this.owner.mainHandler.postDelayed(this.timeoutTask, 900000L);
    // The foreground activity was resumed before registration, so it is hooked here rather than on
    // a later onActivityResumed.
    Activity localActivity = PlatformFacade.currentActivity();
    if (localActivity != null) {
      attachToActivity(localActivity);
    }
    return true;
  }
  
  /**
   * The flag is set before any work, so later calls return at once.
   */
  public final void release()
  {
    if (this.areCallbacksCleared) {
      return;
    }
    this.areCallbacksCleared = true;
    this.owner.mainHandler.removeCallbacks(this.timeoutTask);
    try
    {
      this.application.unregisterActivityLifecycleCallbacks(this);
    }
    catch (Throwable localThrowable) {}
    // Hooks are restored in the reverse of the order they were added, then the list is emptied.
    int i = this.callbacks.size() - 1;
    while (i >= 0)
    {
      this.callbacks.get(i).restore();
      i -= 1;
    }
    this.callbacks.clear();
  }
  
  @Override
  public final void onActivityCreated(Activity paramActivity, Bundle paramBundle) {}
  
  /**
   * Restores the destroyed activity's original callback and drops its hook, so the list keeps no
   * reference to the activity.
   */
  @Override
  public final void onActivityDestroyed(Activity paramActivity)
  {
    ArrayList<WindowCallbackHook> localList = this.callbacks;
    int j = localList.size();
    WindowCallbackHook localHook = null;
    for (int i = 0; i < j; i++)
    {
      WindowCallbackHook localCandidate = localList.get(i);
      if (localCandidate.activity == paramActivity)
      {
        localHook = localCandidate;
        break;
      }
    }
    if (localHook != null)
    {
      localHook.restore();
      this.callbacks.remove(localHook);
    }
  }
  
  @Override
  public final void onActivityPaused(Activity paramActivity) {}
  
  @Override
  public final void onActivityResumed(Activity paramActivity)
  {
    attachToActivity(paramActivity);
  }
  
  @Override
  public final void onActivitySaveInstanceState(Activity paramActivity, Bundle paramBundle) {}
  
  @Override
  public final void onActivityStarted(Activity paramActivity) {}
  
  @Override
  public final void onActivityStopped(Activity paramActivity) {}
  
  public final void attachToActivity(Activity paramActivity)
  {
    // Skips when released, for the launch activity, for activities ActivityUtils.shouldSkip flags,
    // for activities in the com.tapsdk.tapad. package, and for activities with no window.
    if ((this.areCallbacksCleared) || (paramActivity == null) || (paramActivity == this.launchActivity)
        || (ActivityUtils.shouldSkip(paramActivity))
        || (paramActivity.getClass().getName().startsWith("com.tapsdk.tapad."))
        || (paramActivity.getWindow() == null)) {
      return;
    }
    // Each activity is hooked at most once
    ArrayList<WindowCallbackHook> localList = this.callbacks;
    int j = localList.size();
    for (int i = 0; i < j; i++)
    {
      if (localList.get(i).activity == paramActivity) {
        return;
      }
    }
    WindowCallbackHook localHook = null;
    try
    {
      Window localWindow = paramActivity.getWindow();
      Window.Callback localCallback;
      if (localWindow == null) {
        localCallback = null;
      } else {
        localCallback = localWindow.getCallback();
      }
      // Wrap the window callback in a proxy unless it is already a proxy
      if ((localCallback != null) && (!Proxy.isProxyClass(localCallback.getClass())))
      {
        // The original callback is kept in the hook so restore can put it back on the window.
        WindowCallbackProxy localProxy = new WindowCallbackProxy(localCallback, this);
        Window.Callback localProxied = (Window.Callback)Proxy.newProxyInstance(Window.Callback.class.getClassLoader(), new Class[] { Window.Callback.class }, localProxy);
        localWindow.setCallback(localProxied);
        localHook = new WindowCallbackHook(paramActivity, localCallback, localProxied, localProxy);
      }
    }
    catch (Throwable localThrowable)
    {
      // A failure records nothing, so this activity is tried again on its next resume.
      localThrowable.getMessage();
    }
    if (localHook != null) {
      this.callbacks.add(localHook);
    }
  }
}
