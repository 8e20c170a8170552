/*
 * Manages one text selection that spans the TextBox views under a single view, with the selection
 * itself held by a native object whose pointer is `handle`. A long press collects the eligible
 * boxes, orders them with nativeReadingOrder, and passes their text, ids, continuation flags and
 * dp frames to native before a word is selected. Later moves, handle drags and toolbar actions go
 * through gesture, and each change runs update: it applies the native ranges as highlights,
 * reports the text to the mounter, and places the two SelectionHandle views. clear ends the
 * selection and destroys the native object, and `handle == 0` marks that nothing is selected.
 */
package com.melritec.nsh;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.view.ActionMode;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Text selection across the text boxes of one view tree. */
final class SelectableView implements SelectionHandle.Owner {

    /**
     * Gesture kinds passed to nativeGesture as `kind`; the x and y that go with them are dp
     * offsets within the view, and SELECT_ALL ignores them.
     */
    private static final int SELECT_WORD = 0;
    private static final int DRAG = 1;
    private static final int MOVE_START = 2;
    private static final int MOVE_END = 3;
    private static final int SELECT_ALL = 4;

    final View view;
    private final int id;
    private final Mounter mounter;

    /**
     * Pointer to the native selection, or 0 when none exists. It is created lazily in begin and
     * zeroed in clear before nativeDestroy runs.
     */
    private long handle;
    private final ArrayList<TextBox> texts = new ArrayList<>();
    // Pixel origin of each text's content, relative to the view.
    private float[] origins = new float[0];
    /**
     * Boxes whose area selection was set by the last update, so that boxes which drop out of the
     * ranges can be reset to (-1, -1).
     */
    private final ArrayList<TextBox> highlighted = new ArrayList<>();

    /**
     * Last text sent in a SELECTION_CHANGE event; report skips sending the same text twice.
     */
    private String reported = "";

    /**
     * True from a successful long-press word selection until up, cancel or clear; while it is set,
     * moves extend the selection instead of being checked against touch slop.
     */
    private boolean extending;
    /**
     * Set while a recollect is posted, so a burst of textChanged calls leads to only one
     * recollect.
     */
    private boolean recollectPosted;
    /**
     * Set by remove and never reset, so a removed view's clear skips the empty-text report.
     */
    private boolean removed;
    /**
     * True when the handles have crossed, so endHandle marks the selection start and startHandle
     * marks its end.
     */
    private boolean swapped;

    private SelectionHandle startHandle;
    private SelectionHandle endHandle;
    /**
     * Scratch arrays for location queries, reused to avoid allocating on every frame; their values
     * are valid only right after the call that fills them.
     */
    private final int[] location = new int[2];
    private final int[] childLocation = new int[2];
    private final Path path = new Path();

    /**
     * Raw screen coordinates of the last ACTION_DOWN, used both for the long-press word and for
     * the touch-slop check.
     */
    private float downX;
    private float downY;
    private TextBox touched;

    /**
     * The floating toolbar, or null. clear nulls it before finishing it, so onDestroyActionMode
     * can tell that the mode has already been dropped.
     */
    private ActionMode mode;
    /**
     * The observer that `follow` was added to, kept so that the listener is removed from that same
     * observer.
     */
    private ViewTreeObserver observer;

    /**
     * longPress is posted on ACTION_DOWN and removed on a move past slop, on up or cancel, and in
     * clear; recollect is posted by textChanged.
     */
    private final Runnable longPress = new SelectableRunnable(this, 0);
    private final Runnable recollect = new SelectableRunnable(this, 1);
    private final ViewTreeObserver.OnPreDrawListener follow = () -> {
        // Keeps the handles on the text as it moves.
        placeHandles();
        // Returning true lets the frame draw; the listener only repositions the handles.
        return true;
    };

    /**
     * No native state is created here; the selection starts in begin.
     */
    public SelectableView(Mounter owner, View view, int id) {
        mounter = owner;
        this.view = view;
        this.id = id;
    }

    // Child geometry per view group, used to find the reading order.
    private float[] runs = new float[64];
    /**
     * Number of valid floats in `runs`; collect resets it to 0 before each walk of the tree.
     */
    private int runsLength;

