/*
 * Draws a prebuilt text Layout at a content offset inside the view, with span-driven backgrounds
 * and decorations around the glyphs. It also lets the user select text by long-press and drag,
 * with two handles and a floating copy, select-all and share toolbar. The owner pushes state in
 * through setLayout, setLinks, setSelectable, setColor and recolor. Each touch gesture goes either
 * to a SelectableView supplied by the Mounter or to the view's own selection logic. Selection
 * lives in selStart/selEnd, which are -1 when there is none. They are assigned only in
 * setSelection and clearSelection, which also register and unregister the handles, the pre-draw
 * listener and the Mounter's selectedText slot together.
 */
package com.melritec.nsh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityNodeInfo;

import java.text.BreakIterator;
import java.util.Objects;

/**
 * Holds no children; the view group is used for its drawing and touch hooks, and onLayout places
 * nothing.
 */
@SuppressLint("ViewConstructor")
final class TextBox extends ViewGroup implements Node {
    A11y a11y;
    /**
     * Word bounds found by the long press; a later drag extends the selection from this word, so
     * the word itself stays selected.
     */
    private int anchorEnd;
    private int anchorStart;
    /**
     * Range highlighted for a selection spanning several views, or -1 when none; onDraw clamps it
     * to the current text length.
     */
    private int areaEnd = -1;
    private int areaStart = -1;
    /**
     * SelectableView captured on ACTION_DOWN, which then receives every event of that gesture;
     * null means this view handles the gesture itself.
     */
    private SelectableView areaGesture;
    boolean clip;
    private int color;
    /**
     * Currently running color animator; listeners compare the animator against this field so that
     * callbacks from a replaced or cancelled animator are ignored.
     */
    private ValueAnimator colorTransition;
    private boolean colored;
    /**
     * Content geometry: the offset of the layout origin inside the view, and the size of the clip
     * used when drawing.
     */
    private float contentHeight;
    private float contentWidth;
    private float contentX;
    private float contentY;
    final Decor decor = new Decor();
    /**
     * One paint shared by every decoration span and reconfigured per span, so any path effect must
     * be reset each time.
     */
    private final Paint decorationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path decorationPath = new Path();
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF backgroundRect = new RectF();
    /**
     * Touch-down position in view coordinates, which the delayed long press uses to find the word.
     */
    private float downX;
    private float downY;
    private SelectionHandle endHandle;
    boolean excluded;
    /**
     * True from the long-press word selection until the finger lifts; while set, moves extend the
     * selection and the press receives a cancel instead of the events.
     */
    private boolean extending;
    /**
     * While a selection exists this listener repositions the handles before every frame, so they
     * follow the text as it scrolls or moves; returning true lets the frame draw.
     */
    private final ViewTreeObserver.OnPreDrawListener follow =
            new ViewTreeObserver.OnPreDrawListener() {
                public boolean onPreDraw() {
                    placeHandlesAndTrue();
                    return true;
                }
            };
    boolean continuesText;
    /**
     * Built lazily on first highlight and reset to null whenever the selection color changes.
     */
    private Paint highlightPaint;
    final int id;
    // Links are stored as (start, end, node) triples.
    private int[] links = new int[0];
    /**
     * One event value per link; its length is the link count, while links holds three ints per
     * link.
     */
    private long[] linkEvents = new long[0];
    private Layout layout;
    /**
     * Posted with the long-press timeout on ACTION_DOWN and removed on slop, lift or clear.
     */
    private final Runnable longPress = this::selectWordUnderTouch;
    private final Mounter mounter;
    private ActionMode mode;
    Pressable press;
    private boolean selectable;
    private int selEnd = -1;
    private final Path selectionPath = new Path();
    /**
     * Null means the theme's textColorHighlight is used for the highlight.
     */
    private Integer selectionColor;
    private int selStart = -1;
    private SelectionHandle startHandle;
    /**
     * Interpolated color drawn while transitioning, and the target color of the running animator.
     */
    private int transitionColor;
    private int transitionTo;
    private boolean transitioning;
    private boolean uniform;
    private int uniformColor;

