/*
 * Turns the engine's binary render patches into Android views kept by node id, and carries what
 * those views report back to the engine. apply decodes each operation and hands it to create,
 * insert, remove, frame, prop or listen; these read and write shared maps keyed by node id (views,
 * events, texts, videos, modals and others), and forget is where a node's entries are cleared.
 * Sizes and positions arrive in dp and become pixels through density, which setDensity rescales
 * across every frame. Each Native call here first checks that handle() is non-zero, so anything
 * reported while no engine is attached is dropped. Modals, back handling, keyboard reveal and
 * teardown through destroyComponents work from the same state.
 */
package com.melritec.nsh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds and keeps the Android views of the app's render tree, and is the hub through which
 * those views report events back to the app.
 *
 * <p>The engine hands every render patch to {@link #apply}: {@code payload} is a little-endian
 * stream of operations, each an opcode byte and its arguments; {@code strings} holds the names
 * and values the operations point at by index (-1 for none):
 * <pre>
 *   1 CREATE id kind          make the view for a node; kind names its type or a component tag
 *   2 INSERT parent id index  put a node's view into its parent's children at index
 *   3 REMOVE id               take a node out of its parent and forget it and its subtree
 *   4 FRAME  id x y w h       the node's layout in its parent, four floats in dp
 *   5 PROP   id name value    set one property
 *   6 EVENTS id mask          the events (bits of Native's ids) the app listens to on the node
 *   7 ROOT   id               mount a node as the root's child
 * </pre>
 * {@code styles} is the render generation the patch was made in; patches arrive in order.
 */
public final class Mounter {
    /**
     * These values are the opcode byte that starts each operation in apply's payload; any other
     * byte makes apply throw.
     */
    static final int CREATE = 1, INSERT = 2, REMOVE = 3, FRAME = 4, PROP = 5, EVENTS = 6, ROOT = 7;

    final NshView host;
    final Context context;
    final Images images;
    final Box root;
    /**
     * Pixels per dp: read from the display metrics at construction and replaced by setDensity.
     * Frames, text sizes, translations and press coordinates all scale by it.
     */
    float density;
    boolean rtl;
    /** Node id to its view. */
    final SparseArray<View> views = new SparseArray<>();
    /**
     * Factories for the kinds that create does not build itself; create looks here only after
     * every built-in kind has failed to match, and throws when none is registered.
     */
    final Map<String, NshComponent.Factory> components = new HashMap<>();
    final List<TouchTracker> touchTrackers = new ArrayList<>();
    /** Sticky cell node to the scroll box that pins it. */
    final Map<Integer, ScrollBox> stickyHosts = new HashMap<>();
    /** Durations (dp of travel) of navigation transitions that the app draws with a shader. */
    final SparseBooleanArray navShaders = new SparseBooleanArray();
    /**
     * Dialog colours as SystemUi.dialog reads them, day/night pairs: background, title, message,
     * button text, destructive button text.
     */
    final int[] dialogColors = { 0xFFFFFFFF, 0xFF2B2B2E, 0xFF1A1A1A, 0xFFECECEC, 0xFF444746, 0xFFC4C7C5,
            0xFF1A73E8, 0xFF8AB4F8, 0xFFD93025, 0xFFF28B82 };
    /** How many nodes listen to touch events; trackers report touches only while some do. */
    int touchListeners;
    SelectableView selectedArea;
    TextBox selectedText;
    /**
     * The styles value of the last patch that apply took.
     */
    long generation;

    /**
     * Node id to a bit mask of the event ids the app listens to. An absent id reads as 0, so wants
     * is false for it.
     */
    private final SparseLongArray events = new SparseLongArray();
    /**
     * Node id to the bit mask of states last sent to the engine. reportState compares against it
     * and sends only changes.
     */
    private final SparseIntArray states = new SparseIntArray();
    /**
     * Component instances for kinds built by a factory. prop sends every property of such a node
     * to the component and nothing else.
     */
    private final SparseArray<NshComponent> mounted = new SparseArray<>();
    private final SparseArray<ModalHost> modals = new SparseArray<>();
    /** Modal node to the node it was inserted under. */
    private final SparseIntArray modalParents = new SparseIntArray();
    /**
     * Present only for text nodes: create adds an entry for the "text" kind, and prop treats the
     * presence of an entry as the sign that a node is text.
     */
    private final SparseArray<Text> texts = new SparseArray<>();
    /** Nodes whose text the user selects across boxes (the selectable prop on a container). */
    private final SparseArray<SelectableView> areas = new SparseArray<>();
    /**
     * Cached top of each sticky cell in pixels. stickyOffset fills it from the cell's frame.
     */
    private final Map<Integer, Float> stickyOffsets = new HashMap<>();
    private final Map<String, NshView.ScrollWatcher> scrollWatchers = new HashMap<>();
    private final List<ValueAnimator> animators = new ArrayList<>();
    private Audio audio;
    private InputBox focused;
    /**
     * The view holding a pan gate. gateBlocked tells a gate that blocks from one that waits, and
     * only a blocking gate makes gateActive true.
     */
    private View gate;
    private boolean gateBlocked;
    private Interpolator keyboardInterpolator;
    private long keyboardDuration;
    /**
     * MAX_VALUE means no keyboard top is known yet; revealFocusedNow does nothing until keyboard()
     * sets one.
     */
    private int keyboardTop = Integer.MAX_VALUE;
    /**
     * Raw position of the last touchDown. cancelTouches places its synthetic cancel event there.
     */
    private float downX, downY;

    /** Text props of a text node; its layout is made again when they or its width change. */
    private static final class Text {
        /**
         * Defaults used for a new text node and restored when a prop arrives as null. size is in
         * dp and is multiplied by density in layoutText; align 0 is normal, 1 centre and 2
         * opposite.
         */
        String text = "";
        int color = Color.BLACK;
        float size = 14;
        boolean bold;
        int align;
    }

    /** A video node's props; VideoBox takes them all at once through configure. */
    private static final class Video {
        /**
         * Defaults restored when a prop arrives as null: volume 1, rate 1, progressInterval 250
         * and resizeMode 1.
         */
        String source;
        boolean paused, muted, repeat, controls;
        float volume = 1f, rate = 1f, progressInterval = 250f;
        int resizeMode = 1, audioSession;
    }

    private final SparseArray<Video> videos = new SparseArray<>();

    /**
     * Keeps every video prop so that one change still passes the full set. For example, setting
     * "muted" after "source" calls configure with the stored source and muted true. Unknown names
     * return before configure, so they do not reconfigure the player.
     */
    private void videoProp(VideoBox box, String name, Object value) {
        Video video = videos.get(box.id);
        if (video == null) videos.put(box.id, video = new Video());
        switch (name) {
            case "source": video.source = value == null ? null : value.toString(); break;
            case "paused": video.paused = Boolean.TRUE.equals(value); break;
            case "muted": video.muted = Boolean.TRUE.equals(value); break;
            case "repeat": video.repeat = Boolean.TRUE.equals(value); break;
            case "controls": video.controls = Boolean.TRUE.equals(value); break;
            case "volume": video.volume = value == null ? 1f : number(value); break;
            case "rate": video.rate = value == null ? 1f : number(value); break;
            case "progressInterval": video.progressInterval = value == null ? 250f : number(value); break;
            case "resizeMode": video.resizeMode = value == null ? 1 : (int) number(value); break;
            case "audioSession": video.audioSession = value == null ? 0 : (int) number(value); break;
            default: return;
        }
        box.configure(video.source, video.paused, video.muted, video.volume, video.rate, video.repeat,
                video.resizeMode, video.controls, video.progressInterval, video.audioSession);
    }

    /**
     * The image resolvers are installed before anything can request an image. The root is a Box
     * with node id 0, registered under 0; ROOT operations, listensToBack and destroyComponents all
     * depend on that id.
     */
    public Mounter(NshView host, Images images) {
        this.host = host;
        this.context = host.getContext();
        this.images = images;
        this.density = host.getResources().getDisplayMetrics().density;
        this.rtl = host.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        images.inline = new MounterResolver(this);
        images.redirects = new MounterResolver(this);
        // Local paths open through the host, with any I/O failure turned into
        // FileNotFoundException by openMediaStream.
        images.local = path -> openMediaStream(host, path);
        root = new Box(context, this, 0);
        views.put(0, root);
    }

    /**
     * Zero means no engine is attached; each Native call in this class is skipped in that case.
     */
    long handle() {
        return host.handle;
    }

    View view(int id) {
        return views.get(id);
    }

    // PATCHES

    void apply(byte[] payload, Object[] strings, long styles) {
        generation = styles;
        ByteBuffer in = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        while (in.hasRemaining()) {
            int op = in.get();
            int id = in.getInt();
            switch (op) {
                // The kind string comes from the strings table by a four-byte index.
                case CREATE: create(id, (String) strings[in.getInt()]); break;
                case INSERT: insert(id, in.getInt(), in.getInt()); break;
                case REMOVE: remove(id); break;
                case FRAME: frame(id, in.getFloat(), in.getFloat(), in.getFloat(), in.getFloat()); break;
                case PROP: {
                    String name = (String) strings[in.getInt()];
                    int value = in.getInt();
                    // A negative value index means "none": the prop handlers take null as a reset
                    // to their default.
                    prop(id, name, value < 0 ? null : strings[value]);
                    break;
                }
                case EVENTS: listen(id, in.getLong()); break;
                // Appends the node after the root's current children, because the index passed
                // equals the child count.
                case ROOT: insert(0, id, root.getChildCount()); break;
                default: throw new IllegalArgumentException("unknown patch operation " + op);
            }
        }
        updateBack();
    }

    /**
     * When an id is reused, the old view and its subtree are removed first, so no event mask, text
     * or video state carries over to the new node.
     */
    private void create(int id, String kind) {
        if (views.get(id) != null) remove(id);
        View view;
        switch (kind) {
            case "view": view = new Box(context, this, id); break;
            case "stack": view = new StackBox(context, this, id); break;
            case "screen": view = new StackBox.ScreenBox(context, this, id); break;
            case "text": view = new TextBox(context, this, id); texts.put(id, new Text()); break;
            case "scroll": view = new ScrollBox(context, this, id); break;
            case "input": view = new InputBox(context, this, id); break;
            case "canvas": view = new CanvasBox(context, this, id); break;
            case "web": view = WebBox.make(context, this, id); break;
            case "video": view = new VideoBox(context, this, host, id); break;
            case "image": {
                // A one-element array lets the callback refer to the box while the box is still
                // being constructed.
                ImageBox[] box = new ImageBox[1];
                box[0] = new ImageBox(context, id, (image, error) -> imageDone(box[0], image, error),
                        new ImageCallbackAdapter(this, box, 0));
                box[0].mounter = this;
                view = box[0];
                break;
            }
            case "modal": {
                ModalHost modal = new ModalHost(context, this, id);
                modals.put(id, modal);
                view = modal.root;
                break;
            }
            default: {
                NshComponent.Factory factory = components.get(kind);
                if (factory == null) throw new IllegalArgumentException("no component `" + kind + "`");
                NshComponent component = factory.create(new NshComponentContext(host, id));
                mounted.put(id, component);
                view = new WidgetBox(context, this, id, component.view());
            }
        }
        views.put(id, view);
    }

    /** Where a node's children go: a scroll box's content, else the view itself. */
    private ViewGroup container(View view) {
        if (view instanceof ScrollBox) return ((ScrollBox) view).content;
        return view instanceof ViewGroup ? (ViewGroup) view : null;
    }

    /**
     * Unknown ids are ignored. The index is clamped to the range 0 to child count: index 7 in a
     * parent with 3 children appends at position 3.
     */
    private void insert(int parentId, int id, int index) {
        View view = views.get(id);
        ViewGroup parent = container(views.get(parentId));
        if (view == null || parent == null) return;
        ModalHost modal = modals.get(id);
        // The recorded parent lets forget find and remove modals nested under a node that is being
        // removed.
        if (modal != null) {
            // A modal lives in its own window; its place in the tree only says when it shows.
            modalParents.put(id, parentId);
            if (!modal.shown()) modal.show();
            return;
        }
        // Detaching from the current parent first lets an INSERT also move a view, since addView
        // does not accept a view that already has a parent.
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        parent.addView(view, Math.max(0, Math.min(index, parent.getChildCount())));
    }

    private void remove(int id) {
        View view = views.get(id);
        if (view == null) return;
        ModalHost modal = modals.get(id);
        if (modal != null) {
            modal.dismiss();
            modal.destroy();
            modals.remove(id);
        } else if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        forget(id, view);
    }

    /**
     * Walks the subtree depth first, visiting children from last to first, and follows only
     * children that are nodes. Then it removes modals recorded under this node, releases the
     * resources of scroll, web, video and component nodes, and clears every per-node map.
     */
    private void forget(int id, View view) {
        ViewGroup children = container(view);
        if (children != null) {
            for (int i = children.getChildCount() - 1; i >= 0; i--) {
                View child = children.getChildAt(i);
                if (child instanceof Node && child != view) forget(((Node) child).nodeId(), child);
            }
        }
        // The nested ids are collected before any are removed, because remove changes the modals
        // array that this loop reads.
        List<Integer> nested = new ArrayList<>();
        for (int i = 0; i < modals.size(); i++) {
            if (modals.keyAt(i) != id && modalParents.get(modals.keyAt(i), -1) == id) nested.add(modals.keyAt(i));
        }
        for (int modalId : nested) remove(modalId);
        if (view instanceof ScrollBox) ((ScrollBox) view).unmount();
        if (view instanceof WebBox) ((WebBox) view).destroy();
        if (view instanceof VideoBox) ((VideoBox) view).destroy();
        if (view == focused) focused = null;
        if (view == selectedText) selectedText = null;
        NshComponent component = mounted.get(id);
        if (component != null) {
            mounted.remove(id);
            component.destroy();
        }
        // The touch count is read from the mask before events.delete drops it, keeping
        // touchListeners equal to the number of masks that have the touch bit.
        if ((events.get(id) & (1L << Native.TOUCH)) != 0) touchListeners--;
        views.remove(id);
        events.delete(id);
        states.delete(id);
        texts.remove(id);
        videos.remove(id);
        stickyOffsets.remove(id);
        modalParents.delete(id);
    }

    /**
     * Rounds each edge, not the width. At density 2, x 10.3 and width 20.3 give left round(20.6) =
     * 21 and right round(61.2) = 61. Two frames sharing an edge value round to the same pixel.
     */
    private void frame(int id, float x, float y, float width, float height) {
        View view = views.get(id);
        if (view == null) return;
        Box.Frame frame = Box.frame(view);
        frame.left = Math.round(x * density);
        frame.top = Math.round(y * density);
        frame.right = Math.round((x + width) * density);
        frame.bottom = Math.round((y + height) * density);
        view.setLayoutParams(frame);
        // A view not yet in a parent keeps only its frame; its parent's onLayout places it from
        // that frame once it is added.
        if (view.getParent() != null) Box.place(view);
        // Text is laid out again because its line breaks depend on the frame's width.
        if (view instanceof TextBox) layoutText(id, (TextBox) view);
    }

    private static int color(Object value) {
        // Numbers go through long, so an ARGB value sent as a positive number above the int range,
        // such as opaque black, still narrows to the right int. Strings use Color.parseColor's
        // formats.
        return value instanceof Number ? (int) ((Number) value).longValue() : Color.parseColor((String) value);
    }

    private static float number(Object value) {
        return value == null ? 0f : ((Number) value).floatValue();
    }

    /**
     * Props are routed in a fixed order: to a component if the node has one, then to the props
     * every view shares, then to text props, then to kind-specific ones. Because the shared names
     * return early, a text node's opacity never triggers a text layout.
     */
    private void prop(int id, String name, Object value) {
        View view = views.get(id);
        if (view == null) return;
        NshComponent component = mounted.get(id);
        if (component != null) {
            component.setProp(name, value);
            return;
        }
        Decor decor = decor(view);
        switch (name) {
            case "opacity": view.setAlpha(value == null ? 1f : number(value)); return;
            // INVISIBLE keeps the view's frame and space, unlike GONE.
            case "hidden": view.setVisibility(Boolean.TRUE.equals(value) ? View.INVISIBLE : View.VISIBLE); return;
            case "pointerEvents":
                if (view instanceof Box) ((Box) view).pointerEvents = (int) number(value);
                return;
            case "overflow":
                if (view instanceof Box) ((Box) view).setClip("hidden".equals(value));
                return;
            case "backgroundColor":
                // null means 0, a fully transparent fill.
                if (decor != null) { decor.fill = value == null ? 0 : color(value); decor.invalidateSelf(); }
                return;
            case "borderRadius":
                if (decor != null) {
                    // One dp value becomes the same pixel radius on the first four entries of
                    // radii.
                    float radius = number(value) * density;
                    for (int i = 0; i < 4; i++) decor.radii[i] = radius;
                    decor.invalidateSelf();
                }
                return;
            case "backdropBlur":
                if (decor != null) decor.setBackdrop(view, number(value));
                return;
            case "gestureEnabled":
                // Any value other than an explicit false turns swipes on, null included.
                if (view instanceof StackBox) ((StackBox) view).swipes = !Boolean.FALSE.equals(value);
                return;
            default:
        }
        Text text = texts.get(id);
        if (text != null) {
            switch (name) {
                case "text": text.text = value == null ? "" : value.toString(); break;
                case "color": text.color = value == null ? Color.BLACK : color(value); break;
                case "fontSize": text.size = value == null ? 14 : number(value); break;
                // A weight of 600 or more is bold; null reads as 0, so it means regular.
                case "fontWeight": text.bold = number(value) >= 600; break;
                case "textAlign": text.align = "center".equals(value) ? 1 : "right".equals(value) ? 2 : 0; break;
                // Names that are not text props return here, without a new layout.
                default: return;
            }
            layoutText(id, (TextBox) view);
            return;
        }
        if (view instanceof ImageBox && "source".equals(name)) {
            ImageBox box = (ImageBox) view;
            if (value == null) {
                box.setImage(null, 0);
                return;
            }
            // The request is sized to the longer side of the box in pixels; before the first
            // layout this is 0.
            int maxPx = Math.max(box.getWidth(), box.getHeight());
            Images.Image image = images.request((String) value, maxPx, 0,
                    (loaded, error) -> imageDone(box, loaded, error));
            // A non-null result is available at once; otherwise the callback delivers it through
            // imageDone later.
            if (image != null) box.setImage(image, 0);
            return;
        }
        if (view instanceof InputBox && "value".equals(name)) {
            ((InputBox) view).setValue(value == null ? "" : value.toString(), 0);
            return;
        }
        if (view instanceof ScrollBox && "contentSize".equals(name)) {
            // A pair of dp values, width then height, converted here to pixels.
            Object[] size = (Object[]) value;
            ((ScrollBox) view).setContentSize(Math.round(number(size[0]) * density),
                    Math.round(number(size[1]) * density));
            return;
        }
        if (view instanceof VideoBox) {
            videoProp((VideoBox) view, name, value);
            return;
        }
        if (view instanceof WebBox && "source".equals(name)) {
            ((WebBox) view).load((String) value, new HashMap<>());
        }
    }

    private static Decor decor(View view) {
        if (view instanceof Box) return ((Box) view).decor;
        if (view instanceof TextBox) return ((TextBox) view).decor;
        if (view instanceof ImageBox) return ((ImageBox) view).decor;
        if (view instanceof ScrollBox) return ((ScrollBox) view).decor;
        if (view instanceof InputBox) return ((InputBox) view).decor;
        return null;
    }

    /**
     * A zero-width frame, as before the first FRAME, falls back to the width of the whole text on
     * one line, so the layout never breaks at width 0.
     */
    private void layoutText(int id, TextBox box) {
        Text text = texts.get(id);
        if (text == null) return;
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(text.color);
        paint.setTextSize(text.size * density);
        paint.setTypeface(text.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        Box.Frame frame = Box.frame(box);
        int width = Math.max(0, frame.right - frame.left);
        if (width == 0) width = (int) Math.ceil(Layout.getDesiredWidth(text.text, paint));
        Layout.Alignment alignment = text.align == 1 ? Layout.Alignment.ALIGN_CENTER
                : text.align == 2 ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL;
        Layout layout = StaticLayout.Builder.obtain(text.text, 0, text.text.length(), paint, width)
                .setAlignment(alignment).setIncludePad(false).build();
        box.setColor(true, text.color);
        box.setLayout(layout, 0, 0, layout.getWidth(), layout.getHeight());
    }

    /**
     * touchListeners changes only when the touch bit flips, so sending the same mask with touch
     * twice counts the node once.
     */
    private void listen(int id, long mask) {
        long old = events.get(id);
        boolean touchBefore = (old & (1L << Native.TOUCH)) != 0;
        boolean touchNow = (mask & (1L << Native.TOUCH)) != 0;
        if (touchBefore != touchNow) touchListeners += touchNow ? 1 : -1;
        events.put(id, mask);
    }

    /**
     * The identity check drops results for a node that was removed or recreated under the same id
     * after the request. A negative fade duration shows the image at once.
     */
    private void imageDone(ImageBox box, Images.Image image, String error) {
        if (views.get(box.id) != box) return;
        if (image != null) {
            box.setImage(image, box.fadeMs < 0 ? 0 : box.fadeMs);
            if (wants(box.id, Native.LOAD)) {
                eventMap(box.id, Native.LOAD, new String[] { "width", "height" },
                        new Object[] { (double) image.width, (double) image.height });
            }
        } else if (wants(box.id, Native.ERROR)) {
            eventMap(box.id, Native.ERROR, new String[] { "message" }, new Object[] { error });
        }
    }

    /**
     * The placeholder is shown only while the box holds no pixels, so a placeholder that arrives
     * late does not replace the loaded image.
     */
    static void placeholderDoneVia(Mounter mounter, ImageBox[] box, Images.Image image, String error) {
        if (image != null && box[0] != null && !box[0].holdsPixels()) box[0].setImage(image, 0);
    }

    /**
     * Failed loads are ignored; the canvas keeps whatever image it already had under that name.
     */
    static void putCanvasImage(CanvasBox box, String name, Images.Image image, String error) {
        if (image == null) return;
        box.images.put(name, image);
        box.invalidate();
    }

    /** Animation outputs of a tick: (node, property, value) triples. */
    void outputs(float[] values) {
        if (values == null) return;
        for (int i = 0; i + 2 < values.length; i += 3) {
            View view = views.get((int) values[i]);
            if (view == null) continue;
            float value = values[i + 2];
            switch ((int) values[i + 1]) {
                case 0: view.setAlpha(value); break;
                case 1: view.setTranslationX(value * density); break;
                case 2: view.setTranslationY(value * density); break;
                case 3: view.setScaleX(value); view.setScaleY(value); break;
                case 4: view.setRotation(value); break;
                default:
            }
        }
    }

    // EVENTS

    boolean wants(int id, int what) {
        return (events.get(id) & (1L << what)) != 0;
    }

    void event(int id, int what) {
        event(id, what, null, 0, 0, 0);
    }

    void event(int id, int what, String text, int state, float x, float y) {
        long handle = handle();
        if (handle != 0) Native.event(handle, id, what, text, state, x, y);
    }

    void eventMap(int id, int what, String[] keys, Object[] values) {
        long handle = handle();
        if (handle != 0) Native.eventMap(handle, id, what, keys, values);
    }

    /**
     * States are bits of an int. Turning bit 1 on twice sends state 2 once, and the second call
     * returns early.
     */
    void reportState(int id, int bit, boolean on) {
        int old = states.get(id);
        int now = on ? old | (1 << bit) : old & ~(1 << bit);
        if (now == old) return;
        states.put(id, now);
        long handle = handle();
        if (handle != 0) Native.states(handle, id, now);
    }

    void requestClose(int id, String reason) {
        eventMap(id, Native.REQUEST_CLOSE, new String[] { "reason" }, new Object[] { reason });
    }

    /**
     * A URL without a host is refused, as is any URL while no engine is attached.
     */
    boolean allowsWebview(String url) {
        long handle = handle();
        String hostName = android.net.Uri.parse(url).getHost();
        return handle != 0 && hostName != null && Native.allowsWebview(handle, hostName);
    }

    boolean allowsWebMedia(String kind) {
        long handle = handle();
        return handle != 0 && Native.allowsWebMedia(handle, kind);
    }

    boolean night() {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /** The page's sounds (Audio.command reaches them through here), made on first use. */
    Audio audio() {
        if (audio == null) audio = new Audio(this);
        return audio;
    }

    // TOUCH AND PRESS

    /** The press of Pressable: where it went down, in the window, and its pointer. */
    static final class PressAt {
        /**
         * Raw screen coordinates of the press and the id of the pointer that caused the event.
         */
        float x, y;
        int pointer;

        void track(MotionEvent event) {
            x = event.getRawX();
            y = event.getRawY();
            pointer = event.getPointerId(event.getActionIndex());
        }
    }

    void touchDown(float rawX, float rawY) {
        downX = rawX;
        downY = rawY;
    }

    void touches(int phase, int[] pointers, int[] targets, int[] pathCounts, int[] path, float[] window,
                 boolean[] changed, long time, int gate) {
        long handle = handle();
        if (handle != 0) Native.touch(handle, phase, pointers, targets, pathCounts, path, window, changed, time, gate);
    }

    /**
     * Sends both positions in dp: relative to the view's screen origin and absolute. At x 500,
     * origin 100 and density 2, these are 200 and 250.
     */
    void press(int node, int what, View view, PressAt at) {
        long handle = handle();
        if (handle == 0) return;
        int[] origin = new int[2];
        view.getLocationOnScreen(origin);
        Native.press(handle, what, node, (at.x - origin[0]) / density, (at.y - origin[1]) / density,
                at.x / density, at.y / density, 0, at.pointer);
    }

    boolean handlesPress(int id) {
        return wants(id, Native.PRESS) || wants(id, Native.LONG_PRESS) || wants(id, Native.PRESS_IN);
    }

    boolean hasPressFeedback(int id) {
        return handlesPress(id);
    }

    /** Pressed views dim, as the platform's touchable feedback does. */
    void pressFeedback(View view, int id, boolean pressed, float x, float y) {
        // Dims to 0.6 at once on press and fades back to full alpha over 150 ms on release.
        view.animate().alpha(pressed ? 0.6f : 1f).setDuration(pressed ? 0 : 150).start();
    }

    long longPressDelay(int id) {
        return android.view.ViewConfiguration.getLongPressTimeout();
    }

    /**
     * One synthetic cancel, placed at the last down position, goes to each tracker. The loop runs
     * over a copy, so a tracker may add or remove itself while it handles the event.
     */
    void cancelTouches() {
        long now = SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, downX, downY, 0);
        for (TouchTracker tracker : new ArrayList<>(touchTrackers)) tracker.onTouch(cancel);
        cancel.recycle();
    }

    /** Pan activation offsets of a node that pans, else null. */
    float[] panActivation(int id) {
        long handle = handle();
        if (handle == 0 || !Native.hasPan(handle, id)) return null;
        return new float[] { Float.NaN, Float.NaN };
    }

    void gateWait(View view) {
        gate = view;
        gateBlocked = false;
    }

    void gateBlock(View view) {
        gate = view;
        gateBlocked = true;
    }

    void gateRelease() {
        gate = null;
        gateBlocked = false;
    }

    boolean gateActive() {
        return gate != null && gateBlocked;
    }

    /** Whether a pending or open pan gate lies inside the scroll box. */
    boolean gateAround(View scroll) {
        for (View v = gate; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == scroll) return true;
        }
        return false;
    }

    // SCROLL

    float[] scroll(int id, float x, float y, int applied) {
        long handle = handle();
        return handle == 0 ? null : Native.scroll(handle, id, x, y, applied);
    }

    void scrollEnded(int id) {
        long handle = handle();
        if (handle != 0) Native.scrollEnded(handle, id);
    }

    void zoom(int id, float scale) {
        long handle = handle();
        if (handle != 0) Native.zoom(handle, id, scale);
    }

    float[] pull(int id, float amount) {
        long handle = handle();
        return handle == 0 ? null : Native.pull(handle, id, amount);
    }

    void inputScroll(int id, float y, float width, float height, float contentWidth, float viewport) {
        long handle = handle();
        if (handle != 0) Native.inputScroll(handle, id, y, width, height, contentWidth, viewport);
    }

    /**
     * The first call caches the cell's frame top in pixels, or 0 for an unknown cell. The cached
     * value stays until forgetStickyOffset or forget drops it.
     */
    float stickyOffset(int cell) {
        Float offset = stickyOffsets.get(cell);
        if (offset != null) return offset;
        View view = views.get(cell);
        float top = view == null ? 0 : Box.frame(view).top;
        stickyOffsets.put(cell, top);
        return top;
    }

    void forgetStickyOffset(int cell) {
        stickyOffsets.remove(cell);
    }

    /**
     * Registering a watcher immediately attaches it to every mounted scroll box whose hostKey
     * matches. Passing null only unregisters, and no box is notified.
     */
    void watchScroll(String xid, NshView.ScrollWatcher watcher) {
        if (watcher == null) scrollWatchers.remove(xid);
        else scrollWatchers.put(xid, watcher);
        for (int i = 0; i < views.size(); i++) {
            View view = views.valueAt(i);
            if (view instanceof ScrollBox && xid.equals(((ScrollBox) view).hostKey) && watcher != null) {
                watcher.onAttached(new NshScrollHandle((ScrollBox) view, xid));
            }
        }
    }

    /**
     * Removing the runnable before posting it merges several moves before the next run into one
     * reconcile.
     */
    void imageMoved(ImageBox box) {
        host.removeCallbacks(reconcile);
        host.post(reconcile);
    }

    void imagesMoved() {
        host.removeCallbacks(reconcile);
        host.post(reconcile);
    }

    private final Runnable reconcile = () -> reconcileImagesNow(this);

    /** Visible images load first: promotes the requests of images on screen. */
    static void reconcileImagesNow(Mounter mounter) {
        for (int i = 0; i < mounter.views.size(); i++) {
            View view = mounter.views.valueAt(i);
            if (view instanceof ImageBox && view.isShown()) view.invalidate();
        }
    }

    // TEXT INPUT AND SELECTION

    InputBox focusedInput() {
        return focused;
    }

    /**
     * The reveal is posted so that it runs after the focus change has settled.
     */
    void inputFocused(InputBox box, boolean on) {
        if (on) focused = box;
        else if (focused == box) focused = null;
        if (on) host.post(() -> revealFocusedNow(this));
    }

    /** Scrolls the focused input into view above the keyboard. */
    static void revealFocusedNow(Mounter mounter) {
        InputBox box = mounter.focused;
        if (box == null || mounter.keyboardTop == Integer.MAX_VALUE) return;
        for (ViewParent p = box.getParent(); p != null; p = p.getParent()) {
            if (p instanceof ScrollBox) {
                ((ScrollBox) p).reveal(box, Math.round(16 * mounter.density), null);
                return;
            }
        }
    }

    void keyboard(int top) {
        keyboardTop = top;
        if (focused != null) host.post(() -> revealFocusedNow(this));
    }

    void keyboardMotion(Interpolator interpolator, long duration) {
        keyboardInterpolator = interpolator;
        keyboardDuration = duration;
    }

    void hideKeyboardIn(View view) {
        View focus = view.findFocus();
        if (focus == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        focus.clearFocus();
    }

    void paste(int id, String text, byte[][] images, String[] paths) {
        long handle = handle();
        if (handle != 0) Native.paste(handle, id, text, images, paths);
    }

    /** The selectable area around a text box, which takes its selection gestures; else null. */
    SelectableView selectableViewOf(TextBox box) {
        for (ViewParent p = box.getParent(); p instanceof View; p = p.getParent()) {
            if (p instanceof Node) {
                SelectableView area = areas.get(((Node) p).nodeId());
                if (area != null) return area;
            }
        }
        return null;
    }

    // MODALS AND BACK

    boolean owns(ModalHost modal) {
        // Identity, not just the id, decides ownership, so a modal that was removed or replaced
        // under the same id no longer counts as owned.
        return modals.get(modal.id) == modal;
    }

    boolean hasShownModal() {
        for (int i = 0; i < modals.size(); i++) if (modals.valueAt(i).shown()) return true;
        return false;
    }

    void modalClosed(ModalHost modal) {
        if (owns(modal)) event(modal.id, Native.DISMISS);
    }

    /**
     * SparseArray keeps keys in ascending order, so this returns the window of the shown modal
     * with the highest node id.
     */
    View topModalWindow() {
        for (int i = modals.size() - 1; i >= 0; i--) {
            if (modals.valueAt(i).shown()) return modals.valueAt(i).window();
        }
        return null;
    }

    List<Window> modalWindows() {
        List<Window> windows = new ArrayList<>();
        for (int i = 0; i < modals.size(); i++) {
            Window window = modals.valueAt(i).dialogWindow();
            if (window != null) windows.add(window);
        }
        return windows;
    }

    void rootSize(int id, float width, float height, float top, float right, float bottom, float left) {
        long handle = handle();
        if (handle != 0) Native.rootSize(handle, id, width, height, top, right, bottom, left);
    }

    /** Whether the app has its own back handling on the root. */
    boolean listensToBack() {
        return wants(0, Native.BACK_PRESS) || wants(0, Native.BACK_REQUEST);
    }

    /** The innermost shown stack with a screen to go back to. */
    StackBox backStack() {
        StackBox found = null;
        for (int i = 0; i < views.size(); i++) {
            View view = views.valueAt(i);
            if (view instanceof StackBox && ((StackBox) view).screens() > 1 && view.isShown()
                    && (found == null || depth(view) > depth(found))) {
                found = (StackBox) view;
            }
        }
        return found;
    }

    private static int depth(View view) {
        int depth = 0;
        for (ViewParent p = view.getParent(); p != null; p = p.getParent()) depth++;
        return depth;
    }

    boolean wantsBack() {
        return hasShownModal() || listensToBack() || backStack() != null;
    }

    /**
     * The order of precedence is the newest shown modal, then the app's own back listener on the
     * root, then the innermost stack. false leaves the back press to the caller's default.
     */
    boolean handleBack() {
        for (int i = modals.size() - 1; i >= 0; i--) {
            ModalHost modal = modals.valueAt(i);
            if (modal.shown()) {
                modal.backPressed();
                return true;
            }
        }
        if (listensToBack()) {
            event(0, Native.BACK_PRESS);
            return true;
        }
        StackBox stack = backStack();
        if (stack == null) return false;
        event(stack.id, Native.BACK_GESTURE);
        return true;
    }

    /** Registers back handling with the window while the app wants back. */
    void updateBack() {
        if (host.isAttachedToWindow()) host.setBackHandling(wantsBack());
    }

    // LIFECYCLE

    void setDensity(float density) {
        float ratio = density / this.density;
        this.density = density;
        for (int i = 0; i < views.size(); i++) {
            View view = views.valueAt(i);
            if (view instanceof ScrollBox) ((ScrollBox) view).rescale(ratio);
            if (view == root) continue;
            Box.Frame frame = Box.frame(view);
            frame.left = Math.round(frame.left * ratio);
            frame.top = Math.round(frame.top * ratio);
            frame.right = Math.round(frame.right * ratio);
            frame.bottom = Math.round(frame.bottom * ratio);
            if (view instanceof TextBox) layoutText(views.keyAt(i), (TextBox) view);
        }
        for (int i = 0; i < modals.size(); i++) modals.valueAt(i).densityChanged();
        root.requestLayout();
    }

    /** The app stopped: its components, modals and views go. */
    void destroyComponents(long loadGeneration) {
        images.appStopped(loadGeneration);
        for (int i = 0; i < mounted.size(); i++) mounted.valueAt(i).destroy();
        mounted.clear();
        for (int i = 0; i < modals.size(); i++) {
            modals.valueAt(i).dismiss();
            modals.valueAt(i).destroy();
        }
        modals.clear();
        modalParents.clear();
        if (audio != null) audio.release();
        audio = null;
        Notifications.forget(this);
        for (int i = 0; i < views.size(); i++) {
            View view = views.valueAt(i);
            if (view instanceof WebBox) ((WebBox) view).destroy();
            if (view instanceof VideoBox) ((VideoBox) view).destroy();
        }
        root.removeAllViews();
        views.clear();
        views.put(0, root);
        events.clear();
        states.clear();
        texts.clear();
        videos.clear();
        stickyOffsets.clear();
        touchListeners = 0;
        focused = null;
        selectedText = null;
        selectedArea = null;
    }

    /**
     * Cancels each animator from a copy, since a cancel listener may change the list while the
     * loop runs.
     */
    void cancelAnimations() {
        for (ValueAnimator animator : new ArrayList<>(animators)) animator.cancel();
        animators.clear();
        for (int i = 0; i < views.size(); i++) {
            View view = views.valueAt(i);
            view.animate().cancel();
            if (view instanceof StackBox) ((StackBox) view).cancelAnimations();
        }
    }

    /**
     * Every box stops being a screen and frees its picture reader, and the registered navigation
     * shaders are forgotten.
     */
    void dropShaders() {
        for (int i = 0; i < views.size(); i++) {
            View view = views.valueAt(i);
            if (view instanceof Box) ((Box) view).dropShader();
        }
        if (host.screen != null) host.screen = null;
        navShaders.clear();
    }

    // MEDIA

    static byte[] imageBytesOf(Mounter mounter, String src) {
        long handle = mounter.handle();
        return handle == 0 ? null : Native.imageBytes(handle, src);
    }

    static String mediaRedirect(Mounter mounter, String current, String location) {
        long handle = mounter.handle();
        return handle == 0 ? null : Native.mediaRedirect(handle, current, location);
    }

    /**
     * I/O failures other than a missing file are wrapped as FileNotFoundException with the
     * original as its cause, so callers only need to catch that one type.
     */
    static InputStream openMediaStream(NshView view, String path) throws FileNotFoundException {
        try {
            return view.openMedia(path);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (java.io.IOException e) {
            FileNotFoundException missing = new FileNotFoundException(e.getMessage());
            missing.initCause(e);
            throw missing;
        }
    }

    /** The colour a fraction of the way from one colour to another, each channel on its own. */
    static int lerpColor(int from, int to, float fraction) {
        int a = Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction);
        int r = Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * fraction);
        int g = Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * fraction);
        int b = Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction);
        return Color.argb(a, r, g, b);
    }
}