    /**
     * Starts or refreshes a selection. It collects first, so a tree with no usable text returns
     * false and leaves `handle` at 0. It then clears any single-box selection and any other area
     * the mounter holds, registers this area, and hooks the pre-draw listener so the handles
     * follow scrolling.
     */
    private boolean begin() {
        collect();
        if (texts.isEmpty()) return false;
        if (handle == 0) handle = nativeCreate();
        nativeSetTexts(handle, this, contents(), keys(), continues(), frames());
        TextBox selected = mounter.selectedText;
        if (selected != null) selected.clearSelection();
        SelectableView selectedArea = mounter.selectedArea;
        if (selectedArea != null && selectedArea != this) selectedArea.clear();
        mounter.selectedArea = this;
        observer = view.getViewTreeObserver();
        observer.addOnPreDrawListener(follow);
        return true;
    }

    /**
     * Returns {start text index, start offset, end text index, end offset}, with indexes into
     * `texts`. It gives null when there is no native object or the result is malformed, and
     * empty() treats null as an empty selection.
     */
    private int[] bounds() {
        if (handle == 0) return null;
        int[] bounds = nativeBounds(handle);
        return bounds == null || bounds.length != 4 ? null : bounds;
    }

    /**
     * Rebuilds `texts` by a depth-first walk and then reorders it using the geometry in `runs`.
     * For example, texts [A, B, C] with order {2, 0, 1} become [C, A, B]. An order whose length
     * does not match the text count is ignored, and the walk order is kept.
     */
    private void collect() {
        texts.clear();
        runsLength = 0;
        collect(view);
        // Texts are handed to native in reading order, not layout order.
        if (texts.size() < 2) return;
        // copyOf trims the buffer to the floats that were actually written.
        int[] order = nativeReadingOrder(texts.size(), Arrays.copyOf(runs, runsLength));
        if (order == null || order.length != texts.size()) return;
        ArrayList<TextBox> source = new ArrayList<>(texts);
        for (int i = 0; i < order.length; i++) texts.set(i, source.get(order[i]));
    }

    /**
     * The index in this array is the text index that native uses in bounds, ranges, copiedText and
     * offsetAt, so it must follow the order of `texts`.
     */
    private String[] contents() {
        String[] contents = new String[texts.size()];
        for (int i = 0; i < contents.length; i++) contents[i] = texts.get(i).layout().getText().toString();
        return contents;
    }

    private int[] keys() {
        int[] keys = new int[texts.size()];
        for (int i = 0; i < keys.length; i++) keys[i] = texts.get(i).id;
        return keys;
    }

    /**
     * Each box's continuesText flag, passed to native as `leading`.
     */
    private boolean[] continues() {
        boolean[] continues = new boolean[texts.size()];
        for (int i = 0; i < continues.length; i++) continues[i] = texts.get(i).continuesText;
        return continues;
    }

    /**
     * Recomputes every frame each time it is called, so native sees the positions after scrolling.
     * Example: the view is at screen (100,200), a text at (130,260) has content offset (8,4), and
     * density is 2. The pixel origin is then (38,64) and the dp frame is (19, 32, width/2,
     * height/2).
     */
    private float[] frames() {
        // Content frames in dp for native; pixel origins are kept for offsetAt.
        if (origins.length != texts.size() * 2) origins = new float[texts.size() * 2];
        float[] frames = new float[texts.size() * 4];
        float density = mounter.density;
        view.getLocationOnScreen(location);
        for (int i = 0; i < texts.size(); i++) {
            TextBox text = texts.get(i);
            text.getLocationOnScreen(childLocation);
            float originX = childLocation[0] - location[0] + text.contentX();
            float originY = childLocation[1] - location[1] + text.contentY();
            origins[i * 2] = originX;
            origins[i * 2 + 1] = originY;
            frames[i * 4] = originX / density;
            frames[i * 4 + 1] = originY / density;
            frames[i * 4 + 2] = text.contentWidth() / density;
            frames[i * 4 + 3] = text.contentHeight() / density;
        }
        return frames;
    }

    /**
     * Sends fresh frames with every gesture and refreshes the views only when native reports a
     * change.
     */
    private boolean gesture(int target, float x, float y) {
        if (handle == 0) return false;
        boolean changed = nativeGesture(handle, this, frames(), target, x, y);
        if (changed) update();
        return changed;
    }

