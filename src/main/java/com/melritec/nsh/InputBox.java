/*
 * Wraps a native EditText inside a FrameLayout that draws a decor background, and bridges the
 * field to an engine reached through the mounter. User edits, keys, selection, caret geometry, IME
 * composition, focus, paste and scroll geometry go out as events. Values, selection, content
 * insets, configuration and a floating edit menu come in through the public methods. A write from
 * the engine is applied only when it carries the current change count, and it is held back while
 * an IME compose is in progress, then replayed by syncComposition once the compose ends.
 * KeyConnection sits between the IME and the EditText, turning commits, deletes and compose
 * updates into key-press events and re-syncing the compose state after each call.
 */
package com.melritec.nsh;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Layout;
import android.text.TextWatcher;
import android.text.method.ArrowKeyMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.EditCompat;
import unnamed.WebViewHelper;

/**
 * Decorated native value input leaf.
 */
@SuppressLint("ViewConstructor")
final class InputBox extends FrameLayout implements Node {
    /**
     * Receives every event this box emits and supplies the density and the host view used for
     * focus and for anchoring the menu.
     */
    final Mounter mounter;
    final Decor decor = new Decor();
    final EditText edit;
    /**
     * Node id sent with every event and report so the engine can route it to this box.
     */
    final int id;
    /**
     * Set by the first configure call; it separates the first configuration, which may autofocus,
     * from later ones, which may restart the IME.
     */
    private boolean configured;
    /// Whether a value write is in progress, so the text watcher stays quiet.
    private boolean applying;
    /**
     * Copied from the last configure call; it decides whether Enter may insert a newline and
     * whether scrollTextTo does anything.
     */
    private boolean multiline;
    /// `1` and `2` make the box ignore touches.
    int pointerEvents;
    /// Value this input last reported or applied.
    private String known = "";
    /// Value changes reported so far; a write is applied only when it
    /// carries the same count.
    int count;
    /// Whether scroll geometry is reported (`setScrollbar`).
    private boolean replaced;
    /// Value write deferred until the current compose ends.
    private String pendingText;
    /**
     * Count carried by the deferred write; setValue compares it against count again when the write
     * is replayed.
     */
    private int pendingCount;
    /**
     * Floating action mode opened by openEditMenu; cleared by closeEditMenu or when the mode is
     * destroyed.
     */
    private ActionMode editMenu;
    /**
     * Bit mask of the menu items to show: 1 cut, 2 copy, 4 paste, 8 select all.
     */
    private int menuActions;
    /**
     * Menu anchor rectangle in density-independent units, relative to the root chosen in
     * onGetContentRect, where it is scaled to pixels.
     */
    private float menuX;
    private float menuY;
    private float menuWidth;
    private float menuHeight;
    /**
     * Submit modes come from configure's breakMode: 1 submits and then drops focus, 2 lets Enter
     * insert a newline in a multiline field, and any other value submits without blurring.
     */
    private static final int SUBMIT_AND_BLUR = 1;
    private static final int NEWLINE = 2;
    private int submit = SUBMIT_AND_BLUR;
    /// Whether a compose is in progress. Writes to the value are deferred
    /// for its whole duration.
    private boolean inComposition;
    /// Whether pasted text is still inserted into the field after being
    /// reported.
    boolean pasteInserts = true;
    /**
     * Captured once, before setScrollbar can change it, so setScrollbar can hide the vertical bar
     * but never shows one the EditText would not show by default.
     */
    private final boolean defaultVerticalBar;
    /// Content box inside this view (`setContent`), in pixels; applied as
    /// padding.
    private int contentX;
    private int contentY;
    /**
     * A width of -1 means no content box has been set yet, and applyContent then leaves the
     * padding alone.
     */
    private int contentW = -1;
    private int contentH = -1;

    /// Composing text last reported.
    private String composed = "";
    /// Whether change events are being emitted synchronously from a
    /// `TextWatcher` — a pending write is then deferred to a runnable.
    private boolean watching;

    /// Reports are change-deduped; `-1` = never reported.
    private int reportedY = -1;
    private int reportedContent = -1;
    private int reportedWidth = -1;
    private int reportedHeight = -1;
    /// Last caret rect sent, `{x, y, w, h}`, divided by density.
    private final float[] caret = new float[4];

