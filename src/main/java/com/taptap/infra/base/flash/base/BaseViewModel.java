/*
 * A ViewModel that also implements LifecycleCallbacks; every lifecycle hook, including onAny, is
 * final with an empty body, so subclasses cannot override them and calls to them do nothing.
 */
package com.taptap.infra.base.flash.base;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import unnamed.LifecycleCallbacks;

/**
 *
 * Base ViewModel <p/>
 * 实现常用的生命周期接口<br/>
 * 实现生命周期包括 - {@link LifecycleCallbacks}, {@link Lifecycle.Event}
 *
 *
 */
public class BaseViewModel extends ViewModel implements LifecycleCallbacks {

  public BaseViewModel() {
    new MutableLiveData();
    new MutableLiveData();
    new MutableLiveData();
  }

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

  /**
   * Receives the owner and event for every lifecycle change but ignores both.
   */
  @Override
  public final void onAny(LifecycleOwner owner, Lifecycle.Event event) {
  }

}
