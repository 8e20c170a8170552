package com.melritec.nsh;

import android.view.View;

/** Scroll control on a {@link ScrollBox}. */
public final class NshScrollHandle {
  private final ScrollBox box;
  private final String nativeId;

  public NshScrollHandle(ScrollBox box, String nativeId) {
    this.box = box;
    this.nativeId = nativeId;
  }

  /**
   * Adds a scroll listener to the scroll box, unless it is already added.
   *
   * @param listener a scroll listener.
   */
  public void addScrollListener(NshScrollListener listener) {
    // The contains check means adding the same listener twice registers it once.
    if (isAlive() && !box.hostListeners.contains(listener)) {
      box.hostListeners.add(listener);
    }
  }

  /** The height of the whole content. */
  public int getContentHeight() {
    // A stale handle reports 0 sizes and positions, and a null content view, rather than reading
    // the box.
    return isAlive() ? box.hostContentHeight() : 0;
  }

  /** The wrapped content. */
  public View getContentView() {
    return isAlive() ? box.content : null;
  }

  /** The width of the whole content. */
  public int getContentWidth() {
    return isAlive() ? box.hostContentWidth() : 0;
  }

  /** The horizontal scroll position. */
  public int getScrollX() {
    return isAlive() ? box.hostScrollX() : 0;
  }

  /** The vertical scroll position. */
  public int getScrollY() {
    return isAlive() ? box.hostScrollY() : 0;
  }

  /** The height of the visible viewport of the wrapped content. */
  public int getViewportHeight() {
    return isAlive() ? box.hostViewportHeight() : 0;
  }

  /** The width of the visible viewport of the wrapped content. */
  public int getViewportWidth() {
    return isAlive() ? box.hostViewportWidth() : 0;
  }

  /**
   * @return whether this handle points to a mounted scroll box that still carries this handle's
   *     id.
   */
  public boolean isAlive() {
    // The handle goes stale when the box is unmounted or its hostKey no longer equals this
    // handle's id.
    return !box.unmounted && nativeId.equals(box.hostKey);
  }

  /**
   * Removes a previously added scroll listener.
   *
   * @param listener a previously added scroll listener.
   */
  public void removeScrollListener(NshScrollListener listener) {
    // Not guarded by isAlive, so a listener can still be removed through a stale handle.
    box.hostListeners.remove(listener);
  }

  /**
   * Scrolls the content.
   *
   * @param dx px.
   * @param dy px.
   * @param animated true for an animated scroll, false for a static one.
   */
  public void scrollBy(int dx, int dy, boolean animated) {
    if (isAlive()) {
      box.hostScrollBy(dx, dy, animated);
    }
  }

  /** Stops the content scrolling. */
  public void stopScrolling() {
    if (isAlive()) {
      box.hostStop();
    }
  }
}