    /**
     * Builds the inner EditText, wires its text watcher and its editor-action and focus listeners,
     * and adds it to fill this frame.
     */
    public InputBox(Context context, Mounter mounter, int nodeId) {
        super(context);
        this.mounter = mounter;
        this.id = nodeId;
        setBackground(decor);

        // The overrides below report keys and selection, and keep caret and scroll reports in step
        // with layout, scrolling, size and text changes.
        edit = new EditText(context) {
            @Override
            public void onAttachedToWindow() {
                super.onAttachedToWindow();
                // Re-apply the break strategy once a layout exists.
                if (getLayout() != null) setBreakStrategy(getBreakStrategy());
            }

            @Override
            public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
                // A multiline field that submits on Enter keeps the IME's
                // action key.
                InputConnection connection = super.onCreateInputConnection(outAttrs);
                if (multiline && submit != NEWLINE) {
                    outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
                }
                if (connection == null) {
                    return null;
                }
                // Wrapping the connection lets KeyConnection see every commit, delete and compose
                // call the IME makes.
                return new KeyConnection(connection);
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Hardware keys are reported before the EditText handles them; a key with no
                // Unicode character, other than delete and Enter, emits nothing, and normal
                // editing still runs.
                if (keyCode == KeyEvent.KEYCODE_DEL) key("Backspace");
                else if (keyCode == KeyEvent.KEYCODE_ENTER) key("Enter");
                else if (event.getUnicodeChar() != 0) key(String.valueOf((char) event.getUnicodeChar()));
                return super.onKeyDown(keyCode, event);
            }

            @Override
            public boolean onKeyUp(int keyCode, KeyEvent event) {
                // Enter is consumed unless it inserts a newline.
                if (keyCode == KeyEvent.KEYCODE_ENTER && submit != NEWLINE) return true;
                return super.onKeyUp(keyCode, event);
            }

            @Override
            public void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);
                // A new layout can change the text height without any scroll, so the scroll
                // geometry is checked here too.
                if (replaced) reportScroll();
            }

            @Override
            public void onScrollChanged(int horiz, int vert, int oldHoriz, int oldVert) {
                super.onScrollChanged(horiz, vert, oldHoriz, oldVert);
                // Scrolling moves the caret on screen even when the selection stays the same.
                reportCaret(this);
                if (replaced) reportScroll();
            }

            @Override
            public void onSelectionChanged(int selStart, int selEnd) {
                super.onSelectionChanged(selStart, selEnd);
                // Offsets are sent as doubles in a start/end map, and only when the engine has
                // subscribed.
                if (mounter != null && mounter.wants(id, Native.SELECTION_CHANGE)) {
                    mounter.eventMap(id, Native.SELECTION_CHANGE,
                            new String[]{"start", "end"},
                            new Object[]{(double) selStart, (double) selEnd});
                }
                reportCaret(this);
            }

            @Override
            public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
                super.onSizeChanged(width, height, oldWidth, oldHeight);
                // Report once the new size has settled.
                post(this::runSizeChanged);
            }

            private void runSizeChanged() {
                reportCaret(this);
                if (replaced) reportScroll();
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
                super.onTextChanged(text, start, lengthBefore, lengthAfter);
                // The text height moves with the text.
                if (replaced) post(InputBox.this::reportScroll);
            }

            @Override
            public boolean onTextContextMenuItem(int id) {
                // Before Android S, InputContent is not installed, so a context-menu paste is
                // caught here to report the clip. When the engine takes the paste and pasteInserts
                // is false the menu item is consumed and nothing is inserted; otherwise the normal
                // paste runs as well.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                    && (id == android.R.id.paste || id == android.R.id.pasteAsPlainText)) {
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
                    if (clip != null) {
                        if (pasted(clip) && !pasteInserts) return true;
                    }
                }
                return super.onTextContextMenuItem(id);
            }
        };
        // The frame draws the decor and positions the text through its own padding, so the
        // EditText carries no background, padding or font padding of its own.
        edit.setBackground(new ColorDrawable(Color.TRANSPARENT));
        edit.setPadding(0, 0, 0, 0);
        edit.setIncludeFontPadding(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            EditCompat.configureEdit(edit);
        }
        defaultVerticalBar = edit.isVerticalScrollBarEnabled();
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Returning here also leaves count unchanged, so a write made by setValue does not
                // make the engine's next write look stale.
                if (applying) return;

                String value = editable.toString();
                boolean composing = BaseInputConnection.getComposingSpanStart(editable) >= 0;
                watching = true;
                try {
                    if (composing) {
                        // Mid-composition: sync the compose state before
                        // reporting the value.
                        syncComposition();
                    }
                    // Only real changes are counted: typing "a" into "hi" makes known "hia" and
                    // moves count from, say, 3 to 4, and the engine must then write with 4 for
                    // setValue to apply it.
                    if (!value.equals(known)) {
                        known = value;
                        count++;
                        mounter.event(id, Native.CHANGE_TEXT, value, count, 0, 0);
                    }
                    if (!composing) {
                        // No compose left: sync after reporting the value.
                        syncComposition();
                    }
                } finally {
                    watching = false;
                }
            }
        });

        edit.setOnEditorActionListener((view, actionId, event) -> {
            // With a key event present, a multiline field in NEWLINE mode, or Shift or Alt held,
            // returns false so the EditText inserts the newline itself.
            if (multiline && event != null
                && (submit == NEWLINE || event.isShiftPressed() || event.isAltPressed())) {
                return false;
            }

            // A null event comes from the IME's action button, which sends no key of its own, so
            // the Enter press is reported here.
            if (event == null) {
                key("Enter");
            }

            boolean down = event == null || event.getAction() == KeyEvent.ACTION_DOWN;
            if (down) {
                submit();
            }
            // Submit on key down only; the matching up is consumed too.
            return true;
        });
        edit.setOnFocusChangeListener((view, focused) -> {
            if (!focused) {
                // Finish any compose before focus leaves.
                edit.clearComposingText();
                syncComposition();
            }
            // Focus goes out three ways: inputFocused with this box, a state report under key 4,
            // and a focus or blur event when the engine subscribed.
            mounter.inputFocused(this, focused);
            mounter.reportState(id, 4, focused);
            if (mounter.wants(id, focused ? Native.FOCUS : Native.BLUR)) {
                mounter.event(id, focused ? Native.FOCUS : Native.BLUR);
            }
        });

        addView(edit, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // From Android S, InputContent is installed with this box, and onTextContextMenuItem then
        // skips its own paste handling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) InputContent.install(edit, this);
    }

    /**
     * Turns the content box into padding: left and top are its offsets, right and bottom whatever
     * the view size leaves. Example: a 200x50 view with content (10, 5, 150, 40) gets padding 10,
     * 5, 40, 5; a box larger than the view clamps right and bottom to 0.
     */
    private void applyContent(int viewWidth, int viewHeight) {
        if (contentW < 0) return;
        setPadding(contentX, contentY,
                   Math.max(0, viewWidth - contentX - contentW),
                   Math.max(0, viewHeight - contentY - contentH));
    }

    /**
     * Replays a write deferred during a compose; setValue checks the count again, so a write made
     * stale by typing during the compose is dropped.
     */
    private void applyPending() {
        if (inComposition) return;
        String text = pendingText;
        if (text == null) return;
        pendingText = null;
        setValue(text, pendingCount);
    }

    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getContext()
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    /**
     * Does nothing unless the field has focus; otherwise it hides the keyboard and asks the host
     * view for focus, which triggers the focus listener's blur reports.
     */
    public void blur() {
        if (!edit.hasFocus()) return;
        hideKeyboard();
        mounter.host.requestFocus();
    }

    /**
     * The field is cleared before finish, so onDestroyActionMode finds no match and a re-entrant
     * call finds no menu.
     */
    public void closeEditMenu() {
        ActionMode menu = editMenu;
        editMenu = null;
        if (menu != null) menu.finish();
    }

    public void configure(
        float fontSize,
        int fontWeight,
        boolean italic,
        int foreground,
        String fontFamily,
        float letterSpacing,
        int textAlign,
        String placeholder,
        boolean hasPlaceholderColor,
        int placeholderColor,
        boolean secure,
        int keyboardType,
        int submitLabel,
        int autoCapitalize,
        boolean autoCorrect,
        boolean multiline,
        int maxLength,
        boolean editable,
        boolean autoFocus,
        boolean hasSelectionColor,
        int selectionColor,
        boolean hasCursorColor,
        int cursorColor,
        int breakMode
    ) {
        // An IME restart is needed only when the submit mode changes on an already configured
        // multiline field, since the action key depends on it; this must be computed before submit
        // is overwritten.
        boolean restart = submit != breakMode && multiline && configured;
        this.multiline = multiline;
        submit = breakMode;
        // The font size arrives in density-independent units and is scaled to pixels.
        edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize * mounter.density);
        edit.setTextColor(foreground);
        // Spacing arrives in the font's units while Android expects ems, so it is divided by the
        // font size: 2 at size 16 gives 0.125.
        edit.setLetterSpacing(letterSpacing != 0 ? letterSpacing / fontSize : 0);
        // textAlign 1 centres and 2 aligns to the end; a multiline field sits at the top and a
        // single-line one is centred vertically.
        int gravity = textAlign == 1 ? Gravity.CENTER_HORIZONTAL
            : textAlign == 2 ? Gravity.END
            : Gravity.START;
        edit.setGravity(gravity | (multiline ? Gravity.TOP : Gravity.CENTER_VERTICAL));
        edit.setHint(placeholder);
        if (hasPlaceholderColor) edit.setHintTextColor(placeholderColor);
        // Keyboard types 6 and 7 both map to signed decimal numbers; unknown values fall back to
        // plain text.
        int type = switch (keyboardType) {
            case 1 -> InputType.TYPE_CLASS_NUMBER;
            case 2 -> InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            case 3 -> InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case 4 -> InputType.TYPE_CLASS_PHONE;
            case 5 -> InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
            case 6, 7 -> InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
                | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            default -> InputType.TYPE_CLASS_TEXT;
        };
        // Capitalisation, autocorrect and the multiline flag exist only for the text class, so
        // number and phone types skip them.
        if ((type & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
            type |= switch (autoCapitalize) {
                case 1 -> InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
                case 2 -> InputType.TYPE_TEXT_FLAG_CAP_WORDS;
                case 3 -> InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
                default -> 0;
            };
            type |= autoCorrect
                ? InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
                : InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            if (multiline) type |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            if (secure) {
                // Secure text swaps any variation, such as email or URI, for password while
                // keeping the class and flags.
                type = (type & ~InputType.TYPE_MASK_VARIATION) | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }
        } else if (secure) {
            // Only the number class has a password variation; a secure phone type stays visible.
            if ((type & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER) {
                type |= InputType.TYPE_NUMBER_VARIATION_PASSWORD;
            }
        }
        // setSingleLine and setInputType can move the caret, so its end offset is saved and
        // restored when it still fits the text.
        int selectionStart = edit.getSelectionEnd();
        edit.setSingleLine(!multiline);
        if (multiline) edit.setMaxLines(Integer.MAX_VALUE);
        edit.setInputType(type);
        edit.setTypeface(TextLayouts.typeface(fontFamily, fontWeight, italic));
        if (selectionStart >= 0 && selectionStart <= edit.length()) {
            edit.setSelection(selectionStart);
        }
        // With no label, the action is none only for a multiline field in NEWLINE mode; every
        // other case gets Done.
        int action = switch (submitLabel) {
            case 1 -> EditorInfo.IME_ACTION_DONE;
            case 2 -> EditorInfo.IME_ACTION_GO;
            case 3 -> EditorInfo.IME_ACTION_NEXT;
            case 4 -> EditorInfo.IME_ACTION_SEARCH;
            case 5 -> EditorInfo.IME_ACTION_SEND;
            default -> multiline && breakMode == NEWLINE
                ? EditorInfo.IME_ACTION_NONE
                : EditorInfo.IME_ACTION_DONE;
        };
        edit.setImeOptions(action);
        // A negative maxLength removes every filter; zero or more installs a single LengthFilter.
        edit.setFilters(maxLength >= 0
            ? new InputFilter[]{new InputFilter.LengthFilter(maxLength)}
            : new InputFilter[0]);
        // Read-only mode drops the key listener but keeps the text selectable so it can still be
        // copied.
        if (!editable) {
            edit.setKeyListener(null);
            edit.setTextIsSelectable(true);
        } else if (edit.isTextSelectable()) {
            // Leaving read-only mode restores the input type, movement and
            // touch focus along with selectability.
            edit.setTextIsSelectable(false);
            edit.setInputType(type);
            edit.setMovementMethod(ArrowKeyMovementMethod.getInstance());
            edit.setFocusableInTouchMode(true);
        }
        if (hasCursorColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The cursor is drawn 2 density units wide in the given color.
            edit.setTextCursorDrawable(new ColorDrawable(cursorColor) {
                @Override
                public int getIntrinsicWidth() {
                    return Math.round(2 * mounter.density);
                }
            });
        }
        // The highlight keeps the given color's RGB with a fixed 0x55 alpha; without a color a
        // fixed default with the same alpha is used.
        edit.setHighlightColor(hasSelectionColor
            ? ((selectionColor & 0xFFFFFF) | 0x55000000)
            : 0x5533B5E5);
        boolean first = !configured;
        configured = true;
        // Autofocus runs only on the first configure, after the current frame, and only when the
        // field is shown by then.
        if (first && autoFocus) post(() -> { if (edit.isShown()) edit.requestFocus(); });
        // The IME picks up the new action only when re-bound to the view.
        if (restart && edit.hasFocus()) {
            InputMethodManager manager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) manager.restartInput(edit);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false here also keeps the EditText from seeing the touch.
        if (pointerEvents == 1 || pointerEvents == 2) return false;
        return super.dispatchTouchEvent(event);
    }

    /**
     * Requests focus and asks for the soft keyboard implicitly; unlike blur, it does not check the
     * current focus first.
     */
    public void focus() {
        edit.requestFocus();
        InputMethodManager manager = (InputMethodManager) getContext()
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return !decor.hasOuterShadows();
    }

    @Override
    public int nodeId() {
        return id;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content padding is refreshed from the incoming size before measuring, so this pass
        // already uses it.
        applyContent(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Stores the anchor and allowed actions; an open menu is refreshed in place rather than
     * started again.
     */
    public void openEditMenu(float x, float y, float width, float height, int actions) {
        menuX = x;
        menuY = y;
        menuWidth = width;
        menuHeight = height;
        menuActions = actions;
        if (editMenu != null) {
            editMenu.invalidate();
            editMenu.invalidateContentRect();
            return;
        }
        // The menu starts from the host when the field shares the host's window, otherwise from
        // the field's own root view.
        View anchor = edit.getRootView() == mounter.host.getRootView()
            ? mounter.host
            : edit.getRootView();
        editMenu = anchor.startActionMode(new ActionMode.Callback2() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                menu.add(0, android.R.id.cut, 0, android.R.string.cut);
                menu.add(0, android.R.id.copy, 1, android.R.string.copy);
                menu.add(0, android.R.id.paste, 2, android.R.string.paste);
                menu.add(0, android.R.id.selectAll, 3, android.R.string.selectAll);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Paste is shown only when allowed by the mask and the clipboard holds a clip.
                boolean enabled = clipboard != null && clipboard.hasPrimaryClip();
                menu.findItem(android.R.id.cut).setVisible((menuActions & 1) != 0);
                menu.findItem(android.R.id.copy).setVisible((menuActions & 2) != 0);
                menu.findItem(android.R.id.paste).setVisible((menuActions & 4) != 0 && enabled);
                menu.findItem(android.R.id.selectAll).setVisible((menuActions & 8) != 0);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                int value = item.getItemId();
                // Cut, copy and select all go to the engine as edit-action events; paste runs
                // natively through the EditText, which on older versions also passes through the
                // paste report.
                String action = value == android.R.id.cut ? "cut"
                    : value == android.R.id.copy ? "copy"
                    : value == android.R.id.selectAll ? "selectAll"
                    : null;
                if (action != null) {
                    mounter.event(id, Native.EDIT_ACTION, action, 0, 0, 0);
                } else if (value == android.R.id.paste) {
                    edit.onTextContextMenuItem(android.R.id.paste);
                } else {
                    return false;
                }
                mode.finish();
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Only the mode this box still tracks is cleared, so a newer menu is not
                // forgotten.
                if (editMenu == mode) editMenu = null;
            }

            @Override
            public void onGetContentRect(ActionMode mode, View view, Rect outRect) {
                // The anchor is taken relative to the root and shifted into the coordinates of the
                // view that started the mode. Example: root at screen y 100, view at y 0, menuY 10
                // at density 2 gives top 100 + 20 = 120.
                View root = view.getRootView() == mounter.host.getRootView()
                    ? mounter.host
                    : view.getRootView();
                int[] rootOrigin = new int[2];
                int[] viewOrigin = new int[2];
                root.getLocationOnScreen(rootOrigin);
                view.getLocationOnScreen(viewOrigin);
                float density = mounter.density;
                int left = rootOrigin[0] - viewOrigin[0] + Math.round(menuX * density);
                int top = rootOrigin[1] - viewOrigin[1] + Math.round(menuY * density);
                outRect.set(
                    left,
                    top,
                    left + Math.round(menuWidth * density),
                    top + Math.round(menuHeight * density)
                );
            }
        }, ActionMode.TYPE_FLOATING);
    }

    /**
     * Splits a clip into text, image bytes and file paths and sends them in one paste call; it
     * returns false when the engine has not subscribed, leaving the default paste to run.
     */
    public boolean pasted(ClipData clip) {
        if (!mounter.wants(id, Native.PASTE)) return false;
        StringBuilder text = new StringBuilder();
        ArrayList<byte[]> images = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        ContentResolver resolver = getContext().getContentResolver();
        for (int index = 0; index < clip.getItemCount(); index++) {
            ClipData.Item item = clip.getItemAt(index);
            Uri uri = item.getUri();
            if (uri != null) {
                String scheme = uri.getScheme();
                // File URIs are not resolved for a type; only a non-file URI whose MIME type
                // starts with image/ is read as bytes.
                String type = "file".equals(scheme) ? null : resolver.getType(uri);
                if (!"file".equals(scheme)
                    && type != null && type.startsWith("image/")) {
                    try (InputStream input = resolver.openInputStream(uri)) {
                        if (input != null) images.add(readAll(input));
                    } catch (IOException | SecurityException error) {
                        // One revoked or unreadable image does not invalidate the rest of the paste.
                        Log.w("nsh", "a pasted image could not be read: " + error);
                    }
                } else if ("file".equals(scheme)) {
                    // A file URI is passed on as its string form, not read.
                    paths.add(uri.toString());
                } else {
                    // Any other URI, and any item without one, is coerced to text; text from
                    // several items is joined with no separator.
                    CharSequence coerced = item.coerceToText(getContext());
                    if (coerced != null) text.append(coerced);
                }
            } else {
                CharSequence coerced = item.coerceToText(getContext());
                if (coerced != null) text.append(coerced);
            }
        }
        mounter.paste(id, text.toString(), images.toArray(new byte[0][]), paths.toArray(new String[0]));
        return true;
    }

    /**
     * Reads the whole stream in 64 KiB chunks into one array, stopping when read returns zero or
     * less.
     */
    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        while (true) {
            int read = input.read(buffer);
            if (read <= 0) {
                return output.toByteArray();
            }
            output.write(buffer, 0, read);
        }
    }

    private void reportCaret(TextView view) {
        // Geometry only matters when the engine asked for it — and this runs
        // on every scroll / selection / size change, so skip costing the
        // layout lookup until someone is listening.
        if (mounter == null || !mounter.wants(id, Native.CARET_MOVE)) return;
        if (!view.hasFocus()) return;
        Layout layout = view.getLayout();
        int offset = view.getSelectionEnd();
        if (layout == null || offset < 0) return;
        int line = layout.getLineForOffset(offset);
        float density = mounter.density;
        // Origin of the text in this box's coordinates: the field's position plus its total
        // padding, less its scroll.
        float ox = view.getLeft() + view.getTotalPaddingLeft() - view.getScrollX();
        float oy = view.getTop() + view.getTotalPaddingTop() - view.getScrollY();
        float[] rect = {
            (ox + layout.getPrimaryHorizontal(offset)) / density,
            (oy + layout.getLineTop(line)) / density,
            2f,
            (layout.getLineBottom(line) - layout.getLineTop(line)) / density,
        };
        // Skips unchanged caret rects; the first report always goes out unless the caret sits
        // exactly at 0, 0 with zero height.
        if (Arrays.equals(rect, caret)) return;
        System.arraycopy(rect, 0, caret, 0, 4);
        mounter.eventMap(id, Native.CARET_MOVE,
                new String[]{"caretX", "caretY", "caretWidth", "caretHeight"},
                new Object[]{(double) rect[0], (double) rect[1], (double) rect[2], (double) rect[3]});
    }

    /**
     * Scrolls multiline text to y in density units, clamped to 0 through text height minus field
     * height. Example: 600 px of text in a 200 px field, y 300 at density 2 gives 600, clamped to
     * 400.
     */
    public void scrollTextTo(float y) {
        if (!multiline) return;
        int max = Math.max(0, textHeight() - edit.getHeight());
        int value = Math.round(y * mounter.density);
        edit.scrollTo(edit.getScrollX(), Math.max(0, Math.min(value, max)));
    }

    /**
     * Both ends are clamped to the length and the end is kept at or after the start. Example:
     * length 5, select(3, 1) collapses the selection to 3.
     */
    public void select(int start, int end) {
        int length = edit.length();
        edit.setSelection(Math.min(start, length), Math.min(Math.max(start, end), length));
    }

    /**
     * Null resets autofill, an empty string disables it, and any other string is set as the
     * autofill hints; all of this only from Android O.
     */
    public void setAutofill(String hints) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        if (hints == null) {
            WebViewHelper.clearAutofillHints(edit);
            WebViewHelper.resetAutofill(edit);
        } else if (hints.isEmpty()) {
            WebViewHelper.disableAutofill(edit);
        } else {
            WebViewHelper.enableAutofill(edit);
            edit.setAutofillHints(hints);
        }
    }

    /**
     * Applies the box against the current size at once; onMeasure re-applies it for each later
     * size.
     */
    public void setContent(int x, int y, int width, int height) {
        contentX = x;
        contentY = y;
        contentW = width;
        contentH = height;
        applyContent(getWidth(), getHeight());
    }

    /**
     * Resetting the reported values to -1 makes the next reportScroll send even if the geometry
     * equals what was last sent.
     */
    public void setScrollbar(boolean vertical, boolean replaced) {
        edit.setVerticalScrollBarEnabled(vertical && defaultVerticalBar);
        this.replaced = replaced;
        if (!replaced) return;
        reportedY = reportedContent = reportedWidth = reportedHeight = -1;
        post(this::reportScroll);
    }

    /**
     * During a compose only the latest write is kept for applyPending. Otherwise a write is
     * dropped when its count is stale, for example count 4 while the engine wrote with 3, or when
     * the text already matches, which keeps the caret still.
     */
    public void setValue(String value, int valueCount) {
        if (inComposition) {
            pendingText = value;
            pendingCount = valueCount;
            return;
        }
        pendingText = null;
        if (valueCount != count) return;
        if (value.contentEquals(edit.getText())) return;
        applying = true;
        known = value;
        // The caret's end offset survives setText, clamped to the new length.
        int position = edit.getSelectionEnd();
        edit.setText(value);
        edit.setSelection(Math.min(Math.max(position, 0), value.length()));
        applying = false;
    }

    /**
     * Sends the scroll offset, content size and viewport in density units, with the content width
     * equal to the field width; unchanged geometry sends nothing.
     */
    private void reportScroll() {
        if (!replaced || mounter == null) return;
        int y = edit.getScrollY();
        int height = textHeight();
        int width = edit.getWidth();
        int viewport = edit.getHeight();
        if (y == reportedY && height == reportedContent
            && width == reportedWidth && viewport == reportedHeight) return;
        reportedY = y;
        reportedContent = height;
        reportedWidth = width;
        reportedHeight = viewport;
        mounter.inputScroll(id, y / mounter.density,
            width / mounter.density, height / mounter.density,
            width / mounter.density, viewport / mounter.density);
    }

    /**
     * Reads the composing span and reports a change only when the composing state or its text
     * differs from the last report. When a compose has just ended, a pending write is applied,
     * posted instead when running inside the text watcher.
     */
    private void syncComposition() {
        Editable text = edit.getText();
        int composingStart = text == null ? -1 : BaseInputConnection.getComposingSpanStart(text);
        int composingEnd = text == null ? -1 : BaseInputConnection.getComposingSpanEnd(text);
        boolean composing = composingStart >= 0 && composingEnd >= 0
            && composingStart != composingEnd;
        String composingText = composing
            ? text.subSequence(Math.min(composingStart, composingEnd), Math.max(composingStart, composingEnd)).toString()
            : "";
        if (composing == inComposition && composingText.equals(composed)) return;
        inComposition = composing;
        composed = composingText;
        if (mounter.wants(id, Native.COMPOSITION_CHANGE)) {
            mounter.eventMap(id, Native.COMPOSITION_CHANGE,
                new String[]{"composing", "text"},
                new Object[]{composing, composingText});
        }
        if (!composing && pendingText != null) {
            if (watching) post(InputBox.this::applyPending);
            else applyPending();
        }
    }

    /**
     * Composing spans are removed first, so the submitted text counts as committed and the compose
     * end is reported before the submit.
     */
    private void submit() {
        Editable text = edit.getText();
        if (text != null) BaseInputConnection.removeComposingSpans(text);
        syncComposition();
        mounter.event(id, Native.SUBMIT_EDITING, edit.getText().toString(), count, 0, 0);
        if (submit == SUBMIT_AND_BLUR) blur();
    }

    /// Canonical key name; named keys match DOM `KeyboardEvent.key`.
    private void key(String name) {
        if (mounter.wants(id, Native.KEY_PRESS)) {
            mounter.eventMap(id, Native.KEY_PRESS,
                new String[]{"key"},
                new Object[]{name});
        }
    }

    /**
     * The full text height including padding, never less than the field's height.
     */
    private int textHeight() {
        Layout layout = edit.getLayout();
        return Math.max(
            edit.getTotalPaddingTop() + (layout == null ? 0 : layout.getHeight()) + edit.getTotalPaddingBottom(),
            edit.getHeight()
        );
    }

    /**
     * Remembers the last composing text so that commits and compose updates can be turned into
     * single key presses.
     */
    public final class KeyConnection extends InputConnectionWrapper {
        private CharSequence composing;

        public KeyConnection(InputConnection target) {
            // The wrapper is created as mutable, with the EditText's connection as its target.
            super(target, true);
        }

        @Override
        public void closeConnection() {
            super.closeConnection();
            syncComposition();
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            String value = text.toString();
            CharSequence previous = composing;
            // Committing text that extends the current compose reports only the new tail. Example:
            // composing "hel" then committing "hello " reports "lo ".
            if (previous != null && value.startsWith(previous.toString())) {
                value = value.substring(previous.length());
            }
            composing = null;
            if (value.equals("\n")) key("Enter");
            else if (!value.isEmpty()) key(value);

            // A newline committed to a multiline field that submits on Enter becomes a submit and
            // is never inserted.
            if (multiline && submit != NEWLINE && text.toString().equals("\n")) {
                submit();
                return true;
            }

            boolean result = super.commitText(text, newCursorPosition);
            syncComposition();
            return result;
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Any deletion, of any length on either side, is reported as one Backspace.
            if (beforeLength > 0 || afterLength > 0) key("Backspace");
            boolean result = super.deleteSurroundingText(beforeLength, afterLength);
            syncComposition();
            return result;
        }

        @Override
        public boolean endBatchEdit() {
            boolean result = super.endBatchEdit();
            syncComposition();
            return result;
        }

        @Override
        public boolean finishComposingText() {
            composing = null;
            boolean result = super.finishComposingText();
            syncComposition();
            return result;
        }

        @Override
        public boolean setComposingRegion(int start, int end) {
            boolean result = super.setComposingRegion(start, end);
            syncComposition();
            return result;
        }

        @Override
        public boolean setComposingText(CharSequence text, int newCursorPosition) {
            CharSequence previous = composing;
            int previousLength = previous == null ? 0 : previous.length();
            // A growing compose reports its last character, a shrinking one Backspace, and one of
            // equal length, such as a swapped candidate, nothing. Example: "ca" to "cat" sends
            // "t".
            if (text.length() > previousLength) {
                key(text.subSequence(text.length() - 1, text.length()).toString());
            } else if (text.length() < previousLength) {
                key("Backspace");
            }
            composing = text;
            boolean result = super.setComposingText(text, newCursorPosition);
            syncComposition();
            return result;
        }
    }

}
