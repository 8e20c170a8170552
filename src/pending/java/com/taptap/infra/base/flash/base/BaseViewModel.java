package com.taptap.infra.base.flash.base;

import unnamed.AbstractViewModel;
import unnamed.LifecycleActivity;
import unnamed.LifecycleCallbacks;
import unnamed.LifecycleEvent;
import unnamed.LiveEvent;

/**
 *
 * Base ViewModel <p/>
 * 实现常用的生命周期接口<br/>
 * 实现生命周期包括 - {@link LifecycleCallbacks}, {@link LifecycleEvent}
 *
 *
 */
public class BaseViewModel extends AbstractViewModel implements LifecycleCallbacks {

  public BaseViewModel() {
    new LiveEvent();
    new LiveEvent();
    new LiveEvent();
  }

  /**
   * These callbacks are final and empty, so subclasses cannot override them and get no lifecycle
   * work from this class.
   */
  @Override
  public final void onCreate() {
  }

  @Override
  public final void onStart() {
  }

  @Override
  public final void onResume() {
  }

  @Override
  public final void onPause() {
  }

  @Override
  public final void onStop() {
  }

  @Override
  public final void onDestroy() {
  }

  @Override
  public final void onAny(LifecycleActivity owner, LifecycleEvent event) {
  }

}