    /**
     * Positions the handles in window coordinates at the caret x and line bottom of each end. Both
     * handles are dismissed when there are no bounds, when the view is hidden, or when an index is
     * past the current texts, which can happen after a recollect shrank the list.
     */
    private void placeHandles() {
        if (handle == 0 || !view.isAttachedToWindow()) return;
        int[] b = bounds();
        if (b == null || !view.isShown() || b[0] >= texts.size() || b[2] >= texts.size()) {
            if (startHandle != null) {
                startHandle.dismiss();
                endHandle.dismiss();
            }
            return;
        }
        TextBox startText = texts.get(b[0]);
        TextBox endText = texts.get(b[2]);
        // Both handles are created together on first use, taking the start text's selection color.
        if (startHandle == null) {
            Integer color = startText.selectionColor();
            startHandle = new SelectionHandle(view, true, color, this);
            endHandle = new SelectionHandle(view, false, color, this);
        }
        // When the handles have crossed, the end handle instance draws the selection start.
        SelectionHandle anchor = swapped ? endHandle : startHandle;
        SelectionHandle focus = swapped ? startHandle : endHandle;
        Layout layoutA = startText.layout();
        if (layoutA == null || !startText.isShown()) {
            anchor.dismiss();
        } else {
            // Clamps to the text length, since native offsets may outlast a text that shrank.
            int offset = Math.min(b[1], layoutA.getText().length());
            startText.getLocationInWindow(location);
            anchor.place(location[0] + startText.contentX() + layoutA.getPrimaryHorizontal(offset),
                location[1] + startText.contentY() + layoutA.getLineBottom(layoutA.getLineForOffset(offset)));
        }
        Layout layoutB = endText.layout();
        if (layoutB == null || !endText.isShown()) {
            focus.dismiss();
        } else {
            int offset = Math.min(b[3], layoutB.getText().length());
            int line = layoutB.getLineForOffset(offset);
            float horizontal;
            if (line > 0 && offset == layoutB.getLineStart(line)) {
                horizontal = layoutB.getLineRight(line - 1);
                line--;
            } else {
                horizontal = layoutB.getPrimaryHorizontal(offset);
            }
            endText.getLocationInWindow(location);
            focus.place(location[0] + endText.contentX() + horizontal,
                location[1] + endText.contentY() + layoutB.getLineBottom(line));
        }
    }

    /**
     * Runs after textChanged to resync native with the current boxes. The flag is reset first, so
     * a change during this call can post again. The selection is cleared if the view has detached,
     * if no text remains, or if nothing is left selected and no drag is in progress.
     */
    private void recollect() {
        recollectPosted = false;
        if (handle == 0) return;
        if (!view.isAttachedToWindow()) {
            clear();
            return;
        }
        collect();
        if (texts.isEmpty()) {
            clear();
            return;
        }
        nativeSetTexts(handle, this, contents(), keys(), continues(), frames());
        // An emptied selection ends unless a drag is still extending it.
        update();
        if (empty() && !extending) clear();
    }

    private boolean empty() {
        return bounds() == null;
    }

    /**
     * Runs on long press. It selects the word under the down point, and clears everything if that
     * selects nothing. Otherwise it gives haptic feedback, stops the parent from taking the touch
     * stream (for example to scroll), and sets `extending` so the following moves drag the
     * selection.
     */
    private void selectWordAtDown() {
        if (!view.isAttachedToWindow() || !begin()) return;
        float[] at = toArea(downX, downY);
        gesture(SELECT_WORD, at[0], at[1]);
        if (empty()) {
            clear();
            return;
        }
        if (touched != null) {
            touched.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            if (touched.getParent() != null) touched.getParent().requestDisallowInterceptTouchEvent(true);
        }
        extending = true;
    }

    /**
     * Converts raw screen pixels to dp relative to the view. Example: screen (300,500), view at
     * (100,200) and density 2 give (100,150).
     */
    private float[] toArea(float screenX, float screenY) {
        view.getLocationOnScreen(location);
        float density = mounter.density;
        return new float[] {(screenX - location[0]) / density, (screenY - location[1]) / density};
    }

