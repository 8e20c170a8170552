package com.melritec.nsh;

import android.content.Context;

/** A component's context to send events to the app. */
public final class NshComponentContext {
  private final NshView view;
  private final int id;

  public NshComponentContext(NshView view, int id) {
    this.view = view;
    this.id = id;
  }

  /**
   * Emits an event to the app.
   *
   * @param name of the event.
   * @param value (nullable) JSON-compatible object to pass to the event.
   */
  public void emit(String name, Object value) {
    // The handle is read once so the check and the call use one value; while it is 0 the event is
    // silently dropped.
    long nshView = view.handle;
    if (nshView != 0) {
      Native.componentEvent(nshView, id, name, value == null ? null : Json.stringify(value));
    }
  }

  public Context getContext() {
    return view.getContext();
  }

  /**
   * Informs the app about a change in the content size of the component.
   *
   * @param width px.
   * @param height px.
   */
  public void setSize(float width, float height) {
    // As in emit, a size change is dropped while the handle is 0.
    long nshView = view.handle;
    if (nshView != 0) {
      Native.componentSize(nshView, id, width, height);
    }
  }
}