    /**
     * setWillNotDraw(false) is needed because a ViewGroup otherwise skips onDraw; the decor
     * becomes the background drawable.
     */
    public TextBox(final Context context, Mounter mounter, int id) {
        super(context);
        this.id = id;
        this.mounter = mounter;
        setWillNotDraw(false);
        setClipChildren(false);
        setBackground(decor);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    private boolean placeHandlesAndTrue() {
        runPlaceHandles();
        return true;
    }

    /**
     * Handle positions arrive in window coordinates and are shifted into view coordinates. The
     * probe point is lifted 2dp above the touch. The offset is clamped so the handles cannot cross
     * and the selection never empties: with a 5..10 selection, dragging the start handle to offset
     * 12 gives 9..10. A missing layout or no selection makes it ignore the move.
     */
    private void moveHandle(boolean start, float x, float y) {
        int[] xy = new int[2];
        getLocationInWindow(xy);
        float px = getResources().getDisplayMetrics().density;
        int offset = offsetAt(x - xy[0], y - xy[1] - 2 * px);
        if (offset < 0 || selStart < 0) return;
        if (start) setSelection(Math.min(offset, selEnd - 1), selEnd, false);
        else setSelection(selStart, Math.max(offset, selStart + 1), false);
    }

    /**
     * Handles each Background span line by line, starting at the line holding its start and
     * stopping at the first line that begins at or after its end. Each piece is cut to the line's
     * visible end, which leaves out trailing whitespace.
     */
    private void drawBackgrounds(Canvas canvas) {
        CharSequence text = layout.getText();
        if (!(text instanceof Spanned)) return;
        Spanned spanned = (Spanned) text;
        int textLength = text.length();

        TextLayouts.Background[] backgrounds =
                spanned.getSpans(0, textLength, TextLayouts.Background.class);
        if (backgrounds.length == 0) return;

        int lineCount = layout.getLineCount();
        for (TextLayouts.Background backgroundSpan : backgrounds) {
            int start = spanned.getSpanStart(backgroundSpan);
            int end = spanned.getSpanEnd(backgroundSpan);
            backgroundPaint.setColor(backgroundSpan.color);

            for (int line = layout.getLineForOffset(start); line < lineCount; line++) {
                int lineStart = layout.getLineStart(line);
                int lineEnd = layout.getLineVisibleEnd(line);
                if (lineStart >= end) break;
                int from = Math.max(start, lineStart);
                int to = Math.min(end, lineEnd);
                if (from >= to) continue;

                float startX = layout.getPrimaryHorizontal(from);
                // When the piece reaches the true line end, the line's right edge is used instead
                // of a caret position at that offset.
                float endX = to < layout.getLineEnd(line)
                        ? layout.getPrimaryHorizontal(to) : layout.getLineRight(line);
                // In a right-to-left paragraph a piece running to the line's end extends to the
                // left edge instead.
                if (layout.getParagraphDirection(line) < 0 && to >= lineEnd)
                    endX = layout.getLineLeft(line);
                float baseline = layout.getLineBaseline(line);
                backgroundRect.set(Math.min(startX, endX), baseline - backgroundSpan.ascentPx,
                        Math.max(startX, endX), baseline + backgroundSpan.descentPx);
                // The radius is capped at half the smaller side so the corners never overlap: a
                // radius of 10 on a 12px-tall rect becomes 6.
                float radius = Math.min(backgroundSpan.radiusPx,
                        Math.min(backgroundRect.width(), backgroundRect.height()) / 2);
                canvas.drawRoundRect(backgroundRect, radius, radius, backgroundPaint);
            }
        }
    }

    /**
     * Uses the same per-line slicing as drawBackgrounds, then strokes an underline, a
     * strike-through or both for each piece of every Decoration span.
     */
    private void drawDecorations(Canvas canvas) {
        CharSequence text = layout.getText();
        if (!(text instanceof Spanned)) return;
        Spanned spanned = (Spanned) text;
        int textLength = text.length();

        TextLayouts.Decoration[] decorations =
                spanned.getSpans(0, textLength, TextLayouts.Decoration.class);
        if (decorations.length == 0) return;

        int lineCount = layout.getLineCount();
        for (TextLayouts.Decoration decorationSpan : decorations) {
            int start = spanned.getSpanStart(decorationSpan);
            int end = spanned.getSpanEnd(decorationSpan);
            decorationPaint.setColor(decorationSpan.color);
            // Without an explicit thickness the stroke is a sixteenth of the font size, but at
            // least 1px: size 24 gives 1.5px, and size 12 gives 1px instead of 0.75.
            float stroke = decorationSpan.thicknessPx > 0 ? decorationSpan.thicknessPx
                    : Math.max(1f, decorationSpan.sizePx / 16f);
            decorationPaint.setStrokeWidth(stroke);
            decorationPaint.setStyle(Paint.Style.STROKE);
            switch (decorationSpan.style) {
                case 2:
                    // A zero-length dash with round caps draws dots spaced two strokes apart.
                    decorationPaint.setPathEffect(new DashPathEffect(new float[]{0, stroke * 2}, 0));
                    decorationPaint.setStrokeCap(Paint.Cap.ROUND);
                    break;
                case 3:
                    // Dashes three strokes long with gaps two strokes wide.
                    decorationPaint.setPathEffect(new DashPathEffect(
                            new float[]{stroke * 3, stroke * 2}, 0));
                    decorationPaint.setStrokeCap(Paint.Cap.BUTT);
                    break;
                default:
                    decorationPaint.setPathEffect(null);
                    decorationPaint.setStrokeCap(Paint.Cap.BUTT);
                    break;
            }

            for (int line = layout.getLineForOffset(start); line < lineCount; line++) {
                int lineStart = layout.getLineStart(line);
                int lineEnd = layout.getLineVisibleEnd(line);
                if (lineStart >= end) break;
                int from = Math.max(start, lineStart);
                int to = Math.min(end, lineEnd);
                if (from >= to) continue;

                float startX = layout.getPrimaryHorizontal(from);
                float endX = to < layout.getLineEnd(line) ? layout.getPrimaryHorizontal(to)
                        : layout.getLineRight(line);
                if (layout.getParagraphDirection(line) < 0 && to >= lineEnd)
                    endX = layout.getLineLeft(line);
                float baseline = layout.getLineBaseline(line);
                if (decorationSpan.underline) {
                    float offset = Float.isNaN(decorationSpan.offsetPx)
                            ? decorationSpan.sizePx * 0.11f : decorationSpan.offsetPx + stroke / 2;
                    line(canvas, decorationSpan.style, startX, endX, baseline + offset, stroke);
                }
                if (decorationSpan.strike)
                    line(canvas, decorationSpan.style, startX, endX,
                            baseline - decorationSpan.sizePx * 0.27f, stroke);
            }
        }
    }

    /**
     * While a selection drag is in progress the press gets a cancelled copy instead of the real
     * event, so the drag never completes as a click; the copy is recycled after use.
     */
    private void forwardPress(MotionEvent event, boolean extending) {
        if (press == null) return;
        if (extending) {
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            press.onTouchEvent(cancel);
            cancel.recycle();
        } else press.onTouchEvent(event);
    }

    /**
     * The canvas is already translated to the content origin by onDraw, so layout coordinates are
     * used directly.
     */
    private void highlight(Canvas canvas, int start, int end) {
        if (start >= end) return;
        if (highlightPaint == null) {
            highlightPaint = new Paint();
            int color;
            if (selectionColor != null) {
                // Keeps the RGB of the selection color at alpha 0x55: 0xFF3366CC becomes
                // 0x553366CC.
                color = 0x55000000 | (selectionColor & 0xffffff);
            } else {
                TypedArray attributes = getContext().obtainStyledAttributes(new int[]{android.R.attr.textColorHighlight});
                color = attributes.getColor(0, 0x553b82f6);
                attributes.recycle();
            }
            highlightPaint.setColor(color);
        }

        layout.getSelectionPath(start, end, selectionPath);
        canvas.drawPath(selectionPath, highlightPaint);
    }

    /**
     * Converts view coordinates to layout coordinates; the packed result is decoded by
     * TextLayouts.hitOffset and hitUpstream.
     */
    private long hitAt(float x, float y) {
        return TextLayouts.hitTest(layout, x - contentX, y - contentY, 1);
    }

    /**
     * Swaps the ends first because right-to-left text can give endX < startX. Styles 2 and 3 fall
     * into the default straight line and take their dots or dashes from the path effect.
     */
    private void line(Canvas canvas, int style, float startX, float endX, float y, float stroke) {
        if (endX < startX) {
            float temp = startX;
            startX = endX;
            endX = temp;
        }
        switch (style) {
            default:
                canvas.drawLine(startX, y, endX, y, decorationPaint);
                return;
            // A sine wave of 1.5 strokes amplitude, sampled eight times per wavelength with at
            // least two steps: stroke 1 over 40px gives wavelength 4 and 80 segments.
            case 4: {
                float amplitude = stroke * 1.5f;
                float wavelength = Math.max(4, stroke * 4);
                decorationPath.reset();
                decorationPath.moveTo(startX, y);
                float length = endX - startX;
                int steps = Math.max(2, (int) Math.ceil(length / wavelength * 8));
                for (int i = 1; i <= steps; i++) {
                    float x = i * length / steps;
                    double phase = x / wavelength * Math.PI * 2;
                    decorationPath.lineTo(startX + x, y + amplitude * (float) Math.sin(phase));
                }
                canvas.drawPath(decorationPath, decorationPaint);
                return;
            }
            // A double line drawn one stroke above and one below y.
            case 1: {
                float gap = stroke;
                canvas.drawLine(startX, y - gap, endX, y - gap, decorationPaint);
                canvas.drawLine(startX, y + gap, endX, y + gap, decorationPaint);
        }
    }
    }

    /**
     * Returns -1 without a layout, which callers treat as no hit.
     */
    private int offsetAt(float x, float y) {
        if (layout == null) return -1;
        return TextLayouts.hitOffset(hitAt(x, y));
    }

    /**
     * Handles sit at the bottom of the line under each selection end, in window coordinates.
     * startHandle and endHandle exist whenever selStart >= 0, because setSelection creates them
     * before its first call here.
     */
    private void runPlaceHandles() {
    if (selStart < 0 || layout == null || !isAttachedToWindow()) return;
        if (isShown()) {
        int[] xy = new int[2];
        getLocationInWindow(xy);
            int startLine = layout.getLineForOffset(selStart);
            startHandle.place(xy[0] + contentX + layout.getPrimaryHorizontal(selStart),
                    xy[1] + contentY + layout.getLineBottom(startLine));
        int endLine = layout.getLineForOffset(selEnd);
            // When the selection ends exactly at the start of a later line, the end handle goes to
            // the right edge of the previous line instead of the start of the next.
            float endX = endLine > 0 && selEnd == layout.getLineStart(endLine)
                    ? layout.getLineRight(--endLine) : layout.getPrimaryHorizontal(selEnd);
        endHandle.place(xy[0] + contentX + endX, xy[1] + contentY + layout.getLineBottom(endLine));
    } else {
        // When the view is hidden only the handles are dismissed; the selection itself is kept.
        startHandle.dismiss();
        endHandle.dismiss();
    }
}

    /**
     * Runs when the long press fires. An upstream hit means the touch belongs to the character
     * before the offset, and the result is clamped to the last character.
     */
    private void selectWordUnderTouch() {
    if (layout == null || layout.getText().length() == 0) return;
        long hit = hitAt(downX, downY);
        int offset = TextLayouts.hitOffset(hit);
        if (TextLayouts.hitUpstream(hit)) offset--;
        if (offset < 0) return;

        CharSequence text = layout.getText();
        int textLength = text.length();
        offset = Math.min(offset, textLength - 1);

    BreakIterator iterator = BreakIterator.getWordInstance();
        iterator.setText(text.toString());
        // preceding(offset + 1) yields the boundary at or before offset. In "hello world", offset
        // 7 gives boundaries 6 and 11, so "world" is selected; offset 5 gives 5..6, selecting the
        // space.
        int start = iterator.preceding(offset + 1);
        int end = iterator.following(offset);
        if (start == BreakIterator.DONE) start = 0;
        if (end == BreakIterator.DONE) end = textLength;
        if (end <= start) end = Math.min(textLength, start + 1);

    performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    // Stops the parent from intercepting, so a scrolling container does not take over the
    // following drag.
    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        extending = true;
        anchorEnd = end;
        anchorStart = start;
    setSelection(start, end, false);
}

    private String getSelectedText() {
        return TextLayouts.shown(layout.getText(), selStart, selEnd);
    }

    /**
     * Clamps both ends into [0, length] with end >= start; a resulting empty range clears instead.
     * On length 10, (8, 3) becomes 8..8 and clears.
     */
    private void setSelection(int start, int end, boolean showToolbar) {
        if (layout == null) return;
        int textLength = layout.getText().length();
        start = Math.max(0, Math.min(start, textLength));
        end = Math.max(start, Math.min(end, textLength));
        if (start == end) {
            clearSelection();
            return;
        }

        boolean wasSelecting = selStart >= 0;
        selStart = start;
        selEnd = end;
        // On entering selection mode: the handles are created once and reused, the follow listener
        // is added, any selection spanning several views is cleared, and this view registers as
        // the Mounter's selected text.
        if (!wasSelecting) {
            if (startHandle == null) {
                SelectionHandle.Owner owner = new SelectionHandle.Owner() {
                    @Override
                    public void handleDown() {
                        // The toolbar is hidden while a handle is dragged, and handleUp shows it
                        // again.
                        if (mode != null)
                            mode.hide(ViewConfiguration.getDefaultActionModeHideDuration());
                    }

                    @Override
                    public void handleMoved(boolean start, float x, float y) {
                        moveHandle(start, x, y);
                    }

                    @Override
                    public void handleUp() {
                        showToolbar();
                    }
                };

                startHandle = new SelectionHandle(TextBox.this, true, selectionColor, owner);
                endHandle = new SelectionHandle(TextBox.this, false, selectionColor, owner);
            }

            getViewTreeObserver().addOnPreDrawListener(follow);
            SelectableView holder = mounter.selectedArea;
            if (holder != null) holder.clear();
            mounter.selectedText = this;
        }
        runPlaceHandles();
        if (showToolbar) showToolbar();
        else if (mode != null) mode.invalidateContentRect();
        invalidate();
    }

    /**
     * With an existing toolbar, a zero-duration hide re-shows one hidden during a handle drag;
     * otherwise a floating action mode is started.
     */
    private void showToolbar() {
    if (selStart < 0) return;
        if (mode != null) {
            mode.invalidateContentRect();
    mode.hide(0);
            return;
    }

    mode = startActionMode(new ActionMode.Callback2() {
                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    if (selStart < 0) return false;
        int id = item.getItemId();
                    if (id == android.R.id.copy) {
            String copied = getSelectedText();
        // An empty copy leaves the clipboard untouched; copy and share both end the selection.
        if (!copied.isEmpty()) SystemUi.setClipboard(getContext(), copied);
                        clearSelection();
            return true;
        }
                    if (id == android.R.id.selectAll) {
        setSelection(0, layout.getText().length(), false);
        // Select all keeps the toolbar open and invalidates the menu, so onPrepareActionMode can
        // hide the item now that everything is selected.
        mode.invalidate();
            return true;
        }
                    if (id == android.R.id.shareText) {
        Intent share = Intent.createChooser(new Intent(Intent.ACTION_SEND)
                        .setType("text/plain").putExtra(Intent.EXTRA_TEXT, getSelectedText()), null);
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK; a missing share target is ignored.
            if (!(getContext() instanceof Activity))
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                    getContext().startActivity(share);
            } catch (ActivityNotFoundException ignored) {}
                        clearSelection();
            return true;
    }
                    return false;
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    menu.add(0, android.R.id.copy, 0, android.R.string.copy).setAlphabeticShortcut('c');
    menu.add(0, android.R.id.selectAll, 1, android.R.string.selectAll).setAlphabeticShortcut('a');
        Resources system = Resources.getSystem();
        // The share label is looked up by name in the system resources, and the item is added only
        // when the lookup succeeds.
        int share = system.getIdentifier("share", "string", "android");
            if (share != 0) menu.add(0, android.R.id.shareText, 2, system.getString(share));
            return true;
    }

    @Override
                public void onDestroyActionMode(ActionMode mode) {
        // Acts only if this is still the current mode; clearSelection nulls mode before finishing
        // it, so that path does not run clearSelection a second time.
        if (TextBox.this.mode == mode) {
            TextBox.this.mode = null;
                        clearSelection();
        }
    }

    @Override
    public void onGetContentRect(ActionMode mode, View view, Rect out) {
    if (layout == null || selStart < 0) {
        out.set(0, 0, getWidth(), getHeight());
        return;
    }
    RectF bounds = new RectF();
                    layout.getSelectionPath(selStart, selEnd, selectionPath);
                    selectionPath.computeBounds(bounds, true);
    out.set(Math.round(contentX + bounds.left), Math.round(contentY + bounds.top),
                            Math.round(contentX + bounds.right), Math.round(contentY + bounds.bottom));
}

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    boolean whole = layout != null && selStart == 0 && selEnd == layout.getText().length();
                    menu.findItem(android.R.id.selectAll).setVisible(!whole);
        return true;
}
            }, ActionMode.TYPE_FLOATING);
    }

    /**
     * The field is nulled before cancel, so the onAnimationEnd triggered by cancel sees a mismatch
     * and returns; a redraw follows only if a transition was showing.
     */
    private void stopColorTransition() {
        ValueAnimator transition = colorTransition;
        colorTransition = null;
        if (transition != null) transition.cancel();
        if (!transitioning) return;
        transitioning = false;
        invalidate();
    }

    /**
     * Always removes a pending long press, even when no selection exists.
     */
    public void clearSelection() {
    removeCallbacks(longPress);
    if (selStart < 0) return;
    selStart = selEnd = -1;
        extending = false;
        startHandle.dismiss();
        endHandle.dismiss();
    getViewTreeObserver().removeOnPreDrawListener(follow);
        if (mounter.selectedText == this) mounter.selectedText = null;
        // mode is nulled before finish so onDestroyActionMode recognises a stale mode and does not
        // act.
        ActionMode action = mode;
        mode = null;
    if (action != null) action.finish();
    invalidate();
}

    public float contentHeight() {
        return contentHeight;
    }

    public float contentWidth() {
        return contentWidth;
    }

    public float contentX() {
        return contentX;
    }

    public float contentY() {
        return contentY;
    }

    public boolean hasLinks() {
        return linkEvents.length > 0;
    }

    @Override
    public boolean hasOverlappingRendering() {
        return !decor.hasOuterShadows();
    }

    public Layout layout() {
        return layout;
    }

    /**
     * Returns a link index for linkEvents and linkNode, or -1. The point must lie within 4dp of
     * the layout's height and of the touched line's horizontal extent.
     */
    public int linkAt(float x, float y) {
        if (layout == null || linkEvents.length == 0) return -1;
        x -= contentX;
        y -= contentY;

        float slack = 4 * getResources().getDisplayMetrics().density;
        if (y < -slack || y > layout.getHeight() + slack) return -1;
        int line = layout.getLineForVertical((int) y);
        if (x < layout.getLineLeft(line) - slack || x > layout.getLineRight(line) + slack)
            return -1;

        long hit = TextLayouts.hitTest(layout, x, y, 1);
        int offset = TextLayouts.hitOffset(hit);
        boolean upstream = TextLayouts.hitUpstream(hit);
        // For a downstream hit past the line start, a touch left of the caret at that offset
        // belongs to the previous character, so the offset steps back.
        if (!upstream && offset > layout.getLineStart(line))
            upstream = x < TextLayouts.caretRect(layout, offset, false, 1)[0];
        if (upstream) offset--;

        // The shortest link containing the offset wins.
        int best = -1;
        for (int i = 0; i < linkEvents.length; i++) {
            int start = links[3 * i];
            int end = links[3 * i + 1];
            if (offset < start || offset >= end) continue;
            // With links [0,10) and [3,6), offset 4 resolves to the [3,6) index.
            if (best < 0 || (end - start) < (links[3 * best + 1] - links[3 * best]))
                best = i;
        }
        return best;
    }

    public long linkEvents(int link) {
        return linkEvents[link];
    }

    public int linkNode(int link) {
        return links[3 * link + 2];
    }

    @Override
    public int nodeId() {
        return id;
    }

    /**
     * Clears the selection so its handles, toolbar and pre-draw listener do not outlive the
     * window, then lets any multi-view selection holder react.
     */
    @Override
    public void onDetachedFromWindow() {
        clearSelection();
        SelectableView holder = mounter.selectedArea;
        if (holder != null) holder.textChanged(this);
        super.onDetachedFromWindow();
    }

    /**
     * Draw order is backgrounds, highlight, text and then decorations. This view's own selection
     * takes precedence over the multi-view highlight.
     */
    @Override
    public void onDraw(Canvas canvas) {
    if (layout == null) return;
    canvas.save();
    canvas.translate(contentX, contentY);
    canvas.clipRect(0, 0, Math.max(contentWidth, layout.getWidth()), contentHeight);
    drawBackgrounds(canvas);
    if (selStart >= 0) {
            highlight(canvas, selStart, selEnd);
    } else if (areaStart >= 0) {
        highlight(canvas, Math.min(areaStart, layout.getText().length()),
                Math.min(areaEnd, layout.getText().length()));
    }

        // Text and decorations go into a separate layer and are filled with SRC_IN, so only their
        // pixels take the solid color; backgrounds and highlight drawn earlier keep their own
        // colors.
        if (colored || transitioning) {
            int layer = canvas.saveLayer(null, null);
            layout.draw(canvas);
            drawDecorations(canvas);
            canvas.drawColor(colored ? color : transitionColor, PorterDuff.Mode.SRC_IN);
            canvas.restoreToCount(layer);
        } else {
            layout.draw(canvas);
            drawDecorations(canvas);
        }
        canvas.restore();
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
    // The layout's text is exposed unless a content description is set, and a missing or plain
    // View class name is reported as a TextView.
    if (layout != null && getContentDescription() == null) {
            CharSequence text = layout.getText();
            info.setText(TextLayouts.shown(text, 0, text.length()));
    }
    if (info.getClassName() == null || info.getClassName().equals(View.class.getName()))
        info.setClassName("android.widget.TextView");
}

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    decor.applyPivot(this);
}

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture's target is fixed on ACTION_DOWN; excluded views never join a selection
        // spanning several views.
        if (MotionEvent.ACTION_DOWN == event.getActionMasked())
            areaGesture = excluded ? null : mounter.selectableViewOf(this);

        SelectableView text = areaGesture;
    if (text != null) {
            forwardPress(event, text.selecting());
            return text.onTextTouch(this, event);
    }

    // Views that are not selectable only forward events to the press, and consume them only when
    // the press does.
    if (!selectable) return press != null && press.onTouchEvent(event);
    forwardPress(event, extending);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                extending = false;
        // A new touch drops any existing selection; returning true keeps the later events of this
        // gesture coming here.
        clearSelection();
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (extending) {
                    int offset = offsetAt(event.getX(), event.getY());
                    // With anchor word 6..11: offset 2 gives 2..11, offset 8 keeps 6..11, and
                    // offset 15 gives 6..15.
                    if (offset >= 0 && offset < anchorStart)
                        setSelection(offset, anchorEnd, false);
                    else if (offset >= 0) setSelection(anchorStart, Math.max(offset, anchorEnd), false);
                    return true;
                }

                float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Moving beyond the touch slop before the timeout cancels the long press.
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > slop)
                    removeCallbacks(longPress);
                return true;
            case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                // The toolbar appears only once a long-press drag ends.
                if (extending) {
                        extending = false;
            showToolbar();
        }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (press != null) press.click();
        return true;
}

    /**
     * Stores the uniform state, then animates only when bit 1 of transitionProps is set and
     * duration plus delay is positive. Animators must also be enabled, the view attached, and both
     * old and new states uniform; otherwise any running transition stops and the change shows at
     * once.
     */
    public void recolor(boolean uniform, int uniformColor, Effects effects) {
        boolean before = this.uniform;
        int previous = this.uniformColor;
        this.uniform = uniform;
        this.uniformColor = uniformColor;
        if (effects == null || (effects.transitionProps & 1) == 0
                || !(effects.transitionDuration + effects.transitionDelay > 0)
        || !ValueAnimator.areAnimatorsEnabled()
                || !isAttachedToWindow() || !uniform || !before) {
        stopColorTransition();
        return;
    }

        // An unchanged color keeps a running transition only when it is already heading to that
        // color.
        if (previous == uniformColor) {
            if (colorTransition != null && transitionTo != uniformColor) stopColorTransition();
    return;
}

        // A transition started mid-way begins from the color currently shown, so the color does
        // not jump.
        int from = transitioning ? transitionColor : previous;
        ValueAnimator old = colorTransition;
        ValueAnimator transition = ValueAnimator.ofFloat(0, 1);
        transition.setDuration((long) effects.transitionDuration);
        transition.setStartDelay((long) effects.transitionDelay);
        transition.setInterpolator(Effects.interpolator(effects.transitionEasing));
        transition.addUpdateListener(animation -> {
            if (colorTransition != animation) return;
            transitionColor = Mounter.lerpColor(from, uniformColor,
                    (float) animation.getAnimatedValue());
            invalidate();
        });
        transition.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (colorTransition != animation) return;
                colorTransition = null;
                transitioning = false;
                invalidate();
            }
        });
        // The new animator is stored before the old one is cancelled, so the old end callback sees
        // a mismatch and leaves the state alone.
        colorTransition = transition;
        transitionTo = uniformColor;
        if (old != null) old.cancel();
        transitioning = true;
        transitionColor = from;
    invalidate();
        transition.start();
}

    public Integer selectionColor() {
        return selectionColor;
}

    /**
     * Takes screen coordinates; the point counts as inside when it hits either handle or falls
     * within the view's bounds on screen.
     */
    public boolean selectionContains(float x, float y) {
        if (startHandle != null && (startHandle.contains(x, y) || endHandle.contains(x, y)))
            return true;
        int[] xy = new int[2];
        getLocationOnScreen(xy);
        return x >= xy[0] && x < xy[0] + getWidth()
                && y >= xy[1] && y < xy[1] + getHeight();
    }

    /**
     * A start of -1 means no highlight, as onDraw only draws when areaStart >= 0.
     */
    public void setAreaSelection(int start, int end) {
        if (start == areaStart && end == areaEnd) return;
        areaStart = start;
        areaEnd = end;
        invalidate();
}

    public void setColor(boolean colored, int color) {
        if (this.colored == colored && this.color == color) return;
        this.colored = colored;
        this.color = color;
        invalidate();
    }

    /**
     * Text is compared by content, so a new layout of the same text, for example after a width
     * change, keeps the selection. Changed text clears the selection, notifies any multi-view
     * holder and reports the change through A11y.
     */
    public void setLayout(Layout layout, float contentX, float contentY,
                          float contentWidth, float contentHeight) {
    boolean changed = this.layout == null || !TextUtils.equals(this.layout.getText(), layout.getText());
    if (selStart >= 0 && changed) clearSelection();
    if (changed) {
            SelectableView holder = mounter.selectedArea;
        if (holder != null) holder.textChanged(this);
    }
    this.layout = layout;
    this.contentX = contentX;
    this.contentY = contentY;
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
    invalidate();
        if (changed) A11y.contentChanged(this);
    }

    /**
     * links must hold three ints per entry of events, in start, end, node order; linkAt reads
     * start and end for every index below events.length.
     */
    public void setLinks(int[] links, long[] events) {
        this.links = links;
        linkEvents = events;
    }

    /**
     * Turning selection off clears any selection. A new color drops the cached highlight paint and
     * retints any existing handles, and a redraw is requested only when something is highlighted.
     */
    public void setSelectable(boolean selectable, boolean excluded, Integer color) {
    if (!selectable) clearSelection();
        boolean same = Objects.equals(selectionColor, color);
    this.selectable = selectable;
    this.excluded = excluded;
    selectionColor = color;
    if (same) return;
    highlightPaint = null;
    if (startHandle != null) startHandle.tint(color);
    if (endHandle != null) endHandle.tint(color);
    if (selStart >= 0 || areaStart >= 0) invalidate();
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }
}