    /**
     * Applies the native state to the views in order: it tells the renderer which keys to keep
     * rendered, reports the text, highlights each range, clears boxes that are no longer in range,
     * places the handles, and asks the toolbar to re-measure.
     */
    private void update() {
        if (handle == 0) return;
        int[] kept = nativeKept(handle);
        long renderer = mounter.handle();
        if (kept != null && renderer != 0) Native.keepRendered(renderer, kept);
        if (mounter.wants(id, Native.SELECTION_CHANGE)) {
            String text = empty() ? "" : nativeText(handle, this);
            report(text != null ? text : "");
        }
        ArrayList<TextBox> current = new ArrayList<>();
        int[] runs = nativeRanges(handle, this);
        if (runs != null) {
            // Ranges come as triples (text index, start, end); a trailing partial triple and
            // unknown indexes are skipped.
            for (int i = 0; i + 2 < runs.length; i += 3) {
                if (runs[i] < 0 || runs[i] >= texts.size()) continue;
                TextBox text = texts.get(runs[i]);
                text.setAreaSelection(runs[i + 1], runs[i + 2]);
                current.add(text);
            }
        }
        for (TextBox previous : highlighted) if (!current.contains(previous)) previous.setAreaSelection(-1, -1);
        highlighted.clear();
        highlighted.addAll(current);
        placeHandles();
        ActionMode open = mode;
        if (open != null) open.invalidateContentRect();
    }

    /**
     * Sends only when the text differs from the last report and the event is subscribed, and
     * records the text before sending.
     */
    private void report(String text) {
        if (text.equals(reported) || !mounter.wants(id, Native.SELECTION_CHANGE)) return;
        reported = text;
        mounter.eventMap(id, Native.SELECTION_CHANGE, new String[] { "text" }, new Object[] { text });
    }

    /**
     * Shows the floating toolbar after a drag or handle release. If the toolbar is already open,
     * it updates its position, and hide(0) makes a toolbar hidden by handleDown visible again.
     */
    private void showToolbar() {
        if (handle == 0 || empty()) return;
        ActionMode open = mode;
        if (open != null) {
            open.invalidateContentRect();
            open.hide(0);
            return;
        }
        mode = view.startActionMode(new ActionMode.Callback2() {

            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                // Copy and Select all are always offered; Share is added only when the system
                // string resource exists, and text-processing apps follow.
                menu.add(0, android.R.id.copy, 0, android.R.string.copy).setAlphabeticShortcut('c');
                menu.add(0, android.R.id.selectAll, 1, android.R.string.selectAll).setAlphabeticShortcut('a');
                Resources system = Resources.getSystem();
                int share = system.getIdentifier("share", "string", "android");
                if (share != 0) menu.add(0, android.R.id.shareText, 2, system.getString(share));
                populateTextActions(SelectableView.this, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                MenuItem item = menu.findItem(android.R.id.selectAll);
                // Select all is hidden once the selection already covers all the text.
                item.setVisible(!selectsAllOf(SelectableView.this, getBounds(SelectableView.this)));
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
                // Every action except Select all ends the selection afterwards; Select all keeps
                // it and invalidates the menu so its own visibility is re-evaluated.
                if (getHandle(SelectableView.this) == 0) return false;
                int id = item.getItemId();
                if (id == android.R.id.copy) {
                    String copied = getSelectedText(getHandle(SelectableView.this), SelectableView.this);
                    if (copied != null && !copied.isEmpty()) SystemUi.setClipboard(view.getContext(), copied);
                    SelectableView.this.clear();
                    return true;
                }
                if (id == android.R.id.selectAll) {
                    selectAllGesture(SelectableView.this);
                    actionMode.invalidate();
                    return true;
                }
                if (id == android.R.id.shareText) {
                    Context context = view.getContext();
                    Intent share = Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, getSelectedText(getHandle(SelectableView.this), SelectableView.this)), null);
                    // Starting an activity from a context that is not an Activity requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    if (!(context instanceof Activity)) share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(share);
                    } catch (ActivityNotFoundException ignored) {
                    }
                    clear();
                    return true;
                }
                Intent intent = item.getIntent();
                if (intent != null && Intent.ACTION_PROCESS_TEXT.equals(intent.getAction())) {
                    Context context = view.getContext();
                    // The chosen app gets the selected text marked read-only, so no replacement
                    // text is expected back.
                    Intent send = new Intent(intent).putExtra(Intent.EXTRA_PROCESS_TEXT, getSelectedText(getHandle(SelectableView.this), SelectableView.this)).putExtra(Intent.EXTRA_PROCESS_TEXT_READONLY, true);
                    if (!(context instanceof Activity)) send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(send);
                    } catch (RuntimeException ignored) {
                    }
                    clear();
                    return true;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                // clear nulls `mode` before calling finish, so this check stops that finish from
                // re-entering clear; it also ignores a mode that has been replaced.
                if (getMode(SelectableView.this) != actionMode) return;
                clearMode(SelectableView.this);
                clear();
            }

