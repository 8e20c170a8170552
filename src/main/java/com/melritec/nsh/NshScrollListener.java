package com.melritec.nsh;

/** Hears a scroll box's scrolling, added through {@link NshScrollHandle#addScrollListener}. */
public interface NshScrollListener {
    /**
     * The content scrolled.
     *
     * @param scrollX px.
     * @param scrollY px.
     * @param dx px since the last call.
     * @param dy px since the last call.
     */
    void onScroll(int scrollX, int scrollY, int dx, int dy);

    /**
     * The content size changed.
     *
     * @param width px.
     * @param height px.
     */
    void onContentSizeChange(int width, int height);
}