            @Override
            public void onGetContentRect(ActionMode actionMode, View host, Rect rect) {
                RectF bounds = new RectF();
                view.getLocationInWindow(getAt(SelectableView.this));
                int dx = getAt(SelectableView.this)[0];
                int dy = getAt(SelectableView.this)[1];
                RectF covered = null;
                if (getHandle(SelectableView.this) != 0) {
                    int[] ranges = getRanges(getHandle(SelectableView.this), SelectableView.this);
                    for (int i = 0; ranges != null && i + 2 < ranges.length; i += 3) {
                        if (ranges[i] < 0 || ranges[i] >= getTexts(SelectableView.this).size()) continue;
                        TextBox text = (TextBox) getTexts(SelectableView.this).get(ranges[i]);
                        Layout layout = text.layout();
                        if (layout == null || !text.isShown()) continue;
                        int length = layout.getText().length();
                        layout.getSelectionPath(Math.min(ranges[i + 1], length), Math.min(ranges[i + 2], length), getPath(SelectableView.this));
                        getPath(SelectableView.this).computeBounds(bounds, true);
                        text.getLocationInWindow(getChildLocation(SelectableView.this));
                        bounds.offset(getChildLocation(SelectableView.this)[0] - dx + text.contentX(), getChildLocation(SelectableView.this)[1] - dy + text.contentY());
                        if (covered == null) covered = new RectF(bounds);
                        else covered.union(bounds);
                    }
                }
                if (covered == null) rect.set(0, 0, view.getWidth(), view.getHeight());
                else rect.set(Math.round(covered.left), Math.round(covered.top), Math.round(covered.right), Math.round(covered.bottom));
            }
        }, ActionMode.TYPE_FLOATING);
    }

    /**
     * Static accessors through which the anonymous toolbar callback reaches this object's private
     * fields, gestures and native methods.
     */
    public static int[] getBounds(SelectableView selectableView) {
        return selectableView.bounds();
    }

    public static boolean selectsAllOf(SelectableView selectableView, int[] b) {
        return selectableView.selectsAll(b);
    }

    public static void populateTextActions(SelectableView selectableView, Menu menu) {
        selectableView.addTextActions(menu);
    }

    public static String getSelectedText(long handle, SelectableView selectableView) {
        return nativeText(handle, selectableView);
    }

    public static long getHandle(SelectableView selectableView) {
        return selectableView.handle;
    }

    public static void clearMode(SelectableView selectableView) {
        selectableView.mode = null;
    }

    public static ActionMode getMode(SelectableView selectableView) {
        return selectableView.mode;
    }

    public static int[] getRanges(long handle, SelectableView selectableView) {
        return nativeRanges(handle, selectableView);
    }

    public static int[] getChildLocation(SelectableView selectableView) {
        return selectableView.childLocation;
    }

    public static int[] getAt(SelectableView selectableView) {
        return selectableView.location;
    }

    public static Path getPath(SelectableView selectableView) {
        return selectableView.path;
    }

    public static ArrayList getTexts(SelectableView selectableView) {
        return selectableView.texts;
    }

    public static void selectAllGesture(SelectableView selectableView) {
        selectableView.gesture(SELECT_ALL, 0, 0);
    }

    /**
     * These expose the private long-press and recollect steps as static calls.
     */
    public static void triggerSelectWordAtDown(SelectableView selectableView) {
        selectableView.selectWordAtDown();
    }

    public static void triggerRecollect(SelectableView selectableView) {
        selectableView.recollect();
    }

    /**
     * Adds one item for each exported ACTION_PROCESS_TEXT activity outside this app's package.
     * Item id 0 is matched on click by the intent's action, and order numbers start at 100 so
     * these items follow Copy, Select all and Share. If the query fails, the menu keeps only the
     * built-in items.
     */
    private void addTextActions(Menu menu) {
        Context context = view.getContext();
        PackageManager manager = context.getPackageManager();
        Intent probe = new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain");
        List<ResolveInfo> resolved;
        try {
            resolved = manager.queryIntentActivities(probe, 0);
        } catch (RuntimeException ignored) {
            return;
        }

        int order = 100;
        for (ResolveInfo info : resolved) {
            ActivityInfo activity = info.activityInfo;
            if (activity == null || !activity.exported || activity.packageName.equals(context.getPackageName())) continue;
            Intent launch = new Intent(probe).setClassName(activity.packageName, activity.name);
            menu.add(0, 0, order++, info.loadLabel(manager)).setIntent(launch).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    /**
     * True when the view is this area's view or one of its descendants, found by walking the
     * parent chain.
     */
    private boolean inside(View view) {
        Object walk = view;
        while (walk instanceof View) {
            if (walk == this.view) return true;
            walk = ((View) walk).getParent();
        }
        return false;
    }

    /**
     * True when the selection starts at offset 0 of the first text and reaches the end of the
     * last. Example: with 3 texts and a last text of length 12, {0, 0, 2, 12} selects all.
     */
    private boolean selectsAll(int[] b) {
        return texts.size() - 1 >= 0 && b != null && b[0] == 0 && b[1] == 0 && b[2] == texts.size() - 1 && texts.get(texts.size() - 1).layout() != null && b[3] >= texts.get(texts.size() - 1).layout().getText().length();
    }

    /**
     * Only boxes that are not excluded and have a layout are collected. A group with more than one
     * child appends its child count, then six floats per child. Because children recurse first,
     * nested groups appear in `runs` before the group that holds them. Example: two children, the
     * first holding texts 0 and 1, give 2, [l, t, w, h, 0, 2], [l, t, w, h, 2, 2].
     */
    private void collect(View view) {
        if (view instanceof TextBox && !((TextBox) view).excluded && ((TextBox) view).layout() != null) texts.add((TextBox) view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            // Per child: left, top, width, height, and the range of texts collected under it.
            float[] boxes = new float[count * 6];
            for (int i = 0; i < count; i++) {
                View child = group.getChildAt(i);
                int before = texts.size();
                collect(child);
                boxes[i * 6] = child.getLeft();
                boxes[i * 6 + 1] = child.getTop();
                boxes[i * 6 + 2] = child.getWidth();
                boxes[i * 6 + 3] = child.getHeight();
                boxes[i * 6 + 4] = before;
                boxes[i * 6 + 5] = texts.size();
            }
            if (count > 1) {
                appendRun(count);
                for (float value : boxes) appendRun(value);
            }
        }
    }

    /**
     * Doubles the buffer when it is full.
     */
    private void appendRun(float value) {
        if (runsLength == runs.length) runs = Arrays.copyOf(runs, runs.length * 2);
        runs[runsLength++] = value;
    }

    /**
     * Only acts while a selection exists. It accepts boxes already selected or lying under this
     * view, so newly added boxes count too, and posts the work so that several changes in one
     * frame resync once.
     */
    public void textChanged(TextBox text) {
        if (handle == 0 || recollectPosted) return;
        if (!texts.contains(text) && !inside(text)) return;
        recollectPosted = true;
        view.post(recollect);
    }

    /**
     * Consumes every event of the touch stream. DOWN drops any selection and schedules the long
     * press, and MOVE either drags the selection or, once the finger passes slop, cancels the
     * pending long press. UP or CANCEL ends a drag and shows the toolbar.
     */
    public boolean onTextTouch(TextBox target, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touched = target;
                downX = event.getRawX();
                downY = event.getRawY();
                clear();
                view.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (extending) {
                    float[] at = toArea(event.getRawX(), event.getRawY());
                    gesture(DRAG, at[0], at[1]);
                    return true;
                }
                float slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                if (Math.hypot(event.getRawX() - downX, event.getRawY() - downY) > slop) view.removeCallbacks(longPress);
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                view.removeCallbacks(longPress);
                if (extending) {
                    extending = false;
                    showToolbar();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Safe to call repeatedly: with no selection it only cancels the long press and the drag.
     * `handle` is zeroed before the toolbar is finished and native is destroyed, so re-entrant
     * calls see no selection. The renderer is told to keep no keys.
     */
    public void clear() {
        view.removeCallbacks(longPress);
        extending = false;
        long selection = handle;
        if (selection == 0) return;
        handle = 0;
        for (TextBox text : highlighted) text.setAreaSelection(-1, -1);
        highlighted.clear();
        texts.clear();
        swapped = false;
        if (startHandle != null) {
            startHandle.dismiss();
            endHandle.dismiss();
        }
        if (observer != null && observer.isAlive()) observer.removeOnPreDrawListener(follow);
        observer = null;
        if (mounter.selectedArea == this) mounter.selectedArea = null;
        long renderer = mounter.handle();
        if (renderer != 0) Native.keepRendered(renderer, new int[0]);
        ActionMode open = mode;
        mode = null;
        if (open != null) open.finish();
        nativeDestroy(selection);
        // A removed view resets the last report without sending an empty one.
        if (removed) reported = "";
        else report("");
    }

    /**
     * Returns the shown text of box `text` between the given offsets through TextLayouts.shown, or
     * "" for an unknown index or a missing layout.
     */
    public String copiedText(int text, int utf8Start, int utf8End) {
        if (text < 0 || text >= texts.size()) return "";
        Layout layout = texts.get(text).layout();
        return layout == null ? "" : TextLayouts.shown(layout.getText(), utf8Start, utf8End);
    }

    /**
     * Maps a dp point in view space to a character offset in box `text` by converting it to pixels
     * relative to that box's origin. Example: density 2, origin (38,64) and point (30,40) give
     * (22,16) px. It returns 0 for an unknown index or before frames has filled the origins.
     */
    public int offsetAt(int text, float x, float y) {
        if (text < 0 || text >= texts.size() || text * 2 + 1 >= origins.length) return 0;
        Layout layout = texts.get(text).layout();
        return layout == null ? 0 : TextLayouts.hitOffset(TextLayouts.hitTest(layout, x * mounter.density - origins[text * 2], y * mounter.density - origins[text * 2 + 1], 1.0f));
    }

    /**
     * `removed` is set first so that clear resets the last report without sending an empty event.
     */
    public void remove() {
        removed = true;
        clear();
    }

    public boolean selecting() {
        return extending;
    }

    /**
     * Coordinates are passed as given to SelectionHandle.contains.
     */
    public boolean selectionContains(float x, float y) {
        return startHandle != null && (startHandle.contains(x, y) || endHandle.contains(x, y));
    }

    @Override
    public void handleDown() {
        ActionMode open = mode;
        if (open != null) open.hide(ViewConfiguration.getDefaultActionModeHideDuration());
    }

    @Override
    public void handleMoved(boolean start, float screenX, float screenY) {
        int[] before = bounds();
        if (before == null) return;
        // The dragged handle moves the selection start when it plays the other role.
        boolean flipServer = start != swapped;
        view.getLocationInWindow(location);
        float density = mounter.density;
        // The point is lifted slightly above the handle's touch position.
        gesture(flipServer ? MOVE_START : MOVE_END, (screenX - location[0]) / density, (screenY - location[1]) / density - 2);
        int[] after = bounds();
        if (after == null) return;
        if (flipServer
            ? (after[0] != before[2] || after[1] != before[3] || (after[2] == before[2] && after[3] == before[3]))
            : (after[2] != before[0] || after[3] != before[1] || (after[0] == before[0] && after[1] == before[1]))) return;
        swapped = !swapped;
        placeHandles();
    }

    @Override
    public void handleUp() {
        if (swapped) {
            swapped = false;
            placeHandles();
        }
        if (empty()) clear();
        else showToolbar();
    }

    /**
     * Native counterparts: callers here check that `handle` is non-zero before passing it as
     * `selection`, and nativeDestroy receives the value saved before clear zeroes the field.
     */
    private static native long nativeCreate();

    private static native boolean nativeSetTexts(long selection, SelectableView view, String[] texts, int[] keys, boolean[] leading, float[] geometry);

    private static native int[] nativeReadingOrder(int count, float[] runs);

    private static native int[] nativeBounds(long selection);

    private static native int[] nativeRanges(long selection, SelectableView view);

    private static native int[] nativeKept(long selection);

    private static native boolean nativeGesture(long selection, SelectableView view, float[] geometry, int kind, float x, float y);

    private static native String nativeText(long selection, SelectableView view);

    private static native void nativeDestroy(long selection);
}
